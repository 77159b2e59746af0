package de.welromex.mithril;

/**
 * Content drawn inside a Panel. Its full width and height decide whether the panel centres or
 * scrolls it. The panel passes its position already shifted by the scroll offset, plus a clip
 * rectangle of 0, 0 and its own size.
 */
public interface PanelContentRenderer {

    /**
     * Gets the absolute height of this content.
     * 
     * @return The height of this content.
     */
    int getHeight();

    /**
     * Gets the absolute width of this content.
     * 
     * @return The width of this content.
     */
    int getWidth();

    /**
     * Renders the real content of a panel.
     * 
     * @param panelX
     *            the horizontal panel position.
     * @param panelY
     *            the vertical panel position.
     * @param clipX
     *            the horizontal distance from the panel's upper left corner where this rendering call can occur.
     * @param clipY
     *            the vertical distance from the panel's upper left corner where this rendering call can occur.
     * @param clipWidth
     *            the maximum width for this rendering call.
     * @param clipHeight
     *            the maximum height for this rendering call.
     */
    void renderPanelContent(int panelX, int panelY, int clipX, int clipY, int clipWidth, int clipHeight);
}
