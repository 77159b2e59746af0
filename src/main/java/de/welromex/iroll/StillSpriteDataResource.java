/*
 * Holds a fixed table of sprite descriptions, one enum constant per still image, each pointing at
 * either a whole texture (plus grid cell) or a texture region, with a reference pixel and drawing
 * settings. The constructors are overloads that fill in defaults and funnel into two canonical
 * constructors, one per source kind. Each canonical constructor sets the other source kind's
 * reference to null, so readers must check which of texture and textureRegion is set. The defaults
 * are: reference pixel at the centre of the image, no overblending, white colour, strength,
 * opacity and scaling of 1, and rotation 0.
 */
package de.welromex.iroll;

import org.lwjgl.util.ReadableColor;

public enum StillSpriteDataResource {

	/**
	 * With ten arguments after the texture, the second argument is a grid cell index rather than a
	 * reference coordinate: this is cell 0, reference pixel (16,16), overblending off, and scaling
	 * 2.
	 */
	ARROW_BOOST(TextureResource.ARROW_BOOST, 0, 16, 16, false, ReadableColor.WHITE, 1.0f, 1.0f, 0.0f, 2.0f),
	/**
	 * Two ints after a texture are the reference pixel, not a cell index, so this draws grid cell
	 * 0 with its reference pixel at (32,52).
	 */
	BUMPER_GREEN(TextureResource.BUMPER_GREEN, 32, 52),
	BUMPER_RED(TextureResource.BUMPER_RED, 32, 52),
	BUMPER_SHADOW(TextureResource.BUMPER_SHADOW, 21, 16),
	/**
	 * A single int is a grid cell index, with the reference pixel at that cell's centre; ACTIVE
	 * and PASSIVE pick cells 1 and 0 of the same texture.
	 */
	BUTTON_AQUA_128_ACTIVE(TextureResource.BUTTONS_AQUA_128, 1),
	BUTTON_AQUA_128_PASSIVE(TextureResource.BUTTONS_AQUA_128, 0),
	BUTTON_AQUA_256_ACTIVE(TextureResource.BUTTONS_AQUA_256, 1),
	BUTTON_AQUA_256_PASSIVE(TextureResource.BUTTONS_AQUA_256, 0),
	CRATE_DARK(TextureResource.CRATE_DARK, 32, 49),
	/**
	 * Nine arguments after the texture use the overload without a cell index, so this is cell 0
	 * with overblending switched on.
	 */
	CRATE_GLOW(TextureResource.CRATE_GLOW, 32, 49, true, ReadableColor.WHITE, 1.0f, 1.0f, 0.0f, 1.0f),
	CRATE_LIGHT(TextureResource.CRATE_LIGHT, 32, 49),
	CRATE_SHADOW(TextureResource.SHADOW_SPHERE, 20, 16),
	CRATE_TARGET(TextureResource.CRATE_TARGET, 32, 15),
	CREDITS(TextureResource.CREDITS),
	/**
	 * These three are built from texture regions, so their texture field is null and gridCellStart
	 * and gridCells are 0; their reference pixel is the region's centre.
	 */
	HUD_LIVES(TextureRegionResource.HUD_LIVES),
	HUD_SCORE(TextureRegionResource.HUD_SCORE),
	HUD_TIME(TextureRegionResource.HUD_TIME),
	INTRO_0_0(TextureResource.INTRO_0_0),
	INTRO_0_1(TextureResource.INTRO_0_1),
	INTRO_1_0(TextureResource.INTRO_1_0),
	INTRO_1_1(TextureResource.INTRO_1_1),
	LOGO(TextureResource.LOGO),
	LOGO_MARBLE(TextureResource.LOGO_MARBLE),
	LOGO_MARBLE_SHADOW(TextureResource.LOGO_MARBLE_SHADOW),
	MARBLE_BODY(TextureResource.MARBLE_BODY),
	/**
	 * Reference coordinates are not clamped to the image, so a negative y such as -5 is kept as
	 * given; CRATE_SHADOW and MOB_SHADOW reuse the same texture with other reference pixels.
	 */
	MARBLE_SHADOW(TextureResource.SHADOW_SPHERE, 20, -5),
	/**
	 * Overblended with an orange colour, full strength and opacity, and drawn at 1.3 times size.
	 */
	MARBLE_SHIELD(TextureResource.MARBLE_SHIELD, 0, 32, 32, true, ReadableColor.ORANGE, 1.0f, 1.0f, 0.0f, 1.3f),
	MARBLE_SPECULAR(TextureResource.MARBLE_SPECULAR, 0, 25, 25, true, ReadableColor.WHITE, 1.0f, 0.5f, 0.0f, 1.0f),
	MEMORY_BASE(TextureResource.MEMORY_BASE, 63, 32),
	MEMORY_BASE_GOLD(TextureResource.MEMORY_BASE_GOLD, 63, 32),
	MEMORY_GLOBE(TextureResource.MEMORY_GLOBE, 63, 49),
	MEMORY_INNER(TextureResource.MEMORY_INNER, 63, 38),
	MEMORY_SHADOW(TextureResource.MEMORY_SHADOW, 63, 32),
	MEMORY_SYMBOL_0(TextureResource.MEMORY_SYMBOL_0, 63, 44),
	MEMORY_SYMBOL_1(TextureResource.MEMORY_SYMBOL_1, 63, 44),
	MEMORY_SYMBOL_2(TextureResource.MEMORY_SYMBOL_2, 63, 44),
	MEMORY_SYMBOL_3(TextureResource.MEMORY_SYMBOL_3, 63, 44),
	MEMORY_SYMBOL_4(TextureResource.MEMORY_SYMBOL_4, 63, 44),
	MEMORY_SYMBOL_5(TextureResource.MEMORY_SYMBOL_5, 63, 44),
	MEMORY_SYMBOL_6(TextureResource.MEMORY_SYMBOL_6, 63, 44),
	MEMORY_SYMBOL_7(TextureResource.MEMORY_SYMBOL_7, 63, 44),
	/**
	 * Reuses the texture of MARBLE_BODY with an explicit reference pixel instead of the centred
	 * default.
	 */
	MOB_BODY(TextureResource.MARBLE_BODY, 32, 48),
	MOB_SHADOW(TextureResource.SHADOW_SPHERE, 20, 10),
	MOB_SPECULAR(TextureResource.MARBLE_SPECULAR, 0, 25, 41, true, ReadableColor.WHITE, 1.0f, 0.5f, 0.0f, 1.0f),
	/**
	 * The MONEY texture is read by grid cell: these constants use cells 0 to 27 in colour and
	 * frame order, and the shadow constants below use the same cell numbers in MONEY_SHADOWS.
	 */
	MONEY_BLUE_0(TextureResource.MONEY, 0, 32, 44),
	MONEY_BLUE_1(TextureResource.MONEY, 1, 32, 44),
	MONEY_BLUE_2(TextureResource.MONEY, 2, 32, 45),
	MONEY_BLUE_3(TextureResource.MONEY, 3, 33, 40),
	MONEY_BLUE_4(TextureResource.MONEY, 4, 35, 40),
	MONEY_BLUE_5(TextureResource.MONEY, 5, 34, 53),
	MONEY_BLUE_6(TextureResource.MONEY, 6, 35, 42),
	MONEY_GREEN_0(TextureResource.MONEY, 7, 34, 54),
	MONEY_GREEN_1(TextureResource.MONEY, 8, 34, 54),
	MONEY_GREEN_2(TextureResource.MONEY, 9, 34, 48),
	MONEY_GREEN_3(TextureResource.MONEY, 10, 32, 48),
	MONEY_GREEN_4(TextureResource.MONEY, 11, 34, 52),
	MONEY_GREEN_5(TextureResource.MONEY, 12, 32, 54),
	MONEY_GREEN_6(TextureResource.MONEY, 13, 28, 44),
	MONEY_ORANGE_0(TextureResource.MONEY, 14, 32, 44),
	MONEY_ORANGE_1(TextureResource.MONEY, 15, 33, 50),
	MONEY_ORANGE_2(TextureResource.MONEY, 16, 24, 54),
	MONEY_ORANGE_3(TextureResource.MONEY, 17, 35, 52),
	MONEY_ORANGE_4(TextureResource.MONEY, 18, 35, 48),
	MONEY_ORANGE_5(TextureResource.MONEY, 19, 30, 55),
	MONEY_ORANGE_6(TextureResource.MONEY, 20, 32, 56),
	MONEY_RED_0(TextureResource.MONEY, 21, 33, 50),
	MONEY_RED_1(TextureResource.MONEY, 22, 33, 39),
	MONEY_RED_2(TextureResource.MONEY, 23, 33, 38),
	MONEY_RED_3(TextureResource.MONEY, 24, 33, 38),
	MONEY_RED_4(TextureResource.MONEY, 25, 33, 47),
	MONEY_RED_5(TextureResource.MONEY, 26, 34, 53),
	MONEY_RED_6(TextureResource.MONEY, 27, 32, 54),
	PLACEHOLDER(TextureResource.PLACEHOLDER, 32, 32),
	/**
	 * Each shadow's reference pixel is taken from its money sprite, shifted by a per-frame offset;
	 * for example, MONEY_BLUE_0 at (32,44) gives (22,38) here. Enum constants are created in
	 * declaration order, so these lines must stay after the MONEY_ constants they read.
	 */
	SHADOW_MONEY_BLUE_0(TextureResource.MONEY_SHADOWS, 0, MONEY_BLUE_0.referencePixelX - 10, MONEY_BLUE_0.referencePixelY - 6),
	SHADOW_MONEY_BLUE_1(TextureResource.MONEY_SHADOWS, 1, MONEY_BLUE_1.referencePixelX - 10, MONEY_BLUE_1.referencePixelY - 6),
	SHADOW_MONEY_BLUE_2(TextureResource.MONEY_SHADOWS, 2, MONEY_BLUE_2.referencePixelX - 9, MONEY_BLUE_2.referencePixelY - 10),
	SHADOW_MONEY_BLUE_3(TextureResource.MONEY_SHADOWS, 3, MONEY_BLUE_3.referencePixelX - 8, MONEY_BLUE_3.referencePixelY - 3),
	SHADOW_MONEY_BLUE_4(TextureResource.MONEY_SHADOWS, 4, MONEY_BLUE_4.referencePixelX - 7, MONEY_BLUE_4.referencePixelY - 10),
	SHADOW_MONEY_BLUE_5(TextureResource.MONEY_SHADOWS, 5, MONEY_BLUE_5.referencePixelX - 14, MONEY_BLUE_5.referencePixelY - 12),
	SHADOW_MONEY_BLUE_6(TextureResource.MONEY_SHADOWS, 6, MONEY_BLUE_6.referencePixelX - 2, MONEY_BLUE_6.referencePixelY - 10),
	SHADOW_MONEY_GREEN_0(TextureResource.MONEY_SHADOWS, 7, MONEY_GREEN_0.referencePixelX - 17, MONEY_GREEN_0.referencePixelY - 12),
	SHADOW_MONEY_GREEN_1(TextureResource.MONEY_SHADOWS, 8, MONEY_GREEN_1.referencePixelX - 12, MONEY_GREEN_1.referencePixelY - 20),
	SHADOW_MONEY_GREEN_2(TextureResource.MONEY_SHADOWS, 9, MONEY_GREEN_2.referencePixelX - 14, MONEY_GREEN_2.referencePixelY - 17),
	SHADOW_MONEY_GREEN_3(TextureResource.MONEY_SHADOWS, 10, MONEY_GREEN_3.referencePixelX - 13, MONEY_GREEN_3.referencePixelY - 16),
	SHADOW_MONEY_GREEN_4(TextureResource.MONEY_SHADOWS, 11, MONEY_GREEN_4.referencePixelX - 17, MONEY_GREEN_4.referencePixelY - 13),
	SHADOW_MONEY_GREEN_5(TextureResource.MONEY_SHADOWS, 12, MONEY_GREEN_5.referencePixelX - 13, MONEY_GREEN_5.referencePixelY - 21),
	SHADOW_MONEY_GREEN_6(TextureResource.MONEY_SHADOWS, 13, MONEY_GREEN_6.referencePixelX - 7, MONEY_GREEN_6.referencePixelY - 10),
	SHADOW_MONEY_ORANGE_0(TextureResource.MONEY_SHADOWS, 14, MONEY_ORANGE_0.referencePixelX - 16, MONEY_ORANGE_0.referencePixelY - 9),
	SHADOW_MONEY_ORANGE_1(TextureResource.MONEY_SHADOWS, 15, MONEY_ORANGE_1.referencePixelX - 8, MONEY_ORANGE_1.referencePixelY - 5),
	SHADOW_MONEY_ORANGE_2(TextureResource.MONEY_SHADOWS, 16, MONEY_ORANGE_2.referencePixelX - 22, MONEY_ORANGE_2.referencePixelY - 16),
	SHADOW_MONEY_ORANGE_3(TextureResource.MONEY_SHADOWS, 17, MONEY_ORANGE_3.referencePixelX - 19, MONEY_ORANGE_3.referencePixelY - 11),
	SHADOW_MONEY_ORANGE_4(TextureResource.MONEY_SHADOWS, 18, MONEY_ORANGE_4.referencePixelX - 16, MONEY_ORANGE_4.referencePixelY - 8),
	SHADOW_MONEY_ORANGE_5(TextureResource.MONEY_SHADOWS, 19, MONEY_ORANGE_5.referencePixelX - 17, MONEY_ORANGE_5.referencePixelY - 10),
	SHADOW_MONEY_ORANGE_6(TextureResource.MONEY_SHADOWS, 20, MONEY_ORANGE_6.referencePixelX - 15, MONEY_ORANGE_6.referencePixelY - 4),
	SHADOW_MONEY_RED_0(TextureResource.MONEY_SHADOWS, 21, MONEY_RED_0.referencePixelX - 15, MONEY_RED_0.referencePixelY - 17),
	SHADOW_MONEY_RED_1(TextureResource.MONEY_SHADOWS, 22, MONEY_RED_1.referencePixelX - 8, MONEY_RED_1.referencePixelY - 15),
	SHADOW_MONEY_RED_2(TextureResource.MONEY_SHADOWS, 23, MONEY_RED_2.referencePixelX - 3, MONEY_RED_2.referencePixelY - 8),
	SHADOW_MONEY_RED_3(TextureResource.MONEY_SHADOWS, 24, MONEY_RED_3.referencePixelX - 3, MONEY_RED_3.referencePixelY - 8),
	SHADOW_MONEY_RED_4(TextureResource.MONEY_SHADOWS, 25, MONEY_RED_4.referencePixelX - 8, MONEY_RED_4.referencePixelY - 8),
	SHADOW_MONEY_RED_5(TextureResource.MONEY_SHADOWS, 26, MONEY_RED_5.referencePixelX - 16, MONEY_RED_5.referencePixelY - 12),
	SHADOW_MONEY_RED_6(TextureResource.MONEY_SHADOWS, 27, MONEY_RED_6.referencePixelX - 20, MONEY_RED_6.referencePixelY - 12),
	SWITCH_BLUE(TextureResource.SWITCH_BLUE, 32, 52),
	SWITCH_CYAN(TextureResource.SWITCH_CYAN, 32, 52),
	SWITCH_GLOW(TextureResource.SWITCH_GLOW, 32, 53, true, ReadableColor.WHITE, 1.0f, 1.0f, 0.0f, 1.0f),
	SWITCH_GREEN(TextureResource.SWITCH_GREEN, 32, 52),
	SWITCH_OFF(TextureResource.SWITCH_OFF, 32, 52),
	SWITCH_PURPLE(TextureResource.SWITCH_PURPLE, 32, 52),
	SWITCH_RED(TextureResource.SWITCH_RED, 32, 52),
	SWITCH_SHADOW(TextureResource.SWITCH_SHADOW, 17, 52),
	SWITCH_YELLOW(TextureResource.SWITCH_YELLOW, 32, 52),
	TELEPORTER_BASE(TextureResource.TELEPORTER_BASE, 32, 16, true, ReadableColor.WHITE, 1.0f, 1.0f, 0.0f, 1.0f),
	TUTORIAL_ARROW_BOOST_0(TextureResource.TUTORIAL_ARROW_BOOST_0),
	TUTORIAL_ARROW_BOOST_1(TextureResource.TUTORIAL_ARROW_BOOST_1),
	TUTORIAL_ARROW_ONE_WAY_0(TextureResource.TUTORIAL_ARROW_ONE_WAY_0),
	TUTORIAL_ARROW_ONE_WAY_1(TextureResource.TUTORIAL_ARROW_ONE_WAY_1),
	TUTORIAL_BUMPER_0(TextureResource.TUTORIAL_BUMPER_0),
	TUTORIAL_CRATE_0(TextureResource.TUTORIAL_CRATE_0),
	TUTORIAL_CRATE_1(TextureResource.TUTORIAL_CRATE_1),
	TUTORIAL_CRATE_2(TextureResource.TUTORIAL_CRATE_2),
	TUTORIAL_EXTRA_LIFE_0(TextureResource.TUTORIAL_EXTRA_LIFE_0),
	TUTORIAL_EXTRA_LIFE_1(TextureResource.TUTORIAL_EXTRA_LIFE_1),
	TUTORIAL_FRAGILE_0(TextureResource.TUTORIAL_FRAGILE_0),
	TUTORIAL_FRAGILE_1(TextureResource.TUTORIAL_FRAGILE_1),
	TUTORIAL_ICE_0(TextureResource.TUTORIAL_ICE_0),
	TUTORIAL_MEMORY_0(TextureResource.TUTORIAL_MEMORY_0),
	TUTORIAL_MEMORY_1(TextureResource.TUTORIAL_MEMORY_1),
	TUTORIAL_MOB_0(TextureResource.TUTORIAL_MOB_0),
	TUTORIAL_PLATING_0(TextureResource.TUTORIAL_PLATING_0),
	TUTORIAL_PLATING_1(TextureResource.TUTORIAL_PLATING_1),
	TUTORIAL_PLATING_2(TextureResource.TUTORIAL_PLATING_2),
	TUTORIAL_SHIELD_0(TextureResource.TUTORIAL_SHIELD_0),
	TUTORIAL_SHIELD_1(TextureResource.TUTORIAL_SHIELD_1),
	TUTORIAL_SHIELD_2(TextureResource.TUTORIAL_SHIELD_2),
	TUTORIAL_STICKY_0(TextureResource.TUTORIAL_STICKY_0),
	TUTORIAL_STOPPER_0(TextureResource.TUTORIAL_STOPPER_0),
	TUTORIAL_SWITCH_0(TextureResource.TUTORIAL_SWITCH_0),
	TUTORIAL_SWITCH_1(TextureResource.TUTORIAL_SWITCH_1),
	TUTORIAL_TELEPORTER_0(TextureResource.TUTORIAL_TELEPORTER_0),
	TUTORIAL_TELEPORTER_1(TextureResource.TUTORIAL_TELEPORTER_1),
	TUTORIAL_WINZONE_0(TextureResource.TUTORIAL_WINZONE_0),
	WALL_BREAKABLE(TextureResource.WALL_BREAKABLE, 32, 51);

