/*
 * Fades a marble out over a fixed time. Each test call adds the time step to the elapsed total and
 * works out the marble's opacity again, and for a launched marble also its fadeAmount.
 */
package de.welromex.iroll;

import de.zenrarix.util.timing.TimeCondition;

// -----------------------------------------------------------------------------
/**
 * Fading helper class.
 */
// -----------------------------------------------------------------------------
final class Fader implements TimeCondition {

    // -------------------------------------------------------------------------
    /**
     * Fade time.
     */
    private int duration;

    // -------------------------------------------------------------------------
    /**
     * Target (marble) to be faded out.
     */
    private Marble target;

    // -------------------------------------------------------------------------
    /**
     * Elapsed time.
     */
    private float elapsed;

    // -------------------------------------------------------------------------
    /**
     * Create a new instance of {@link Fader}.
     */
    public Fader(Marble marble, int fadeTime) {
        this.target = marble;
        this.duration = fadeTime;
        this.elapsed = 0f;
    }

    // -------------------------------------------------------------------------
    /**
     * Handler function.
     * <p>
     * Update fade in/out effect.
     */
    public final boolean test(float timeStep) {

        // ---------------------------------------------------------------------
        // determine required fade values
        // ---------------------------------------------------------------------
        elapsed += timeStep;
        // Opacity falls in a straight line from 1 and stops at 0; with duration 1000 and two steps
        // of 250 it is 0.5. The division is done in float because elapsed is a float.
        target.opacity = Math.max(0f, 1f - elapsed / duration);

        // Only a launched marble gets a fadeAmount: reversed gives 1 - opacity (0.5 in the
        // example), otherwise -0.5 times that value (-0.25).
        if (target.launched) {
            if (target.reversed) {
                target.fadeAmount = 1f - target.opacity;
            } else {
                target.fadeAmount = -0.5f * (1f - target.opacity);
            }
        }

        // Returns true on every call, also after opacity has reached 0.
        return true;
    }
}
