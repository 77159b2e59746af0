package de.welromex.mithril.gui;

import de.welromex.mithril.font.Stylus;

/**
 * A button is a kind of widget that can be pressed.
 */
public abstract class Button extends Widget {
    /**
     * Flag indicating whether the button is currently in down state (i.e. the user hit the button and now pressed down the mouse button). 
     */
    protected boolean down;
    /**
     * The default stylus that is used to write the text of this button. 
     */
    protected Stylus stylus;
    /**
     * The stylus that is used for the text of this button when the mouse is hovering over it.
     */
    protected Stylus stylusMouseOver;
    /**
     * The stylus used for the text of this button when it is disabled. 
     */
    protected Stylus stylusDisabled;
    /**
     * The text of this button.
     */
    protected String text;
    /**
     * The x-offset of the text relative to the button's position.
     */
    protected int textOffsetX;
    /**
     * The y-offset of the text relative to the button's position.
     */
    protected int textOffsetY;
    
    /**
     * Create a new button.
     * @param width 	the width of the button in pixels
     * @param height 	the height of the button in pixels
     * @param stylus 	the default stylus for this button
     * @param text 		the button's text
     */
    public Button(int width, int height, Stylus stylus, String text) {
        // Mouse-over and disabled styluses start as the default stylus, so every state has a
        // stylus until one is set separately.
        super(width, height);
        this.stylus = stylus;
        this.stylusMouseOver = stylus;
        this.stylusDisabled = stylus;
        this.text = text;
        this.textOffsetX = 0;
        this.textOffsetY = 0;
        // Starts in up state, so the up image of a state is shown first.
        down = false;
    }
    
    /**
     * Get the default stylus of this button.
     * @return the stylus or {@code null} if none is set
     */
    public Stylus getStylus() {
        return this.stylus;
    }
    
    /**
     * Get the stylus used by this button when it is disabled.
     * @return the stylus for this disabled button or {@code null} if none is set
     */
    public Stylus getStylusDisabled() {
        return this.stylusDisabled;
    }
    
    /**
     * Get the stylus used by this button when it is moused over.
     * @return the stylus for when the button is moused over or {@code null} if none is set
     */
    public Stylus getStylusMouseOver() {
        return this.stylusMouseOver;
    }
    
    /**
     * Get this button's text.
     * @return 	the text string
     */
    public String getText() {
        return text;
    }
    
    /**
     * Get the x-position of the text relative to the button's position.
     * @return the x-offset in pixels
     */
    public int getTextOffsetX() {
        return this.textOffsetX;
    }
    
    /**
     * Get the y-position of the text relative to the button's position.
     * @return the y-offset in pixels
     */
    public int getTextOffsetY() {
        return this.textOffsetY;
    }
    
    /**
     * Buttons must receive mouse events to be pressed and clicked.
     */
    @Override
    protected boolean listensToMouseEvents() {
        return true;
    }
    
    @Override
    public void onMouseClicked(int button, int x, int y, int relativeX, int relativeY) {
        // Widget's own click handling runs before the action fires. The mouse button index is not
        // checked, so a click with any button fires the action.
        super.onMouseClicked(button, x, y, relativeX, relativeY);
        
        // any click fires the button
        fireActionPerformed();
    }
    
    @Override
    public void onMousePressed(int button, int x, int y, int relativeX, int relativeY) {
        super.onMousePressed(button, x, y, relativeX, relativeY);
        
        // Only mouse button 0 puts the button into down state. Nothing shown here clears it;
        // subclasses render the down image while this flag is set.
        if (button == 0) {
            this.down = true;
        }
    }
    
    /**
     * Set this button's default stylus.
     * @param stylus 	the new stylus for this button or {@code null} if none is desired
     */
    public void setStylus(Stylus stylus) {
        // No null check. A null stylus means subclasses such as FixedImageButton draw no text in
        // the default state.
        this.stylus = stylus;
    }
    
    /**
     * Set this button's stylus when it is disabled.
     * @param stylus 	the new disabled stylus for this button or {@code null} if none is desired
     */
    public void setStylusDisabled(Stylus stylus) {
        this.stylusDisabled = stylus;
    }
    
    /**
     * Set this button's mouse over stylus.
     * @param stylus 	the new mouse over stylus for this button or {@code null} if none is desired
     */
    public void setStylusMouseOver(Stylus stylus) {
        this.stylusMouseOver = stylus;
    }
    
    /**
     * Set the text to be used on this button.
     * @param text 		the text string
     */
    public void setText(String text) {
        this.text = text;
    }
    
    /**
     * Set the text's x-position relative to the button's position.
     * @param textOffsetX 	the x-position for the text
     */
    public void setTextOffsetX(int textOffsetX) {
        this.textOffsetX = textOffsetX;
    }
    
    /**
     * Set the text's y-position relative to the button's position.
     * @param textOffsetY 	the y-position for the text
     */
    public void setTextOffsetY(int textOffsetY) {
        this.textOffsetY = textOffsetY;
    }
}
