package de.zenrarix.util;

import java.awt.AlphaComposite;
import java.awt.DisplayMode;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for picking display modes and loading images; instances cannot be created.
 */
public final class Images {

    /**
     * The default <CODE>GraphicsEnvironment</CODE> instance.
     */
    public static final GraphicsEnvironment DEFAULT_GRAPHICS_ENVIRONMENT;

    /**
     * The default <CODE>GraphicsDevice</CODE> instance.
     */
    public static final GraphicsDevice DEFAULT_SCREEN_DEVICE;

    /**
     * The default <CODE>GraphicsConfiguration</CODE> instance.
     */
    public static final GraphicsConfiguration DEFAULT_GRAPHICS_CONFIGURATION;

    /**
     * <CODE>Images</CODE>' Logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(Images.class);

    /**
     * The available display modes on the default screen.
     * 
     * @see GraphicsDevice#getDisplayModes()
     */
    public static final List<DisplayMode> DISPLAY_MODES;

    /**
     * static initializer
     */

    static {
        // This block runs after LOG's initializer because it appears below it in the source.
        // Placing it above LOG would make the debug call at its end hit a null logger.
        DEFAULT_GRAPHICS_ENVIRONMENT =
                GraphicsEnvironment.getLocalGraphicsEnvironment();
        // In a headless environment this call throws HeadlessException, so the class cannot be
        // loaded there.
        DEFAULT_SCREEN_DEVICE =
                DEFAULT_GRAPHICS_ENVIRONMENT.getDefaultScreenDevice();
        DEFAULT_GRAPHICS_CONFIGURATION =
                DEFAULT_SCREEN_DEVICE.getDefaultConfiguration();
        // Arrays.asList gives a fixed-size list backed by the array, so sorting in place works but
        // adding or removing modes throws. findDisplayMode returns the first exact match in this
        // sorted order.
        DISPLAY_MODES =
                Arrays.asList(DEFAULT_SCREEN_DEVICE.getDisplayModes());
        Collections.sort(DISPLAY_MODES, new DisplayModeComparator());

        LOG.debug("Class " + Images.class.getSimpleName() + " loaded.");
    }

    /**
     * The highest possible refresh rate for any display mode. This value is
     * used to search the best-matching display mode for a given parameter set.
     */
    private static final int HIGHEST_EXPECTABLE_REFRESH_RATE = 256;

    /**
     * Creates a compatible <CODE>BufferedImage</CODE> for the display mode in
     * use and copies the original image.
     * <P>
     * Used internally by the loadBufferedImage method family.
     * 
     * @param imageIn
     *            <CODE>BufferedImage</CODE> to convert.
     * @param transparency
     *            transparency of the given image.
     * @return Compatible <CODE>BufferedImage</CODE>.
     * @see java.awt.GraphicsConfiguration#createCompatibleImage&#40;int,int,int&#41;
     */
    private static BufferedImage buildBufferedImageFromDGC(
            final BufferedImage imageIn, final int transparency) {
        if (imageIn == null) {
            throw new IllegalArgumentException("Unsupported image format.");
        }
        int w = imageIn.getWidth();
        int h = imageIn.getHeight();
        BufferedImage result =
                DEFAULT_GRAPHICS_CONFIGURATION.createCompatibleImage(w, h,
                        transparency);
        Graphics2D g = result.createGraphics();
        // Src copies source pixels, alpha included, instead of blending them over the new image's
        // initial contents.
        g.setComposite(AlphaComposite.Src);
        // A BufferedImage is already fully loaded, so no ImageObserver is needed.
        g.drawImage(imageIn, 0, 0, null);
        g.dispose();
        return result;
    }

    /**
     * Attempts to find a display mode with the specified width, height, bit
     * depth, and refresh rate.
     * 
     * @param width
     *            The width of the display mode.
     * @param height
     *            The height of the display mode.
     * @param bpp
     *            The bit depth of the display mode.
     * @param freq
     *            The refresh rate of the display mode.
     * @return The first match of an available display mode or null if no
     *         matching display mode is found.
     */

