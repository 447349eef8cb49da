/*
 * Ghost with three lives, one lost per bleeding call; its move scales speed by 1.1 before Ghost's
 * own 1.2.
 */
package com.torsalio.runningmatchman.trap;

import android.graphics.Point;

public class GhostBoss extends Ghost {
	protected int blood=3;
	public void bleeding()
	{
		blood--;
	}
	public boolean isDead()
	{
		return blood<=0;
	}
	public GhostBoss(Point point, int length, int h) {
		super(point, length, h);
	}
	public void move(int speed)
	{
		//flying
		super.move((int) (speed*1.1));
	}
}
