/*
 * Loads images from named resources. When the class initializes, it also looks up the default
 * screen device, its default configuration and its display modes, sorted with
 * DisplayModeComparator.
 */
package de.zenrarix.util;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Image support utilities.
 */
public final class Images {

	private static GraphicsEnvironment environment;

	private static GraphicsDevice device;

	private static GraphicsConfiguration configuration;

	private static List displayModes;
	
	private final static Logger log =  LoggerFactory.getLogger(Images.class);

	static {
		// getDefaultScreenDevice throws HeadlessException in a headless environment, so the class
		// cannot load there, even for loadImage alone.
		environment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		device = environment.getDefaultScreenDevice();
		configuration = device.getDefaultConfiguration();
		displayModes = Arrays.asList(device.getDisplayModes());
		// Arrays.asList returns a fixed-size list backed by the array, which sort can reorder in
		// place.
		Collections.sort(displayModes, new DisplayModeComparator());
		log.debug("Class Images loaded.");
	}

	public static BufferedImage loadImage(final String name) {
		return doLoadImage(name, false, 0);
	}

	private static BufferedImage doLoadImage(final String name, final boolean clip, final int removeTransform) {
		if (name == null)
			throw new IllegalArgumentException("Empty filename specified.");

		// Returns an existing file's URL first, then a class loader resource, or null. An empty
		// name throws IllegalArgumentException.
		final URL url = Resources.findResource(name);
		
		if (url == null)
			throw new IllegalArgumentException("Filename '" + name + "' could not be resolved.");

		try {
			// ImageIO.read returns null when no registered reader handles the data, so callers may
			// get null. I/O errors are rethrown unchecked.
			final BufferedImage image = ImageIO.read(url);
			return image;
		} catch (final IOException e) {
			throw new RuntimeException(e);
		}
	}


	private Images() {
		// empty
	}
}

// EOF
