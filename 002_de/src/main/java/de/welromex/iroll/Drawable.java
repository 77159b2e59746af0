/*
 * Sized objects that draw themselves onto a render layer at x, y.
 */
package de.welromex.iroll;

public interface Drawable {

	public int getHeight();

	public int getWidth();

	public void draw(RenderLayer layer, int x, int y);
}
