package de.welromex.gui;

/**
 * 
 * Interpoliert eine neue Position und stellt Sichtbarkeit und Skalierung ein.
 * 
 */
public abstract class Animation {
	// Verschiebung zur Zielposition
	public int offsetX = 0;
	/**
	 * Menu.drawChildren reads offsets, alpha and scale after setProgress. Menu.updateAnimations
	 * subtracts delay from the elapsed time.
	 */
	public int offsetY = 0;
	
	// Sichtbarkeit
	public float alpha = 1.0f;
	// Skalierung
	public float scale = 1.0f;
	// Verzögerung
	public int delay = 0;
	
	/**
	 * 
	 * Fügt dem Element seiner übergeordneten Klasse neue Offsets zu
	 * 
	 * @param value Prozentsatz
	 */
	public void setProgress(float value) {
	}
}
