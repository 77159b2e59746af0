package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides several numeric utility methods and properties.
 */

public final class Numbers {
    //
    // Static class initializer
    //

    /**
     * IMPORTANT: This variable must be declared before all other static
     * variables!
     */
    private static final Logger LOG = LoggerFactory.getLogger(Numbers.class);

    static {
        LOG.debug("Class " + Numbers.class.getSimpleName() + " loaded.");
    }

    //
    // Static methods
    //

    /**
     * Calculate the clamped value of <I>value</I> within closed range
     * <I>[ min, max ]</I>.
     * 
     * @param value
     * @param min
     * @param max
     * @return <code>max(min,min(value,max))</code>.
     */

    public static double clamp(final double value, final double min,
            final double max) {
        // The assert is checked only with -ea. Without it, min > max returns min: clamp(5, 3, 1)
        // gives 3. A NaN value passes through unchanged.
        assert max >= min;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Calculate the clamped value of <code>value</code> within closed range 
     * <code>[ min, max ]</code>.
     * 
     * @param value
     * @param min 
     * @param max 
     * @return <code>max(min,min(value,max))</code>.
     */

    public static float clamp(final float value, final float min,
            final float max) {
        // Same rules as the double variant, NaN included.
        assert max >= min;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Calculate the clamped value of <code>value</code> within closed range 
     * <code>[ min, max ]</code>.
     * 
     * @param value
     * @param min 
     * @param max 
     * @return <code>max(min,min(value,max))</code>.
     */
    
    public static int clamp(final int value, final int min, final int max) {
    	assert max >= min;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Calculate the clamped value of <code>value</code> within closed range 
     * <code>[ min, max ]</code>.
     * 
     * @param value
     * @param min 
     * @param max 
     * @return <code>max(min,min(value,max))</code>.
     */
    
    public static long clamp(final long value, final long min, final long max) {
        assert max >= min;
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Returns the greatest power of two, at least 2, that is less than
     * <code>bound</code>.
     * 
     * @param bound
     * 
     * @return the power of two
     */

    public static int greatestPowerOfTwo(final int bound) {
        // The result is strictly less than bound: 10 gives 8, and 8 gives 4. Any bound of 2 or
        // below returns 2, which is then not less than bound.
        int result = 2;
        int lastResult = result;

        while (result < bound) {
            lastResult = result;
            result *= 2;
        }

        return lastResult;
    }

    /**
     * Returns the exponent if <code>n</code> is a power of two, otherwise -1.
     * 
     * @param n
     * 
     * @return the exponent or -1
     */

    public static int isPowerOfTwo(final int n) {
        return isPowerOfTwo(n, 0);
    }

    private static int isPowerOfTwo(final int n, final int step) {
        // Halves n until it reaches 1, counting steps: 8 gives 3, 1 gives 0, and 6 fails at 3.
        // Zero and negative n return -1.
        if (n == 1)
            return step;
        if (n < 1 || n % 2 == 1)
            return -1;

        return isPowerOfTwo(n / 2, step + 1);
    }

    /**
     * Returns the least power of two, at least 2, that is greater than or equal
     * to <code>bound</code>.
     * 
     * @param bound
     * @return the power of two
     */

    public static int leastPowerOfTwo(final int bound) {
        // The result is greater than or equal to bound: 5 gives 8, 8 gives 8, and any bound of 2
        // or below returns 2.
        int result = 2;

        while (result < bound)
            result *= 2;

        return result;
    }

    /**
     * Returns two to the power of <code>exponent</code>.
     * 
     * @param exponent
     * 
     * @return <code>1 &lt;&lt; exponent</code>
     */

    public static int powerOfTwo(final int exponent) {
        // Exponent 0 is accepted and yields 1. Java masks int shift counts to 5 bits, so 31 gives
        // Integer.MIN_VALUE and 32 gives 1.
        if (exponent < 0)
            throw new IllegalArgumentException("exponent must be positive");

        return 1 << exponent;
    }

    //
    // Constructors
    // 

    /**
     * Private default constructor to prevent class instantiation.
     */
    private Numbers() {
        super();
    }
}
