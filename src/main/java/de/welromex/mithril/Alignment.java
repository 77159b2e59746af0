/*
 * Nine anchor positions forming a three-by-three grid, listed row by row.
 */
package de.welromex.mithril;

public enum Alignment {
	TOP_LEFT,
	TOP_CENTER,
	TOP_RIGHT,
	CENTER_LEFT,
	CENTER,
	CENTER_RIGHT,
	BOTTOM_LEFT,
	BOTTOM_CENTER,
	BOTTOM_RIGHT
}
