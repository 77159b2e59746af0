/*
 * Fades a component by copying animation progress straight into alpha, leaving offsets and scale
 * untouched.
 */
package de.welromex.gui;

/**
 * 
 * Einblend-Effekt.
 * 
 */
public final class Fade extends Animation {
	@Override
	public final void setProgress(float value) {
		super.setProgress(value);
		
		// Anpassen des Alphas
		alpha = value;
	}
}
