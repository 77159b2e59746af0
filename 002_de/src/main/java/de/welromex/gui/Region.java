package de.welromex.gui;

/**
 * 
 * Kann ein Element beinhalten.
 * 
 */
public abstract class Region {
	protected Menu container;
	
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
	public Region(Menu container) {
		this.container = container;
	}
}
