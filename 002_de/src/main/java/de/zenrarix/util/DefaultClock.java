package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultClock {

	/**
	 * Shared by every clock and changed only by updateNow. getTicks reads this cached value, so
	 * elapsed time advances only after someone calls updateNow.
	 */
	private static long now;

	/** Log facility. */
	private static final Logger log = LoggerFactory
			.getLogger(DefaultClock.class);
	
	public static long getNow() {
		return now;
	}

	public static long updateNow() {
		now = System.nanoTime();
		return now;
	}

	static {
		log.debug("Class {} loaded.", DefaultClock.class.getName());
	}

	private long elapsedAtPause;
	
	private boolean paused;
	
	private long startTime;
	
	private boolean running;

	public DefaultClock() {
		elapsedAtPause = 0;
		paused = false;
		startTime = 0;
		running = false;
	}

	/**
	 * @return long The tick count in milliseconds.
	 */
	public final long getMillis() {
		// Nanoseconds to milliseconds, e.g. 2,500,000,000 gives 2500.
		return getTicks() / 1000 / 1000;
	}

	/**
	 * @return float The tick count in milliseconds, as a float.
	 */
	public final float getMillisAsFloat() {
		// Divides by one million, so 1,500,000 ns gives 1.5f.
		return getTicks() / 1000000f;
	}

	/**
	 * @return long The tick count in nanoseconds.
	 */
	public final long getTicks() {
		if (!running){
			throw new IllegalStateException("not running");
		}
		if (paused) {
			return elapsedAtPause;
		} else {
			// System.nanoTime values are meaningful only as differences like this one.
			return now - startTime;
		}
	}

	/**
	 * Get whether paused.
	 * 
	 * @return boolean
	 */
	public final boolean isPaused() {
		if (!running){
			throw new IllegalStateException("not running");
		}
		return paused;
	}

	/**
	 * @return Whether it's running.
	 */
	public final boolean isRunning() {
		return running;
	}

	public final void pause() {
		if (!running){
			throw new IllegalStateException("not running");
		}
		if (paused) {
			return;
		}
		paused = true;
		// Uses the cached now without refreshing it; the elapsed value stays frozen until resume.
		elapsedAtPause = now - startTime;
		startTime = now ;
	}

	public final void resume() {
		if (!running){
			throw new IllegalStateException("not running");
		}
		if (paused == false) {
			return;
		}
		updateNow();
		paused = false;
		// Shifts the start so ticks continue from the frozen value. Example: 3 s elapsed and
		// resumed at now = 10 s gives a start of 7 s.
		startTime = (now - elapsedAtPause);
	}
	
	/**
	 * Start the clock from zero. A paused clock can be reactivated by calling
	 * {@linkplain #resume}.
	 *
	 * @see #resume
	 */
	public final DefaultClock startClock(final boolean reset) {
		if (running) {
			throw new IllegalStateException("already running");
		}
		updateNow();
		startTime = now;
		// elapsedAtPause is read only while paused, and pause overwrites it first.
		elapsedAtPause = now;
		paused = false;
		running = true;
		return this;
	}

	/**
	 * Start the clock just once.
	 */
	public final DefaultClock start() {
		if (running) {
			throw new IllegalStateException("already running");
		}
		updateNow();
		startTime = now;
		elapsedAtPause = now;
		paused = false;
		running = true;
		return this;
	}

	@Override
	public String toString() {
		// Throws IllegalStateException on a clock that was never started.
		return "DefaultClock [ticks=" + getTicks() + (paused ? " paused]" : "]");
	}	

}

// EOF
