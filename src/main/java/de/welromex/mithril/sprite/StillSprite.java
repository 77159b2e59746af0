package de.welromex.mithril.sprite;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A still sprite contains static image data like texture object.
 */
public final class StillSprite extends Sprite<StillSpriteData> {
    private static final Logger LOG = LoggerFactory.getLogger(StillSprite.class);

    static {
        LOG.debug("Class {} loaded.", StillSprite.class.getName());
    }

    /**
     * Creates a new still sprite using the given data.
     * 
     * @param data the data to use
     */
    protected StillSprite(StillSpriteData data) {
        super(data);
    }

    /**
     * When aligned, x and y are where the reference pixel lands. Otherwise they are the top-left
     * corner, and rotation and scaling still pivot on the reference pixel.
     */
    @Override
    public void render(int x, int y, boolean alignToReferencePixel) {
        // setup render state
        GL11.glPushMatrix();

        // render the texture
        this.data.texture.bind();

        GL11.glTranslatef(x, y, 0);

        if (alignToReferencePixel) {
            // rotate around the given aligned reference point
            GL11.glRotatef(this.rotation, 0.0f, 0.0f, 1.0f);

            GL11.glScalef(this.scaling, this.scaling, 1.0f);
            GL11.glTranslatef(-this.data.refX, -this.data.refY, 0);
        }
        else {
            // rotate around the reference pixel of this sprite
            GL11.glTranslatef(this.data.refX, this.data.refY, 0);
            GL11.glRotatef(this.rotation, 0.0f, 0.0f, 1.0f);

            GL11.glScalef(this.scaling, this.scaling, 1.0f);
            GL11.glTranslatef(-this.data.refX, -this.data.refY, 0);
        }

        // blending using color and strength
        GL11.glColor4f(1.0f - this.blendingStrength * (1.0f - this.blendingColor.getRed() / 255.0f),
                1.0f - this.blendingStrength * (1.0f - this.blendingColor.getGreen() / 255.0f), 1.0f
                        - this.blendingStrength * (1.0f - this.blendingColor.getBlue() / 255.0f), this.opacity);

        // special blending modes
        if (this.customBlendingModeEnabled) {
            // use custom blending mode
            GL11.glBlendFunc(this.customBlendingModeSource, this.customBlendingModeDest);
        }
        else if (this.overblended) {
            // overblending (add)
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
        }

        // minT maps to the top edge and maxT to the bottom edge.
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glTexCoord2f(this.data.minS, this.data.minT);
        GL11.glVertex2f(0.0f, 0.0f);
        GL11.glTexCoord2f(this.data.minS, this.data.maxT);
        GL11.glVertex2f(0.0f, this.data.getHeight());
        GL11.glTexCoord2f(this.data.maxS, this.data.maxT);
        GL11.glVertex2f(this.data.getWidth(), this.data.getHeight());
        GL11.glTexCoord2f(this.data.maxS, this.data.minT);
        GL11.glVertex2f(this.data.getWidth(), 0.0f);
        GL11.glEnd();

        // restore default blending mode
        if (this.customBlendingModeEnabled || this.overblended) {
            // Restores SRC_ALPHA, ONE_MINUS_SRC_ALPHA, and only when the function was changed
            // above.
            GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        }

        // restore render state
        GL11.glPopMatrix();

        // fire event
        fireSpriteRendered(x, y);
    }
}
