/*
 * Widget sized by width and height with no behavior of its own.
 */
package de.welromex.mithril.gui;

public class TextBox extends Widget {
    public TextBox(int width, int height) {
        super(width, height);
    }
}
