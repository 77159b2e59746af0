/*
 * Fades a transition by setting opacity to its progress, so 0.5 gives half opacity.
 */
package de.welromex.mithril.gui;

/**
 * A fade effect.
 */
public class FadeEffect extends TransitionEffect {
    @Override
    public void update(float progress) {
        super.update(progress);
        this.opacity = progress;
    }
}
