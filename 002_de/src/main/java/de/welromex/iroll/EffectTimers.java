package de.welromex.iroll;

import de.welromex.iroll.entities.GreenTile;

import de.welromex.audio.Sample;

import de.zenrarix.util.DefaultClock;

/**
 * Timers for the levitation and fading effects,
 * plus the currently selected switch target.
 */
public final class EffectTimers {
	
	/**
	 * The clock to use for measurement of durations.
	 */
	private DefaultClock clock;

	/**
	 * Whether the effect sound is still to be played when
	 * the levitation fades out.
	 */
	private boolean levitateSoundPending;

	/**
	 * Whether the effect sound is still to be played when
	 * the fading effect fades out.
	 */
	private boolean fadeSoundPending;

	/**
	 * The initial value of levitateAmount for animation.
	 */
	private float levitateFrom;
	
	/**
	 * The initial value of fadeAmount for animation.
	 */
	private float fadeFrom;

	/**
	 * Whether the effect is active.
	 */
	private boolean levitating;
	
	/**
	 * Whether the fade effect is active.
	 */
	private boolean fading;
	
	/**
	 * The start time of the levitation.
	 */
	private long levitateStart;

	/**
	 * The start time of the fade.
	 */
	private long fadeStart;

	/**
	 * The reamining levitate time in milliseconds.
	 */
	private int levitateLeft;
	
	/**
	 * The reamining fade time in milliseconds.
	 */
	private int fadeLeft;
	
	/**
	 * The weight of levitation in relation to remaining time.
	 */
	private float levitateAmount;
	
	/**
	 * The weight of the fading effect in relation to remaining time.
	 */
	private float fadeAmount;
	
	/**
	 * The current profile owning this effect.
	 */
	protected Profile owner;

	/**
	 * The effect to play when remaining time for any effect is too low.
	 */
	private Sample effect;
	
	/**
	 * The initial clock value for animation timing.
	 */
	private long lastTick;
	
	/**
	 * The relative time elapsed from lastTick.
	 */
	private float elapsed;
	
	/**
	 * The currently or last selected target.
	 */
	protected GreenTile target;
	
	/**
	 * 
	 * Create default <code>EffectTimers</code>
	 * with the passed clock.
	 * 
	 * @param own	The owning profile.
	 * @param clock	The clock instance that is dispatching callbacks.
	 */
	public EffectTimers(
		final Profile own,
		final DefaultClock clock
	) {
		// Copy the reference to the owning profile
		this.owner = own;

		// Copy the clock reference
		this.clock = clock;
		
		// No target is selected initially
		target = null;

		// Load the effect sound to play on powerup dissolution
		effect = Assets.getSound(SoundId.POWERUP_FADING);
		
		// Set default values
		reset();
	}
	
	
	/**
	 * Query the instaneous value of the levitation effect
	 * as a fraction of the whole duration.
	 * 
	 * @return The multiplier for levitation.
	 */
	public final float getLevitateAmount() {
		return levitateAmount;
	}
	
	/**
	 * Query the instaneous value of the fading effect
	 * as a fraction of the whole duration.
	 * 
	 * @return The multiplier for the fading effect.
	 */
	public final float getFadeAmount() {
		return fadeAmount;
	}
	
	/**
	 * Check whether the levitate effect is active.
	 * 
	 * @return Whether levitation is active.
	 */
	public final boolean isLevitating() {
		return levitating;
	}
	
	/**
	 * Check whether the fading effect is active.
	 * 
	 * @return Whether the fading effect is active.
	 */
	public final boolean isFading() {
		return fading;
	}
	
	/**
	 * Check whether animation is finished.
	 * 
	 * @return Whether the effects are still active.
	 */
	public final boolean isActive() {
		return elapsed < 1f;
	}
	
	/**
	 * Deactivate both effects and reset temporary data.
	 */
	public final void reset() {
		levitateSoundPending = false;
		fadeSoundPending = false;
		levitating = false;
		fading = false;
		levitateLeft = 0;
		fadeLeft = 0;
		levitateAmount = 0f;
		fadeAmount = 0f;
		levitateFrom = 0f;
		fadeFrom = 0f;
		restartClock();
	}
	
	/**
	 * Starts levitation and restarts its timer.
	 *
	 * @param enabled Not used.
	 */
	public final void startLevitate(final boolean enabled) {
		// Starting from the current amount means a restart during the effect does not drop it,
		// because the fade-in takes the maximum.
		levitating = true;
		levitateFrom = levitateAmount;
		levitateStart = clock.getMillis();
		// Arms the fading-out sound so it plays once per start.
		levitateSoundPending = true;
	}
	
	/**
	 * Starts the fading effect and restarts its timer.
	 *
	 * @param enabled Not used.
	 */
	public final void startFade(final boolean enabled) {
		fading = true;
		fadeFrom = fadeAmount;
		fadeStart = clock.getMillis();
		fadeSoundPending = true;
	}

	/**
	 * Reset the animation back to 0% of the total duration.
	 */
	public final void restartClock() {
		lastTick = clock.getMillis();
		elapsed = 0f;
	}

	/**
	 * Advance both effects and the animation by the elapsed time.
	 */
	public final void update() {
		long curTime = clock.getMillis();
		if(fading) {
			long timePassed = curTime - fadeStart;
			// Compute the total and relative amount of fading
			fadeLeft = (int)(20000 - timePassed);
			if(fadeLeft < 0) {
				// Time is over!
				fading = false;
				fadeLeft = 0;
				fadeAmount = 0f;
			} else if(timePassed < 1600) {
				// Fading in
				fadeAmount = Math.max(fadeFrom, (float)timePassed/1600f);
			} else if(20000-timePassed < 1500) {
				// Fading out
				if(fadeSoundPending) {
					SoundManager.INSTANCE.playWith(effect, null);
					fadeSoundPending = false;
				}
				fadeAmount = (20000 - timePassed)/1500f;
			} else {
				fadeAmount = 1f;
			}
		}
		if(levitating) {
			long timePassed = curTime - levitateStart;
			// Compute total and relative amount of levitation
			levitateLeft = (int)(30000 - timePassed);
			if(levitateLeft < 0) {
				// Time is over!
				levitating = false;
				levitateLeft = 0;
				levitateAmount = 0f;
			} else if(timePassed < 1600) {
				// Fading in
				levitateAmount = Math.max(levitateFrom, (float)timePassed/1600f);
			} else if(30000-timePassed < 1500) {
				// Fading out
				if(levitateSoundPending) {
					SoundManager.INSTANCE.playWith(effect, null);
					levitateSoundPending = false;
				}
				levitateAmount = (30000 - timePassed)/1500f;
			} else {
				levitateAmount = 1f;
			}
		}
		// elapsed is a fraction of a 5000 ms animation. isActive() stays true until 5 s after
		// restartClock().
		elapsed = (float)(clock.getMillis() - lastTick) / 5000f;
	}
	
}
