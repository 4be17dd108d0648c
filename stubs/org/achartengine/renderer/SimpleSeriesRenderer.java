/*
 * Holds a single colour, which stays blue until setColor replaces it.
 */
package org.achartengine.renderer;

import android.graphics.Color;

/**
 * Stand-in for achartengine's per-slice renderer (no served version has the members the app
 * calls): the colour of one pie slice.
 */
public class SimpleSeriesRenderer {

	private int color = Color.BLUE;

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
