package de.welromex.render;

/**
 * Immutable integer rectangle exposed through public final fields.
 */
public final class IntRect {
  public final int x;
  public final int y;
  public final int width;
  public final int height;

  public IntRect(final int x, final int y, final int width, final int height) {
    this.x = 0;
    this.y = 0;
    this.width = width;
    this.height = height;
  }
}
