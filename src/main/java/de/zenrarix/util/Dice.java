package de.zenrarix.util;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A dice simulator class - need some randomized events? Quick generation of a
 * random {@code int} value modelled over rolling a dice. You can use a variety
 * of constellations and methods to roll your dice.
 * <p><b>Important Note:</b> Two dice instances created with the same seed will
 * create exactly the same results when calling the same methods in the same 
 * order. Two dice instances that have been seeded differently may however
 * a) create the same result by chance and b) either way create completely 
 * different sequences of results!
 * See {@link #Dice()} and {@link #Dice(long)} for further information and
 * {@link #setSeed(long)} for an example.
 * 
 * 
 */
public final class Dice {
	
	/**
	 * Logger
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Dice.class);

	/**
	 * A dice instance to use for simple, one-off or temporary 
	 * dice needs. This instance either uses the seed set as a system property,
	 * or is initialized with a generated seed.
	 */
	private static final Dice DICE;

	/**
	 * Initializing {@link #DICE}, a shared, a golden dice instance. 
	 */
	static {
		// The property is read once, at class load; later changes do not affect the shared
		// instance.
		final String sysHexSeed = System.getProperty("ctsr.dice.seed");
		Dice dice = null;
		if(sysHexSeed != null) {
			if(LOG.isDebugEnabled()) {
				LOG.debug(
					"Shared instance uses property seed " +
					sysHexSeed + ".");
			}
			// The value is parsed as a signed decimal long. Anything else throws
			// NumberFormatException and fails initialization of Dice.
			dice = new Dice(Long.parseLong(sysHexSeed));
		}
		else {
			dice = new Dice();
			if(LOG.isDebugEnabled()) {
				LOG.debug(
						"Shared instance uses generated seed " +
						dice.getSeed() + ".");
			}
		}
		DICE = dice;
		LOG.debug("Class " + Dice.class.getName() + " loaded.");
	}
	
	/**
	 * A shared dice instance to use for simple, one-off or temporary 
	 * dice needs. This instance either uses the seed set as a system property,
	 * or is initialized with a generated seed.
	 * @return
	 */
	public static final Dice getDice() {
		return DICE;
	}
	
	/**
	 * Call {@link #Dice(long)} with a seed generated using a newly created
	 * {@link Random} object;
	 */
	public Dice() {
		// A throwaway Random supplies the seed, so getSeed() can report it for replaying a
		// sequence.
		this(new Random().nextLong());
	}
	
	/**
	 * Constructor. Roll your cube mysteriously with a given long integer seed 
	 * value.
	 * @param seed a <code>long</code> value for initializing the dice
	 */
	public Dice(final long seed) {
		this.setSeed(seed);
	}
	
	/**
	 * Returns the seed of this dice.
	 * @return the seed.
	 * @see Random
	 */
	public long getSeed() {
		return seed;
	}
	
	/**
	 * Simple short-cut for a full throw with a 
	 * standard dice, e.g. 1d6.
	 * @return the result
	 */
	public int roll() {
		// One throw of six sides gives 1 to 6.
		return roll(1, 6, 0);
	}
	
	/**
	 * Standard double value in the range [f0 to f1]
	 */
	public double roll(final double f0, final double f1) {
		// nextDouble() lies in [0, 1), so the result normally stays below f1, e.g. roll(2.0, 4.0)
		// with a draw of 0.5 gives 3.0. f0 > f1 is not rejected.
		return random.nextDouble() * (f1-f0) + f0;
	}
	
	/**
	 * Standard float value in the range [f0 to f1]
	 */
	public float roll(final float f0, final float f1) {
		return random.nextFloat() * (f1-f0) + f0;
	}

	/**
	 * Roll a six-sided dice m times, calls {@link #roll(int, int, int)}
	 * with a second argument of 6 and a third argument of 0.
	 * @param m number of throws
	 * @return the result
	 */
	public int roll(final int m) {
		return roll(m, 6, 0);
	}
	
	/**
	 * Roll an integer value in the range [min, max], both inclusive.
	 * @return the result
	 */
	public int roll(final int min, final int max) {
		if(min > max) {
			throw new IllegalArgumentException("min > max");
		}
		// Example: roll(3, 5) draws nextInt(3), i.e. 0 to 2, and adds 3, giving 3 to 5. If max -
		// min + 1 overflows int, as with the full int range, nextInt throws
		// IllegalArgumentException.
		return random.nextInt((max - min) + 1) + min;
	}
	
	/**
	 * Roll a "dice".
	 * @param m number of throws
	 * @param n the number of sides of each throw
	 * @param a additive bias for the result
	 * @return the simulation result
	 */
	public int roll(final int m, final int n, final int a) {
		// Each throw adds 1 to n, so 3 throws of 6 sides with bias 2 range from 5 to 20. m <= 0
		// rolls nothing and returns a; n <= 0 makes nextInt throw.
		int s = 0;
		for(int i = 0; i < m; i++) {
			s += random.nextInt(n) + 1;
		}
		return s + a;
	}
	
	/**
	 * A double value between {@code 0.0} (inclusive) and {@code 1.0} 
	 * (exclusive).
	 * 
	 * @return a value in the range {@code 0.0{inclusive} .. 1.0{exclusive}}
	 */
	public double roll01() {
		return random.nextDouble();
	}
	
	/**
	 * A single float value between {@code 0.0} (inclusive) and {@code 1.0} 
	 * (exclusive).
	 * 
	 * @return a float value between the provided limits
	 */
	public float roll01f() {
		return (float)random.nextDouble();
	}
	
	/**
	 * Call {@link #roll(double, double)} using {@code base - variability} as 
	 * the {@code f0} and {@code base + variability} as the {@code f1}.
	 * @param base
	 * @param variability
	 * @return
	 */
	public double rollAbsoluteVariance(final double base, 
			final double variability) {
		return roll(base-variability, base+variability);
	}
	
	/**
	 * This is a an absolute deviation limiter:
	 * Two values have a certain absolute deviation around a given middle.
	 * For example, when you need a random value between 17.5 and 20, you
	 * can determine the average (18.75f) and the deviation (1.25f). You can 
	 * then use this method to calculate the random value between 17.5f and 20f.
	 * @param avg the average of the wanted result
	 * @param abs the absolute deviation between the result and the average
	 * @return result with {@code abs(avg - result) <= abs}
	 */
	public float rollAbsoluteVariance(final float avg, final float abs) {
		return roll(avg-abs, avg+abs);
	}
	/**
	 * Same as {@link #rollAbsoluteVariance(float, float)} for {@code int}.
	 * @param avg
	 * @param abs
	 * @return
	 */
	public int rollAbsoluteVariance(final int avg, final int abs) {
		// Both ends are inclusive, e.g. (10, 2) gives 8 to 12.
		return roll(avg-abs, avg+abs);
	}
	
	/**
	 * Roll a dice, an honest dice. A boolean result.
	 * @return a boolean value satisfyingly
	 */
	public boolean rollBoolean() {
		return random.nextBoolean();
	}
	
	/**
	 * <p>Rolls a boolean with a given <em>probability<em>. 
	 * You may pass a <code>double</code> value representing the probability 
	 * from an interval between (exclusive) {@code 0.0} and (inclusive) 
	 * {@code 1.0}. If you pass a negative probability like 
	 * {@code -Double.MAX_VALUE}, the result will be <code>false</code>. It 
	 * will be <code>true</code> if you pass {@code 1.0}.</p>
	 * 
	 * <p>Internally, a synonym for:</p>
	 * 
	 * <pre>
	 * double d = Dice.roll01();
	 * boolean b = d <= p;
	 * </pre>
	 * 
	 * @param p
	 * @return <code>true</code> when probability is 1, <code>false</code>
	 * 		when probability is 0, <code>{roll01()} <= p</code> otherwise
	 */
	public boolean rollBoolean(final double p) {
		// Out-of-range p returns without drawing, so the generator does not advance and later
		// rolls differ from a run with an in-range p. NaN passes both checks, and its comparison
		// below is false.
		if(p <= 0D) { return false; }
		if(p >= 1D) { return true; }
		return random.nextDouble() <= p; // Sichergestellt 0D < p < 1D
	}
	
	/**
	 * a 1d10
	 * @return the result
	 */
	public int rollD10() {
		return roll(1, 10, 0);
	}
	
	/**
	 * a md10
	 * @param m
	 * @return the result
	 */
	public int rollD10(final int m) {
		return roll(m, 10, 0);
	}
	
	/**
	 * a mD10+a
	 * @param m
	 * @return the result
	 */
	public int rollD10(final int m, final int a) {
		return roll(m, 10, a);
	}
	
	/**
	 * a 1d100
	 * @return the result
	 */
	public int rollD100() {
		return roll(1, 100, 0);
	}
	
	/**
	 * a md100
	 * @param m
	 * @return the result
	 */
	public int rollD100(final int m) {
		return roll(m, 100, 0);
	}
	
	/**
	 * a mD100+a
	 * @param m
	 * @return the result
	 */
	public int rollD100(final int m, final int a) {
		return roll(m, 100, a);
	}
	
	/**
	 * a 1d12
	 * @return the result
	 */
	public int rollD12() {
		return roll(1, 12, 0);
	}
	
	/**
	 * a md12
	 * @param m
	 * @return the result
	 */
	public int rollD12(final int m) {
		return roll(m, 12, 0);
	}
	
	/**
	 * a mD12+a
	 * @param m
	 * @return the result
	 */
	public int rollD12(final int m, final int a) {
		return roll(m, 12, a);
	}
	
	/**
	 * a 1d2
	 * @return the result
	 */
	public int rollD2() {
		return roll(1, 2, 0);
	}
	
	/**
	 * a md2
	 * @param m
	 * @return the result
	 */
	public int rollD2(final int m) {
		return roll(m, 2, 0);
	}
	
	/**
	 * a mD2+a
	 * @param m
	 * @return the result
	 */
	public int rollD2(final int m, final int a) {
		return roll(m, 2, a);
	}
	
	/**
	 * a 1d20
	 * @return the result
	 */
	public int rollD20() {
		return roll(1, 20, 0);
	}
	
	/**
	 * a md20
	 * @param m
	 * @return the result
	 */
	public int rollD20(final int m) {
		return roll(m, 20, 0);
	}
	
	/**
	 * a mD20+a
	 * @param m
	 * @return the result
	 */
	public int rollD20(final int m, final int a) {
		return roll(m, 20, a);
	}
	
	/**
	 * a 1d3
	 * @return the result
	 */
	public int rollD3() {
		return roll(1, 3, 0);
	}
	
	/**
	 * a md3
	 * @param m
	 * @return the result
	 */
	public int rollD3(final int m) {
		return roll(m, 3, 0);
	}
	
	/**
	 * a mD3+a
	 * @param m
	 * @return the result
	 */
	public int rollD3(final int m, final int a) {
		return roll(m, 3, a);
	}
	
	/**
	 * a 1D4
	 * @return the result
	 */
	public int rollD4() {
		return roll(1, 4, 0);
	}
	
	/**
	 * a mD4
	 * @param m
	 * @return the result
	 */
	public int rollD4(final int m) {
		return roll(m, 4, 0);
	}
	
	/**
	 * a mD4+a
	 * @param m
	 * @return the result
	 */
	public int rollD4(final int m, final int a) {
		return roll(m, 4, a);
	}
	
	/**
	 * a 1D6
	 * @return the result
	 */
	public int rollD6() {
		return roll(1, 6, 0);
	}
	
	/**
	 * a mD6
	 * @return the result
	 */
	public int rollD6(final int m) {
		return roll(m, 6, 0);
	}
	
	/**
	 * a mD6+a
	 * @param m
	 * @return the result
	 */
	public int rollD6(final int m, final int a) {
		return roll(m, 6, a);
	}
	
	/**
	 * a 1D8
	 * @return the result
	 */
	public int rollD8() {
		return roll(1, 8, 0);
	}
	
	/**
	 * a mD8
	 * @return the result
	 */
	public int rollD8(final int m) {
		return roll(m, 8, 0);
	}
	
	/**
	 * a mD8+a
	 * @param m
	 * @return the result
	 */
	public int rollD8(final int m, final int a) {
		return roll(m, 8, a);
	}
	
	/**
	 * Choose an element from a specific enumeration, using {@link #roll(int, int)}
	 * to obtain an index into the returned enumeration constant array.
	 * @param e the enum in question
	 * @return an element of {@code e}
	 * @throws NullPointerException if {@code e} is {@code null}
	 * @see Enum#values()
	 */
	public <E extends Enum<E>> E rollEnum(final Class<E> e) {
		final E[] values = e.getEnumConstants();
		// An enum without constants leads to roll(0, -1), which throws IllegalArgumentException.
		E result = values[roll(0, values.length-1)];
		return result;
	}
	
	/**
	 * <p>Uses {@link #rollAbsoluteVariance(double, double)} and multiplies
	 * the given {@code variability} with the {@code base}. Description of 
	 * {@link #rollAbsoluteVariance(double, double)} please.</p>
	 * 
	 * <p>E.g., when saying every creature in the rean has a life of
	 * {@code 1000 +- 10%} you just run</p>
	 * 
	 * <pre>
	 * Dice dice = Dice.getDice();
	 * double life = dice.rollRelativeVariance(1000, 10E-2);
	 * </pre>
	 * 
	 * <p>life will then be a value between {@code 900 and 1100}.</p>
	 * 
	 * @param base
	 * @param variability
	 * @return
	 */
	public double rollRelativeVariance(final double base, 
			final double variability) {
		// Example: base 1000 and variability 0.1 give 100, so the range is 900 to 1100. A negative
		// base reverses the bounds.
		final double absoluteVariance = variability * base;
		return rollAbsoluteVariance(base, absoluteVariance);
	}
	
	/**
	 * Same as {@link #rollRelativeVariance(double, double)} but for
	 * {@code float}.
	 * @param avg
	 * @param rel
	 * @return
	 */
	public float rollRelativeVariance(final float avg, final float rel) {
		final float absoluteVariation = rel * avg;
		return rollAbsoluteVariance(avg, absoluteVariation);
	}

	/**
	 * Provide a new seed to this dice. This "reseeds" this instance. Two dice
	 * instances, reseeded with same seed and called for the exact same actions,
	 * create exactly the same output.
	 * @param newSeed
	 */
	public void setSeed(final long newSeed) {
		// The Random is replaced, not reseeded in place, so the earlier sequence position is
		// discarded.
		this.random = new Random(newSeed);
		this.seed = newSeed;
	}
	
	/**
	 * {@link #random Random}'s seed. Initialized in constructor.
	 * @see #setSeed(long)
	 */
	private long seed;
	
	/**
	 * The random object.
	 */
	private Random random;
	
	@Override
	public String toString() {
		// Identity comparison marks only the shared instance, not another Dice with the same seed.
		if(this == DICE) {
			return "Dice [seed=" + seed + " (0x" + Long.toHexString(seed) +
				"), shared]";
		}
		return "Dice [seed=" + seed + " (0x" + Long.toHexString(seed) + ")]";
	}
	
}
