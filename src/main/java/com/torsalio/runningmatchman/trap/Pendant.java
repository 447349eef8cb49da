/*
 * Hanging trap that catches a runner whose middle third meets its span and whose raised point
 * clears its bottom.
 */
package com.torsalio.runningmatchman.trap;

import android.graphics.Point;

public class Pendant extends Trap
{
	private int height;

	public Pendant()
	{
		setLength(0);
	}

	public int getHeight()
	{
		return height;
	}

	private void setHeight(int height)
	{
		this.height = height;
	}

	public Pendant(Point point, int length, int h)
	{
		this.position = point;
		setLength(length);
		setHeight(h);
	}

	@Override
	public boolean isTrapped(Point pos, int width, int h)
	{
		// Caught when pos.y minus three quarters of h is below position.y+height and the span from
		// width/3 to 2*width/3 meets the pendant's.
		return !(pos.y - h * 0.75 >= position.y + height) && pos.x + width / 3 <= position.x + length && pos.x + width * 2 / 3 >= position.x;
	}

}
