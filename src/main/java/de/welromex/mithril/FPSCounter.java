/*
 * Measures frames per second: callers count each frame after start(), and getFPS averages the
 * counted frames over windows of at least one second, caching the result between windows;
 * getFPSString reuses its text until the value changes.
 */
package de.welromex.mithril;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FPSCounter {

	private static final Logger LOG = LoggerFactory.getLogger(FPSCounter.class);

	private Clock clock;
	private int frames;
	private int lastFPS;
	private int lastStringFPS;
	private long referenceTime;
	private boolean running;
	private String stringFPS = null;

	static {
		LOG.debug("Class {} loaded.", FPSCounter.class.getName());
	}

	public FPSCounter() {
		this(new DefaultClock().start());
	}

	public FPSCounter(Clock clock) {
		this.clock = clock;
		lastFPS = 0;
		lastStringFPS = 0;
		stringFPS = "0 fps";
		frames = 0;
	}

	public void countFrame() {
		if (running) {
			frames++;
		}
	}

	public int getFPS() {
		if (!running) {
			return 0;
		}
		long now = clock.getMillis();
		long diff = now - referenceTime;
		// recalculate at most once per second
		if (diff < 1000) {
			return lastFPS;
		}
		referenceTime = now;
		// Example: 120 frames over 1500 ms gives 120 / 1.5 = 80.
		lastFPS = (int) (frames / (diff / 1000.0f));
		frames = 0;
		return lastFPS;
	}

	public String getFPSString() {
		// getFPS may close the window and refresh lastFPS, so its result is used directly.
		int fps = getFPS();
		if (fps != lastStringFPS) {
			stringFPS = fps + " fps";
			lastStringFPS = fps;
		}
		return stringFPS;
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Counting and measurement begin only here; before this, countFrame is ignored and getFPS
	 * returns 0.
	 */
	public void start() {
		referenceTime = clock.getMillis();
		running = true;
	}

	public void stop() {
		running = false;
	}
}
