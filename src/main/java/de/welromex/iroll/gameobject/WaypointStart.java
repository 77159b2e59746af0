package de.welromex.iroll.gameobject;

import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;

import org.lwjgl.util.ReadableColor;

/**
 * Start waypoint of the level.
 */
public class WaypointStart extends GameObject {
	
	/** Number of supported shapes */
	public static final int SHAPES = 10;
	
	
	/**
	 * Creates a new WaypointStart object
	 * 
	 * @param level level this object belongs to
	 * @param x X coordinate of grid cell
	 * @param y Y coordinate of grid cell
	 * @param shape id of the shape
	 * @param variant id of the variant
	 */
	public WaypointStart(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
	}
	
	
	@Override
	public boolean blocksMobs() {
		// Mobs can pass over the start point.
		return false;
	}
	
	@Override
	public ReadableColor getEditorProxyColor() {
		// Green marks the start point in the editor.
		return ReadableColor.GREEN;
	}
	
	@Override
	public int getShapes() {
		// A separate constant from Teleporter.SHAPES, although both are 10.
		return SHAPES;
	}
}
