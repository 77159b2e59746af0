/*
 * Holds the per-instance drawing state of a sprite (position, rotation, scaling, opacity and
 * blending) on top of a shared SpriteData that supplies the defaults. Each reset method copies one
 * default from the data back into the instance. The constructor calls all of them, so a new sprite
 * starts from its data's defaults at position 0,0. Subclasses implement the three-argument render
 * and can call fireSpriteRendered to notify the single optional listener. gridCell and
 * gridRenderPassID are bookkeeping that SpriteGrid writes directly.
 */
package de.welromex.mithril.sprite;

import static org.lwjgl.opengl.GL11.GL_ONE_MINUS_SRC_ALPHA;
import static org.lwjgl.opengl.GL11.GL_SRC_ALPHA;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Sprite<T extends SpriteData<?>>
{
    private static final Logger LOG = LoggerFactory.getLogger(Sprite.class);
    static
    {
        LOG.debug("Class {} loaded.", Sprite.class.getName());
    }

    /**
     * Owned instance that setBlendingColor and resetBlendingColor copy components into;
     * getBlendingColor hands out this same mutable object, so changes made through it alter the
     * sprite.
     */
    protected Color blendingColor;
    protected float blendingStrength;
    protected boolean customBlendingModeEnabled;
    protected int customBlendingModeSource;
    protected int customBlendingModeDest;
    protected T data;
    protected int gridCell;
    /**
     * Compared against SpriteGrid's pass counter so that a sprite covering several cells draws
     * once per pass; starting at -1 lets the grid's first pass, numbered 0, draw it.
     */
    protected long gridRenderPassID;
    private SpriteListener listener;
    protected float opacity;
    protected boolean overblended;
    protected float rotation;
    protected float scaling;
    protected int x;
    protected int y;

    protected Sprite(T data)
    {
        // data must be assigned and blendingColor allocated before resetAll runs, because every
        // reset reads data and resetBlendingColor copies into the existing Color instead of
        // replacing it.
        this.data = data;

        blendingColor = new Color();

        gridCell = -1;
        gridRenderPassID = -1;

        listener = null;

        customBlendingModeEnabled = false;
        // Standard alpha blending factors; setCustomBlendingMode changes these two values but
        // leaves customBlendingModeEnabled false until setCustomBlendingModeEnabled is called
        // separately.
        customBlendingModeSource = GL_SRC_ALPHA;
        customBlendingModeDest = GL_ONE_MINUS_SRC_ALPHA;

        setPosition(0, 0);

        resetAll();
    }

    /**
     * Does nothing when no listener is set; there is only one listener slot, so setListener
     * replaces any earlier one instead of adding to it.
     */
    protected void fireSpriteRendered(int renderX, int renderY)
    {
        if (listener != null)
        {
            listener.spriteRendered(this, renderX, renderY);
        }
    }

    public Color getBlendingColor()
    {
        return blendingColor;
    }

    public float getBlendingStrength()
    {
        return blendingStrength;
    }

    public T getData()
    {
        return data;
    }

    public SpriteListener getListener()
    {
        return listener;
    }

    public float getOpacity()
    {
        return opacity;
    }

    public float getRotation()
    {
        return rotation;
    }

    public float getScaling()
    {
        return scaling;
    }

    public int getX()
    {
        return x;
    }

    public int getY()
    {
        return y;
    }

    public boolean isCustomBlendingModeEnabled()
    {
        return customBlendingModeEnabled;
    }

    public boolean isOverblended()
    {
        return overblended;
    }

    /**
     * Draws at the sprite's own x and y and always fires the listener.
     */
    public void render()
    {
        render(x, y, true);
    }

    public void render(int renderX, int renderY)
    {
        render(renderX, renderY, true);
    }

    public abstract void render(int renderX, int renderY, boolean fireListener);

    public void resetAll()
    {
        resetBlendingColor();

        resetBlendingStrength();

        resetOpacity();

        resetOverblended();

        resetRotation();

        resetScaling();
    }

    public void resetBlendingColor()
    {
        blendingColor.setColor(data.defaultBlendingColor);
    }

    public void resetBlendingStrength()
    {
        blendingStrength = data.defaultBlendingStrength;
    }

    public void resetOpacity()
    {
        opacity = data.defaultOpacity;
    }

    public void resetOverblended()
    {
        overblended = data.defaultOverblended;
    }

    public void resetRotation()
    {
        rotation = data.defaultRotation;
    }

    public void resetScaling()
    {
        scaling = data.defaultScaling;
    }

    public void setBlendingColor(ReadableColor blendingColor)
    {
        this.blendingColor.setColor(blendingColor);
    }

    public void setBlendingStrength(float blendingStrength)
    {
        this.blendingStrength = blendingStrength;
    }

    public void setCustomBlendingMode(int source, int dest)
    {
        customBlendingModeSource = source;
        customBlendingModeDest = dest;
    }

    public void setCustomBlendingModeEnabled(boolean customBlendingModeEnabled)
    {
        this.customBlendingModeEnabled = customBlendingModeEnabled;
    }

    public void setListener(SpriteListener listener)
    {
        this.listener = listener;
    }

    public void setOpacity(float opacity)
    {
        this.opacity = opacity;
    }

    public void setOverblended(boolean overblended)
    {
        this.overblended = overblended;
    }

    public void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void setRotation(float rotation)
    {
        this.rotation = rotation;
    }

    public void setScaling(float scaling)
    {
        this.scaling = scaling;
    }

    public void setX(int x)
    {
        this.x = x;
    }

    public void setY(int y)
    {
        this.y = y;
    }
}
