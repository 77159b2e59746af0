package de.welromex.mithril.gui;

import de.welromex.mithril.Alignment;

/**
 * A centered grid layout places components into cells of a grid where each component is aligned within the cell it is located in.
 */
public class CenteredGridLayout extends Layout {
    /**
     * The dimensions of a single cell on the grid in pixels. 
     */
    protected int cellWidth, cellHeight;
    /**
     * The number of columns and rows in this grid.
     */
    protected int cols, rows;
    /**
     * The horizontal and vertical gap between cells of the grid in pixels. 
     */
    protected int gapH, gapV;
    
    /**
     * Create a new grid layout for the given menu, centered within the menu's gui.
     * @param menu 			the menu this layout will be associated with
     * @param cols 			the number of columns
     * @param rows 			the number of rows
     * @param cellWidth 	the width of cells in pixels
     * @param cellHeight 	the height of cells in pixels
     * @param gapH 			the horizontal distance between cells in pixels
     * @param gapV 			the vertical distance between cells in pixels
     */
    public CenteredGridLayout(Menu menu, int cols, int rows, int cellWidth, int cellHeight, int gapH, int gapV) {
        super(menu);
        
        this.cols = cols;
        this.rows = rows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.gapH = gapH;
        this.gapV = gapV;
        
        // Total grid size is the cells plus the gaps between them, with no gap at the outer edges.
        // For example, 3 columns of 100 with a gap of 10 give 3*100 + 2*10 = 320.
        int w = cols * cellWidth + (cols-1) * gapH;
        int h = rows * cellHeight + (rows-1) * gapV;
        // Centers the grid in the menu's gui. For example, gui x 0 and width 800 with w 320 give x
        // = 240. Integer division rounds down. A grid wider than the gui gets an offset left of
        // the gui's x.
        int x = menu.gui.x + (menu.gui.width - w)/2;
        int y = menu.gui.y + (menu.gui.height - h)/2;
        init(x, y, w, h);
    }
    
    /**
     * A single cell with the widget centered in it.
     */
    public void add(Widget w, int col, int row) {
        this.add(w, col, row, Alignment.CENTER);
    }
    
    public void add(Widget w, int col, int row, Alignment alignment) {
        this.add(w, col, row, 1, 1, alignment);
    }
    
    public void add(Widget w, int col, int row, int cols, int rows) {
        this.add(w, col, row, cols, rows, Alignment.CENTER);
    }
    
    /**
     * Here cols and rows are the number of cells spanned and hide the fields of the same names. dx
     * and dy lead from the top-left of the spanned area to the widget's center. For example,
     * TOP_LEFT uses half the widget size, and CENTER uses half the span.
     */
    public void add(Widget w, int col, int row, int cols, int rows, Alignment alignment) {
        int dx = 0, dy = 0;
        
        switch (alignment) {
            case TOP_LEFT:
                dx = w.widthHalf;
                dy = w.heightHalf;
                break;
            case TOP_CENTER:
                dx = (cols * this.cellWidth + (cols-1) * this.gapH)/2;
                dy = w.heightHalf;
                break;
            case TOP_RIGHT:
                dx = cols * this.cellWidth + (cols-1) * this.gapH - w.widthHalf;
                dy = w.heightHalf;
                break;
            case CENTER_LEFT:
                dx = w.widthHalf;
                dy = (rows * this.cellHeight + (rows-1) * this.gapV)/2;
                break;
            case CENTER:
                dx = (cols * this.cellWidth + (cols-1) * this.gapH)/2;
                dy = (rows * this.cellHeight + (rows-1) * this.gapV)/2;
                break;
            case CENTER_RIGHT:
                dx = cols * this.cellWidth + (cols-1) * this.gapH - w.widthHalf;
                dy = (rows * this.cellHeight + (rows-1) * this.gapV)/2;
                break;
            case BOTTOM_LEFT:
                dx = w.widthHalf;
                dy = rows * this.cellHeight + (rows-1) * this.gapV - w.heightHalf;
                break;
            case BOTTOM_CENTER:
                dx = (cols * this.cellWidth + (cols-1) * this.gapH)/2;
                dy = rows * this.cellHeight + (rows-1) * this.gapV - w.heightHalf;
                break;
            case BOTTOM_RIGHT:
                dx = cols * this.cellWidth + (cols-1) * this.gapH - w.widthHalf;
                dy = rows * this.cellHeight + (rows-1) * this.gapV - w.heightHalf;
                break;
            // An unlisted alignment leaves dx and dy at 0, which puts the widget's center on the
            // cell's top-left corner.
            default: break;
        }
        
        // Each column step covers one cell and one gap. For example, col 2 with cellWidth 100 and
        // gapH 10 starts 220 pixels right of the grid's x.
        int wx = this.x + col * (this.cellWidth + this.gapH) + dx;
        int wy = this.y + row * (this.cellHeight + this.gapV) + dy;
        menu.add(w, wx, wy);
    }
}
