package de.welromex.iroll.gameobject;

import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;

import org.lwjgl.util.ReadableColor;

/**
 * This teleporter is used as the teleportation 
 * end point by the teleportation logic.
 */
public class TeleporterTarget extends GameObject {
		
	/**
	 * Creates a new TeleporterTarget object
	 * 
	 * @param level level this object belongs to
	 * @param x X coordinate of grid cell
	 * @param y Y coordinate of grid cell
	 * @param shape id of the shape
	 * @param variant id of the variant
	 */
	public TeleporterTarget(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
	}
	
	@Override
	public boolean blocksMobs() {
		return false;
	}

	@Override
	public ReadableColor getEditorProxyColor() {
		// Cyan marks this object in the editor.
		return ReadableColor.CYAN;
	}
	
	@Override
	public int getShapes() {
		// Uses Teleporter's shape count so both offer the same shape ids.
		return Teleporter.SHAPES;
	}
}