    private static DisplayMode findDisplayMode(final int width,
            final int height, final int bpp, final int freq) {
        // All four fields must match exactly. A mode whose rate is
        // DisplayMode.REFRESH_RATE_UNKNOWN (0) is found only when a search loop reaches r = 0.
        for (DisplayMode dm : DISPLAY_MODES) {
            if (dm.getWidth() == width && dm.getHeight() == height
                    && dm.getBitDepth() == bpp && dm.getRefreshRate() == freq) {
                return dm;
            }
        }
        return null;
    }

    /**
     * Attempts to find the best display mode with the specified width, height,
     * bit depth, and refresh rate. Lower refresh rates are searched if no exact
     * match exists; for 32bpp, 24bpp modes are searched as a fallback.
     * 
     * @param width
     *            The width of the display mode.
     * @param height
     *            The height of the display mode.
     * @param bpp
     *            The bit depth of the display mode. Use 32 for best
     *            performance.
     * @param refresh
     *            The refresh rate of the display mode, or 0 to pick the
     *            highest refresh rate available.
     * @return The best match of an available display mode or null if no
     *         matching <CODE>DisplayMode</CODE> is found.
     */

    private static DisplayMode getDisplayMode(final int width,
            final int height, final int bpp, final int refresh) {
        DisplayMode dmResult;

        if (DISPLAY_MODES == null || DISPLAY_MODES.size() == 0) {
            LOG.warn("No display modes available. [DISPLAY_MODES="
                    + DISPLAY_MODES + "]");
            return null;
        }

        // The guard avoids building one log string per mode when debug logging is off.
        if (LOG.isDebugEnabled()) {
            LOG.debug("Display modes found: " + DISPLAY_MODES.size());
            for (DisplayMode iter : DISPLAY_MODES) {
                LOG.debug("  \"" + iter.getWidth() + "x" + iter.getHeight()
                        + "x" + iter.getBitDepth() + "x"
                        + iter.getRefreshRate() + "\"");
            }
            if (refresh != 0) {
                LOG.debug("Searching mode \"" + width + "x" + height + "x"
                        + bpp + "x" + refresh + "\"...");
            } else {
                LOG.debug("Searching mode \"" + width + "x" + height + "x"
                        + bpp + "\" with highest refresh rate...");
            }
        }

        // A refresh of 0 skips the exact search and takes the highest-rate branch below.
        dmResult = (refresh != 0) ? findDisplayMode(width, height, bpp, refresh) : null;

        if (dmResult != null) {
            LOG.debug("Found exact display mode.");
        } else if (refresh != 0) { // display modes requested with
                                   // specified refresh rate:
            LOG.warn("Requested display mode \"" + width + "x" + height + "x"
                    + bpp + "x" + refresh + "\" not found. "
                    + "Searching for lower refresh rate...");
            // Walks the rates downward one at a time, with a full scan per rate. A request for 75
            // Hz where only 60 Hz exists scans 15 more times (74 down to 60).
            for (int r = refresh - 1; dmResult == null && r >= 0; r--) {
                dmResult = findDisplayMode(width, height, bpp, r);
            }
            // With debug logging off, a mode found here is returned without a log line.
            if (LOG.isDebugEnabled() && dmResult != null) {
                LOG.warn("Found suitable mode \"" + width + "x" + height + "x"
                        + bpp + "x" + dmResult.getRefreshRate() + "\".");
            } else if (dmResult == null) {
                // Only a 32bpp request falls back to 24bpp; any other depth fails here.
                if (bpp != 32) {
                    LOG.error("No matching display mode found!");
                    return null;
                }
                LOG.warn("Extending search from 32bpp to 24bpp...");
                // Starts at refresh itself, not refresh - 1, because the requested rate has not
                // yet been tried at 24bpp.
                for (int r = refresh; dmResult == null && r >= 0; r--) {
                    dmResult = findDisplayMode(width, height, 24, r);
                }
                if (dmResult == null) {
                    LOG.error("No matching display mode found!");
                    return null;
                }
                LOG.warn("Found suitable mode \"" + width + "x" + height + "x"
                        + bpp + "x" + dmResult.getRefreshRate() + "\".");
            }
        } else { // auto display mode selection, take highest refresh rate
                 // possible
            for (int r = HIGHEST_EXPECTABLE_REFRESH_RATE; dmResult == null
                    && r >= 0; r--) {
                // Scans from HIGHEST_EXPECTABLE_REFRESH_RATE down to 0, so the first hit is the
                // highest rate available at this size and depth. Rates above 256 are never
                // matched.
                dmResult = findDisplayMode(width, height, bpp, r);
            }
            if (LOG.isDebugEnabled() && dmResult != null) {
                LOG.debug("Found suitable mode \"" + width + "x" + height + "x"
                        + bpp + "x" + dmResult.getRefreshRate() + "\".");
            } else if (dmResult == null) {
                if (bpp != 32) {
                    LOG.error("No matching display mode found!");
                    return null;
                }
                LOG.warn("Extending search from 32bpp to 24bpp...");
                for (int r = HIGHEST_EXPECTABLE_REFRESH_RATE; dmResult == null
                        && r >= 0; r--) {
                    dmResult = findDisplayMode(width, height, 24, r);
                }
                if (dmResult == null) {
                    LOG.error("No matching display mode found!");
                    return null;
                }
                LOG.warn("Found suitable mode \"" + width + "x" + height + "x"
                        + bpp + "x" + dmResult.getRefreshRate() + "\".");
            }
        } /* [ else ] */

        // For a 32bpp request this may be a 24bpp mode, so callers must check getBitDepth() if the
        // depth matters.
        return dmResult;
    }

