package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General utility class with <code>int</code> and <code>float</code>
 * manipulation methods.
 */
public final class Numbers {

	/** Log facility */
	private final static Logger log = LoggerFactory
			.getLogger(Numbers.class);
	
	static {
		log.debug("Class Numbers loaded.");
	}

    /**
	 * @param value A float value.
	 * @param min Floor limit.
	 * @param max Roof limit.
	 * 
	 * @return bounded The clamped value.
	 * 
     * @assertion (max >= min)
     * @assertion (return >= min)
     * @assertion (return <= max) 
	 */
	public static float clamp(final float value, final float min,
			final float max) {
		// Checked only with assertions enabled; otherwise min > max returns min.
		assert max >= min;
		// Example: (15, 0, 10) gives 10; a NaN value passes through as NaN.
		final float bounded = Math.max(min, Math.min(value, max));
		return bounded;
	}

    /**
	 * @param value An int value.
	 * @param min Floor limit.
	 * @param max Roof limit.
	 * 
	 * @return bounded The clamped value.
	 * 
     * @assertion (max >= min)
     * @assertion (return >= min)
     * @assertion (return <= max) 
	 */
	public static int clamp(final int value, final int min,
			final int max) {
        assert max >= min;
		// Same rules as the float version: without assertions, min > max yields min.
		final int bounded = Math.max(min, Math.min(value, max));
		return bounded;
	}

    private Numbers() {
	}
}

// EOF
