package de.welromex.mithril.texture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A grid of {@link Texture2D}s which all together represent one large image.
 * <p>
 * This is typically used to display a scaled-up version of an image, which would exceed the usual maximum texture
 * dimension supported by the hardware. This will be broken into multiple {@link TextureSegment}s.
 */
public class ScreenTexture {

    /**
     * Shared by every instance; only used for the class-load message below.
     */
    private static final Logger LOG = LoggerFactory.getLogger(ScreenTexture.class);

    static {
        LOG.debug("Class {} loaded.", ScreenTexture.class.getName());
    }

    /** The file where this image is located. */
    protected final String file;

    /** The width of the image this screen consists of. */
    protected final int imageWidth;

    /** The height of the image this screen consists of. */
    protected final int imageHeight;

    /** The segments of this screen. */
    protected final TextureSegment[] segments;

    /**
     * Stores the caller's array itself, so later changes to it show up in render().
     */
    protected ScreenTexture(final String file, final int imageWidth, final int imageHeight,
            final TextureSegment[] segments) {
        this.file = file;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.segments = segments;
    }

    public String getFile() {
        return file;
    }

    public int getHeight() {
        return imageHeight;
    }

    /**
     * Returns the image width, unlike Texture2D.getWidth(), which returns the power-of-two storage
     * width.
     */
    public int getWidth() {
        return imageWidth;
    }

    /**
     * Renders the whole background image at the current matrix.
     * <p>
     * The background will be rendered at origin (0, 0).
     */
    public void render() {
        // Each segment pushes and pops its own matrix, so offsets never add up; an empty array
        // draws nothing.
        for (int i = 0; i < segments.length; i++) {
            final TextureSegment s = segments[i];
            s.render();
        }
    }
}
