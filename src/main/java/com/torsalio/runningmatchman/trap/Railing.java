/*
 * Railing trap of given length and height that catches a runner overlapping it from width/5 to 4/5
 * of width.
 */
package com.torsalio.runningmatchman.trap;

import android.graphics.Point;

public class Railing extends Trap
{
	private int height;

	public Railing()
	{
		setLength(0);
	}
	public int getHeight()
	{
		return height;
	}
	private void setHeight(int height)
	{
		this.height=height;
	}
	public Railing(Point point, int length, int h)
	{
		this.position=point;
		setLength(length);
		setHeight(h);
	}
	@Override
	public boolean isTrapped(Point pos,int width,int h) {
		// The vertical test subtracts length, not h, plus 4, and compares against the top edge,
		// position.y minus height.
		return (pos.y-length+4>position.y-height&&pos.x+width/5<=position.x+length&&pos.x+width*4/5>=position.x);
	}
	
}
