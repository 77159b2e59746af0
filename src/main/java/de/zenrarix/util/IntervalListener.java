package de.zenrarix.util;

/**
 * This interface defines a receiver that listens to events from
 * {@link de.zenrarix.util.Interval} instances.
 * 
 * @see de.zenrarix.util.Interval
 */

public interface IntervalListener {

    /**
     * Notify the listener that the {@link de.zenrarix.util.Interval} is over.
     * 
     * @param interval
     *            the source {@link de.zenrarix.util.Interval}
     */

    public void intervalOver(final Interval interval);

}
