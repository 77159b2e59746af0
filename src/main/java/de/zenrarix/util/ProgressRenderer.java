/*
 * Declares callbacks that display an operation's progress: set up with an optional description and
 * a step total, then updated with worked steps, a percentage and detail messages.
 */
package de.zenrarix.util;

public interface ProgressRenderer {

    //
    // Methods declaration
    //

    public void done();

    public void init(final String operation, final int total);

    public void renderDetail(final String detail);

    public void renderWorked(final int worked, final float percentage);

    public void reset();

}
