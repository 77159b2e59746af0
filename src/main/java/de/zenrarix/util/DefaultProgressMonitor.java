package de.zenrarix.util;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A progress monitor that can be used as a service for progress tracking 
 * and rendering.
 * 
 */
public final class DefaultProgressMonitor implements ProgressMonitor {

	/**
	 * Logger, shared instance for this class.
	 */
	private static final Logger LOG = 
		LoggerFactory.getLogger(DefaultProgressMonitor.class);
	
	static {
		LOG.debug("Class DefaultProgressMonitor loaded.");
	}
	
	/**
	 * Work units expected.
	 */
	private int expectedUnits;
	
	/**
	 * The renderers for the progress monitor.
	 */
	private final Vector<ProgressRenderer> 
		renderer = new Vector<ProgressRenderer>();
	
	/**
	 * Work units worked.
	 */
	private int workedUnits;
	
	/**
	 * Call {@link #DefaultProgressMonitor(ProgressRenderer)}
	 * with parameter <code>null</code>.
	 */
	public DefaultProgressMonitor() {
		this(null);
	}

	/**
	 * Constructor. Allows this monitor to be used with a single renderer 
	 * (or <code>null</code> if you don't want to use a renderer at all.
	 * @param renderer A renderer that will be used to render the state,
	 * 		for a more sophisticated setup, use {@link #addRenderer(ProgressRenderer)}
	 * @see #addRenderer(ProgressRenderer)
	 */
	public DefaultProgressMonitor(final ProgressRenderer renderer) {
		if(renderer != null) {
			addRenderer(renderer);
		}
		// -1 marks the state before init(); worked() reports -1 until then.
		this.expectedUnits = -1;
		this.workedUnits = -1;
	}
	
	/**
	 * Adds an additional renderer to this progress monitor instance.
	 * @param renderer The renderer to add. CAUTION: If a renderer is added
	 * 		twice, all methods belonging to this renderer will be executed twice.
	 * @see #removeRenderer(ProgressRenderer)
	 */
	public synchronized void addRenderer(final ProgressRenderer renderer) {
		if(renderer == null) {
			throw new NullPointerException("renderer");
		}
		// Vector keeps duplicates, so a renderer added twice is called twice.
		this.renderer.add(renderer);
	}
	
	/**
	 * See {@link ProgressMonitor#detail(String)}. Render detail description on
	 * all of the renderers.
	 * @param detail Additional information a renderer can render (or not).
	 */
	public synchronized void detail(final String detail) {
		// Renderers run under this monitor's lock, one after another, in the order they were
		// added.
		for(final ProgressRenderer p : renderer) {
			p.renderDetail(detail);
		}
	}
	
	/**
	 * See {@link ProgressMonitor#done()}. Call done on all of the renderers.
	 */
	public synchronized void done() {
		for(final ProgressRenderer p : renderer) {
			p.done();
		}
	}
	
	/**
	 * See {@link ProgressMonitor#init(String, int)}. Init all of the renderers.
	 * @param title A description of the task to complete.
	 * @param expectedWorkUnits The number of (integer) work units expected from all work.
	 */
	public synchronized void init(final String title, final int expectedWorkUnits) {
		this.expectedUnits = expectedWorkUnits;
		// init() resets the worked count, so the monitor can be reused for a new task.
		this.workedUnits = 0;
		for(final ProgressRenderer p : renderer) {
			p.init(title, expectedWorkUnits);
		}
	}

	/**
	 * Removes a renderer from the renderer hierarchy of this instance.
	 * If the renderer has not been set before, nothing happens. If the
	 * renderer has been added twice, only one occurrence of it is removed.
	 * @param renderer
	 * @see #addRenderer(ProgressRenderer)
	 */
	public synchronized void removeRenderer(final ProgressRenderer renderer) {
		// remove() matches with equals() and drops only the first occurrence.
		this.renderer.remove(renderer);
	}
	
	/**
	 * Iterate over each renderer of this progress monitor and 
	 * call {@link ProgressRenderer#reset()}. Note that this implies
	 * that every renderer will have been reset <em>only after the last
	 * progress update</em>.
	 * @see ProgressRenderer#reset()
	 */
	public synchronized void reset() {
		for(final ProgressRenderer p : renderer) {
			p.reset();
		}
	}

	public int worked() {
		return workedUnits;
	}
	
	/**
	 * See {@link ProgressMonitor#worked(int)}. Method for indicating progress.
	 * Calculates a <code>float</code> value of the quotient of the work units done
	 * and the expected work units (expected: 1.0f means finished work).
	 * @param units Number of work units done since last call.
	 */
	public synchronized void worked(final int units) {
		// update state
		workedUnits += units;
		// Example: 25 of 200 units gives 0.125f. With expectedUnits 0, float division does not
		// throw; it yields Infinity, or NaN when nothing was worked.
		final float work = ((float)workedUnits) / ((float)expectedUnits);
		// render the state of this monitor
		for(final ProgressRenderer p : renderer) {
			p.renderWorked(workedUnits, work);
		}
	}

}
