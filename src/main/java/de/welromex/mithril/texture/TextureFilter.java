package de.welromex.mithril.texture;

import org.lwjgl.opengl.GL11;

/**
 * An enumeration of possible values of a {@link Texture2D}'s {@code MIN_FILTER} and {@code MAG_FILTER}.
 */
public enum TextureFilter {

    /** Nearest Neighbor filter (point filter). */
    NEAREST(GL11.GL_NEAREST),

    /** Bilinear filter. */
    LINEAR(GL11.GL_LINEAR);

    /**
     * Passed to glTexParameteri; both values are valid as minification and magnification filters.
     */
    private int glInt;

    TextureFilter(final int glInt) {
        this.glInt = glInt;
    }

    /** Returns the OpenGL int constant that represents this filter. */
    public int getGLConstant() {
        return this.glInt;
    }

}
