/*
 * Shared numeric and string settings for the game: layer indices, tile sizes, heights, limits,
 * paths and version strings.
 */
package de.welromex.iroll;

import java.util.Locale;

public interface Constants {

	public static final int AUDIO_2D_REFERENCE_DISTANCE = 50;
	/**
	 * 100 * 1000 * 1000 ns is 100 ms; the product is computed in int and fits, because 100,000,000
	 * is below 2^31.
	 */
	public static final long COLLISION_EVENT_THRESHOLD_NANOS = 100 * 1000 * 1000;

	/** Path of the resources directory. */
	public static final String DATA_PATH_RESOURCES = "resources";

	public static final String DATA_PATH_LEVELS = "levels";

	public static final Locale DEFAULT_LOCALE = Locale.GERMAN;

	public static final boolean EVALUATION_COPY = false;

	/**
	 * Layer indices run from 0 to 2, with shadows between ground and objects; LAYERS is their
	 * count.
	 */
	public static final int LAYER_GROUND = 0;
	public static final int LAYER_OBJECTS = 2;
	public static final int LAYER_SHADOWS = 1;
	public static final int LAYERS = 3;

	public static final int TILE_SIZE = 32;
	public static final int TILE_SIZE_DOUBLE = 2 * TILE_SIZE;
	public static final int TILE_SIZE_HALF = TILE_SIZE / 2;

	public static final float HEIGHT_FLOOR = 13.07f;
	/**
	 * 13.07 + 6.93 gives a marble height of 20.0.
	 */
	public static final float HEIGHT_MARBLE = HEIGHT_FLOOR + 6.93f;
	public static final float HEIGHT_OBJECT = TILE_SIZE;
	public static final float HEIGHT_OBJECT_HALF = TILE_SIZE_HALF;
	public static final float HEIGHT_OBJECT_MAX = TILE_SIZE_DOUBLE;

	public static final int PAGE_SIZE = 16;

	public static final int SAFE_CLIPPING_FRAME = 16;

	public static final int SPEED_LIMIT_MARBLE = 4 * 1000;

	public static final String VERSION = "1.0";
	public static final String VERSION_EDITOR = VERSION;
}
