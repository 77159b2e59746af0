/*
 * Scales a widget by the transition strength and, if fade is set, also sets its opacity to that
 * strength.
 */
package de.welromex.mithril.gui;

public class ShrinkEffect extends TransitionEffect {
    private boolean fade;

    public ShrinkEffect(boolean fade) {
        this.fade = fade;
    }

    @Override
    public void update(float strength) {
        super.update(strength);

        // update opacity
        if (fade) {
            opacity = strength;
        }

        // update scaling
        scaling = strength;
    }
}