	/**
	 * Drawing settings shared by both source kinds; a constant that gives none of them gets white,
	 * strength 1, opacity 1, rotation 0 and scaling 1.
	 */
	public final ReadableColor blendingColor;
	public final float blendingStrength;
	/**
	 * Cell range within texture: each texture-based constant here gets gridCells 1 starting at its
	 * cell index, and both are 0 for region-based constants.
	 */
	public final int gridCellStart;
	public final int gridCells;
	public final float opacity;
	public final boolean overblended;
	public final int referencePixelX;
	public final int referencePixelY;
	public final float rotation;
	public final float scaling;
	/**
	 * Only one of these two is set per constant; the constructor for the other kind stores null
	 * here.
	 */
	public final TextureResource texture;
	public final TextureRegionResource textureRegion;

	/**
	 * The reference pixel defaults to the region's centre by integer division, so an odd size
	 * rounds down, for example a width of 33 gives 16.
	 */
	StillSpriteDataResource(TextureRegionResource textureRegion) {
		this(textureRegion, textureRegion.width / 2, textureRegion.height / 2);
	}

	/**
	 * Keeps the given reference pixel and applies the standard defaults for all the drawing
	 * settings.
	 */
	StillSpriteDataResource(TextureRegionResource textureRegion, int referencePixelX, int referencePixelY) {
		this(textureRegion, referencePixelX, referencePixelY, false, ReadableColor.WHITE, 1.0f, 1.0f, 0.0f, 1.0f);
	}

