package de.zenrarix.util;

/**
 * Elapsed time is counted in ticks between start() and stop(); getTicksPerSecond() converts ticks
 * to seconds. pause() and resume() freeze and continue the count.
 */
public interface Clock {
	
	/**
	 * @return the time elapsed in milliseconds
	 */
	public abstract long getMillis();
	
	/**
	 * 
	 * @return the time elapsed in milliseconds
	 */
	public abstract float getMillisAsFloat();
	
	/**
	 * @return the time elapsed in nanoseconds
	 */
	public abstract long getNanos();

	/**
	 * 
	 * @return the time elapsed in ticks
	 */
	public abstract long getTicks();
	
	/**
	 * 
	 * @return number of ticks per second
	 */
	public abstract long getTicksPerSecond();
	
	/**
	 * Pausing requires a started clock, so a paused clock is also running.
	 */
	public abstract boolean isPaused();

	public abstract boolean isRunning();

	/**
	 * @throws IllegalStateException when trying to pause a stopped clock
	 */
	public abstract void pause();

	/**
	 * Equivalent to {@link #restart(boolean)} with 
	 * argument <code>false</code>.
	 */
	public abstract void restart();

	/**
	 * Stops the clock if it is running and starts it again.
	 * @param paused
	 */
	public abstract void restart(final boolean paused);

	/**
	 * @throws IllegalStateException when trying to resume a stopped clock
	 */
	public abstract void resume();

	/**
	 * Starts the clock.
	 * @return this instance
	 */
	public abstract Clock start();

	/**
	 * 
	 * @param paused
	 * @return this instance
	 * @throws IllegalStateException if the clock is already running
	 */
	public abstract Clock start(boolean paused);

	/**
	 * @throws IllegalStateException if the clock has not been started
	 */
	public abstract void stop();

	/**
	 * Pauses a non-paused, resumes a paused clock.
	 */
	public abstract void togglePause();

}