    /**
     * Returns the best display mode found for given width and height at 32bpp
     * (falling back to 24bpp) with the highest refresh rate available.
     * 
     * @param width
     *            The width of the display mode.
     * @param height
     *            The height of the display mode.
     */

    public static DisplayMode getOptimalDisplayMode(final int width,
            final int height) {
        return getDisplayMode(width, height, 32, 0);
    }

    /**
     * Load an image using <CODE>ImageIO.read</CODE> without conversion.
     * 
     * @param file
     *            <CODE>File</CODE> to load.
     * @return Loaded <CODE>BufferedImage</CODE>.
     * @see #loadBufferedImage&#40;File,int&#41;
     */

    public static BufferedImage loadBufferedImage(final File file) {
        // Conversion is off, so the transparency argument 0 is unused.
        return loadBufferedImage(file, false, 0);
    }

    /**
     * Load an image using <CODE>ImageIO.read</CODE>.
     * 
     * @param file
     *            <CODE>File</CODE> to load.
     * @param transparency
     *            A value from {@link java.awt.Transparency}.
     * @param useDGC
     *            If <CODE>true</CODE>, convert the image to one compatible
     *            with the default graphics configuration.
     * @return Converted <CODE>BufferedImage</CODE> or loaded
     *         <CODE>BufferedImage</CODE> if the second argument is
     *         <CODE>false</CODE>.
     * @see #loadBufferedImage&#40;String&#41;
     * @see #loadBufferedImage&#40;String,int&#41;
     * @see #loadBufferedImage&#40;File&#41;
     */

    private static BufferedImage loadBufferedImage(final File file,
            final boolean useDGC, final int transparency) {
        BufferedImage image;

        // A missing file is reported here, before ImageIO.read would fail on it with an
        // IOException.
        if (!file.exists()) {
            throw new IllegalArgumentException("File does not exist.");
        }

        try {
            // ImageIO.read returns null when no installed reader recognises the data.
            image = ImageIO.read(file);
        } catch (IOException exception) {
            // The checked IOException is wrapped so that callers need not declare it.
            throw new RuntimeException(exception);
        }

        if (useDGC) {
            return buildBufferedImageFromDGC(image, transparency);
        }

        return image;
    }