	/**
	 * Canonical constructor for region-based sprites; it clears the texture and grid cell fields
	 * so the region path can be told apart.
	 */
	StillSpriteDataResource(TextureRegionResource textureRegion, int referencePixelX, int referencePixelY, boolean overblended, ReadableColor blendingColor, float blendingStrength, float opacity, float rotation, float scaling) {
		this.textureRegion = textureRegion;
		this.referencePixelX = referencePixelX;
		this.referencePixelY = referencePixelY;
		this.overblended = overblended;
		this.blendingColor = blendingColor;
		this.blendingStrength = blendingStrength;
		this.opacity = opacity;
		this.rotation = rotation;
		this.scaling = scaling;

		this.texture = null;
		this.gridCellStart = 0;
		this.gridCells = 0;
	}

	StillSpriteDataResource(TextureResource texture) {
		this(texture, 0);
	}

	/**
	 * The centre is taken from the texture's grid cell size rather than the full texture, so every
	 * cell of a sheet shares one default reference pixel.
	 */
	StillSpriteDataResource(TextureResource texture, int gridCellIndex) {
		this(texture, gridCellIndex, 1, texture.gridCellWidth / 2, texture.gridCellHeight / 2, false, ReadableColor.WHITE, 1.0f, 1.0f, 0.0f, 1.0f);
	}

