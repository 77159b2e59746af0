/*
 * Nine points of a box, listed row by row from top-left to bottom-right.
 */
package de.welromex.mithril;

public enum ReferencePixel {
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
