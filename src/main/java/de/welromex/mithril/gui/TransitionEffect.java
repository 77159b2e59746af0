/*
 * Base effect whose update sets nothing; subclasses derive the offsets, opacity and scaling from
 * the strength.
 */
package de.welromex.mithril.gui;

public abstract class TransitionEffect {
    public int offset = 0;
    public int offsetX = 0;
    public int offsetY = 0;
    public float opacity = 1f;
    public float rotation = 0f;
    public float scaling = 1f;

    public int getOffset() {
        return offset;
    }

    /**
     * Puts the effect into its strength-zero state.
     */
    public void reset() {
        update(0);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void update(float strength) {}
}