	/**
	 * Same argument count as a cell index plus one coordinate would need, but here both ints are
	 * coordinates and the cell is fixed at 0; the four-int overload below is the one that takes a
	 * cell index.
	 */
	StillSpriteDataResource(TextureResource texture, int referencePixelX, int referencePixelY) {
		this(texture, 0, 1, referencePixelX, referencePixelY, false, ReadableColor.WHITE, 1.0f, 1.0f, 0.0f, 1.0f);
	}

	StillSpriteDataResource(TextureResource texture, int referencePixelX, int referencePixelY, boolean overblended, ReadableColor blendingColor, float blendingStrength, float opacity, float rotation, float scaling) {
		this(texture, 0, 1, referencePixelX, referencePixelY, overblended, blendingColor, blendingStrength, opacity, rotation, scaling);
	}

	StillSpriteDataResource(TextureResource texture, int gridCellIndex, int referencePixelX, int referencePixelY) {
		this(texture, gridCellIndex, 1, referencePixelX, referencePixelY, false, ReadableColor.WHITE, 1.0f, 1.0f, 0.0f, 1.0f);
	}

	/**
	 * Used when both a cell index and custom drawing settings are needed; it forwards with a cell
	 * count of 1.
	 */
	StillSpriteDataResource(TextureResource texture, int gridCellIndex, int referencePixelX, int referencePixelY, boolean overblended, ReadableColor blendingColor, float blendingStrength, float opacity, float rotation, float scaling) {
		this(texture, gridCellIndex, 1, referencePixelX, referencePixelY, overblended, blendingColor, blendingStrength, opacity, rotation, scaling);
	}

	/**
	 * Canonical constructor for texture-based sprites and the only one that accepts a cell count;
	 * it clears textureRegion.
	 */
	StillSpriteDataResource(TextureResource texture, int gridCellStart, int gridCells, int referencePixelX, int referencePixelY, boolean overblended, ReadableColor blendingColor, float blendingStrength, float opacity, float rotation, float scaling) {
		this.texture = texture;
		this.gridCellStart = gridCellStart;
		this.gridCells = gridCells;
		this.referencePixelX = referencePixelX;
		this.referencePixelY = referencePixelY;
		this.overblended = overblended;
		this.blendingColor = blendingColor;
		this.blendingStrength = blendingStrength;
		this.opacity = opacity;
		this.rotation = rotation;
		this.scaling = scaling;

		this.textureRegion = null;
	}

}
