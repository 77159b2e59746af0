/*
 * Single-line text entry widget: key presses edit the text, and render draws a colored background,
 * an optional frame, the centered text and a blinking caret after it. A Timer driven by the given
 * Clock calls performAction on each update, and performAction flips the caret phase once the caret
 * interval has elapsed. Input can be limited by length and by a set of allowed characters.
 */
package de.welromex.mithril.gui;

import de.zenrarix.util.Clock;
import de.zenrarix.util.timer.Timer;
import de.zenrarix.util.timer.TimerAction;
import de.welromex.mithril.Alignment;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.font.Stylus;

import org.lwjgl.input.Keyboard;
import static org.lwjgl.opengl.GL11.*;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

public class InputBox extends Widget implements TimerAction {
    /**
     * Characters that may be typed; null accepts every character.
     */
    protected String allowedCharacters;
    protected float caretOpacity;
    protected boolean caretVisible;
    /**
     * Blink state toggled by performAction; the caret is drawn only when both this and
     * caretVisible are true.
     */
    protected boolean caretPhase;
    protected int caretWidth;
    protected int caretHeight;
    /**
     * Compared against elapsedMillis in performAction; defaults to 250.
     */
    protected int caretInterval;
    protected Color colorBackground;
    protected Frame frame;
    protected int maxLength;
    protected Stylus stylus;
    protected String text;
    protected Timer timerCaret;

    /**
     * Constructor
     *
     * @param width Visible width in pixels
     * @param height Visible height in pixels
     * @param stylus Style this InputBox's text is rendered with
     * @param colorBackground Color that is blended with the boxes background graphics
     */
    public InputBox(int width, int height, Stylus stylus, ReadableColor colorBackground, Clock clock) {
        super(width, height);
        this.stylus = stylus;
        this.colorBackground = new Color(colorBackground);
        allowedCharacters = null; // all
        caretInterval = 250;
        // The default caret is one space wide and one font line tall.
        caretWidth = stylus.getFont().getWidth(" ");
        caretHeight = stylus.getFont().getHeight();
        caretOpacity = 1f;
        caretVisible = true;
        caretPhase = true;
        frame = null;
        maxLength = Integer.MAX_VALUE;
        text = "";
        timerCaret = new Timer(clock, this);
    }

    public String getallowedCharacters() {
        return allowedCharacters;
    }

    public int getCaretHeight() {
        return caretHeight;
    }

    public int getCaretInterval() {
        return caretInterval;
    }

    public float getCaretOpacity() {
        return caretOpacity;
    }

    public int getCaretWidth() {
        return caretWidth;
    }

    public Color getColorBackground() {
        return colorBackground;
    }

    public Frame getFrame() {
        return frame;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public Stylus getStylus() {
        return stylus;
    }

    public String getText() {
        return text;
    }

    public boolean isCaretVisible() {
        return caretVisible;
    }

    @Override
    protected boolean listensToKeyEvents() {
        return true;
    }

    /**
     * Processes a key stroke on this InputBox.
     *
     * @param key PC keyboard key
     * @param character Character associated with key on most keyboard layouts
     */
    @Override
    public void onKeyPressed(int key, char character) {
        super.onKeyPressed(key, character);

        // remove one character if backspace was pressed
        if (key == Keyboard.KEY_BACK) {
            // Backspace on empty text does nothing, and it returns before the length check, so it
            // still works when the text is full.
            if (text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
            return;
        }

        // ignore enter keys
        if (key == Keyboard.KEY_RETURN || Keyboard.getEventKey() == Keyboard.KEY_NUMPADENTER) {
            return;
        }

        // max length reached?
        if (text.length() >= maxLength) {
            return;
        }

        // add character to text if allowed
        if (allowedCharacters != null && allowedCharacters.indexOf(character) == -1) {
            return;
        }

        // Any whitespace character, such as a tab, is stored as a plain space and fires no action
        // event; every other accepted character fires one.
        if (Character.isWhitespace(character)) {
            text += " ";
        } else {
            text += character;
            fireActionPerformed();
        }
    }

    public boolean performAction(Object sender, float elapsedMillis) {
        // Leaves the phase unchanged and returns false until the elapsed time reaches
        // caretInterval.
        if (elapsedMillis < caretInterval) {
            return false;
        }
        caretPhase = !caretPhase;
        return true;
    }

    @Override
    public void render(int offsetX, int offsetY) {
        super.render(offsetX, offsetY);

        // move border top/left
        glPushMatrix();
        // x and y are the widget's center, so subtracting the half sizes moves the origin to the
        // box's top-left corner.
        glTranslatef(x + offsetX - widthHalf, y + offsetY - heightHalf, 0f);

        // render background
        glDisable(GL_TEXTURE_2D);
        Toolkit.glColor(colorBackground, opacity);
        glBegin(GL_QUADS); {
            glVertex2i(0, 0);
            glVertex2i(width, 0);
            glVertex2i(width, height);
            glVertex2i(0, height);
        }
        glEnd();
        glEnable(GL_TEXTURE_2D);

        // render frame
        if (frame != null) {
            frame.setOpacity(opacity);
            // The frame gets the box's top-left corner as its content origin and the box's
            // opacity.
            frame.render(0, 0);
        }

        // center text
        glTranslatef(width / 2, height / 2, 0f);

        // render text
        stylus.render(0, 0, Alignment.CENTER, text, opacity, 0, 1f);

        // render caret
        if (caretVisible && caretPhase) {
            // position caret
            glDisable(GL_TEXTURE_2D);
            // Places the caret just right of the centered text and centers it vertically: with
            // text 40 pixels wide and a caretWidth of 8, the caret starts at x 24, four pixels
            // past the end of the text.
            glTranslatef((stylus.getFont().getWidth(text) / 2) + caretWidth / 2, -caretHeight / 2, 0f);
            // Smooth shading blends the stylus top color into its bottom color down the caret;
            // flat shading is restored afterwards.
            glShadeModel(GL_SMOOTH);
            glBegin(GL_QUADS); {
                Toolkit.glColor(stylus.getColorTop(), opacity * caretOpacity);
                glVertex2i(0, 0);
                glVertex2i(caretWidth, 0);

                Toolkit.glColor(stylus.getColorBottom(), opacity * caretOpacity);
                glVertex2i(caretWidth, caretHeight);
                glVertex2i(0, caretHeight);
            }
            glEnd();
            glShadeModel(GL_FLAT);
            glEnable(GL_TEXTURE_2D);
        }

        // pop matrix
        glPopMatrix();
    }

    public void setAllowedCharset(String allowedCharset) {
        this.allowedCharacters = allowedCharset;
    }

    public void setCaretHeight(int caretHeight) {
        this.caretHeight = caretHeight;
    }

    public void setCaretInterval(int caretInterval) {
        this.caretInterval = caretInterval;
    }

    public void setCaretOpacity(float caretOpacity) {
        this.caretOpacity = caretOpacity;
    }

    public void setCaretVisible(boolean caretVisible) {
        this.caretVisible = caretVisible;
    }

    public void setCaretWidth(int caretWidth) {
        this.caretWidth = caretWidth;
    }

    public void setColorBackground(ReadableColor colorBackground) {
        this.colorBackground.setColor(colorBackground);
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setStylus(Stylus stylus) {
        this.stylus = stylus;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void update() {
        super.update();
        // Lets the caret timer check the elapsed time on every update.
        timerCaret.trigger();
    }
}
