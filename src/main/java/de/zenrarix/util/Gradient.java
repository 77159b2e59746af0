package de.zenrarix.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>Gradient</code> maps positions in the closed range
 * <code>[ 0, 1 ]</code> to objects and samples the two neighbouring
 * waypoints of any position together with their weights.
 */

public final class Gradient {
    //
    // Static class initializer
    //

    /**
     * IMPORTANT: This variable must be declared before all other static
     * variables!
     */
    private static final Logger LOG = LoggerFactory.getLogger(Gradient.class);

    static {
        LOG.debug("Class " + Gradient.class.getSimpleName() + " loaded.");
    }

    //
    // Fields
    //

    private SortedMap<Double, Object> waypoints = null;

    //
    // Constructors
    // 

    /**
     * Constructor (creates an empty <code>Gradient</code> instance)
     */
    public Gradient() {
        // Keys stay in ascending order, which sample relies on when it walks them. A position
        // holds only one object; adding at the same position replaces it.
        this.waypoints =
                Collections.synchronizedSortedMap(new TreeMap<Double, Object>());
    }

    //
    // Methods
    //

    /**
     * Adds a waypoint at the given position, clamped to <code>[ 0, 1 ]</code>.
     * 
     * @param t
     *            position of the waypoint
     * @param object
     *            object stored at the waypoint
     */

    public void addWaypoint(final double t, final Object object) {
        // Out-of-range positions collapse onto an end, so waypoints added at -2 and -1 both land
        // on 0, and the later one replaces the earlier.
        double clampedT = Numbers.clamp(t, 0, 1);
        this.waypoints.put(new Double(clampedT), object);
    }

    /**
     * Samples the gradient at the given position. The sample stays cleared if
     * fewer than two waypoints exist.
     * 
     * @param t
     *            position to sample, clamped to <code>[ 0, 1 ]</code>
     * @param gradientSample
     *            receives the neighbouring waypoints and their weights
     */

    public void sample(final double t, final GradientSample gradientSample) {
        double clampedT = Numbers.clamp(t, 0, 1);

        // Cleared before any early return, so isValid() tells the caller whether a sample was
        // taken.
        gradientSample.clear();

        if (this.waypoints.size() < 2)
            return;

        Iterator<Double> iter = this.waypoints.keySet().iterator();

        Double rightT;
        Double leftT = iter.next();

        // left extremum edge case..
        if (clampedT <= leftT) {
            gradientSample.set(0, this.waypoints.get(leftT), 1,
                    this.waypoints.get(leftT));
            return;
        }

        // find the bucket
        while (iter.hasNext()) {
            // Inside the loop rightT holds the lower key and leftT the higher one. Example: keys
            // 0.2 and 0.6 with t 0.3 give weight 0.75 to the 0.2 object and 0.25 to the 0.6
            // object; the two weights always sum to 1.
            rightT = leftT;
            leftT = iter.next();

            if (clampedT <= leftT) {
                double leftDistance;
                double rightDistance;
                double bucketSpread;

                // Keys are distinct and ascending, so bucketSpread is never zero.
                bucketSpread = leftT - rightT;

                leftDistance = clampedT - rightT;
                rightDistance = leftT - clampedT;

                gradientSample.set(1.0 - leftDistance / bucketSpread,
                        this.waypoints.get(rightT),
                        1.0 - rightDistance / bucketSpread,
                        this.waypoints.get(leftT));
                return;
            }
        }

        // right extremum edge case..
        gradientSample.set(1, this.waypoints.get(leftT), 0,
                this.waypoints.get(leftT));
        return;
    }
}
