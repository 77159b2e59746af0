package de.zenrarix.util;

/**
 * This class measures the progress of a fixed period of time against a
 * {@link Clock} and notifies an {@link IntervalListener} when the period is
 * over.
 * 
 * @see IntervalListener
 */

public class Interval {

    /**
     * Clock to use as the time reference source
     */
    private Clock clock;

    /**
     * Interval spacing length, in milliseconds
     */
    private long length;

    /**
     * IntervalListener object
     */
    private IntervalListener listener;

    /**
     * Flag signifying whether the interval is currently running
     */
    private boolean running;

    /**
     * Interval start time
     */
    private long start;

    /**
     * The current value of the <CODE>Interval</CODE>. Ranges from
     * <CODE>0.0</CODE> to <CODE>1.0</CODE>.
     */
    private float value;

    /**
     * Constructor. Give a clock reference and an interval spacing length, in
     * milliseconds.
     * 
     * @param clock
     *            the <CODE>Clock</CODE> time reference to use
     * @param length
     *            the length of the interval
     */

    public Interval(final Clock clock, final long length) {
        // Without a listener, completion can be seen only through isRunning() and getValue().
        this(clock, length, null);
    }

    /**
     * Constructor. Give a clock reference, an interval spacing length, and an
     * <CODE>IntervalListener</CODE>, to be notified when the interval is over.
     * 
     * @param clock
     *            the <CODE>Clock</CODE> time reference to use
     * @param length
     *            the length of the interval
     * @param listener
     *            the <CODE>IntervalListener</CODE> to notify. Can be
     *            <CODE>null</CODE>.
     */

    public Interval(final Clock clock, final long length,
            final IntervalListener listener) {
        super();
        this.clock = clock;
        this.length = length;
        this.listener = listener;
        this.start = 0;
        this.running = false;
        this.value = 0;
    }

    public Clock getClock() {
        return this.clock;
    }

    public long getLength() {
        return this.length;
    }

    public IntervalListener getListener() {
        return this.listener;
    }

    public float getValue() {
        return this.value;
    }

    public boolean isRunning() {
        return this.running;
    }

    public void setLength(final long length) {
        this.length = length;
    }

    public void setListener(final IntervalListener listener) {
        this.listener = listener;
    }

    /**
     * Start the interval.
     */

    public void start() {
        // Calling start on a running interval keeps the original start time. Call stop first to
        // restart the timing.
        if (this.running) {
            return;
        }

        this.running = true;
        this.start = this.clock.getMillis();
        this.value = 0.0f;
    }

    /**
     * Stop the interval.
     */

    public void stop() {
        // Stopping does not notify the listener and resets value to 0.
        this.running = false;
        this.value = 0.0f;
    }

    /**
     * Update the current value of a running interval.
     * <P>
     * Once the interval length has elapsed, the interval stops and the
     * listener, if any, is notified.
     */

    public void update() {
        if (!this.running) {
            return;
        }

        // The cast makes the division floating point: started at 1000 ms, now 1250 ms and length
        // 1000 gives 0.25. A length of 0 yields Infinity or NaN, which fails the check below and
        // ends the interval on the first update.
        this.value = (float) (this.clock.getMillis() - this.start) / length;
        if (this.value < 1.0f) {
            return;
        }

        // Elapsed time can overshoot the length, so value is capped at 1.
        this.value = 1.0f;
        // running is cleared before the callback so that the listener can call start() to begin a
        // new period.
        this.running = false;

        if (this.listener != null) {
            this.listener.intervalOver(this);
        }
    }
}