    /**
     * Load an image using <CODE>ImageIO.read</CODE> and convert it to a
     * compatible image for the display mode in use.
     * 
     * @param transparency
     *            A value from {@link java.awt.Transparency}.
     * @param file
     *            <CODE>File</CODE> to load.
     * @return Compatible <CODE>BufferedImage</CODE>.
     * @see #loadBufferedImage&#40;File&#41;
     * @see java.awt.GraphicsConfiguration#createCompatibleImage&#40;int,int,int&#41;
     * @see java.awt.Transparency
     */

    public static BufferedImage loadBufferedImage(final File file,
            final int transparency) {
        return loadBufferedImage(file, true, transparency);
    }

    /**
     * Load an image using <CODE>ImageIO.read</CODE> without conversion. The
     * file name is resolved through {@link Resources#asURL(String)}.
     * 
     * @param filename
     *            Filename to use.
     * @return Loaded <CODE>BufferedImage</CODE>.
     * @see #loadBufferedImage&#40;String,int&#41;
     */

    public static BufferedImage loadBufferedImage(final String filename) {
        return loadBufferedImage(filename, false, 0);
    }

    /**
     * Load an image using <CODE>ImageIO.read</CODE>. The file name is
     * resolved through {@link Resources#asURL(String)}.
     * 
     * @param filename
     *            Filename to use.
     * @param useDGC
     *            If <CODE>true</CODE>, convert the image to one compatible
     *            with the default graphics configuration, thus
     *            <CODE>transparency</CODE> will be used.
     * @param transparency
     *            A value from {@link java.awt.Transparency}.
     * @return Compatible <CODE>BufferedImage</CODE> or loaded
     *         <CODE>BufferedImage</CODE> if the second argument is
     *         <CODE>false</CODE>.
     * @see #loadBufferedImage&#40;String&#41;
     * @see #loadBufferedImage&#40;String,int&#41;
     * @see #loadBufferedImage&#40;File&#41;
     * @see java.awt.GraphicsConfiguration#createCompatibleImage&#40;int,int,int&#41;
     * @see java.awt.Transparency
     */

    private static BufferedImage loadBufferedImage(final String filename,
            final boolean useDGC, final int transparency) {
        // An empty name passes this check but is rejected by Resources.asURL with an
        // IllegalArgumentException.
        if (filename == null) {
            throw new IllegalArgumentException("Empty filename specified.");
        }
        // An existing file of this name on disk takes precedence over a classpath resource.
        URL input = Resources.asURL(filename);
        if (input == null) {
            throw new IllegalArgumentException("Filename '" + filename
                    + "' could not be resolved.");
        }
        BufferedImage image;
        try {
            // Same rules as the File variant: the result is null for unrecognised formats, and an
            // IOException is wrapped unchecked.
            image = ImageIO.read(input);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        if (useDGC) {
            return buildBufferedImageFromDGC(image, transparency);
        }

        return image;
    }

    /**
     * Load an image using <CODE>ImageIO.read</CODE> and convert it to a
     * compatible image for the display mode in use.
     * 
     * @param filename
     *            Filename to use.
     * @param transparency
     *            A value from {@link java.awt.Transparency}.
     * @return Compatible <CODE>BufferedImage</CODE>.
     * @see #loadBufferedImage&#40;String&#41;
     * @see java.awt.GraphicsConfiguration#createCompatibleImage&#40;int,int,int&#41;
     * @see java.awt.Transparency
     */

    public static BufferedImage loadBufferedImage(final String filename,
            final int transparency) {
        return loadBufferedImage(filename, true, transparency);
    }

    private Images() {
        // prevent instantiating this class
    }

}
