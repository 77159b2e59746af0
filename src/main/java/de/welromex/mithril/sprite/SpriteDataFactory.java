/*
 * Builds AnimatedSpriteData and StillSpriteData from an image file, a loaded Texture2D, a
 * TextureGrid or a TextureRegion2D. Short overloads fill in fixed defaults and delegate to the
 * long overload for the same source. File sources default to NEAREST min and mag filters with no
 * mipmaps. Every source defaults to not overblended, a white blending colour, blending strength 1,
 * opacity 1, rotation 0 and scaling 1. File overloads first obtain a Texture2D from the global
 * Mithril instance's texture factory and then continue down the texture or grid path. Grid
 * overloads that return arrays produce one StillSpriteData per cell.
 */
package de.welromex.mithril.sprite;

import de.welromex.mithril.Mithril;
import de.welromex.mithril.texture.Texture2D;
import de.welromex.mithril.texture.TextureFilter;
import de.welromex.mithril.texture.TextureGrid;
import de.welromex.mithril.texture.TextureRegion2D;

import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SpriteDataFactory
{
    private static final Logger LOG = LoggerFactory.getLogger(SpriteDataFactory.class);
    static
    {
        LOG.debug("Class {} loaded.", SpriteDataFactory.class.getName());
    }

    /**
     * Forwards to the full file overload with the factory's defaults; the cell arguments reach the
     * TextureGrid constructor unchanged.
     */
    public AnimatedSpriteData createAnimatedSpriteData(String file, int cellWidth, int cellHeight, int cellSpacing,
        int cells, int defaultMillisPerFrame, int defaultLoops)
    {
        return createAnimatedSpriteData(file, cellWidth, cellHeight, cellSpacing, cells, defaultMillisPerFrame,
            defaultLoops, TextureFilter.NEAREST, TextureFilter.NEAREST, false, false, ReadableColor.WHITE, 1F, 1F, 0F,
            1F);
    }

    public AnimatedSpriteData createAnimatedSpriteData(String file, int cellWidth, int cellHeight, int cellSpacing,
        int cells, int defaultMillisPerFrame, int defaultLoops, TextureFilter minFilter, TextureFilter magFilter,
        boolean mipMapped, boolean defaultOverblended, ReadableColor defaultBlendingColor,
        float defaultBlendingStrength, float defaultOpacity, float defaultRotation, float defaultScaling)
    {
        // Goes through the global Mithril instance, so this call depends on that instance and its
        // texture factory being available at call time.
        Texture2D t = Mithril.getMithril().getTextureFactory().createTexture2D(file, minFilter, magFilter, mipMapped);

        // Cuts the grid from the texture just obtained, passing cellWidth, cellHeight, cellSpacing
        // and cells unchanged.
        TextureGrid grid = new TextureGrid(t, cellWidth, cellHeight, cellSpacing, cells);

        return createAnimatedSpriteData(grid, defaultMillisPerFrame, defaultLoops, defaultOverblended,
            defaultBlendingColor, defaultBlendingStrength, defaultOpacity, defaultRotation, defaultScaling);
    }

    public AnimatedSpriteData createAnimatedSpriteData(TextureGrid grid, int defaultMillisPerFrame, int defaultLoops)
    {
        return createAnimatedSpriteData(grid, defaultMillisPerFrame, defaultLoops, false, ReadableColor.WHITE, 1F, 1F,
            0F, 1F);
    }

    public AnimatedSpriteData createAnimatedSpriteData(TextureGrid grid, int defaultMillisPerFrame, int defaultLoops,
        boolean defaultOverblended, ReadableColor defaultBlendingColor, float defaultBlendingStrength,
        float defaultOpacity, float defaultRotation, float defaultScaling)
    {
        // End of the animated chain; every animated overload arrives here with explicit values for
        // all defaults.
        return new AnimatedSpriteData(grid, defaultMillisPerFrame, defaultLoops, defaultOverblended, defaultBlendingColor,
            defaultBlendingStrength, defaultOpacity, defaultRotation, defaultScaling);
    }

    public StillSpriteData createStillSpriteData(String file)
    {
        return createStillSpriteData(file, TextureFilter.NEAREST, TextureFilter.NEAREST, false, false,
            ReadableColor.WHITE, 1F, 1F, 0F, 1F);
    }

    public StillSpriteData createStillSpriteData(String file, TextureFilter minFilter, TextureFilter magFilter,
        boolean mipMapped, boolean defaultOverblended, ReadableColor defaultBlendingColor,
        float defaultBlendingStrength, float defaultOpacity, float defaultRotation, float defaultScaling)
    {
        // Loads the texture with the given filters and mipmap flag, then continues through the
        // Texture2D overload.
        Texture2D t = Mithril.getMithril().getTextureFactory().createTexture2D(file, minFilter, magFilter, mipMapped);

        return createStillSpriteData(t, defaultOverblended, defaultBlendingColor, defaultBlendingStrength,
            defaultOpacity, defaultRotation, defaultScaling);
    }

    public StillSpriteData createStillSpriteData(Texture2D texture)
    {
        return createStillSpriteData(texture, false, ReadableColor.WHITE, 1F, 1F, 0F, 1F);
    }

    public StillSpriteData createStillSpriteData(Texture2D texture, boolean defaultOverblended,
        ReadableColor defaultBlendingColor, float defaultBlendingStrength, float defaultOpacity, float defaultRotation,
        float defaultScaling)
    {
        return new StillSpriteData(texture, defaultOverblended, defaultBlendingColor, defaultBlendingStrength,
            defaultOpacity, defaultRotation, defaultScaling);
    }

    /**
     * Returns an array of length grid.getCells(), where element i is built from cell i with the
     * default settings; a grid with zero cells yields an empty array. Each element is a separate
     * StillSpriteData, so setting the reference pixel on one leaves the others unchanged.
     */
    public StillSpriteData[] createStillSpriteData(TextureGrid grid)
    {
        StillSpriteData[] result = new StillSpriteData[grid.getCells()];

        for (int i = 0; i < grid.getCells(); ++i)
        {
            result[i] = createStillSpriteData(grid, i);
        }

        return result;
    }

    /**
     * Works like the loop above, except that every element receives the given defaults instead of
     * the fixed ones.
     */
    public StillSpriteData[] createStillSpriteData(TextureGrid grid, boolean defaultOverblended,
        ReadableColor defaultBlendingColor, float defaultBlendingStrength, float defaultOpacity, float defaultRotation,
        float defaultScaling)
    {
        StillSpriteData[] result = new StillSpriteData[grid.getCells()];

        for (int i = 0; i < grid.getCells(); ++i)
        {
            result[i] = createStillSpriteData(grid, i, defaultOverblended, defaultBlendingColor, defaultBlendingStrength,
                defaultOpacity, defaultRotation, defaultScaling);
        }

        return result;
    }

    public StillSpriteData createStillSpriteData(TextureGrid grid, int cell)
    {
        return createStillSpriteData(grid, cell, false, ReadableColor.WHITE, 1F, 1F, 0F, 1F);
    }

    public StillSpriteData createStillSpriteData(TextureGrid grid, int cell, boolean defaultOverblended,
        ReadableColor defaultBlendingColor, float defaultBlendingStrength, float defaultOpacity, float defaultRotation,
        float defaultScaling)
    {
        // The cell index is passed on to StillSpriteData without a range check here.
        return new StillSpriteData(grid, cell, defaultOverblended, defaultBlendingColor, defaultBlendingStrength,
            defaultOpacity, defaultRotation, defaultScaling);
    }

    public StillSpriteData createStillSpriteData(TextureRegion2D textureRegion)
    {
        // Same fixed defaults as the other still overloads: not overblended, white, strength 1,
        // opacity 1, rotation 0, scaling 1.
        return createStillSpriteData(textureRegion, false, ReadableColor.WHITE, 1F, 1F, 0F, 1F);
    }

    public StillSpriteData createStillSpriteData(TextureRegion2D textureRegion, boolean defaultOverblended,
        ReadableColor defaultBlendingColor, float defaultBlendingStrength, float defaultOpacity, float defaultRotation,
        float defaultScaling)
    {
        return new StillSpriteData(textureRegion, defaultOverblended, defaultBlendingColor, defaultBlendingStrength,
            defaultOpacity, defaultRotation, defaultScaling);
    }
}
