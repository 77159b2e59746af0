package de.welromex.mithril.sprite;

/**
 * Listener for sprite related events.
 */
public interface SpriteListener {
    /**
     * Callback method which is called after a sprite has been rendered.
     * 
     * @param sprite the sprite that triggered the event
     * @param x the x coordinate
     * @param y the y coordinate
     */
    void spriteRendered(Sprite sprite, int x, int y);
}
