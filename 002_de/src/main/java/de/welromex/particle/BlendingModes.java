/*
 * Holds the blending choices a layer can name: preset modes found by name, and parallel name and
 * value tables that turn a layer's explicit source and destination factor names into numbers.
 */
package de.welromex.particle;

public final class BlendingModes {
   
	/**
	 * Searched in order by exact name; the first entry is the default when a layer has no
	 * blendingMode attribute.
	 */
	public static BlendingMode presets[] = {
			new BlendingMode("add", 770, 1),
			new BlendingMode("alpha", 770, 771),
			new BlendingMode("mix", 772, 769),
			new BlendingMode("intense", 772, 772),
			new BlendingMode("focus", 770, 772)
	};
	
	public static final String sourceFactorNames[] = {
			"GL_ZERO", "GL_ONE", "GL_SRC_ALPHA", "GL_ONE_MINUS_SRC_ALPHA", "GL_DST_ALPHA", 
			"GL_ONE_MINUS_DST_ALPHA", "GL_DST_COLOR", "GL_ONE_MINUS_DST_COLOR"
	};
	/**
	 * Index-aligned with sourceFactorNames, so both arrays must keep the same length and order.
	 */
	public static final int sourceFactorValues[] = { 0, 1, 770, 771, 772, 773, 774, 775 };
	public static final String destinationFactorNames[] = {
			"GL_ZERO", "GL_ONE", "GL_SRC_COLOR", "GL_ONE_MINUS_SRC_COLOR", "GL_SRC_ALPHA", 
			"GL_ONE_MINUS_SRC_ALPHA", "GL_DST_ALPHA", "GL_ONE_MINUS_DST_ALPHA"
	};
	public static final int destinationFactorValues[] = { 0, 1, 768, 769, 770, 771, 772, 773 };
}
