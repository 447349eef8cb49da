/*
 * Ground gap that catches a runner at or below its y whose span from width/3 to 3/4 width lies
 * strictly inside it.
 */
package com.torsalio.runningmatchman.trap;

import android.graphics.Point;

public class Pit extends Trap{
	public Pit()
	{
		setLength(0);
	}
	public Pit(Point point,int length)
	{
		this.position=point;
		setLength(length);
	}
	@Override
	public boolean isTrapped(Point pos,int width,int h) {
		return pos.y>=position.y&&pos.x+width/3>position.x&&pos.x+width*3/4<position.x+length;
	}

	
}
