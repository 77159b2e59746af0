package de.welromex.mithril.sprite;

import de.zenrarix.util.Clock;
import de.welromex.mithril.texture.TextureGrid;

import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default set of data and properties for a basic AnimatedSprite.
 */
public final class AnimatedSpriteData extends SpriteData<AnimatedSprite> {



	private static final Logger LOG = LoggerFactory.getLogger(AnimatedSpriteData.class);



	static {
		LOG.debug("Class {} loaded.", AnimatedSpriteData.class.getName());
	}



	/**
	 * The default duration of the whole animation.
	 */
	protected final int defaultDuration;



	/**
	 * The default number of times this animation should be played.
	 */
	protected final int defaultLoops;



	/**
	 * The TextureGrid which contains the cell to render for this AnimatedSprite.
	 */
	protected final TextureGrid grid;



	/**
	 * The height of the SpriteGrid cells of this AnimatedSprite. 
	 */
	protected final int height;



	/**
	 * The width of the SpriteGrid cells of this AnimatedSprite. 
	 */
	protected final int width;



	/**
	 * Full constructor for default data of an AnimatedSprite.
	 * 
	 * @param grid the TextureGrid which contains the cell to render for this AnimatedSprite
	 * @param defaultDuration the default duration of the whole animation
	 * @param defaultLoops the default number of loops (below 1 for endless looping)
	 * @param defaultOverblended true if this Sprite should be overblended
	 * @param defaultBlendingColor the color to blend (use WHITE for none)
	 * @param defaultBlendingStrength the defaultBlendingStrength (between 0 and 1) of the color to blend
	 * @param defaultOpacity the default opacity (between 0 and 1) of this Sprite
	 * @param defaultRotation the default rotation to apply on this Sprite (in degrees)
	 * @param defaultScaling the default scaling of this Sprite (use 1 for no scaling)
	 */
	protected AnimatedSpriteData(final TextureGrid grid, final int defaultDuration, final int defaultLoops, final boolean defaultOverblended, final ReadableColor defaultBlendingColor,
			final float defaultBlendingStrength, final float defaultOpacity, final float defaultRotation, final float defaultScaling) {
		// prepare default data for superclass
		super(defaultOverblended, defaultBlendingColor, defaultBlendingStrength, defaultOpacity, defaultRotation, defaultScaling);

		// save instance data for this class
		this.grid = grid;
		// Total length of one run in the clock's milliseconds. AnimatedSprite divides it by the
		// cell count to get the time per frame.
		this.defaultDuration = defaultDuration;
		// Below 1 the animation wraps endlessly. Otherwise AnimatedSprite stops after the last
		// cell and either holds it or hides the sprite.
		this.defaultLoops = defaultLoops;

		// cache cell width and height
		width = grid.getCellWidth();
		// Cell size is read once here. getWidth() and getHeight() return these stored values and
		// the quad in render() uses them.
		height = grid.getCellHeight();
	}



	/** 
	 * @see de.welromex.mithril.sprite.SpriteData#createSprite()
	 */
	@Override
	public AnimatedSprite createSprite() {
		// The sprite gets its own DefaultClock, started when the sprite is created.
		return new AnimatedSprite(this);
	}



	/** 
	 * Creates and returns a new AnimatedSprite instance that uses the given clock.
	 * @param clock the clock to use
	 * @return a new AnimatedSprite instance with this data as default data
	 */
	@SuppressWarnings("hiding")
	public AnimatedSprite createSprite(final Clock clock) {
		// Lets the caller supply the clock, e.g. so several sprites can run on the same time base.
		return new AnimatedSprite(this, clock);
	}



	/** 
	 * Returns the number of cells (that are actually frames for an animation).
	 * @return the number of frames for the animation
	 */
	public int getFrames() {
		// The cell count is the frame count. It sets the per-frame time and the range of valid
		// frame indices, 0 to cells - 1.
		return grid.getCells();
	}



	/** 
	 * @see de.welromex.mithril.sprite.SpriteData#getHeight()
	 */
	@Override
	public int getHeight() {
		return height;
	}



	/** 
	 * @return the TextureGrid which contains the frames of this AnimatedSprite
	 */
	public TextureGrid getTextureGrid() {
		return grid;
	}



	/**
	 * @see de.welromex.mithril.sprite.SpriteData#getWidth()
	 */
	@Override
	public int getWidth() {
		return width;
	}
}
