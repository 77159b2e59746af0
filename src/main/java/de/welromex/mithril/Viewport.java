/*
 * Holds an immutable rectangle as integer x, y, width and height, fixed at construction.
 */
package de.welromex.mithril;

public final class Viewport {
  public final int x;
  public final int y;
  public final int width;
  public final int height;

  public Viewport(final int x, final int y, final int width, final int height) {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
