/*
 * Abstract trap keeping a position Point and a length; move shifts it left by speed, and
 * subclasses supply the catch test.
 */
package com.torsalio.runningmatchman.trap;

import android.graphics.Point;

public abstract class Trap {
	protected Point position;
	protected int length;
	public abstract boolean isTrapped(Point pos,int width,int h);
	public void move(int speed)
	{
		position.offset(-speed, 0);
	}
	public Point getPosition()
	{
		return position;
	}
	public void setPosition(int x,int y)
	{
		position.set(x, y);
	}
	protected void setLength(int length)
	{
		this.length=length;
	}
	public int getLength()
	{
		return length;
	}
	/**
	 * True when this x lies before t's x plus a gap: 1.6 lengths for a pit, three heights for a
	 * railing, height/3.5 for a pendant, else false.
	 */
	public boolean inRange(Trap t)
	{
		if(t instanceof Pit)
		{
			return position.x<t.position.x+t.length*1.6;
		}
		else if(t instanceof Railing)
		{
			return position.x<t.position.x+((Railing)t).getHeight()*3;
		}
		else if(t instanceof Pendant)
		{
			return position.x<t.position.x+((Pendant)t).getHeight()/3.5;
		}
		else
			return false;
	}

}
