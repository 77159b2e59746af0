package de.zenrarix.util;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Random number generator wrapper.
 */
public final class Dice {

	/** The log facility. */
	private final static Logger log = LoggerFactory.getLogger(Dice.class);

	/**
	 * The single, shared instance. Can be configured by setting the system
	 * property <code>ctsr.dice.seed</code>.
	 */
	private final static Dice instance;

	static  {
		// configure shared instance
		final Dice tmp;
		// A fixed seed from this property makes the shared sequence reproducible. A non-numeric
		// value makes parseLong throw, and class initialization fails.
		final String systemSeed = System.getProperty("ctsr.dice.seed");
		if (systemSeed != null) {
			if (log.isDebugEnabled()) {
				log.debug("Shared instance uses property seed " + systemSeed + ".");
			}
			tmp = new Dice(Long.parseLong(systemSeed));
		} else {
			tmp = new Dice();
			if (log.isDebugEnabled()) {
				log.debug("Shared instance uses generated seed " +
						tmp.seed + ".");
			}
		}
		instance = tmp;
		log.debug("Class " + Dice.class.getName() + " loaded.");
	}

	/**
	 * Get the single, shared instance of the dice.
	 *
	 * @return Dice The instance.
	 */
	public static final Dice getInstance() {
		return instance;
	}

	/** The random number generator (linear congruential). */
	private Random r;

	/** The random number generator seed. */
	private long seed;

	/**
     * Create a new instance.
     */
	public Dice() {
		// Seeds from a fresh Random so the seed is known, and getSeed can report it for replay.
		this(new Random().nextLong());
    }

	/**
     * Create a new instance.
	 * @param seed
     */
	public Dice(final long seed) {
		r = new Random(seed);
		this.seed = seed;
    }

	/**
     * Get the seed used.
     *
     * @return long La semilla.
     */
	public final long getSeed() {
		return seed;
	}

	/**
     * Get a float between 0 and <code>range</code>.
     *
     * @param start
	 * @param range
     *
     * @return float A float.
     */
	@SuppressWarnings("static-method")
	public final float nextFloat(final float start, final float range) {
		return r.nextFloat() * range;
	}

    /**
     * Get an <code>int</code> between <code>startInclusive</code> and
     * <code>endInclusive</code>.
     *
     * @param startInclusive
     * @param endInclusive
     *
     * @return int The random integer.
     *
     * @throws IllegalArgumentException
     */
    public final int nextIntInRange(final int startInclusive,
            final int endInclusive) {
        if (startInclusive > endInclusive) {
			throw new IllegalArgumentException("min > max");
		} else {
			// Example: (3, 5) gives 3 + nextInt(3), i.e. 3 to 5. A span wider than
			// Integer.MAX_VALUE overflows the bound to zero or below, and nextInt then throws
			// IllegalArgumentException.
			return startInclusive + r.nextInt(endInclusive - startInclusive + 1);
		}
    }

    /**
     * Throw a single die with the given number of pips and return the result.
     * The count and offset arguments are not used.
     *
     * @param count
     * @param pips
     * @param offset
     *
     * @return int
     */
    public final int rollDie(final int count, final int pips, final int offset) {
        int sum = 0;
        for (int i = 0; i < 1; i++) {
          // Yields 1 to pips; pips must be positive or nextInt throws IllegalArgumentException.
          sum += 1 + r.nextInt(pips);
        }
        return sum;
    }

    /**
     * The randomness of this method depends on the choosen seed, passed when
     * instantiating this class.
     *
     * @return boolean
     *
     */
    @SuppressWarnings("static-method")
	public final boolean nextBoolean() {
        return r.nextBoolean();
    }

    /**
     * Test if an event occurs in the given chance.
     *
     * @param chance
     *
     * @return boolean <code>true</code> if the event occurs in the given chance.
     */
    public final boolean nextChance(final double chance) {
        // Chances of 0 or below and 1 or above return without drawing, so they do not advance the
        // random sequence. Otherwise nextDouble lies in [0, 1), and the event occurs with about
        // the given probability.
        if (chance <= 0)
        	return false;
        else if (chance >= 1)
        	return true;
        else if (r.nextDouble() <= chance)
			return true;
        else
        	return false;
    }

	@Override
	public final String toString() {
    	// The shared instance is recognised by identity. The seed is also shown in hex, e.g. 255
    	// as 0xff.
    	if (this == instance) {
			return "Dice [seed=" + seed + " (0x" + Long.toHexString(seed) +
					")" + ", shared]";
    	} else {
			return "Dice [seed=" + seed + " (0x" + Long.toHexString(seed) + ")]";
    	}
    }
}

// EOF
