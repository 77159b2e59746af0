/*
 * Catalogue of animated sprite settings: each constant binds a grid texture to a reference pixel,
 * an animation duration and a loop count, plus rendering tweaks. The two shorter constructors
 * chain into the full one and fill in defaults: a duration of 1000 and 0 loops, no overblending, a
 * white blending colour, blending strength and opacity 1, rotation 0 and scaling 1.
 */
package de.welromex.iroll;

import org.lwjgl.util.ReadableColor;

/**
 * Animated sprite configuration.
 */
public enum AnimatedSpriteDataResource {

	/**
	 * Uses the three-argument constructor, so it gets the default duration of 1000 and 0 loops,
	 * the same values that MARBLE_PLATING passes explicitly.
	 */
	MARBLE(TextureResource.MARBLE, 32, 32),

	MARBLE_PLATING(TextureResource.PLATING, 32, 32, 1000, 0),

	MOB_BLUE(TextureResource.MOB_BLUE, 32, 48),
	MOB_GREEN(TextureResource.MOB_GREEN, 32, 48),
	MOB_ORANGE(TextureResource.MOB_ORANGE, 32, 48),
	MOB_RED(TextureResource.MOB_RED, 32, 48),

	// Symbols
	COIN(TextureResource.COIN, 12, 22, 800, 0),
	// Powerups
	PLATING_COLLECT(TextureResource.PLATING_COLLECT, 25, 41, 800, 0),
	SHIELD_COLLECT(TextureResource.SHIELD_COLLECT, 25, 41, 400, 0),
	;

	public final ReadableColor blendingColor;
	public final float blendingStrength;
	public final int duration;
	public final int loops;
	public final float opacity;
	public final boolean overblended;
	public final int referencePixelX;
	public final int referencePixelY;
	public final float rotation;
	public final float scaling;
	public final TextureResource texture;

	AnimatedSpriteDataResource(TextureResource texture, int referencePixelX,
			int referencePixelY) {
		this(texture, referencePixelX, referencePixelY, 1000, 0);
	}

	AnimatedSpriteDataResource(TextureResource texture, int referencePixelX,
			int referencePixelY, int duration, int loops) {

		this(texture, referencePixelX, referencePixelY, duration, loops,
				false, ReadableColor.WHITE, 1.0f, 1.0f, 0, 1.0f);
	}

	AnimatedSpriteDataResource(TextureResource texture, int referencePixelX,
			int referencePixelY, int duration, int loops, boolean overblended,
			ReadableColor blendingColor, float blendingStrength, float opacity,
			float rotation, float scaling) {

		// Only textures flagged as grids are accepted; with assertions enabled, a non-grid texture
		// makes enum initialisation fail with an ExceptionInInitializerError.
		assert texture.grid;

		this.texture = texture;
		this.referencePixelX = referencePixelX;
		this.referencePixelY = referencePixelY;
		this.duration = duration;
		this.loops = loops;
		this.overblended = overblended;
		this.blendingColor = blendingColor;
		this.blendingStrength = blendingStrength;
		this.opacity = opacity;
		this.rotation = rotation;
		this.scaling = scaling;
	}
}
