package de.welromex.mithril.gui;

import de.welromex.mithril.Alignment;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.sprite.Sprite;

/**
 * A button displaying a fixed image.
 */
public class FixedImageButton extends Button {
    /**
     * The various images used by this button.
     */
    protected Sprite<?> spriteActiveUp, spriteActiveDown;
    protected Sprite<?> spritePassiveUp, spritePassiveDown;
    protected Sprite<?> spriteDisabled;
    
    /**
     * Create a button without stylus.
     * @param width 	the width of the button in pixels
     * @param height 	the height of the button in pixels
     */
    public FixedImageButton(int width, int height) {
        // Text and stylus are null, so render draws only the image.
        super(width, height, null, null);
    }
    
    /**
     * Create a button with text.
     * @param width 	the width of the button in pixels
     * @param height 	the height of the button in pixels
     * @param stylus 	the default stylus for this button
     * @param text 		the buttons text
     */
    public FixedImageButton(int width, int height, Stylus stylus, String text) {
        super(width, height, stylus, text);
    }
    
    /**
     * Get the image for an active button in down state.
     * @return the sprite or {@code null} if none is set
     */
    public Sprite<?> getSpriteActiveDown() {
        return this.spriteActiveDown;
    }
    
    /**
     * Get the image for an active button in up state.
     * @return the sprite or {@code null} if none is set
     */
    public Sprite<?> getSpriteActiveUp() {
        return this.spriteActiveUp;
    }
    
    /**
     * Get the image for a disabled button.
     * @return the sprite or {@code null} if none is set
     */
    public Sprite<?> getSpriteDisabled() {
        return this.spriteDisabled;
    }
    
    /**
     * Get the image for a non-active button in down state.
     * @return the sprite or {@code null} if none is set
     */
    public Sprite<?> getSpritePassiveDown() {
        return this.spritePassiveDown;
    }
    
    /**
     * Get the image for a non-active button in up state.
     * @return the sprite or {@code null} if none is set
     */
    public Sprite<?> getSpritePassiveUp() {
        return this.spritePassiveUp;
    }
    
    @Override
    public void render(int x, int y) {
        // Own position plus the parent offset gives the absolute draw position.
        int xx = this.x + x;
        int yy = this.y + y;
        
        Sprite<?> sub;
        
        // Precedence is disabled, then mouse over, then neither. Within the last two, the down
        // flag picks the down image.
        if (!enabled) {
            sub = this.spriteDisabled;
        }
        else if (this.mouseOver) {
            // "Active" images are the ones used while the mouse is over the button.
            sub = this.down ? this.spriteActiveDown : this.spriteActiveUp;
        }
        else {
            sub = this.down ? this.spritePassiveDown : this.spritePassiveUp;
        }
        
        // A state without a sprite draws no image. There is no fallback to another state's sprite.
        if (sub != null) {
            // scaling & opacity
            float oldScaling = sub.getScaling();
            // The widget's scaling and opacity are multiplied onto the sprite's own values. The
            // old values are restored after drawing, so the sprite keeps its settings when it is
            // shared. For example, sprite opacity 0.5 times widget opacity 0.5 is drawn at 0.25.
            sub.setScaling(oldScaling * this.scaling);
            
            float oldOpacity = sub.getOpacity();
            sub.setOpacity(oldOpacity * this.opacity);
            
            // render sprite
            sub.render(xx, yy);
            
            // restore scaling & opacity
            sub.setOpacity(oldOpacity);
            sub.setScaling(oldScaling);
        }
        
        // Text is drawn only when it is set and the state's stylus is non-null. The stylus has no
        // down variant.
        if (this.text != null) {
            Stylus s;
            
            if (!this.enabled) {
                s = this.stylusDisabled;
            }
            else if (this.mouseOver) {
                s = this.stylusMouseOver;
            }
            else {
                s = this.stylus;
            }
            
            if (s != null) {
                // Text is centered on the button's position plus the text offset. It uses the
                // widget's opacity, rotation and scaling.
                s.render(xx + this.textOffsetX, yy + this.textOffsetY, Alignment.CENTER, this.text, this.opacity, this.rotation, this.scaling);
            }
        }
    }
    
    /**
     * Set the image for an active button in down state.
     * @param sprite 	the sprite or {@code null} if none is desired
     */
    public void setSpriteActiveDown(Sprite<?> sprite) {
        this.spriteActiveDown = sprite;
    }
    
    /**
     * Set the image for an active button in up state.
     * @param sprite 	the sprite or {@code null} if none is desired
     */
    public void setSpriteActiveUp(Sprite<?> sprite) {
        this.spriteActiveUp = sprite;
    }
    
    /**
     * Set the image for a disabled button.
     * @param sprite 	the sprite or {@code null} if none is desired
     */
    public void setSpriteDisabled(Sprite<?> sprite) {
        this.spriteDisabled = sprite;
    }
    
    /**
     * Set the image for a non-active button in down state.
     * @param sprite 	the sprite or {@code null} if none is desired
     */
    public void setSpritePassiveDown(Sprite<?> sprite) {
        this.spritePassiveDown = sprite;
    }
    
    /**
     * Set the image for a non-active button in up state.
     * @param sprite 	the sprite or {@code null} if none is desired
     */
    public void setSpritePassiveUp(Sprite<?> sprite) {
        this.spritePassiveUp = sprite;
    }
}
