package de.welromex.iroll;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.welromex.audio.Source;
import de.welromex.audio.SourceEffect;
import de.welromex.render.Renderer;

import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclass of all placeable playfield tiles.
 */
public abstract class Tile implements SourceEffect, Drawable {
	/** Class logger. */
	private static Logger logger = LoggerFactory.getLogger(Tile.class);
	static {
		// Runs once when the class is initialized, so this debug line marks the first use of any
		// tile type.
		logger.debug("Class {} loaded.", Tile.class.getName());
	}

	/** Screen bounds. */
	public int leftScreenX, topScreenY, rightScreenX, bottomScreenY;

	/** Clock for tile timing. */
	public DefaultClock clock;

	/** Pixel coordinates of the projected tile center. */
	protected int screenX, screenY;

	/** Collision enter and exit counters. */
	private int collisionEnterCount, collisionExitCount;

	/** Fade start time, fade length and hold time. */
	private float fadeStartTime;
	private int fadeMs, holdMs;

	/** Owner level. */
	protected Level2 level;

	/** Optional symbolic name. */
	public String tag;

	/** Next movement controller if applicable. */
	public MovementController primaryBehavior;

	/** Behavior stack if applicable. */
	public MovementController secondaryBehavior;

	/** Flag for a disabled tile. */
	public boolean disabled;

	/** Flag that lets the tile finish once the fade and hold time have elapsed. */
	private boolean timing;

	/** Chosen animation variant. */
	public int variantX;
	private Vector2f scratch;
	public int variantY;

	/** Animated tiles alpha value. */
	protected float fade;

	/** Set once the fade and hold time have elapsed. */
	public boolean finished;

	/** Tiles position within the game field. */
	public int tileX, tileY;

	/** Interpolated tile height. */
	public float height;

	/**
	 * Creates a new tile instance.
	 * @param level owner / renderer
	 * @param tileX column
	 * @param tileY row
	 * @param initialVariantX initial animation frame offset (-1 for random)
	 * @param initialVariantY initial animation frame offset (-1 for random)
	 */
	protected Tile(Level2 level, int tileX, int tileY, int initialVariantX, int initialVariantY) {
		this.level = level;
		this.clock = level.host.clock;

		this.tileX = tileX;
		this.tileY = tileY;

		// Any negative initial value picks a random variant. getVariantsX and getVariantsY are
		// called from this constructor, before subclass fields are set, so overrides must not
		// depend on them.
		this.variantX = initialVariantX > -1 ? initialVariantX : Dice.getInstance().nextIntInRange(0, getVariantsX() - 1);
		this.variantY = initialVariantY > -1 ? initialVariantY : Dice.getInstance().nextIntInRange(0, getVariantsY() - 1);

		this.primaryBehavior = null;
		this.secondaryBehavior = null;
		this.tag = null;
		this.collisionEnterCount = 0;
		this.collisionExitCount = 0;
		// A negative fadeMs means no fade is running, and updateFade then keeps the tile fully
		// opaque.
		this.fadeMs = -1;
		this.holdMs = -1;

		// Apply defaults
		this.disabled = false;
		this.fade = 1;
		this.finished = false;

		this.height = 0;
		this.scratch = new Vector2f();
	}

	/**
	 * Indicates if the tile is animated.
	 * @return false by default
	 */
	public boolean isActive() {
		return false;
	}

	/**
	 * Indicates if the tile blocks a position from being visited by other
	 * tiles.
	 * @return true by default
	 */
	public boolean isBlocking() {
		return true;
	}

	/**
	 * Indicates if the tile may disappear when used.
	 * @return false by default
	 */
	public boolean isDestructible() {
		return false;
	}

	/**
	 * Updates positions and animations.
	 */
	public void update() {
		updateScreenBounds();
	}

