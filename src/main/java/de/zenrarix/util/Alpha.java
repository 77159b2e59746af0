/*
 * Produces a periodic alpha value between 0 and 1 from a Clock. Each cycle rises over
 * increaseDuration, holds 1 for oneDuration, falls over decreaseDuration and holds 0 for
 * zeroDuration. Rising and falling follow one of two precomputed 1024-entry curves, linear or
 * sine-eased, chosen at construction. getValue maps the clock's milliseconds plus a time shift
 * into the cycle and caches the result. It recomputes only once the tick count has advanced by the
 * threshold that setFps derives.
 */
package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Alpha {

    public static final int
            TYPE_LINEAR = 0,
            TYPE_SINUS  = 1,
            TYPES = 2;

    private static final Logger LOG = LoggerFactory.getLogger(Alpha.class);

    private static final double[]
            LUT_LINEAR,
            LUT_SINUS;

    private static final int RES = 1024;

    private static final String[] TYPE_NAMES = new String[TYPES];

    private Clock clock;

    private int
            decreaseDuration,
            fps,
            increaseDuration,
            oneDuration,
            timeShift,
            totalDuration,
            type,
            zeroDuration;

    private long
            lastQuery,
            queryThreshold;

    private double
            lastValue;

    private double[] values;

    static {
        TYPE_NAMES[TYPE_LINEAR] = "linear";
        TYPE_NAMES[TYPE_SINUS]  = "sinus";
    }

    static {
        LUT_LINEAR = new double[RES];
        for (int i = 0; i < RES; i++)
            LUT_LINEAR[i] = (double) i / (double) RES;
    }

    static {
        final double
                PI = Math.PI,
                HALF_PI = PI * 0.5;
        // Entry i is (sin(i/1024·π − π/2) + 1)/2, an S-curve from 0 at i = 0 through 0.5 at i =
        // 512. Like LUT_LINEAR's i/1024, it approaches 1 without reaching it.
        LUT_SINUS = new double[RES];
        for (int i = 0; i < RES; i++)
            LUT_SINUS[i] = (Math.sin((double) i / (double) RES * PI - HALF_PI) + 1.0) * 0.5;
    }

    static {
        LOG.debug("Class Alpha loaded.");
    }

    public Alpha(final Clock clock,
                 final int    type,
                 final int    increaseDuration,
                 final int    oneDuration,
                 final int    decreaseDuration,
                 final int    zeroDuration) {
        if (clock == null) throw new NullPointerException("clock");
        // Any type other than TYPE_SINUS falls back to linear, so type always indexes TYPE_NAMES
        // in toString.
        if (type == TYPE_SINUS) {
            this.values = LUT_SINUS;
            this.type = TYPE_SINUS;
        }
        else {
            this.values = LUT_LINEAR;
            this.type = TYPE_LINEAR;
        }
        this.clock = clock;
        this.increaseDuration = increaseDuration;
        this.oneDuration = oneDuration;
        this.decreaseDuration = decreaseDuration;
        this.zeroDuration = zeroDuration;
        this.totalDuration = increaseDuration + oneDuration + decreaseDuration + zeroDuration;
        this.lastValue = 0d;
        // This call must follow the clock assignment, since setFps reads the clock's tick rate.
        setFps(120);
    }

    public Alpha(final int type,
                 final int increaseDuration,
                 final int oneDuration,
                 final int decreaseDuration,
                 final int zeroDuration) {
        this(new DefaultClock(), type,
             increaseDuration, oneDuration, decreaseDuration, zeroDuration);
    }

    public Clock getClock() {
        return clock;
    }

    public int getFps() {
        return fps;
    }

    public int getTimeShift() {
        return timeShift;
    }

    public double getValue() {
        // Returns the cached value until queryThreshold ticks have passed since the last
        // recomputation; setTimeShift does not reset this cache.
        if (clock.getTicks() - lastQuery < queryThreshold)
            return lastValue;
        lastQuery = clock.getTicks();
        float t = (clock.getMillisAsFloat() + timeShift) % totalDuration;
        // Float % keeps the sign of the dividend, so this folds a negative shift back into [0,
        // totalDuration).
        if (t < 0) t += totalDuration;
        // Example with durations 100, 200, 100, 600: t = 50 reads entry floor(0.5 · 1023) = 511,
        // and t = 250 leaves 150 after subtracting 100 and yields 1. Because t ≤ increaseDuration
        // here, the index is at most 1023.
        if (t <= increaseDuration)
            lastValue = values[(int) Math.floor(t / increaseDuration * (float) (RES - 1))];
        else {
            t -= increaseDuration;
            if (t <= oneDuration) {
                lastValue = 1d;
            }
            else {
                t -= oneDuration;
                // The falling edge mirrors the rising curve by reading the same table and
                // subtracting from 1.
                if (t <= decreaseDuration)
                    lastValue = 1d - values[(int) Math.floor(t / decreaseDuration * (float) (RES - 1))];
                else
                    lastValue = 0d;
            }
        }
        return lastValue;
    }

    public void setFps(final int fps) {
        this.fps = fps;
        // With a clock reporting 1000 ticks per second and 120 fps, the threshold is 8 ticks;
        // resetting lastQuery restarts the throttle window.
        this.queryThreshold = clock.getTicksPerSecond() / fps;
        this.lastQuery = clock.getTicks();
    }

    public void setRandomTimeShift() {
        timeShift = Dice.getDice().roll(0, totalDuration - 1);
    }

    public void setTimeShift(final int timeShift) {
        this.timeShift = timeShift;
    }

    @Override
    public String toString() {
        final StringBuilder
                b = new StringBuilder();
        b.append("Alpha").append(" [");
        b.append("type=").append(TYPE_NAMES[type]);
        b.append(", increase=").append(increaseDuration);
        b.append(", one=").append(oneDuration);
        b.append(", decrease=").append(decreaseDuration);
        b.append(", zero=").append(zeroDuration);
        b.append("]");
        return b.toString();
    }
}
