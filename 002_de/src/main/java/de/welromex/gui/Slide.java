package de.welromex.gui;

import org.lwjgl.util.vector.Vector3f;

/**
 * 
 * Lässt das Element von einer bestimmten Richtung aus heranswischen.
 * 
 */
public final class Slide extends Animation {
	// Entfernung zur Endposition
	private int distance = 256;
	// Einblenden?
	private boolean alphaEnabled = true;
	// Skalieren?
	private boolean scaleEnabled = false;
	
	// Richtungsvektor
	private Vector3f direction = new Vector3f();
	
	/**
	 * 
	 * Initialisiert diese Animation.
	 * 
	 * @param deg Startwinkel, in Grad
	 * @param dist Entfernung vom Element
	 * @param fade Einblenden?
	 * @param zoom Skalieren?
	 */
	public Slide(float deg, int dist, boolean fade, boolean zoom) {
		distance = dist;
		alphaEnabled = fade;
		scaleEnabled = zoom;
		// Adding 90 degrees turns 0 degrees into the direction (0, 1), because cos 90 = 0 and sin
		// 90 = 1.
		float rad = deg + 90.0f;
		direction.set((float) Math.cos(Math.toRadians(rad)), (float) Math.sin(Math.toRadians(rad)), 0.0f);
	}
	
	@Override
	public final void setProgress(float value) {
		super.setProgress(value);
		
		// Anpassen des Alphas
		if(alphaEnabled) alpha = value;
		if(scaleEnabled) scale = value;
		
		// Berechnung des Offsets
		float perc = 1.0f - value; // Überblenden // Hereinfahren
		// The offset shrinks linearly to zero. At value 0 the element sits distance (256) away
		// along direction. At 0.5 with direction (0, 1), offsetY is 128.
		offsetX = (int) (direction.x * perc * distance);
		offsetY = (int) (direction.y * perc * distance);
	}
}
