/*
 * Keeps sprites in a fixed table of cols by rows cells stored row-major, with index row * cols +
 * col, plus a free list of dynamic sprites placed by their own x and y. setSprite creates one
 * sprite from a SpriteData and stores that same instance in every cell its size covers; fill and
 * clear act on all cells at once. render walks the cells once per pass, draws each distinct sprite
 * at its top-left cell with optional clipping, and then draws the dynamic sprites. A pass counter
 * compared with each sprite's gridRenderPassID keeps multi-cell sprites from being drawn twice.
 */
package de.welromex.mithril.sprite;

import de.zenrarix.util.Dice;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpriteGrid
{
    private static final Logger LOG = LoggerFactory.getLogger(SpriteGrid.class);
    static
    {
        LOG.debug("Class {} loaded.", SpriteGrid.class.getName());
    }

    private int cellOffsetX;
    private int cellOffsetY;
    private int cellWidth;
    private int cellHeight;
    private int cols;
    private int rows;
    private long currentRenderID;
    private List<Sprite<?>> dynamicSprites;
    private Sprite<?>[] sprites;
    private int width;
    private int height;

    public SpriteGrid(int cols, int rows, int cellWidth, int cellHeight)
    {
        this(cols, rows, cellWidth, cellHeight, 0, 0);
    }

    public SpriteGrid(int cols, int rows, int cellWidth, int cellHeight, int cellOffsetX, int cellOffsetY)
    {
        this.cols = cols;
        this.rows = rows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cellOffsetX = cellOffsetX;
        this.cellOffsetY = cellOffsetY;

        currentRenderID = -1;

        dynamicSprites = new ArrayList<>();

        // The pixel size is computed once here; nothing in this class changes cols, rows or the
        // cell sizes afterwards.
        width = cols * cellWidth;
        height = rows * cellHeight;

        sprites = new Sprite<?>[cols * rows];
    }

    /**
     * Live list that callers add sprites to and remove them from directly; clear leaves it
     * untouched.
     */
    public List<Sprite<?>> getDynamicSprites()
    {
        return dynamicSprites;
    }

    public void clear()
    {
        for (int i = 0; i < sprites.length; ++i)
        {
            sprites[i] = null;
        }
    }

    public void clearSprite(int cell)
    {
        sprites[cell] = null;
    }

    public void clearSprite(int col, int row)
    {
        clearSprite(row * cols + col);
    }

    public void fill(SpriteData<?> data)
    {
        for (int i = 0; i < sprites.length; ++i)
        {
            sprites[i] = data.createSprite();
        }
    }

    /**
     * A cell whose roll exceeds percentProbability keeps whatever it held before, so this overload
     * does not clear anything; like the other fill methods it does not set gridCell.
     */
    public void fill(SpriteData<?> data, int percentProbability)
    {
        for (int i = 0; i < sprites.length; ++i)
        {
            if (Dice.getDice().roll(1, 100) <= percentProbability)
            {
                sprites[i] = data.createSprite();
            }
        }
    }

    public void fill(SpriteData<?>[] datas)
    {
        for (int i = 0; i < sprites.length; ++i)
        {
            // Picks an entry of datas through Dice separately for each cell, so neighbouring cells
            // may get different kinds of sprite.
            sprites[i] = datas[Dice.getDice().roll(0, datas.length - 1)].createSprite();
        }
    }

    public int getCellHeight()
    {
        return cellHeight;
    }

    public int getCellWidth()
    {
        return cellWidth;
    }

    /**
     * Integer division with no bounds check and no cellOffsetX: with cellWidth 16, x 40 gives
     * column 2, and x -5 gives 0 because Java division truncates toward zero.
     */
    public int getCol(int x)
    {
        return x / cellWidth;
    }

    public int getCols()
    {
        return cols;
    }

    public int getHeight()
    {
        return height;
    }

    public int getRow(int y)
    {
        return y / cellHeight;
    }

    public int getRows()
    {
        return rows;
    }

    public Sprite<?> getSprite(int cell)
    {
        return sprites[cell];
    }

    public Sprite<?> getSprite(int col, int row)
    {
        if (col < 0 || col >= cols || row < 0 || row >= rows)
        {
            return null;
        }

        return sprites[row * cols + col];
    }

    /**
     * Unlike getCol and getRow, this rejects out-of-range pixels first, so negative coordinates
     * return null instead of mapping to column or row 0.
     */
    public Sprite<?> getSpriteByPixel(int x, int y)
    {
        if (x < 0 || x >= cols * cellWidth || y < 0 || y >= rows * cellHeight)
        {
            return null;
        }

        return sprites[y / cellHeight * cols + x / cellWidth];
    }

    public int getWidth()
    {
        return width;
    }

    public int getX(int col, boolean centered)
    {
        // With cellWidth 16, column 3 gives 48, or 56 when centered; cellOffsetX is not added
        // here.
        return col * cellWidth + (centered ? cellWidth / 2 : 0);
    }

    public int getY(int row, boolean centered)
    {
        return row * cellHeight + (centered ? cellHeight / 2 : 0);
    }

    protected void render(int renderX, int renderY)
    {
        // The extreme limits make the clipping tests in the full overload pass for every sprite.
        render(renderX, renderY, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    protected void render(int renderX, int renderY, int clippingMinX, int clippingMinY, int clippingMaxX,
        int clippingMaxY)
    {
        int x,
            y;

        Sprite<?> gs;

        // Raising the counter before the walk makes every sprite whose pass ID is below the new
        // value drawable again.
        ++currentRenderID;

        // Columns form the outer loop, so a multi-cell sprite is first met at its leftmost column
        // and topmost row, and it is drawn from that cell.
        for (int i = 0; i < cols; ++i)
        {
            for (int j = 0; j < rows; ++j)
            {
                gs = sprites[j * cols + i];

                if (gs != null)
                {
                    // a sprite spanning several cells is rendered only once per pass
                    if (gs.gridRenderPassID < currentRenderID)
                    {
                        // The sprite is marked even if it is clipped below, so its other cells
                        // skip it for the rest of this pass.
                        gs.gridRenderPassID = currentRenderID;

                        x = renderX + i * cellWidth + cellOffsetX;

                        // Culls only when the sprite ends left of clippingMinX or starts right of
                        // clippingMaxX, using the data's full width rather than one cell's width.
                        if (x + gs.data.getWidth() >= clippingMinX && x <= clippingMaxX)
                        {
                            y = renderY + j * cellHeight + cellOffsetY;

                            if (y + gs.data.getHeight() >= clippingMinY && y <= clippingMaxY)
                            {
                                gs.render(x, y, true);
                            }
                        }
                    }
                }
            }
        }

        // Dynamic sprites are drawn after all cells, offset by renderX and renderY, and skip both
        // clipping and the pass check.
        for (Sprite<?> s : dynamicSprites)
        {
            s.render(renderX + s.x, renderY + s.y);
        }
    }

    public Sprite<?> setSprite(int col, int row, SpriteData<?> data)
    {
        Sprite<?> sprite;

        sprite = data.createSprite();

        // The covered block is width / cellWidth columns by height / cellHeight rows using integer
        // division; for example, 48 by 32 data on 16 by 16 cells fills 3 columns and 2 rows
        // starting at col,row. The block has to lie inside the grid.
        for (int i = 0; i < data.getWidth() / cellWidth; ++i)
        {
            for (int j = 0; j < data.getHeight() / cellHeight; ++j)
            {
                sprites[(row + j) * cols + (col + i)] = sprite;
            }
        }

        // gridCell records the block's top-left cell.
        sprite.gridCell = row * cols + col;

        return sprite;
    }

    public Sprite<?> setSprite(int cell, SpriteData<?> data)
    {
        Sprite<?> sprite;

        sprite = data.createSprite();

        // Splits the index into column and row (cell 23 with 10 columns is column 3, row 2) and
        // then fills the block the same way as the col,row overload.
        int col = cell % cols;
        int row = cell / cols;

        for (int i = 0; i < data.getWidth() / cellWidth; ++i)
        {
            for (int j = 0; j < data.getHeight() / cellHeight; ++j)
            {
                sprites[(row + j) * cols + (col + i)] = sprite;
            }
        }

        sprite.gridCell = cell;

        return sprite;
    }
}
