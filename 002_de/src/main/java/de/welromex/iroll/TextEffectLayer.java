package de.welromex.iroll;

import de.zenrarix.util.DefaultClock;
import de.welromex.render.Anchor;
import de.welromex.render.font.ColoredText;

import java.util.ArrayList;
import java.util.List;

// -----------------------------------------------------------------------------
/**
 * Text "particles" effect manager.
 * <p>
 * This manager spawns floating text effects that rise and disappear after a
 * while.
 * <p>
 * Increase the {@link #scale} value to enlarge the text.
 */
// -----------------------------------------------------------------------------
public class TextEffectLayer {

    // -------------------------------------------------------------------------
    /**
     * List of all text effects. May contain zero objects.
     */
    private List texts;

    // -------------------------------------------------------------------------
    /**
     * Font anchor.
     */
    private Anchor textFont;

    // -------------------------------------------------------------------------
    /**
     * Clock for text animation effects.
     */
    private DefaultClock textStyle;

    // -------------------------------------------------------------------------
    /**
     * Text render target.
     */
    private ColoredText renderer;

    // -------------------------------------------------------------------------
    /**
     * Rise distance and lifetime of each effect.
     */
    protected int originX, originY;

    // -------------------------------------------------------------------------
    /**
     * Scale for the text effects.
     */
    public float scale;

    // -------------------------------------------------------------------------
    /**
     * Create a new instance of {@link TextEffectLayer}.
     */
    public TextEffectLayer(DefaultClock textStyle1, ColoredText renderer1,
            Anchor textFont1, int originX1, int originY1) {
        this.textStyle = textStyle1;
        this.renderer = renderer1;
        this.textFont = textFont1;

        // Defaults
        this.originX = originX1;
        // In draw, originY divides the elapsed clock time in ms to set each effect's lifetime, and
        // originX is how far the text rises over that time.
        this.originY = originY1;
        this.scale = 1f;

        // Initialize the list of effects
        this.texts = new ArrayList();
    }

    // -------------------------------------------------------------------------
    /**
     * Spawn a new effect for some text.
     *
     * @param x
     * @param y
     * @param text
     */
    public final void spawnText(int x, int y, String text) {
        // Each effect is timed on the textStyle clock, but its position changes only when draw
        // runs.
        texts.add(new Effect(this, textStyle, x, y, text));
    }

    // -------------------------------------------------------------------------
    /**
     * Render all text effects using the specified offset.
     *
     * @param offsetX The X offset.
     * @param offsetY The Y offset.
     */
    public final void draw(int offsetX, int offsetY) {

        // ---------------------------------------------------------------------
        /* Remove any finished effects. */
        // ---------------------------------------------------------------------
        float time = textStyle.getMillisAsFloat();

        // Walks backwards so that remove(i) does not shift entries still to be visited.
        for (int i = texts.size() - 1; i >= 0; i--) {
            final Effect next = (Effect) texts.get(i);
            boolean alive = false;

            // +--------------------------------------------------------------+
            // | Move running effects up; finished ones are removed.          |
            // +--------------------------------------------------------------+
            {
                final float elapsed = time - next.weight;
                // This is the fraction of the lifetime used, based on time minus next.weight. For
                // example, originY 2000 and 1000 ms elapsed give 0.5, and with originX 40 the text
                // sits 20 above startY.
                float alpha = elapsed / next.owner.originY;

                // An effect at exactly 1 is still drawn; it is removed only after passing 1.
                if (alpha > 1.0f) {
                    alive = false;
                } else {
                    alive = true;
                    // next.duration holds the current y and is read by the render loop. The cast
                    // truncates toward zero.
                    next.duration = (int) (next.startY - alpha
                            * next.owner.originX);
                }
            }

            if (!alive) {
                texts.remove(i);
            }
        }

        // ---------------------------------------------------------------------
        /* Render all remaining effects to the screen. */
        // ---------------------------------------------------------------------
        for (int i = 0; i < texts.size(); i++) {
            final Effect next = (Effect) texts.get(i);
            // The x position comes from next.count and stays fixed; only y moves.
            renderer.drawScaled(offsetX + next.count, offsetY + next.duration,
                    textFont, next.name, scale, 0f, 1f);
        }
    }
}
