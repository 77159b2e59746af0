package de.welromex.mithril.sprite;

import de.welromex.mithril.texture.Texture2D;
import de.welromex.mithril.texture.TextureGrid;
import de.welromex.mithril.texture.TextureRegion2D;

import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains the (immutable) information for a still sprite.
 */
public final class StillSpriteData extends SpriteData<StillSprite> {
    private static final Logger LOG = LoggerFactory.getLogger(StillSpriteData.class);

    static {
        LOG.debug("Class {} loaded.", StillSpriteData.class.getName());
    }

    /**
     * Creates a new still sprite data object from the given texture.
     * 
     * @param texture the texture to use
     * @param defaultOverblended default 'overblended' mode
     * @param defaultBlendingColor the default blending color
     * @param defaultBlendingStrength the default blending strength
     * @param defaultOpacity the default opacity
     * @param defaultRotation the default rotation
     * @param defaultScaling the default scaling factor
     */
    protected StillSpriteData(Texture2D texture, boolean defaultOverblended, ReadableColor defaultBlendingColor,
            float defaultBlendingStrength, float defaultOpacity, float defaultRotation, float defaultScaling) {
        // Blending, opacity, rotation and scaling defaults are handed to SpriteData. This
        // constructor only sets the image fields.
        super(defaultOverblended, defaultBlendingColor, defaultBlendingStrength, defaultOpacity, defaultRotation,
                defaultScaling);

        // Uses the whole texture: the pixel size is the texture size and the coordinates span 0 to
        // 1.
        this.texture = texture;
        this.width = texture.getWidth();
        this.height = texture.getHeight();
        this.minS = 0.0f;
        this.maxS = 1.0f;
        this.minT = 0.0f;
        this.maxT = 1.0f;
    }

    /**
     * Creates a new still sprite data object from a cell of the given texture grid.
     * 
     * @param grid the texture grid to use
     * @param cell the cell index to use
     * @param defaultOverblended default 'overblended' mode
     * @param defaultBlendingColor the default blending color
     * @param defaultBlendingStrength the default blending strength
     * @param defaultOpacity the default opacity
     * @param defaultRotation the default rotation
     * @param defaultScaling the default scaling factor
     */
    protected StillSpriteData(TextureGrid grid, int cell, boolean defaultOverblended,
            ReadableColor defaultBlendingColor, float defaultBlendingStrength, float defaultOpacity,
            float defaultRotation, float defaultScaling) {
        super(defaultOverblended, defaultBlendingColor, defaultBlendingStrength, defaultOpacity, defaultRotation,
                defaultScaling);

        // All cells share the grid texture. The pixel size is the uniform cell size, and the
        // coordinates come from the grid for this cell index.
        this.texture = grid.getTexture();
        this.width = grid.getCellWidth();
        this.height = grid.getCellHeight();
        this.minS = grid.getSMin(cell);
        this.maxS = grid.getSMax(cell);
        this.minT = grid.getTMin(cell);
        this.maxT = grid.getTMax(cell);
    }

    /**
     * Creates a new still sprite data object from the given texture region.
     * 
     * @param textureRegion the texture region to use
     * @param defaultOverblended default 'overblended' mode
     * @param defaultBlendingColor the default blending color
     * @param defaultBlendingStrength the default blending strength
     * @param defaultOpacity the default opacity
     * @param defaultRotation the default rotation
     * @param defaultScaling the default scaling factor
     */
    protected StillSpriteData(TextureRegion2D textureRegion, boolean defaultOverblended,
            ReadableColor defaultBlendingColor, float defaultBlendingStrength, float defaultOpacity,
            float defaultRotation, float defaultScaling) {
        super(defaultOverblended, defaultBlendingColor, defaultBlendingStrength, defaultOpacity, defaultRotation,
                defaultScaling);

        // Size and coordinates are copied from the region at construction. Every field is final,
        // so later changes to the region do not reach this object.
        this.texture = textureRegion.getTexture();
        this.width = textureRegion.getWidth();
        this.height = textureRegion.getHeight();
        this.minS = textureRegion.getMinS();
        this.maxS = textureRegion.getMaxS();
        this.minT = textureRegion.getMinT();
        this.maxT = textureRegion.getMaxT();
    }

    @Override
    public StillSprite createSprite() {
        // Each call returns a new sprite sharing this data. Rotation, scaling, opacity and
        // blending state live per sprite.
        return new StillSprite(this);
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public Texture2D getTexture() {
        return this.texture;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        // Only the texture is listed. Sprites from different cells or regions of one texture print
        // alike.
        return "StillSpriteData [texture=" + this.texture + "]";
    }

    /** The height of the sprite in pixel. */
    protected final int height;

    /** The minimum s coordinate of the texture region. */
    protected final float minS;
    /** The maximum s coordinate of the texture region. */
    protected final float maxS;

    /** The minimum t coordinate of the texture region. */
    protected final float minT;
    /** The maximum t coordinate of the texture region. */
    protected final float maxT;

    /** The texture to use. */
    protected final Texture2D texture;

    /** The width of this sprite in pixel. */
    protected final int width;
}