	/**
	 * Updates the tiles screen bounds.
	 */
	protected final void updateScreenBounds() {
		// Update interpolated height of the tile
		height = level.heightAtFine(tileX, tileY);

		// Projected center of the tile
		Renderer.getInstance().project(tileX, tileY, height, scratch);
		// The cast truncates toward zero, so bounds can be off by one pixel against the projected
		// float.
		screenX = (int) scratch.x;
		screenY = (int) scratch.y;

		// Left bound
		Renderer.getInstance().project(tileX - (getWidth2() >> 1), tileY + (getHeight2() >> 1), 0, scratch);
		leftScreenX = (int) scratch.x;

		// Right bound
		Renderer.getInstance().project((tileX + (getWidth2() >> 1)), (tileY - (getHeight2() >> 1)), 0, scratch);
		rightScreenX = (int) scratch.x;

		// Top bound including wall height
		Renderer.getInstance().project(tileX + (getWidth2() >> 1), tileY + (getHeight2() >> 1), level.heightAtFine(tileX + (getWidth2() >> 1), tileY + (getHeight2() >> 1)) + 64f, scratch);
		topScreenY = (int) scratch.y;

		// Bottom bound
		Renderer.getInstance().project(tileX - (getWidth2() >> 1), tileY - (getHeight2() >> 1), level.heightAtFine(tileX - (getWidth2() >> 1), tileY - (getHeight2() >> 1)), scratch);
		bottomScreenY = (int) scratch.y;
	}

	/**
	 * Forces the fade to end at the time of death.
	 * @param fadeMs death length in ms
	 * @param finishOnFade unused
	 */
	public final void startTimer(int fadeMs, boolean finishOnFade) {
		// Dropping both controllers stops any further motion while the tile fades out.
		this.primaryBehavior = null;
		this.secondaryBehavior = null;

		this.fadeStartTime = clock.getMillisAsFloat();
		this.fadeMs = fadeMs;
		// With a hold of -1, the finish test in updateFade passes once the elapsed value reaches
		// fadeMs - 1, which is already true when the fade reaches zero. The tile therefore
		// finishes on the same update that the fade ends.
		this.holdMs = -1;
		// Only a timed fade can set finished. Without this flag the tile would stay at fade 0 for
		// good.
		this.timing = true;
	}

	/**
	 * Starts a fade of 250 ms followed by a hold time of 750 ms before the
	 * tile is finished.
	 * @param fadeIn unused
	 * @param holdMs unused
	 */
	public final void startFade(int fadeIn, int holdMs) {
		this.primaryBehavior = null;
		this.secondaryBehavior = null;

		this.fadeStartTime = clock.getMillisAsFloat();
		// Both arguments are ignored, and every call uses these fixed values.
		this.fadeMs = 250;
		this.holdMs = 750;
		this.timing = true;
	}

	/**
	 * @return the tiles's actual color value
	 */
	public ReadableColor getTint() {
		return null;
	}

	/**
	 * Returns the height of the current tile's type.
	 * @return default height value
	 */
	public int getHeight2() {
		return 32;
	}

	/**
	 * Returns the layer of the current tile instance.
	 * @return 2 by default
	 */
	public int getLayer() {
		return 2;
	}

	/**
	 * Returns the number of animation steps stored in the tile's horizontal
	 * variants.
	 * @return 1 by default for sprite-based tiles or static icons
	 */
	public int getVariantsX() {
		return 1;
	}

	/**
	 * Returns the number of animation steps stored in the tile's vertical
	 * variants.
	 * @return 1 by default for sprite-based tiles or static icons
	 */
	public int getVariantsY() {
		return 1;
	}

	/**
	 * Returns the width of the current tile's type.
	 * @return default width value
	 */
	public int getWidth2() {
		return 32;
	}

	/**
	 * Returns the horizontal position of the current tile instance.
	 * @return the tile's x position
	 */
	public final int getWidth() {
		return tileX;
	}

	/**
	 * Returns the vertical position of the current tile instance.
	 * @return the tile's y position
	 */
	public final int getHeight() {
		return tileY;
	}

