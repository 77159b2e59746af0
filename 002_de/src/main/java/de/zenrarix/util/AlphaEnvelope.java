package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Envelope Generator for Alpha values.
 * <p>
 * An Alpha envelope is a set of predefined slopes that control the rise-decay
 * cycle over an alpha value. The Alpha object controls such
 * time-dependent increasing, constant, and decreasing values.
 * <p>
 * The clock given should be up-to-date and running, because the start time is
 * taken from it when this envelope is created.
 */
public final class AlphaEnvelope {

	/** Log facility */
	private final static Logger log = LoggerFactory
			.getLogger(AlphaEnvelope.class);

	/** Names of the envelope types. */
	private final static String[] typeNames;

	/** Linear ramp from 0 to 1. */
	private final static double[] linearTable;

	/** Raised sine ramp from 0 to 1. */
	private final static double[] sineTable;

	static {
		typeNames = new String[2];
		typeNames[0] = "linear";
		typeNames[1] = "sinus";

		// A linear table
		linearTable = new double[1024];
		for (int i = 0; i < 1024; i++) {
			// Ends at 1023/1024, so the table never holds exactly 1.
			linearTable[i] = (i / 1024.0);
		}

		// A sine wave table
		final double phase = -Math.PI / 2;
		sineTable = new double[1024];
		for (int i = 0; i < 1024; i++) {
			final double x = i / 1024.0;
			// Equals 0.5 * (1 - cos(x * PI)): 0 at i = 0, 0.5 at i = 512, and nearly 1 at i =
			// 1023.
			sineTable[i] = (0.5 * (Math.sin(x * Math.PI + phase) + 1));
		}

		log.debug("Class Alpha loaded.");
	}

	private DefaultClock clock;

	/** The time delta to add to the clock time. */
	private int offset;

	/** Increase. */
	private int increaseMs;

	/** Constant, full amplitude. */
	private int holdMs;

	/** Decrease. */
	private int decreaseMs;

	/** Constant, zero amplitude. */
	private int zeroMs;

	private float startTime;

	private double[] table;

	private int type;

	private int cycleMs;

	private long lastUpdate;

	private long frameNanos;

	private double value;

	/**
	 * Create a new Envelope Generator for Alpha values.
	 * 
	 * @param clock
	 *            The clock. Must be up-to-date.
	 * @param type
	 *            The type.
	 * @param increase
	 *            The duration of the increasing period in milliseconds.
	 * @param one
	 *            The duration of the constant <code>1</code> period in
	 *            milliseconds.
	 * @param decrease
	 *            The duration of the decreasing period in milliseconds.
	 * @param zero
	 *            The duration of the constant <code>0</code> period in
	 *            milliseconds.
	 */
	public AlphaEnvelope(final DefaultClock clock, final int type,
			final int increase, final int one, final int decrease,
			final int zero) {
		if (clock == null)
			throw new NullPointerException("clock");
		// Any type other than 1 becomes linear, which keeps typeNames[type] in range.
		if (type == 1) {
			this.table = sineTable;
			this.type = 1;
		} else {
			this.table = linearTable;
			this.type = 0;
		}
		this.clock = clock;
		offset = 0;
		increaseMs = increase;
		holdMs = one;
		decreaseMs = decrease;
		zeroMs = zero;
		cycleMs = increaseMs + holdMs + decreaseMs + zeroMs;
		value = 0;
		float updateFrequencyHz = 120f;
		// About 8,333,333 ns per update at 120 Hz.
		this.frameNanos = (long) ((1000 * 1000 * 1000) / updateFrequencyHz);
		// getTicks throws IllegalStateException unless the clock is running.
		lastUpdate = clock.getTicks();
		startTime = clock.getMillisAsFloat();
	}

	/**
	 * Get the current Alpha value.
	 * 
	 * @return double The Alpha value in the range [0, 1].
	 */
	public final double getValue() {
		// Within one frame the cached value is returned without recomputing.
		if (clock.getTicks() - lastUpdate < frameNanos)
			return value;

		lastUpdate = clock.getTicks();

		final float time = (clock.getMillisAsFloat() - startTime + offset) % cycleMs;
		// Phases come in order: rise, hold at 1, fall, hold at 0.
		if (time <= increaseMs) {
			// Scaling by 1023 keeps the index inside the table, reaching 1023 at the end of the
			// phase.
			final int index = (int) Math.floor(time / increaseMs * 1023f);
			value = table[index];
		} else if ((time - increaseMs) <= holdMs) {
			value = 1;
		} else if ((time - increaseMs - holdMs) <= decreaseMs) {
			final float time2 = (time - increaseMs - holdMs);
			final int index = (int) Math.floor(time2 / decreaseMs * 1023f);
			// The fall mirrors the rise table.
			value = 1 - table[index];
		} else {
			value = 0;
		}
		return value;
	}

	/**
	 * Randomize the phase offset within the cycle.
	 */
	public final void randomizeOffset() {
		// cycleMs must be at least 1, otherwise nextIntInRange throws IllegalArgumentException.
		offset = Dice.getInstance().nextIntInRange(0, cycleMs - 1);
	}

	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Alpha [");
		builder.append("type=" + typeNames[type]);
		builder.append(", increase=" + increaseMs);
		builder.append(", one=" + holdMs);
		builder.append(", decrease=" + decreaseMs);
		builder.append(", zero=" + zeroMs);
		builder.append("]");
		return builder.toString();
	}

}

// EOF
