/*
 * Tracks progress for one counted task and reports it to registered listeners. start sets the
 * total, resets the count and notifies each listener. Each later step call adds one to the count
 * and passes done divided by total to every listener. All methods that touch the counters or
 * listeners are synchronized, so listeners run while the monitor's lock is held.
 */
package de.zenrarix.util;

import java.util.Enumeration;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DefaultProgressMonitor {

	/** Log facility */
	private final static Logger log = LoggerFactory
			.getLogger(DefaultProgressMonitor.class);
	
	static {
		log.debug("Class DefaultProgressMonitor loaded.");
	}

	private final Vector listeners = new Vector();
	private int total;
	private int done;

	public DefaultProgressMonitor() {
		this(null);
	}
	
	public DefaultProgressMonitor(final ProgressListener initialRenderer) {
		if (initialRenderer != null) {
			addRenderer(initialRenderer);
		}
		// Both counters stay at -1 until start is called.
		total = -1;
		done = -1;
	}

	private synchronized void addRenderer(final ProgressListener renderer) {
		if (renderer == null) {
			throw new NullPointerException("renderer");
		}
		listeners.add(renderer);
	}

	public final synchronized void start(final String what, final int total) {
		this.total = total;
		done = 0;
		final Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			final ProgressListener l = (ProgressListener) e.nextElement();
			l.onStart();
		}
	}

	/**
	 * Advance by one step; the argument is not used.
	 */
	public final synchronized void step(final int by) {
		done++;
		// Float division: with total 4, the third step sends 3 / 4 = 0.75. With total 0 the result
		// is infinity, not an exception.
		final float value = (float) done / total;
		final Enumeration e = listeners.elements();
		while (e.hasMoreElements()) {
			final ProgressListener l = (ProgressListener) e.nextElement();
			l.onProgress(value);
		}
	}	
	
}

// EOF
