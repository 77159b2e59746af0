/*
 * Orders display modes ascending by width, then height, then bit depth, then refresh rate. Each
 * later field is compared only when all earlier ones are equal.
 */
package de.zenrarix.util;

import java.awt.DisplayMode;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DisplayModeComparator implements Comparator {
	
	/** Log facility */
	private final static Logger log = LoggerFactory
			.getLogger(DisplayModeComparator.class);
	
	static {
		log.debug("Class DisplayModeComparator loaded.");
	}
	
	public final int compare(final Object arg0, final Object arg1) {
		// Arguments that are not DisplayMode objects throw ClassCastException.
		final DisplayMode m1 = (DisplayMode) arg0;
		final DisplayMode m2 = (DisplayMode) arg1;
		
		if (m1.getWidth() != m2.getWidth()) {
			// Returns the int difference: widths 800 and 1024 give -224, so 800 sorts first.
			return m1.getWidth() - m2.getWidth();
		}
		else {
			if (m1.getHeight() != m2.getHeight()) {
				return m1.getHeight() - m2.getHeight();
			} else {
				if (m1.getBitDepth() != m2.getBitDepth()) {
					return m1.getBitDepth() - m2.getBitDepth();
				} else {
					return (m1.getRefreshRate() - m2.getRefreshRate());
				}
			}
		}
	}

}

// EOF
