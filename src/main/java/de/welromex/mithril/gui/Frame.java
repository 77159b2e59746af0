package de.welromex.mithril.gui;

/**
 * A {@code Frame} can be set around a {@link Menu} enclosing its contents. 
 */
public abstract class Frame {
    /**
     * The dimensions of the contents of this frame.
     */
    protected int contentWidth, contentHeight;
    /**
     * The opacity, rotation and scaling of the frame.
     */
    protected float opacity, rotation, scaling;
    /**
     * The thickness of the width along a specified cardinal direction.
     */
    protected int widthEast, widthWest;
    /**
     * The thickness of the height along a specified cardinal direction. 
     */
    protected int heightNorth, heightSouth;
    
    /**
     * Create a new frame.
     * @param contentWidth 	the content width in pixels
     * @param contentHeight	the content height in pixels
     */
    public Frame(int contentWidth, int contentHeight) {
        // Edges start at 0 thickness, so getWidth and getHeight return 0 until a subclass sets
        // them. Opacity 1, rotation 0 and scaling 1 leave rendering unchanged.
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        heightSouth = 0;
        heightNorth = 0;
        widthWest = 0;
        widthEast = 0;
        opacity = 1.0f;
        rotation = 0.0f;
        scaling = 1.0f;
    }
    
    /**
     * Get the content height of this frame.
     * @return the height in pixels
     */
    public int getContentHeight() {
        return this.contentHeight;
    }
    
    /**
     * Get the content width of this frame.
     * @return the width in pixles
     */
    public int getContentWidth() {
        return this.contentWidth;
    }
    
    /**
     * Get the height of the frame, that is the height of the north and south edges.
     * @return the height in pixels
     */
    public int getHeight() {
        // Only the edge thickness, without the content. For example, north 8 and south 12 give 20,
        // and the outer height is contentHeight + 20.
        return this.heightNorth + this.heightSouth;
    }
    
    /**
     * Get the height of the north edge.
     * @return the north edge's height  in pixels
     */
    public int getHeightNorth() {
        return this.heightNorth;
    }
    
    /**
     * Get the height of the south edge.
     * @return the south edge's height  in pixels
     */
    public int getHeightSouth() {
        return this.heightSouth;
    }
    
    /**
     * Get the frame's opacity. 
     * @return the opacity
     */
    public float getOpacity() {
        return this.opacity;
    }
    
    /**
     * Get the frame's current rotation.
     * @return the rotation in degrees
     */
    public float getRotation() {
        return this.rotation;
    }
    
    /**
     * Get the frame's scaling.
     * @return the frame's scaling
     */
    public float getScaling() {
        return this.scaling;
    }
    
    /**
     * Get the width of the frame, that is the width of the east and west edges.
     * @return the width in pixels
     */
    public int getWidth() {
        // Only the edge thickness, without the content. For example, east 5 and west 5 give 10,
        // and the outer width is contentWidth + 10.
        return this.widthEast + this.widthWest;
    }
    
    /**
     * Get the width of the east edge.
     * @return the east edge's width in pixels
     */
    public int getWidthEast() {
        return this.widthEast;
    }
    
    /**
     * Get the width of the west edge.
     * @return the west edge's width in pixels
     */
    public int getWidthWest() {
        return this.widthWest;
    }
    
    /**
     * Render this frame at a given content position.
     * @param x 	the x-position of the content's top-left corner in pixels
     * @param y 	the y-position of the content's top-left corner in pixels
     */
    public void render(int x, int y) {
        
    }
    
    /**
     * Set the new dimensions of this frame's content area.
     * @param width 	the content's new width in pixels
     * @param height 	the content's new height in pixels
     */
    public void setContentDimension(int width, int height) {
        // Only the content area changes. The edge thicknesses stay as they are.
        this.contentWidth = width;
        this.contentHeight = height;
    }
    
    /**
     * Set the frame's opacity.
     * @param opacity 	the opacity
     */
    public void setOpacity(float opacity) {
        // Stored as given, without clamping.
        this.opacity = opacity;
    }
    
    /**
     * Set the frame's rotation about its center.
     * @param rotation 	the rotation in degrees
     */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }
    
    /**
     * Set the frame's scaling.
     * @param scaling 	the frame scaling
     */
    public void setScaling(float scaling) {
        this.scaling = scaling;
    }
}
