/*
 * Immutable pixel size pair; both values are fixed at construction.
 */
package com.jallenix.muzeitools;

/**
 * A width (x) and height (y) in pixels.
 */
public class Dimension {

	public final int x;
	public final int y;

	public Dimension(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
