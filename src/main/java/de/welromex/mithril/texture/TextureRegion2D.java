package de.welromex.mithril.texture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A rectangular area of a {@link Texture2D}, given in pixels of the image.
 */
public class TextureRegion2D {

    private static final Logger LOG = LoggerFactory.getLogger(TextureRegion2D.class);

    static {
        LOG.debug("Class {} loaded.", TextureRegion2D.class.getName());
    }

    /** The texture this region is a part of. */
    private final Texture2D texture;

    /** The x-coordinate of this region's top left corner. */
    private final int x;

    /** The y-coordinate of this region's top left corner. */
    private final int y;

    /** The width of this region. */
    private final int width;

    /** The height of this region. */
    private final int height;

    public TextureRegion2D(final Texture2D texture, final int x, final int y, final int width, final int height) {
        this.texture = texture;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Texture2D getTexture() {
        return this.texture;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public float getMinS() {
        return this.texture.getS(this.x);
    }

    public float getMaxS() {
        return this.texture.getS(this.x + this.width);
    }

    public float getMinT() {
        return this.texture.getT(this.y);
    }

    public float getMaxT() {
        return this.texture.getT(this.y + this.height);
    }

}
