package de.welromex.mithril.texture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object describing the layout of the cells in a grid as contained within the associated
 * {@linkplain #getTexture() texture}.
 */
public final class TextureGrid {

    private static final Logger LOG = LoggerFactory.getLogger(TextureGrid.class);

    static {
        LOG.debug("Class {} loaded.", TextureGrid.class.getName());
    }

    /** The number of columns in this grid. */
    protected int cols;

    /** The number of rows in this grid. */
    protected int rows;

    /** The number of cells used in this grid. */
    protected int cells;

    /** The width of a cell. */
    protected int cellWidth;

    /** The height of a cell. */
    protected int cellHeight;

    /** The amount of space between cells. */
    protected int cellSpacing;

    /** The index of the first cell. */
    protected int cellStart;

    /** The texture S value of the width of a cell. */
    private float textureCellS;

    /** The texture T value of the height of a cell. */
    private float textureCellT;

    /** The texture S value of the spacing between cells. */
    private float textureSpacingS;

    /** The texture T value of the spacing between cells. */
    private float textureSpacingT;

    /** The texture. */
    protected Texture2D texture;

    /**
     * Constructs a new grid wrapping around the texture data passed in.
     * <p>
     * This is useful for storing multiple images within a single texture and then referring to them by their position
     * in the overall grid.
     * 
     * @see #TextureGrid(Texture2D, int, int, int, int, int)
     * @param texture the texture containing the data
     * @param cellWidth the width of a cell
     * @param cellHeight the height of a cell
     * @param cellSpacing the spacing between cells
     */
    public TextureGrid(final Texture2D texture, final int cellWidth, final int cellHeight, final int cellSpacing) {
        this(texture, cellWidth, cellHeight, cellSpacing, 0, 0);
    }

    /**
     * Constructs a new grid wrapping around the texture data passed in.
     * <p>
     * This is useful for storing multiple images within a single texture and then referring to them by their position
     * in the overall grid.
     * 
     * @see #TextureGrid(Texture2D, int, int, int, int, int)
     * @param texture the texture containing the data
     * @param cellWidth the width of a cell
     * @param cellHeight the height of a cell
     * @param cellSpacing the spacing between cells
     * @param cells the number of cells in the grid
     */
    public TextureGrid(final Texture2D texture, final int cellWidth, final int cellHeight, final int cellSpacing,
            final int cells) {
        this(texture, cellWidth, cellHeight, cellSpacing, 0, cells);
    }

    /**
     * Constructs a new grid wrapping around the texture data passed in.
     * <p>
     * This is useful for storing multiple images within a single texture and then referring to them by their position
     * in the overall grid.
     * <p>
     * If <code>cells</code> is not a positive integer greater than 0, it will be reset to <code>cols * rows</code>.
     * 
     * @param texture the texture containing the data
     * @param cellWidth the width of a cell
     * @param cellHeight the height of a cell
     * @param cellSpacing the spacing between cells
     * @param cellStart this grid's cell start index
     * @param cells the number of cells in the grid
     */
    public TextureGrid(final Texture2D texture, final int cellWidth, final int cellHeight, final int cellSpacing,
            final int cellStart, final int cells) {
        // The texture to be used
        this.texture = texture;

        // Initialize columns and rows for this grid
        this.cols = (texture.width - cellSpacing) / (cellWidth + cellSpacing);
        // Each cell is preceded by one spacing, so one extra spacing is taken off; partial cells
        // are dropped. E.g. width 256, cell 30, spacing 2: (256 - 2) / 32 = 7 columns. Uses the
        // storage size, not the image size; cell size plus spacing must not be 0.
        this.rows = (texture.height - cellSpacing) / (cellHeight + cellSpacing);
        // Any value below 1 means every cell of the grid is used.
        this.cells = (cells < 1) ? (this.cols * this.rows) : cells;

        // Initialize measures
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cellSpacing = cellSpacing;
        // Offset added to every cell index in the coordinate getters.
        this.cellStart = cellStart;

        // Fractions of the storage size, e.g. 30 / 256 = 0.1171875 for S.
        this.textureCellS = (float) cellWidth / texture.width;
        this.textureCellT = (float) cellHeight / texture.height;
        this.textureSpacingS = (float) cellSpacing / texture.width;
        this.textureSpacingT = (float) cellSpacing / texture.height;
    }

    /** Returns the height of a cell. */
    public int getCellHeight() {
        return this.cellHeight;
    }

    /** Returns the number of used cells in this grid. */
    public int getCells() {
        return this.cells;
    }

    /** Returns the spacing between cells. */
    public int getCellSpacing() {
        return this.cellSpacing;
    }

    /**
     * Returns the index of the first cell.
     * 
     * @return the index of the first cell.
     */
    public int getCellStart() {
        return this.cellStart;
    }

    /** Returns the width of a cell. */
    public int getCellWidth() {
        return this.cellWidth;
    }

    /** Returns the number of columns in this grid. */
    public int getCols() {
        return this.cols;
    }

    /** Returns the number of rows in this grid. */
    public int getRows() {
        return this.rows;
    }

    /** Returns the texture S coordinate of the right edge of the cell with the requested number. */
    public float getSMax(final int cell) {
        // Cells run left to right, then top to bottom. E.g. 7 columns, 256 wide, cell 30, spacing
        // 2, cell 9: column 2, right edge 3 x 32 / 256 = 0.375. cols must be above 0, or % throws
        // ArithmeticException.
        final int col = (this.cellStart + cell) % this.cols + 1;
        return col * (this.textureCellS + this.textureSpacingS);
    }

    /** Returns the texture S coordinate of the left edge of the cell with the requested number. */
    public float getSMin(final int cell) {
        final int col = (this.cellStart + cell) % this.cols;
        // Skips the spacing in front of the cell, e.g. column 2 gives 2 x 32 / 256 + 2 / 256 =
        // 0.2578125, 30 pixels left of the right edge.
        return col * (this.textureCellS + this.textureSpacingS) + this.textureSpacingS;
    }

    /** Returns the texture S value of the width of a cell. */
    public float getSPerCell() {
        return this.textureCellS;
    }

    /** Returns the texture S value of the spacing between cells. */
    public float getSPerSpacing() {
        return this.textureSpacingS;
    }

    /**
     * Gets the texture being used to render this sheet.
     * 
     * @return The texture of this grid
     */
    public Texture2D getTexture() {
        return this.texture;
    }

    /**
     * Returns the texture T coordinate of the bottom edge of the cell with the requested number.
     * 
     * @param cell The number of the cell we want the T coordinate of
     * @return The desired cell's texture coordinate in the T axis
     */
    public float getTMax(final int cell) {
        // Row index counts whole rows of cols cells; cell is not checked against cells, so larger
        // indices land below the grid.
        final int row = (this.cellStart + cell) / this.cols + 1;
        return row * (this.textureCellT + this.textureSpacingT);
    }

    /**
     * Returns the texture T coordinate of the top edge of the cell with the requested number.
     * 
     * @param cell The number of the cell we want the T coordinate of
     * @return The desired cell's texture coordinate in the T axis
     */
    public float getTMin(final int cell) {
        final int row = (this.cellStart + cell) / this.cols;
        // Same layout as getSMin, along T; T 0 is the raster's top row, the first row uploaded.
        return row * (this.textureCellT + this.textureSpacingT) + this.textureSpacingT;
    }

    /** Returns the texture T value of the height of a cell. */
    public float getTPerCell() {
        return this.textureCellT;
    }

    /** Returns the texture T value of the spacing between cells. */
    public float getTPerSpacing() {
        return this.textureSpacingT;
    }

}
