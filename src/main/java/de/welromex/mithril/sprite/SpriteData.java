/*
 * Describes a kind of sprite: fixed appearance defaults that every sprite of this data copies on
 * reset, plus a reference pixel inside the image. Subclasses supply the size through getWidth and
 * getHeight and build matching sprites in createSprite. The enum form of setReferencePixel derives
 * its coordinates from that size, so it needs the size to be known when it is called.
 */
package de.welromex.mithril.sprite;

import de.welromex.mithril.ReferencePixel;

import org.lwjgl.util.ReadableColor;

public abstract class SpriteData<T extends Sprite<?>>
{
    protected final ReadableColor defaultBlendingColor;
    protected final float defaultBlendingStrength;
    protected final float defaultOpacity;
    protected final boolean defaultOverblended;
    protected final float defaultRotation;
    protected final float defaultScaling;
    /**
     * Reference pixel coordinates, starting at the top-left pixel 0,0; unlike the defaults they
     * may change after construction.
     */
    protected int refX;
    protected int refY;

    protected SpriteData(boolean defaultOverblended, ReadableColor defaultBlendingColor,
        float defaultBlendingStrength, float defaultOpacity, float defaultRotation, float defaultScaling)
    {
        this.defaultOverblended = defaultOverblended;
        this.defaultBlendingColor = defaultBlendingColor;
        this.defaultBlendingStrength = defaultBlendingStrength;
        this.defaultOpacity = defaultOpacity;
        this.defaultRotation = defaultRotation;
        this.defaultScaling = defaultScaling;

        refX = 0;
        refY = 0;
    }

    public abstract T createSprite();

    public ReadableColor getDefaultBlendingColor()
    {
        return defaultBlendingColor;
    }

    public float getDefaultBlendingStrength()
    {
        return defaultBlendingStrength;
    }

    public float getDefaultOpacity()
    {
        return defaultOpacity;
    }

    public float getDefaultRotation()
    {
        return defaultRotation;
    }

    public float getDefaultScaling()
    {
        return defaultScaling;
    }

    public abstract int getHeight();

    public int getReferencePixelX()
    {
        return refX;
    }

    public int getReferencePixelY()
    {
        return refY;
    }

    public abstract int getWidth();

    public boolean isDefaultOverblended()
    {
        return defaultOverblended;
    }

    public void setReferencePixel(int refX, int refY)
    {
        this.refX = refX;
        this.refY = refY;
    }

    /**
     * Right and bottom edges use the last pixel index, size minus one, while centres use integer
     * half of the size. For a 32 by 16 image, CENTER gives 16,8 and BOTTOM_RIGHT gives 31,15. A
     * null argument throws NullPointerException from the switch.
     */
    public void setReferencePixel(ReferencePixel referencePixel)
    {
        switch (referencePixel)
        {
        case TOP_LEFT:
            refX = 0;
            refY = 0;
            break;
        case TOP_RIGHT:
            refX = getWidth() - 1;
            refY = 0;
            break;
        case BOTTOM_LEFT:
            refX = 0;
            refY = getHeight() - 1;
            break;
        case BOTTOM_RIGHT:
            refX = getWidth() - 1;
            refY = getHeight() - 1;
            break;
        case TOP_CENTER:
            refX = getWidth() / 2;
            refY = 0;
            break;
        case BOTTOM_CENTER:
            refX = getWidth() / 2;
            refY = getHeight() - 1;
            break;
        case CENTER_LEFT:
            refX = 0;
            refY = getHeight() / 2;
            break;
        case CENTER_RIGHT:
            refX = getWidth() - 1;
            refY = getHeight() / 2;
            break;
        case CENTER:
            refX = getWidth() / 2;
            refY = getHeight() / 2;
            break;
        // Any constant not listed above falls back to the top-left pixel.
        default:
            refX = 0;
            refY = 0;
        }
    }
}
