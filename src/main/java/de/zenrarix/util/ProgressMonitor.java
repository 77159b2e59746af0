package de.zenrarix.util;

/**
 * Tracks the progress of one operation. init supplies the total that steps count toward.
 * worked(int) adds an increment, while worked() returns the sum of increments since init.
 */
public interface ProgressMonitor {

    //
    // Methods declaration
    //

    /**
     * Reports a detail message on the current operation.
     * 
     * @param detail
     *            The detail message.
     */

    public void detail(final String detail);

    /**
     * The monitored operation has finished.
     * 
     * @see #init(String, int)
     * @see #worked(int)
     * @see #reset()
     */

    public void done();

    /**
     * Initializes the monitor prior to a given operation. The operation
     * description may be <code>null</code>.
     * 
     * @param operation
     *            An optional description of the operation.
     * @param total
     *            The total amount of steps necessary to reach completion.
     */

    public void init(final String operation, final int total);

    /**
     * Resets the progress of the monitored operation.
     * 
     * @see #init(String, int)
     * @see #worked(int)
     * @see #done()
     */

    public void reset();

    /**
     * Returns the amount of work performed so far since
     * {@link #init(String, int)}.
     * 
     * @return The number of steps performed.
     */

    public int worked();

    /**
     * Reports on the amount of work performed since the last notification.
     * 
     * @param steps
     *            The number of work steps performed. This is an
     *            <em>increment</em>, not an absolute value.
     */

    public void worked(int steps);

}