	/**
	 * Returns if a given square overlaps with the tiles bounds.
	 * @param offsetX left edge to test
	 * @param offsetY top edge to test
	 * @param width of the square to be tested
	 * @param height of the square to be tested
	 * @param minDist minimum allowed distance between the two rectangles
	 * @return true if the square overlaps the tile bounds
	 */
	public final boolean overlaps(int offsetX, int offsetY, int width, int height, int minDist) {
		int boxWidth2 = getWidth2() >> 1;
		// The comparisons are strict. A square that only touches the shrunken box does not overlap
		// it. With tileX 100, width 32 and minDist 4, the box spans 88 to 112, so offsetX 112
		// returns false.
		if ((tileX + boxWidth2 - minDist) <= offsetX) {
			return false;
		} else if ((tileX - boxWidth2 + minDist) >= (offsetX + width)) {
			return false;
		}

		int boxHeight2 = getHeight2() >> 1;
		if ((tileY + boxHeight2 - minDist) <= offsetY) {
			return false;
		} else if ((tileY - boxHeight2 + minDist) >= (offsetY + height)) {
			return false;
		}
		return true;
	}

	/**
	 * Indicates if the tile may be displaced.
	 * @return false by default
	 */
	public boolean isMovable() {
		return false;
	}

	/**
	 * Indicates if the tile may cause the motion to end.
	 * @return false by default
	 */
	public boolean isHazard() {
		return false;
	}

	/**
	 * Indicates if the tile may be picked up.
	 * @return false by default
	 */
	public boolean isCollectible() {
		return false;
	}

	/**
	 * Resets the tile. Does nothing by default.
	 */
	public void reset() {
	}

	/**
	 * Triggers actions for when the tile collides with a moving object. Default
	 * implementation just increments an enter counter.
	 * 
	 * @param with the collision
	 * @param time the clock
	 * @return false by default
	 */
	public boolean onCollisionEnter(Collision with, Clock time) {
		// A null clock leaves the counter unchanged.
		if (time != null) {
			collisionEnterCount++;
		}
		return false;
	}

	/**
	 * Triggers actions for when the tile and a moving object cease colliding.
	 * Default implementation just increments an exit counter.
	 * 
	 * @param with the collision
	 * @param time the clock
	 * @return false by default
	 */
	public boolean onCollisionExit(Collision with, Clock time) {
		// A null clock leaves the counter unchanged.
		if (time != null) {
			collisionExitCount++;
		}
		return false;
	}

	/**
	 * Triggers actions for when the motion ends below a moving object.
	 * @param with the collision
	 * @param time the clock
	 * @return false by default
	 */
	public boolean onContact(Collision with, Clock time) {
		return false;
	}

	/**
	 * Triggers actions for when the motion ends touching a moving an object.
	 * @param with the collision
	 * @param time the clock
	 */
	public void onImpact(Collision with, Clock time) {
		// Do nothing
	}

	/**
	 * This method is final and empty, so no tile can change the audio source it is applied to.
	 */
	@Override
	public final void apply(Source my) {
	}

	@Override
	public void draw(RenderLayer layer, int mouseX, int mouseY) {
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + "(" + tileX + ", " + tileY + ")";
	}

	/**
	 * Updates the tiles fading animation steps.
	 */
	public void updateFade() {
		if (fadeMs >= 0) {
			float fadeTime;
			// The assignment inside the condition keeps the elapsed value for the hold test and
			// the fade formula below.
			if ((fadeTime = clock.getMillisAsFloat() - fadeStartTime) >= fadeMs) {
				fade = 0;

				// Stop fading once the hold time elapsed
				if (timing && fadeTime >= fadeMs + holdMs) {
					fadeMs = -1;

					// Mark as finished
					finished = true;
				}
			} else {
				// The fade falls linearly from 1 to 0. When half of fadeMs has elapsed, fade is
				// 0.5.
				fade = 1 - (fadeTime / fadeMs);
			}
		} else {
			// When no fade is running, the tile is always fully opaque.
			fade = 1;
		}
	}
}
