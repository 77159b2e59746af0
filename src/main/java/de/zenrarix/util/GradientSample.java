package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>GradientSample</code> holds the result of sampling a
 * {@link Gradient}: two objects and their weights.
 */

public final class GradientSample {
    //
    // Static class initializer
    //

    /**
     * IMPORTANT: This variable must be declared before all other static
     * variables!
     */
    private static final Logger LOG = LoggerFactory
            .getLogger(GradientSample.class);

    static {
        LOG.debug("Class " + GradientSample.class.getSimpleName() + " loaded.");
    }

    //
    // Fields
    //

    public Object leftObject;
    /**
     * Writing these public fields directly leaves valid unchanged; only set and clear change it.
     */
    public Object rightObject;
    public double leftWeight;
    public double rightWeight;
    private boolean valid;

    //
    // Constructors
    // 

    /**
     * Constructor
     */
    public GradientSample() {
        // A new sample starts out invalid, with null objects and zero weights.
        this.clear();
    }

    //
    // Methods
    //

    /**
     * Resets weights and objects and marks the sample as invalid.
     */

    public void clear() {
        this.leftWeight = 0;
        this.leftObject = null;
        this.rightWeight = 0;
        this.rightObject = null;
        // The flag separates a cleared sample from one that was set with zero weights or null
        // objects.
        this.valid = false;
    }

    /**
     * @return <code>true</code> if the sample has been set since the last
     *         clear.
     */

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Sets weights and objects and marks the sample as valid.
     * 
     * @param left
     *            weight of the left object
     * @param lo
     *            left object
     * @param right
     *            weight of the right object
     * @param ro
     *            right object
     */

    public void set(final double left, final Object lo, final double right,
            final Object ro) {
        // No check is made that the weights sum to 1 or lie in [0, 1].
        this.leftWeight = left;
        this.leftObject = lo;
        this.rightWeight = right;
        this.rightObject = ro;
        this.valid = true;
    }
}
