/*
 * Callback receiving a rendered SpriteGrid with its grid and render coordinates.
 */
package de.welromex.mithril.sprite;

public interface SpriteGridListener
{
    void gridRendered(SpriteGrid grid, int gridX, int gridY, int renderX, int renderY);
}
