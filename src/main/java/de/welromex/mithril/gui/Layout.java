package de.welromex.mithril.gui;

/**
 * 
 * Kann ein Element beinhalten.
 * 
 */
public abstract class Layout {
	protected Menu menu;
	
	protected int x;
	protected int y;
	protected int width;
	protected int height;
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + " [loc=("+x+","+y+","+width+","+height+")]";
	}
	
	/**
	 * x, y, width and height stay 0 until a subclass sets them.
	 */
	public Layout(Menu menu) {
		this.menu = menu;
	}
	
	/**
	 * Sets the location and size of the laid out area in pixels.
	 */
	protected void init(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}
}
