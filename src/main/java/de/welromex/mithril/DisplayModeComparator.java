/*
 * Orders display modes ascending by width, then height, then bits per pixel, then refresh rate,
 * comparing each field only when all earlier ones are equal.
 */
package de.welromex.mithril;

import java.util.Comparator;

import org.lwjgl.opengl.DisplayMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares graphics modes by width, height, color depth and frequency.
 */
public final class DisplayModeComparator implements Comparator {
  private final static Logger log = LoggerFactory.getLogger(DisplayModeComparator.class);

  static {
    log.debug("Class {} loaded.", DisplayModeComparator.class.getName());
  }

  public final int compare(final Object o1, final Object o2) {

    // Throws ClassCastException for anything that is not a DisplayMode.
    final DisplayMode mode1 = (DisplayMode) o1;
    final DisplayMode mode2 = (DisplayMode) o2;
    int retval = 0;

    if (mode1.getWidth() != mode2.getWidth()) {
      // The difference gives the sign; 800 against 1024 yields -224, so the narrower mode sorts
      // first.
      retval = mode1.getWidth() - mode2.getWidth();
    }
    else if (mode1.getHeight() != mode2.getHeight()) {
      retval = mode1.getHeight() - mode2.getHeight();
    }
    else if (mode1.getBitsPerPixel() != mode2.getBitsPerPixel()) {
      retval = mode1.getBitsPerPixel() - mode2.getBitsPerPixel();
    }
    else {
      retval = mode1.getFrequency() - mode2.getFrequency();
    }
    return retval;
  }
}
