/*
 * Counts frames between samples of a millisecond clock and turns them into a frames-per-second
 * text. start() begins sampling, countFrame() is called once per frame, and getFpsText()
 * recomputes the rate once at least a second has passed since the last sample.
 */
package de.welromex.render;

import de.zenrarix.util.DefaultClock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FPS counter.
 */
public final class FpsCounter {

  private final static Logger log = LoggerFactory.getLogger(FpsCounter.class);

  static {
    log.debug("Class {} loaded.", FpsCounter.class.getName());
  }

  /** Reference clock. */
  private DefaultClock clock;
  private int frameCount;
  private int fps;
  private int lastFps;
  private String fpsText;

  private long lastSampleTime;
  private boolean sampling;

  public FpsCounter() {
    this(new DefaultClock().startClock(false));
  }

  public FpsCounter(final DefaultClock clock) {
    super();
    this.fpsText = null;
    this.clock = clock;
    this.fps = 0;
    this.lastFps = 0;
    fpsText = "0 fps";
    this.frameCount = 0;
  }

  /**
   * Trigger counting of a single frame.
   */
  public final void countFrame() {
    if (sampling) {
      frameCount++;
    }
  }

  /**
   * Retrieve current frames per second value.
   *
   * @return String representation of the FPS rate.
   */
  public final String getFpsText() {
    final int currentFps;

    if (sampling) {

      final long poll = clock.getMillis();
      final long elapsed = poll - lastSampleTime;

      // Under one second the previous rate is returned unchanged.
      if (elapsed < 1000l) {
        currentFps = fps;
      }
      else {
        lastSampleTime = poll;
        // Divides the frames by the elapsed seconds: 150 frames over 1250 ms gives 150 / 1.25 =
        // 120.
        fps = (int)(frameCount / (elapsed / 1000f));
        frameCount = 0;
        currentFps = fps;
      }
    }
    else {
      currentFps = 0;
    }

    // The string is rebuilt only when the value changes, so repeated polls return the same String
    // object.
    if (currentFps != lastFps) {
      fpsText = fps + " fps";
      lastFps = fps;
    }
    return fpsText;
  }

  /**
   * Start frame counting.
   */
  public final void start() {
    lastSampleTime = clock.getMillis();
    sampling = true;
  }


}
