package de.welromex.mithril.texture;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A predefined area of a {@link Texture2D}.
 */
public class TextureSegment {

    private static final Logger LOG = LoggerFactory.getLogger(TextureSegment.class);

    static {
        LOG.debug("Class {} loaded.", TextureSegment.class.getName());
    }

    /** The x-coordinate of this segment's position in the image. */
    public int x;

    /** The y-coordinate of this segment's position in the image. */
    public int y;

    /** The {@link Texture2D} this segment represents. */
    public Texture2D texture;

    /**
     * x and y are pixel offsets of this segment within the whole image; render() translates by
     * them.
     */
    public TextureSegment(final int x, final int y, final Texture2D texture) {
        this.x = x;
        this.y = y;
        this.texture = texture;
    }

    public void render() {
        // The push and pop keep this segment's translation from carrying over into the next one.
        GL11.glPushMatrix();
        this.texture.bind();

        // Unlike Texture2D.render(), the quad uses the storage size; it matches the image only
        // when maxS and maxT are 1.
        final int width = this.texture.getWidth();
        final int height = this.texture.getHeight();

        GL11.glTranslatef(this.x, this.y, 0f);

        // White so the texels are not tinted by an earlier color.
        GL11.glColor3f(1, 1, 1);

        GL11.glBegin(GL11.GL_QUADS);
        {
            GL11.glTexCoord2f(0, 0);
            GL11.glVertex2f(0, 0);
            GL11.glTexCoord2f(0, this.texture.getTMax());
            GL11.glVertex2f(0, height);
            GL11.glTexCoord2f(this.texture.getSMax(), this.texture.getTMax());
            GL11.glVertex2f(width, height);
            GL11.glTexCoord2f(this.texture.getSMax(), 0);
            GL11.glVertex2f(width, 0);
        }
        GL11.glEnd();

        GL11.glPopMatrix();
    }

}
