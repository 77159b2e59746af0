package de.welromex.mithril.gui;

import de.welromex.mithril.Alignment;
import de.welromex.mithril.font.Stylus;

/**
 * Centred text that switches stylus while the mouse is over it.
 */
public class Label extends Widget {
    public Stylus stylusPassive;
    public Stylus stylusActive;
    public String text;

    /**
     * Constructor
     *
     * @param stylus Style this Label is rendered with
     * @param text Text this Label shows
     */
    public Label(Stylus stylus, String text) {
        // Sized to the measured text, with one stylus for both states.
        this(stylus, stylus, text, stylus.getFont().getWidth(text), stylus.getFont().getHeight(text));
    }

    /**
     * Constructor
     *
     * @param stylus Style this Label is rendered with
     * @param text Text this Label shows
     * @param width Width of the label in pixels, regardless of how wide the text actually is
     * @param height Height of the label in pixels, regardless of how high the text actually is
     */
    public Label(Stylus stylus, String text, int width, int height) {
        this(stylus, stylus, text, width, height);
    }

    /**
     * Constructor
     * @param stylusPassive Style this Label is rendered with while passive
     * @param stylusActive Style this Label is rendered with while active
     * @param text Text this Label shows
     * @param width Width of the label in pixels, regardless of how wide the text actually is
     * @param height Height of the label in pixels, regardless of how high the text actually is
     */
    public Label(Stylus stylusPassive, Stylus stylusActive, String text, int width, int height) {
        super(width, height);
        this.stylusPassive = stylusPassive;
        this.stylusActive = stylusActive;
        this.text = text;
    }

    public Stylus getStylusActive() {
        return stylusActive;
    }

    public Stylus getStylusPassive() {
        return stylusPassive;
    }

    public String getText() {
        return text;
    }

    @Override
    public void render(int offsetX, int offsetY) {
        // The active stylus is used only on hover and when it is set. Otherwise the passive one is
        // used. With no passive stylus and no hover, nothing is drawn.
        if (mouseOver && stylusActive != null) {
            stylusActive.render(x + offsetX, y + offsetY, Alignment.CENTER, text, opacity, rotation, scaling);
        } else if (stylusPassive != null) {
            stylusPassive.render(x + offsetX, y + offsetY, Alignment.CENTER, text, opacity, rotation, scaling);
        }
    }

    public void setStylusActive(Stylus stylusActive) {
        this.stylusActive = stylusActive;
    }

    public void setStylusPassive(Stylus stylus) {
        this.stylusPassive = stylus;
    }

    public void setText(String text) {
        this.text = text;
    }
}
