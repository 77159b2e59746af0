package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultClock implements Clock {

	/**
	 * Logger, shared instance for this class.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(DefaultClock.class);
	
	/**
	 * Shared by all instances and changed only by tick(), so every clock's reading stays fixed
	 * between two ticks.
	 */
	private static long currentTime;
	
	public static long getCurrentTimeNanos() {
		return currentTime;
	}
	
	static {
		LOG.debug("Class {} loaded.", DefaultClock.class.getName());
	}
	
	/**
	 * One tick() advances the time seen by every DefaultClock; call it before reading getTicks().
	 */
	public static long tick() {
		currentTime = System.nanoTime();
    	return currentTime;
	}
	
	/** The time of the last reset [ns] */
	private long referenceTime;
	
	/**
	 * The time of the last pause [ns].
	 * Initially, set to zero.
	 */
	private long lastTime = 0;
	
	/**
	 * True if the timer is currently paused.
	 * Initially, set to false.
	 */
	private boolean paused = false;
	
	/**
	 * Keeps track of whether the clock is running
	 * or not.
	 * Initially, set to false.
	 */
	private boolean running = false;
	
	/**
	 * CTOR. No clock is started until required.
	 */
    public DefaultClock() {
		referenceTime = 0;
	}

	/**
	 * Call {@link #getTicks()} and divide by one million,
	 * which is the number of nanoseconds in a millisecond.
	 * @see #getTicks()
	 */
    public long getMillis() {
    	// Integer division truncates: 1,999,999 ns gives 1 ms.
    	return getTicks() / 1000000;
    }

    /**
	 * Call {@link #getTicks()} and divide by one million as float,
	 * which is the number of nanoseconds in a millisecond.
	 * @see #getTicks()
	 */
	public float getMillisAsFloat() {
		return getTicks() / 1000000f;
	}

	/**
	 * Simply calls {@link #getTicks()} for this implemention.
	 * Required for conformity with 
	 * {@link Clock#getNanos()}.
	 * 
	 * @see #getTicks()
	 */
	public long getNanos() {
		return getTicks();
	}
    
	/**
     * @return the time elapsed in nanoseconds, 
     * 		which is the internal time of this clock
     * @throws IllegalStateException if the clock is not running
     */
	public long getTicks() {
		if(!running) {
			throw new IllegalStateException("not running");
		}
		// While paused, the elapsed time frozen by pause() is returned. Otherwise it is last tick
		// minus reference, e.g. reference 1000 and tick 5000 give 4000 ns.
		return paused ? lastTime : currentTime - referenceTime;
	}

	/**
	 * Returns the number of nanoseconds per second for this
	 * implementation.
	 */
	public long getTicksPerSecond() {
		return 1000000000l;
	}
	
	/**
	 * @throws IllegalStateException if the clock is not running
	 */
	public boolean isPaused() {
		if(!running) {
			throw new IllegalStateException("not running");
		}
		return paused;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Pauses the clock. Afterwards, {@link #getTicks()} will return the time
	 * from {@link #lastTime t.i.m.e}.
	 * @throws IllegalStateException if the clock is not running
	 */
	public void pause() {
		if(!running) {
			throw new IllegalStateException("not running");
		}
		if(paused) { return; }
		paused = true;
		// pause() uses the last tick, not a fresh reading, and lastTime stores elapsed
		// nanoseconds, not a timestamp.
		lastTime = currentTime - referenceTime;
		referenceTime = currentTime;
	}
	
	/**
	 * Calls {@link #restart(boolean)} with argument <code>false</code>.
	 * @see #restart(boolean)
	 */
	public void restart() {
		this.restart(false);
	}
	
	/**
	 * Calls if necessary {@link #stop()}, and then {@link #start(boolean)}.
	 * If the clock has not been running before, {@link #stop()} will not be 
	 * called.
	 * @see #stop()
	 * @see #start(boolean) 
	 * @param paused if the clock will be paused after restart
	 */
	public void restart(final boolean paused) {
		if(running) { stop(); }
		this.start(paused);
	}

	/**
	 * Resumes the clock. Afterwards, {@link #getTicks()} will 
	 * return the time elapsed.
	 * @throws IllegalStateException if the clock is not running
	 */
	public void resume() {
		if(!running) { throw new IllegalStateException("not running"); }
		if(!paused) { return; }
		// A fresh tick is taken, then the reference is moved back by the frozen elapsed time. With
		// lastTime 4000 and a tick of 9000, the reference becomes 5000 and getTicks() gives 4000
		// again.
		tick();
		paused = false;
		referenceTime = currentTime - lastTime;
	}

	/**
	 * Starts the clock.
	 * @return this instance
	 */
	@Override
	public Clock start() {
		return start(false);
	}
	
	/**
	 * 
	 * @see #stop()
	 * @throws IllegalStateException if the clock is already running
	 */
	@Override
	public Clock start(boolean paused) {
		if(running) {
			throw new IllegalStateException("already running");
		}
		// The fresh tick makes the new reference the current time, so the count starts near zero.
		DefaultClock.tick();
		referenceTime = currentTime;
		lastTime = 0;
		this.paused = paused;
		running = true;
		return this;
	}

	/**
	 * Stops the {@link Clock} and un-pauses it if it was paused.
	 * @throws IllegalStateException if the clock is not running
	 */
	public void stop() {
		if(!running) {
			throw new IllegalStateException("not running");
		}
		running = false;
		paused = false;
	}
	
	/**
	 * Pauses a non-paused, resumes a paused clock.
	 */
	public void togglePause() {
		if(paused) { 
			resume();
		}
		else {
			pause();
		}
	}

	@Override
	public String toString() {
		// getTicks() throws IllegalStateException on a stopped clock, so toString() does too.
		String out = "DefaultClock [ticks=" + getTicks();
		out += paused ? " paused]" : "]";
		return out;
	}
	
}
