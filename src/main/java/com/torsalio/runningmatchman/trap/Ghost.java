/*
 * Flying trap moving faster than the given speed; it catches a runner that overlaps it
 * horizontally and lies lower than its top edge.
 */
package com.torsalio.runningmatchman.trap;

import android.graphics.Point;

public class Ghost extends Trap{
	protected int height;
	public int getHeight()
	{
		return height;
	}
	protected void setHeight(int height)
	{
		this.height=height;
	}
	public Ghost()
	{
		setLength(0);
	}
	public Ghost(Point point,int length,int h)
	{
		this.position=point;
		setLength(length);
		setHeight(h);
	}
	@Override
	public boolean isTrapped(Point pos,int width,int h) {
		return (pos.y>position.y-height&&pos.x+width/4<=position.x+length&&pos.x+width*8/9>=position.x);
	}
	public void move(int speed)
	{
		//flying
		super.move((int) (speed*1.2));
	}
	public boolean inRange(Ghost g)
	{
		return g.getPosition().x>position.x-length*2;
	}

}
