/*
 * Slides a widget along a direction derived from the given angle, optionally fading and shrinking
 * it with the strength.
 */
package de.welromex.mithril.gui;

import de.welromex.mithril.Toolkit;

import org.lwjgl.util.vector.Vector3f;

public class MoveEffect extends TransitionEffect {
    private boolean fade;
    private boolean shrink;
    private int length;
    private Vector3f vectorAngle;

    public MoveEffect(float angle, int length, boolean fade, boolean shrink) {
        this.length = length;
        this.fade = fade;
        this.shrink = shrink;

        vectorAngle = new Vector3f();
        Toolkit.getVectorWithAngleDegrees(angle + 90f, vectorAngle);
    }

    @Override
    public void update(float strength) {
        super.update(strength);

        // update opacity
        if (fade) {
            opacity = strength;
        }

        // update scaling
        if (shrink) {
            scaling = strength;
        }

        // update offset
        strength = 1f - strength;
        offsetX = (int)(vectorAngle.x * strength * length);
        offsetY = (int)(vectorAngle.y * strength * length);
    }
}
