/*
 * Object on a grid cell that draws itself per render stage.
 */
package de.welromex.iroll;

public interface Renderable {
	
	public int getX();
	public int getY();
	
	public void render(GameObject.RenderStage stage, int cellWidth, int cellHeight);
	
}
