package de.zenrarix.util;

import java.io.PrintStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The most simple way to visualize a progress from a {@link ProgressMonitor}
 * into a textual rendering on {@link PrintStream}.
 * 
 */
public final class DefaultProgressRenderer implements ProgressRenderer {

	/**
	 * Logger instance for this class.
	 */
	private static final Logger LOG = 
		LoggerFactory.getLogger(DefaultProgressRenderer.class);
	
	static {
		LOG.debug("Class DefaultProgressRenderer loaded.");
	}

	/**
	 * The ouput for all renderings.
	 */
	private final PrintStream out;
	
	/**
	 * The title
	 */
	protected String title;
	
	/**
	 * Call {@link #DefaultProgressRenderer(PrintStream)} with the standard 
	 * output for JVM (i.e. {@link System#out}.
	 */
	public DefaultProgressRenderer() {
		this(System.out);
	}
	
	/**
	 * CTOR. Sets the output to the given out, shall not be <code>null</code>.
	 * @param out
	 */
	public DefaultProgressRenderer(final PrintStream out) {
		if(out == null) {
			throw new NullPointerException("out");
		}
		this.out = out;	
	}
	
	/**
	 * Prints "Done. [title]".
	 */
	public void done() {
		// title is null until init() runs and is then printed as "null".
		out.println("Done. [" + title + "]");
	}
	
	/**
	 * Sets <code>title</code> to the value of the parameter with the same name.
	 * Prints "title" to the output.
	 */
	public void init(final String title, final int expectedWorkUnits) {
		this.title = title;
		out.println(title);
	}
	
	/**
	 * Prints " - " and the posted detail to the output.
	 */
	public void renderDetail(final String detail) {
		out.println(" - " + detail);
	}
	
	/**
	 * Prints the percentage finished to the output.
	 */
	public void renderWorked(final int workedUnits, final float perc) {
		final float perc2 = perc * 100f; // convert 0.0f .. 1.0f  to 0 .. 100
		// The cast truncates toward zero, e.g. 0.129f gives 12.9 and then 12.
		final int perc100 = // and make it very very integer
			(int)perc2;
		final int perc10000 = // calculate the digits after that
			(int)(perc2 * 10f) % 10; 
		out.println(" " + perc100 + "." + perc10000 + "% " + "finished... " + perc2);
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void reset() { 
		// nothing to do here 
	}

}
