package de.welromex.mithril.sprite;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a sprite that represents an animated image. Hereby, the images of the animation are all cells of a TextureGrid.
 * 
 * The animation is always started from the first image of the sequence. 
 * 
 * If the default number of loops is below one, the animation loops endlessly. Otherwise it is run through once and then either 
 * freezes on the last image (if the last frame is sticky) or is no longer rendered.<p>
 */
@SuppressWarnings("PMD.TooManyFields")
public final class AnimatedSprite extends Sprite<AnimatedSpriteData> {



	private static final Logger LOG = LoggerFactory.getLogger(AnimatedSprite.class);



	static {
		LOG.debug("Class {} loaded.", AnimatedSprite.class.getName());
	}



	/**
	 *  The clock used for this AnimatedSprite.
	 */
	protected Clock clock;

	/**
	 * The current frame of this AnimatedSprite (between 0 and animation length in frames).
	 */
	protected int currentFrame;

	/**
	 * The duration of the whole animation of this AnimatedSprite.
	 */
	protected int duration;

	/**
	 * The milliseconds per frame for this AnimatedSprite.
	 */
	private float durationPerFrame;

	/**
	 * The 'finished' flag of this AnimatedSprite (true if the animation has run past its last frame, false otherwise).
	 */
	protected boolean finished;

	/**
	 * The value of the time that the current run has started (will be set by update() once start() has been called).
	 */
	protected float startMillis;

	/**
	 * The amount of time that has to be shifted to the current time when querying the current frame (in milliseconds).
	 */
	protected float timeShift;

	/**
	 * The number of loops that this AnimatedSprite should play.
	 */
	protected int loops;

	/**
	 * The frame offset for the animation.
	 *
	 * <p> If it set up other than zero, it will start the animation at the given frame offset.</p>
	 */
	protected int frameOffset;

	/**
	 * The 'lastFrameSticky' flag of this AnimatedSprite (true if it should stay rendered).
	 */
	protected boolean lastFrameSticky;

	/**
	 * The 'running' flag of this AnimatedSprite (true if it is running, false otherwise).
	 */
	protected boolean running;

	/**
	 * The 'paused' flag of this AnimatedSprite (true if it is paused, false otherwise).
	 */
	protected boolean paused;

	/**
	 * The 'playForward' flag of this AnimatedSprite (true if you want it to play forward, false if you want it to play backwards).
	 */
	protected boolean playingForward;

	/**
	 * The clock time at which pause() was last called on a running animation (in milliseconds).
	 */
	private float pauseMillis;



	/**
	 * Default constructor. Do not use this directly but call AnimatedSpriteData.createSprite() instead.
	 * @param data the default data to use for this AnimatedSprite
	 */
	protected AnimatedSprite(final AnimatedSpriteData data) {
		this(data, new DefaultClock().start());
	}



	/**
	 * Constructor with custom clock. Do not use this directly but call AnimatedSpriteData.createSprite(Clock clock) instead.
	 * @param data the default data to use for this AnimatedSprite
	 * @param clock the clock to use for this AnimatedSprite
	 */
	protected AnimatedSprite(final AnimatedSpriteData data, final Clock clock) {
		super(data);
		this.clock = clock;
		// Milliseconds per cell, e.g. 1000 ms over a 20-cell grid gives 50 ms per frame.
		durationPerFrame = (float) data.defaultDuration / data.grid.getCells();
		finished = false;
		// -1 means no frame is shown. render() draws nothing until update() sets a frame.
		currentFrame = -1;
		frameOffset = 0;
		lastFrameSticky = false;
		running = false;
		paused = false;
		playingForward = true;
		startMillis = 0f;
		timeShift = 0f;
	}



	/**
	 * @return the current duration of the whole animation
	 */
	public int getDuration() {
		return duration;
	}



	/**
	 * @return the currently displayed frame (-1 if no frame is shown)
	 */
	public int getFrame() {
		return currentFrame;
	}



	/**
	 * @return the number of times this animation should be looped
	 */
	public int getLoops() {
		return loops;
	}



	/**
	 * @return the time shift of this animation in milliseconds
	 */
	public float getTimeShift() {
		return timeShift;
	}



	/**
	 * @return <code>true</code> if the animation is finished and should not play through endlessly
	 */
	public boolean isFinished() {
		return finished;
	}



	/**
	 * @return <code>true</code> if the last frame should stay rendered or not
	 */
	public boolean isLastFrameSticky() {
		return lastFrameSticky;
	}



