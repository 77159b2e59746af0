package de.welromex.mithril.gui;

import de.welromex.mithril.sprite.Sprite;

/**
 * A simple icon widget.
 */
public class Icon extends Widget {
    /**
     * The icons sprite.
     */
    private Sprite sprite;
    
    /**
     * Create a new icon of given dimensions.
     * @param width 	the icon width in pixels
     * @param height 	the icon height in pixels
     */
    public Icon(int width, int height) {
        this(null, width, height);
    }
    
    /**
     * Create an icon from a sprite.
     * The icon's dimensions are determined by the sprite.
     * @param sprite 	the icon's sprite
     */
    public Icon(Sprite sprite) {
        // The size comes from the sprite's data. A null sprite here throws a NullPointerException.
        this(sprite, sprite.getData().getWidth(), sprite.getData().getHeight());
    }
    
    /**
     * Create an icon with a sprite.
     * @param sprite 	the icons sprite
     * @param width 	the desired icon width in pixels
     * @param height 	the desired icon height in pixels
     */
    public Icon(Sprite sprite, int width, int height) {
        super(width, height);
        this.sprite = sprite;
    }
    
    /**
     * Get the icons sprite.
     * @return the sprite
     */
    public Sprite getSprite() {
        return sprite;
    }
    
    @Override
    public void render(int x, int y) {
        // Without a sprite nothing is drawn.
        if (this.sprite == null) {
            return;
        }
        
        // The widget's x and y are its center. The sprite's top-left is moved back by half the
        // sprite's own size, not the widget's. For example, x 100 with a sprite width of 32 draws
        // at 84.
        int xx = this.x - this.sprite.getData().getWidth()/2 + x;
        int yy = this.y - this.sprite.getData().getHeight()/2 + y;
        
        // Overwrites the sprite's scaling and opacity, which keep these values after rendering.
        this.sprite.setScaling(this.scaling);
        this.sprite.setOpacity(this.opacity);
        this.sprite.render(xx, yy, false);
    }
    
    /**
     * Set the icons sprite.
     * @param sprite 	the icons sprite or {@code null} if none is desired
     */
    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
    }
}
