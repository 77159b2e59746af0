/*
 * Names the slope shapes a tile can have; the corner constants, built with two flags, are marked
 * oriented and record whether they are mirrored.
 */
package de.welromex.iroll;

public enum Slope {
  BOTTOM,
  CORNER_DOWN_BOTTOM_LEFT(true, true),
  CORNER_DOWN_BOTTOM_RIGHT(true, false),
  CORNER_DOWN_TOP_LEFT(true, false),
  CORNER_DOWN_TOP_RIGHT(true, true),
  CORNER_UP_BOTTOM_LEFT(true, true),
  CORNER_UP_BOTTOM_RIGHT(true, false),
  CORNER_UP_TOP_LEFT(true, false),
  CORNER_UP_TOP_RIGHT(true, true),
  FLAT,
  LEFT,
  RIGHT,
  STEEP,
  TOP;

  public boolean oriented;
  public boolean mirrored;

  Slope() {
    oriented = false;
    mirrored = false;
  }

  Slope(boolean oriented, boolean mirrored) {
    this.oriented = true;
    this.mirrored = mirrored;
  }
}