	/**
	 * @return <code>true</code> if the sprite animation has been paused
	 */
	public boolean isPaused() {
		return paused;
	}



	/**
	 * @return <code>true</code> if it is playing in the forward direction
	 */
	public boolean isPlayingForward() {
		return playingForward;
	}



	/**
	 * @return <code>true</code> if the sprite animation is running
	 */
	public boolean isRunning() {
		return running;
	}



	/**
	 * Pauses the sprite (it will keep the same state while paused). If the sprite is already paused, nothing happens.
	 */
	public void pause() {
		if (!paused) {
			pauseMillis = clock.getMillisAsFloat();
		}
		paused = true;
	}



	/** 
	 * @see de.welromex.mithril.sprite.Sprite#render(int, int, boolean)
	 */
	@Override
	public void render(final int x, final int y, final boolean alignToReferencePixel) {
		// update the sprite to the current frame
		update();
		// update() runs first, so a sprite whose non-sticky animation just finished is skipped in
		// the same call.
		if (!running || (currentFrame < 0)) {
			return;
		}
		// render current image of the animated sprite
		GL11.glPushMatrix();
		data.grid.getTexture().bind();
		GL11.glTranslatef(x, y, 0);
		// When aligned, the reference point lands on (x, y) and rotation and scaling pivot on it.
		// Otherwise the top-left corner lands on (x, y) and the sprite still turns around its
		// reference point.
		if (alignToReferencePixel) {
			GL11.glRotatef(rotation, 0, 0, 1);
			GL11.glScalef(scaling, scaling, 1);
			GL11.glTranslatef(-data.refX, -data.refY, 0);
		} else {
			GL11.glTranslatef(data.refX, data.refY, 0);
			GL11.glRotatef(rotation, 0, 0, 1);
			GL11.glScalef(scaling, scaling, 1);
			GL11.glTranslatef(-data.refX, -data.refY, 0);
		}
		// Each channel is 1 - strength * (1 - c/255). Strength 0 gives white, so no tint. Strength
		// 0.5 with a red value of 0 gives 0.5.
		GL11.glColor4f(1 - (blendingStrength * (1 - (blendingColor.getRed() / 255f))), // 
				1 - (blendingStrength * (1 - (blendingColor.getGreen() / 255f))), //
				1 - (blendingStrength * (1 - (blendingColor.getBlue() / 255f))), //
				opacity);
		// A custom blend mode takes precedence over overblending, which is additive (SRC_ALPHA,
		// ONE).
		if (customBlendingModeEnabled) {
			GL11.glBlendFunc(customBlendingModeSource, customBlendingModeDest);
		} else if (overblended) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		}
		int frame;
		if (playingForward) {
			frame = currentFrame;
		} else {
			// Backwards playback mirrors the index, e.g. with 10 cells frame 2 draws cell 7.
			frame = (data.grid.getCells() - 1) - currentFrame;
		}
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(data.grid.getSMin(frame), data.grid.getTMin(frame));
		GL11.glVertex2f(0, 0);
		GL11.glTexCoord2f(data.grid.getSMin(frame), data.grid.getTMax(frame));
		GL11.glVertex2f(0, data.getHeight());
		GL11.glTexCoord2f(data.grid.getSMax(frame), data.grid.getTMax(frame));
		GL11.glVertex2f(data.getWidth(), data.getHeight());
		GL11.glTexCoord2f(data.grid.getSMax(frame), data.grid.getTMin(frame));
		GL11.glVertex2f(data.getWidth(), 0);
		GL11.glEnd();
		// Resets the blend function to SRC_ALPHA, ONE_MINUS_SRC_ALPHA, but only when this sprite
		// changed it.
		if (customBlendingModeEnabled || overblended) {
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		}
		GL11.glPopMatrix();
		// Listeners are notified only when a frame was actually drawn.
		fireSpriteRendered(x, y);
	}



	/** 
	 * @see de.welromex.mithril.sprite.Sprite#resetAll()
	 */
	@Override
	public void resetAll() {
		super.resetAll();
		resetDuration();
		resetLoops();
	}



	/**
	 * Resets the duration of this AnimatedSprite to the default duration.
	 */
	public void resetDuration() {
		duration = getData().defaultDuration;
		// Keeps durationPerFrame consistent with the new duration. The frame index in update()
		// divides by it.
		durationPerFrame = (float) duration / data.grid.getCells();
	}



	/**
	 * Resets the number of loops of this AnimatedSprite to its default number.
	 */
	public void resetLoops() {
		loops = getData().defaultLoops;
	}



	/**
	 * Resumes the sprite if it is paused. If it is not paused, nothing will happen.
	 */
	public void resume() {
		if (paused && (startMillis != 0)) {
			startMillis += clock.getMillisAsFloat() - pauseMillis;
		}
		paused = false;
	}



	/**
	 * Sets the current duration of the whole animation; the duration per frame is derived from it.
	 * @param duration the new duration to set
	 */
	public void setDuration(final int duration) {
		this.duration = duration;
		durationPerFrame = (float) duration / data.grid.getCells();
	}



	/**
	 * Sets the current frame, relative to the frame offset.
	 * @param frame the new frame number to set
	 */
	public void setFrame(final int frame) {
		this.currentFrame = frameOffset + frame;
		// The loop decision reads the loops field. Below 1 the index wraps,
		// e.g. 25 with 10 cells gives 5. A negative sum stays negative under %, and render() then
		// skips.
		if (loops < 1) {
			currentFrame = currentFrame % data.grid.getCells();
		} else {
			// A finite animation ends once the index passes the last cell. The offset is cleared.
			// A sticky last frame holds cell count - 1, otherwise -1 hides the sprite.
			finished = currentFrame >= data.grid.getCells();
			if (finished) {
				frameOffset = 0;
				if (lastFrameSticky) {
					currentFrame = data.grid.getCells() - 1;
				} else {
					currentFrame = -1;
				}
			}
		}
	}



	/**
	 * Sets whether the last frame should stay rendered, or not.
	 * @param lastFrameSticky <code>true</code> if the last frame should stay put, <code>false</code> otherwise
	 */
	public void setLastFrameSticky(final boolean lastFrameSticky) {
		this.lastFrameSticky = lastFrameSticky;
	}



	/**
	 * Sets the new number of loops for this AnimatedSprite. 
	 * @param loops the new loops to set
	 */
	public void setLoops(final int loops) {
		this.loops = loops;
	}



	/**
	 * Sets whether the animation should be played in the forward direction or not.
	 * @param playingForward <code>true</code> if you want it to be forward, <code>false</code> if you want it to be backwards
	 */
	public void setPlayingForward(final boolean playingForward) {
		this.playingForward = playingForward;
	}



	/**
	 * Sets the time shift for the animation (in milliseconds). This value will be added to the elapsed time before the frame number is computed. This means, that this virtual offset is transparent to the current time for the user.
	 * @param timeShift the time shift of the animation in milliseconds.
	 */
	public void setTimeShift(final float timeShift) {
		this.timeShift = timeShift;
	}



	/**
	 * Starts this AnimatedSprite so that the next call of render() starts it with the frame sequence.
	 */
	public void start() {
		start(false);
	}



	/**
	 * Starts this AnimatedSprite so that the next call of render() starts it with the frame sequence, or starts in the paused mode.
	 * @param paused <code>true</code> if the sprite should start in paused mode, <code>false</code> if it should start running.
	 */
	public void start(final boolean paused) {
		this.paused = paused;
		// A paused start keeps this frame until resume(), because update() returns early while
		// paused.
		currentFrame = 0;
		running = true;
		finished = false;
		// Zero marks the start time as unset. The next unpaused update() captures the clock.
		startMillis = 0;
		update();
	}



	/**
	 * Stops this AnimatedSprite so the next call of render() will do nothing.
	 */
	public void stop() {
		running = false;
	}



	/** 
	 * Advances the current frame according to the time elapsed since the start of the animation.
	 */
	private void update() {
		// ignore if not running
		if (isFinished() || !running || paused) {
			// While finished or paused, currentFrame stays frozen at its last value.
			return;
		}
		// calculate time since start
		float now = clock.getMillisAsFloat();
		// resume() moves startMillis forward by the paused time, so the frame reflects only the
		// time run since the start, excluding the pause.
		if (startMillis == 0) {
			// initialize after start()
			startMillis = now;
		}
		// set the current frame based on the time that has run so far
		setFrame((int) ((now - startMillis + timeShift) / durationPerFrame));
	}



	public int getFrameOffset() {
		return frameOffset;
	}



	/**
	 * Added to every computed frame in setFrame(). It is reset to 0 when a finite animation
	 * finishes.
	 */
	public void setFrameOffset(final int frameOffset) {
		this.frameOffset = frameOffset;
	}
}
