package de.welromex.render;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * OpenGL utility class.
 */
public final class GlUtil {

  private final static Logger log = LoggerFactory.getLogger(GlUtil.class);

  static {
    log.debug("Class {} loaded.", GlUtil.class.getName());
  }

  /**
   * Scratch buffer shared by every getInteger call. It is sized 16 so multi-value queries still
   * fit, but only the first value is returned.
   */
  private final static IntBuffer intBuffer = BufferUtils.createIntBuffer(16);

  /**
   * Attempts to find a display mode matching the given pattern.
   * @param mode Either "widthxheight" or "widthxheightxbpptxfreq"
   * @param modes Available modes.
   * @return Found or null if none found.
   */
  public static DisplayMode findDisplayMode(final String mode, final DisplayMode[] modes) {
    log.debug("Searching display mode: " + mode);

    final String[] values;
    DisplayMode match;

    // Only two or four parts are accepted; any other count yields null. A non-numeric part throws
    // NumberFormatException from parseInt.
    if ((values = mode.split("x")).length == 2
      || values.length == 4) {
      if (values.length == 2) {

        final int width = Integer.parseInt(values[0]);
        final int height = Integer.parseInt(values[1]);
        // The short form assumes 32 bpp and falls back to 24 bpp if nothing matches.
        final int bpp = 32;
        int freq = -1;

        if (log.isDebugEnabled()) {
          log.debug("Searching mode \""+ width + "x" + height + "x" + bpp + "\" with highest refresh rate...");
        }

        match = null;
        // Frequencies are tried from 256 down to 0, so the first hit is the highest refresh rate
        // at or below 256. This scans the modes up to 257 times per depth.
        freq = 256;

        // Check for 32bpp
        while (match == null &&
          freq >= 0) {
          match = findMatchingMode(width, height, bpp, freq--, modes);
        }

        if (log.isDebugEnabled() && match != null) {
          log.debug("Found suitable mode \"" + width + "x" + height + "x" + bpp + "x" + match.getFrequency() + "\".");
        }
        else if (match == null) {

          log.debug("Extending search from 32bpp to 24bpp...");

          // Extend search to 24bpp
          final int newBpp = 24;
          freq = 256;

          while (match == null &&
            freq >= 0) {
            match = findMatchingMode(width, height, newBpp, freq--, modes);
          }
          if (match == null) {
            log.debug("No matching display mode found!");
            return null;
          }
          log.debug("Found suitable mode \"" + width + "x" + height + "x" + newBpp + "x" + match.getFrequency() + "\".");
        }
      }
      else {
        // The long form needs an exact match of all four values, with no fallback.
        match = findMatchingMode(
          Integer.parseInt(values[0]),
          Integer.parseInt(values[1]),
          Integer.parseInt(values[2]),
          Integer.parseInt(values[3]),
          modes);
      }
    }
    else {
      match = null;
    }
    return match;
  }

  /**
   * Returns the first mode equal in width, height, depth and frequency, or null.
   */
  private static DisplayMode findMatchingMode(
    final int width,
    final int height,
    final int bpp,
    final int freq,
    final DisplayMode[] modes) {
    DisplayMode match = null;
    for (final DisplayMode mode : modes) {
      if (width == mode.getWidth()
        && height == mode.getHeight()
        && bpp == mode.getBitsPerPixel()
        && freq == mode.getFrequency()) {
        match = mode;
        break;
      }
    }
    return match;
  }

  /**
   * Sets the OpenGL clear color.
   *
   * @param color Color to clear window with.
   */
  public static void setClearColor(final ReadableColor color)
  {
    // Components run 0..255; dividing by 255 maps them to GL's 0..1 range, e.g. 128 becomes about
    // 0.502.
    GL11.glClearColor(
      ((float) color.getRed()) / 255.0f,
      ((float) color.getGreen()) / 255.0f,
      ((float) color.getBlue()) / 255.0f,
      ((float) color.getAlpha()) / 255.0f);
  }

  /**
   * Sets the OpenGL color.
   *
   * @param color Color to apply
   */
  public static void setColor(final ReadableColor color) {
    GL11.glColor4ub(color.getRedByte(), color.getGreenByte(), color.getBlueByte(),
      color.getAlphaByte());
  }

  /**
   * Sets the OpenGL color and alpha.
   *
   * @param color Color to apply.
   * @param alpha Gl color alpha channel.
   */
  public static void setColorWithAlpha(final ReadableColor color, final float alpha) {
    // The color's own alpha is multiplied by the extra factor, e.g. 255 with alpha 0.5 gives 0.5.
    GL11.glColor4f(
      ((float) color.getRed()) / 255.0f,
      ((float) color.getGreen()) / 255.0f,
      ((float) color.getBlue()) / 255.0f,
      ((float) color.getAlpha()) / 255.0f * alpha);
  }

  /**
   * Retrieves an integer value from the system state.
   * @param pname Name of setting.
   * @return Setting's value.
   */
  public static int getInteger(final int pname) {
    // clear() resets the position so GL writes from index 0, which is the value returned.
    intBuffer.clear();
    GL11.glGetInteger(pname, intBuffer);
    return intBuffer.get(0);
  }

  /**
   * Output all display modes to log as level DEBUG.
   *
   * @param modes Display modes.
   */
  public static void logDisplayModes(final DisplayMode[] modes) {
    // Warns on null or empty but does not return; the null check below keeps the loop from
    // failing.
    if (modes == null || modes.length == 0) {
      log.warn("No display modes available.");
    }
    if (log.isDebugEnabled() && modes != null) {
      log.debug("Display modes found: " + modes.length);
      for (final DisplayMode mode : modes) {
        log.debug("  \"" + mode.toString() + "\"");
      }
    }
  }

  private GlUtil() {
  }
}
