package de.zenrarix.util;

/**
 * Timer.
 */
public final class ProgressTimer {

	private DefaultClock clock;

	private long duration;

	private Updatable listener;

	private boolean running;

	private long startTicks;

	private float progress;

	/**
	 * @param clock
	 * @param duration
	 */
	public ProgressTimer(final DefaultClock clock, final long duration) {
		this(clock, duration, null);
	}

	/**
	 * @param clock
	 * @param duration
	 * @param listener
	 */
	private ProgressTimer(final DefaultClock clock, final long duration,
			final Updatable listener) {
		this.clock = clock;
		this.duration = duration;
		this.listener = listener;
		this.startTicks = 0;
		this.running = false;
		this.progress = 0;
	}

	/**
	 * Get the progress.
	 * 
	 * @return float The progress.
	 */
	public final float getProgress() {
		return progress;
	}

	/**
	 * Query if the timer is running.
	 * 
	 * @return boolean
	 */
	public final boolean isRunning() {
		return running;
	}

	/**
	 * Set the duration of a cycle in ms.
	 * 
	 * @param duration
	 */
	public final void setDuration(final long duration) {
		this.duration = duration;
	}

	/**
	 * Start cycling.
	 */
	public final void start() {
		// A running timer ignores start and keeps its first start time.
		if (running)
			return;
		running = true;
		// The clock must be running, or getMillis throws IllegalStateException.
		startTicks = clock.getMillis();
		progress = 0;
	}

	/**
	 * Reset the timer.
	 * 
	 * @param informListener
	 *            Not used.
	 */
	public final void reset(final boolean informListener) {
		running = false;
		progress = 0;
	}

	/**
	 * Update the progress and stop the timer once it is complete.
	 */
	public final void update() {
		if (!running)
			return;
		// Fraction of the duration elapsed, e.g. 500 ms of 2000 gives 0.25; duration must be
		// positive.
		progress = (clock.getMillis() - startTicks) / (float)duration;
		// Clamped at 1 and stopped, so later updates leave progress at 1 until start or reset.
		if (progress >= 1) {
			progress = 1;
			running = false;
		}
	}
	
}

// EOF
