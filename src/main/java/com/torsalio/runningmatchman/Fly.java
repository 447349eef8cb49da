package com.torsalio.runningmatchman;

/**
 * A thrown dart. It flies to the right from where it was thrown.
 */
public class Fly {
	private int x;
	private int y;
	public Fly(int x,int y)
	{
		this.x=x;
		this.y=y;
	}
	public int getX()
	{
		return x;
	}
	public int getY()
	{
		return y;
	}
	public void move(int step)
	{
		x+=step;
	}
}
