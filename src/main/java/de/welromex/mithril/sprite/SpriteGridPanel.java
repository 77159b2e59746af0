package de.welromex.mithril.sprite;

import de.welromex.mithril.Mithril;
import de.welromex.mithril.Panel;
import de.welromex.mithril.ReferencePixel;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.texture.Texture2D;

import java.nio.IntBuffer;
import java.util.Vector;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel to display an multi-layered grid of sprites with view control.
 */
public class SpriteGridPanel {

    /**
     * Defines what the focus point of a sprite grid represents.
     */
    public enum FocusType {
        /**
         * The focus is a cell index per axis. Rendering multiplies it by the master cell size and
         * subtracts half a cell, so the middle of that cell lands on the panel center.
         */
        CELL,
        
        /**
         * Focus is the position in pixel from the top-left corner of the grid
         */
        PIXEL
    }

    private static final Logger LOG = LoggerFactory.getLogger(SpriteGridPanel.class);

    static {
        LOG.debug("Class {} loaded.", SpriteGridPanel.class.getName());
    }

    private Texture2D backgroundTexture;

    /**
     * Always half of width and height. setWidth and setHeight keep these in step.
     */
    private int centerX;
    private int centerY;

    private int focusX;
    private int focusY;

    private Panel.FocusMode focusMode;
    private FocusType focusType;

    private SpriteGrid[] gridLayers;
    private SpriteGrid gridMaster;

    /**
     * Integer halves of the master cell size. An odd size rounds down, so a 33-pixel cell gives
     * 16.
     */
    private int halfCellWidth;
    private int halfCellHeight;

    /**
     * Per-layer shift that centers each layer inside the master grid. A layer larger than the
     * master gets a negative offset.
     */
    private int[] layerOffsetX;
    private int[] layerOffsetY;

    private SpriteGridListener listener;
    /**
     * Subtracted from the render position. They come from the size at the time setReferencePixel
     * runs, and setWidth and setHeight leave them unchanged.
     */
    private int refX;
    private int refY;
    /**
     * Allocated once and filled by glGetInteger whenever a scissor test is already active.
     */
    private IntBuffer scissorBox;
    private Vector<Sprite>[] spritesPerLayer;

    private int width;
    private int height;

    /**
     * Creates a new sprite grid panel with the given dimension and sprite grid.
     * 
     * @param width the width of this area in pixel
     * @param height the height of this area in pixel
     * @param grid the sprite grid
     */
    @SuppressWarnings("unchecked")
    public SpriteGridPanel(int width, int height, SpriteGrid grid) {
        // The single grid is both the only layer and the master.
        this(width, height, new SpriteGrid[] { grid }, grid);
    }

    /**
     * Creates a new sprite grid panel with the given dimension and sprite grid.
     * 
     * @param width the width of this area in pixel
     * @param height the height of this area in pixel
     * @param grid the sprite grid
     * @param referencePixel the position of the reference pixel
     */
    @SuppressWarnings("unchecked")
    public SpriteGridPanel(int width, int height, SpriteGrid grid, ReferencePixel referencePixel) {
        this(width, height, new SpriteGrid[] { grid }, grid, referencePixel);
    }

    /**
     * Creates a new sprite grid panel with the given dimension and sprite grid.
     * 
     * @param width the width of this area in pixel
     * @param height the height of this area in pixel
     * @param layers the sprite grid layers
     * @param master the master sprite grid
     */
    @SuppressWarnings("unchecked")
    public SpriteGridPanel(int width, int height, SpriteGrid[] layers, SpriteGrid master) {
        // grid
        this.gridLayers = layers;
        this.gridMaster = master;

        // size
        this.width = width;
        this.height = height;

        // offset
        this.layerOffsetX = new int[this.gridLayers.length];
        this.layerOffsetY = new int[this.gridLayers.length];

        // Indices line up with gridLayers. A null layer gets offset 0 and is skipped when
        // rendering.
        for (int i = 0; i < this.gridLayers.length; i++) {
            if (this.gridLayers[i] != null) {
                // Centers the layer on the master. For example, a 640-pixel master and a 320-pixel
                // layer give (640 - 320) / 2 = 160.
                this.layerOffsetX[i] = (this.gridMaster.getWidth() - this.gridLayers[i].getWidth()) / 2;
                this.layerOffsetY[i] = (this.gridMaster.getHeight() - this.gridLayers[i].getHeight()) / 2;
            }
            else {
                this.layerOffsetX[i] = 0;
                this.layerOffsetY[i] = 0;
            }
        }

        // sprites
        this.spritesPerLayer = new Vector[this.gridLayers.length];

        for (int i = 0; i < this.spritesPerLayer.length; i++) {
            this.spritesPerLayer[i] = new Vector<Sprite>();
        }

        // background texture
        this.backgroundTexture = null;

        // view control
        this.centerX = width / 2;
        this.centerY = height / 2;

        // By default the panel centers or clamps automatically, and the focus counts cells.
        this.focusMode = Panel.FocusMode.AUTO;
        this.focusType = FocusType.CELL;

        this.focusX = 0;
        this.focusY = 0;

        // The master must not be null here, because its cell size is read.
        this.halfCellWidth = master.getCellWidth() / 2;
        this.halfCellHeight = master.getCellHeight() / 2;

        // listener
        this.listener = null;

        // reference pixel
        this.refX = 0;
        this.refY = 0;

        // scissor support
        this.scissorBox = BufferUtils.createIntBuffer(4);
    }

    /**
     * Creates a new sprite grid panel with the given dimension and sprite grid.
     * 
     * @param width the width of this area in pixel
     * @param height the height of this area in pixel
     * @param layers the sprite grid layers
     * @param master the master sprite grid
     * @param referencePixel the position of the reference pixel
     */
    @SuppressWarnings("unchecked")
    public SpriteGridPanel(int width, int height, SpriteGrid[] layers, SpriteGrid master, ReferencePixel referencePixel) {
        this(width, height, layers, master);
        // Runs after this(...) has set width and height, which the reference pixel is computed
        // from.
        setReferencePixel(referencePixel);
    }

    /**
     * Creates a new sprite grid panel using the dimension of the given sprite
     * grid.
     * 
     * @param grid the sprite grid
     */
    @SuppressWarnings("unchecked")
    public SpriteGridPanel(SpriteGrid grid) {
        // The panel takes exactly the pixel size of the grid.
        this(grid.getWidth(), grid.getHeight(), new SpriteGrid[] { grid }, grid);
    }

    /**
     * Creates a new sprite grid panel using the dimension of the given sprite
     * grid.
     * 
     * @param grid the sprite grid
     * @param referencePixel the position of the reference pixel
     */
    @SuppressWarnings("unchecked")
    public SpriteGridPanel(SpriteGrid grid, ReferencePixel referencePixel) {
        this(grid.getWidth(), grid.getHeight(), new SpriteGrid[] { grid }, grid, referencePixel);
    }

    /**
     * Creates a new sprite grid panel using the dimension of the master
     * sprite grid.
     * 
     * @param layers the sprite grid layers
     * @param master the master sprite grid
     */
    @SuppressWarnings("unchecked")
    public SpriteGridPanel(SpriteGrid[] layers, SpriteGrid master) {
        this(master.getWidth(), master.getHeight(), layers, master);
    }

    /**
     * Creates a new sprite grid panel using the dimension of the master
     * sprite grid.
     * 
     * @param layers the sprite grid layers
     * @param master the master sprite grid
     * @param referencePixel the position of the reference pixel
     */
    @SuppressWarnings("unchecked")
    public SpriteGridPanel(SpriteGrid[] layers, SpriteGrid master, ReferencePixel referencePixel) {
        this(master.getWidth(), master.getHeight(), layers, master, referencePixel);
    }

    /**
     * Fires a grid rendered event.
     * 
     * @param grid the grid that has been rendered
     * @param x the target x coordinate of the rendered grid
     * @param y the target y coordinate of the rendered grid
     * @param focusX the focus x coordinate of the rendered grid
     * @param focusY the focus y coordinate of the rendered grid
     */
    protected void fireGridRendered(SpriteGrid grid, int x, int y, int focusX, int focusY) {
        if (listener != null) {
            listener.gridRendered(grid, x, y, focusX, focusY);
        }
    }

    /**
     * Returns the background texture.
     * 
     * @return the background texture
     */
    public Texture2D getBackgroundTexture() {
        return backgroundTexture;
    }

    /**
     * Returns the grid layers of this sprite grid panel.
     * 
     * @return the grid layers
     */
    public SpriteGrid[] getGridLayers() {
        return gridLayers;
    }

    /**
     * Returns the grid master of this sprite grid panel.
     * 
     * @return the grid master
     */
    public SpriteGrid getGridMaster() {
        return gridMaster;
    }

    /**
     * Returns the height of this area.
     * 
     * @return the height of this area in pixel
     */
    public int getHeight() {
        return height;
    }
    
    /**
     * Returns sprite grid listener.
     * 
     * @return the sprite grid listener
     */
    public SpriteGridListener getSpriteGridListener() {
        return listener;
    }
    
    /**
     * Returns the width of this area.
     * 
     * @return the width of this area in pixel
     */
    public int getWidth() {
        return width;
    }

    /**
     * Renders this sprite grid panel at the given position respecting the
     * reference pixel.
     * 
     * @param x the x coordinate in pixel
     * @param y the y coordinate in pixel
     */
    public void render(int x, int y) {
        // The given point is where the reference pixel lands. With CENTER on a 200x100 panel, ref
        // is (100, 50), so render(300, 300) puts the top-left at (200, 250).
        renderUnaligned(x - this.refX, y - this.refY);
    }

    /**
     * Renders this sprite grid panel at the given position.
     * 
     * @param x the x coordinate in pixel
     * @param y the y coordinate in pixel
     */
    private void renderUnaligned(int x, int y) {
        // check for scissor test
        boolean scissorTestEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);

        // If an outer scissor is already active, its box is read but not narrowed to this panel.
        // Clipping then relies on the bounds passed to each layer.
        if (scissorTestEnabled) {
            // store the old scissor box
            GL11.glGetInteger(GL11.GL_SCISSOR_BOX, this.scissorBox);
        }
        else {
            // activate scissor test for gui element bounds
            GL11.glScissor(x, Mithril.getMithril().getHeight() - y - this.height, this.width, this.height);
            GL11.glEnable(GL11.GL_SCISSOR_TEST);
        }

        // select the focus mode
        int gridX;
        int gridY;

        if (this.gridMaster != null) {
            // MAX_VALUE marks an axis not yet placed by the centering step below.
            gridX = Integer.MAX_VALUE;
            gridY = Integer.MAX_VALUE;

            if (this.focusMode == Panel.FocusMode.CENTER) {
                if (this.focusType == FocusType.CELL) {
                    // Puts the middle of cell focusX at the panel center. With centerX 160, cell
                    // width 32 and focusX 5, this gives x + 160 - 160 - 16 = x - 16.
                    gridX = x + this.centerX - this.focusX * this.gridMaster.getCellWidth() - this.halfCellWidth;
                    gridY = y + this.centerY - this.focusY * this.gridMaster.getCellHeight() - this.halfCellHeight;
                }
                else {
                    // In PIXEL mode the focus pixel itself lands on the panel center.
                    gridX = x + this.centerX - this.focusX;
                    gridY = y + this.centerY - this.focusY;
                }
            }
            else if (this.focusMode == Panel.FocusMode.AUTO) {
                // check the size
                if (this.gridMaster.getWidth() <= this.width) {
                    // master grid is in x direction smaller than the panel
                    gridX = x + (this.width - this.gridMaster.getWidth()) / 2;
                }

                if (this.gridMaster.getHeight() <= this.height) {
                    // master grid is in y direction smaller than the panel
                    gridY = y + (this.height - this.gridMaster.getHeight()) / 2;
                }

                // This step is only reached for an axis where the grid is wider or taller than the
                // panel. There at most one clamp can apply, so no empty band shows at either edge.
                if (this.focusType == FocusType.CELL) {
                    // calculate the focus position (if needed)
                    if (gridX == Integer.MAX_VALUE) {
                        // calculate the focus position (the corner of the grid
                        // element)
                        // to put the focus in the center of the area
                        gridX = x + this.centerX - this.focusX * this.gridMaster.getCellWidth() - this.halfCellWidth;

                        // check if the coordinates are in grid boundaries
                        if (gridX > x) {
                            // clamp to the left edge of the panel
                            gridX = x;
                        }
                        else if (gridX + this.gridMaster.getWidth() < x + this.width) {
                            // clamp to the right edge of the panel
                            gridX = x + this.width - this.gridMaster.getWidth();
                        }
                    }

                    if (gridY == Integer.MAX_VALUE) {
                        // calculate the focus position (the corner of the grid
                        // element)
                        // to put the focus in the center of the area
                        gridY = y + this.centerY - this.focusY * this.gridMaster.getCellHeight() - this.halfCellHeight;

                        // check if the coordinates are in grid boundaries
                        if (gridY > y) {
                            // clamp to the top edge of the panel
                            gridY = y;
                        }
                        else if (gridY + this.gridMaster.getHeight() < y + this.height) {
                            // clamp to the bottom edge of the panel
                            gridY = y + this.height - this.gridMaster.getHeight();
                        }
                    }
                }
                else {
                    // calculate the focus position (the corner of the grid
                    // element)
                    // to put the focus in the center of the area
                    if (gridX == Integer.MAX_VALUE) {
                        gridX = x + this.centerX - this.focusX;

                        // check if the coordinates are in grid boundaries
                        if (gridX > x) {
                            // clamp to the left edge of the panel
                            gridX = x;
                        }
                        else if (gridX + this.gridMaster.getWidth() < x + this.width) {
                            // clamp to the right edge of the panel
                            gridX = x + this.width - this.gridMaster.getWidth();
                        }
                    }

                    if (gridY == Integer.MAX_VALUE) {
                        gridY = y + this.centerY - this.focusY;

                        // check if the coordinates are in grid boundaries
                        if (gridY > y) {
                            // clamp to the top edge of the panel
                            gridY = y;
                        }
                        else if (gridY + this.gridMaster.getHeight() < y + this.height) {
                            // clamp to the bottom edge of the panel
                            gridY = y + this.height - this.gridMaster.getHeight();
                        }
                    }
                }
            }
            else {
                // top-left
                gridX = x;
                gridY = y;
            }
        }
        else {
            // top-left
            gridX = x;
            gridY = y;
        }

        // render optional background grid
        if (this.backgroundTexture != null) {
            // calculate texture size
            float sMax = (float) this.gridMaster.getWidth() / this.backgroundTexture.getWidth();
            float tMax = (float) this.gridMaster.getHeight() / this.backgroundTexture.getHeight();

            // setup render state
            GL11.glPushMatrix();

            // render the background texture
            this.backgroundTexture.bind();

            // prepare color
            Toolkit.glColor(ReadableColor.WHITE);

            // render the texture using immediate mode
            GL11.glTranslatef(gridX, gridY, 0);
            GL11.glBegin(GL11.GL_QUADS);
            // Corners go top-left, bottom-left, bottom-right, top-right, with t growing downward.
            GL11.glTexCoord2f(0.0f, 0.0f);
            GL11.glVertex2f(0.0f, 0.0f);
            GL11.glTexCoord2f(0.0f, tMax);
            GL11.glVertex2f(0.0f, this.gridMaster.getHeight());
            GL11.glTexCoord2f(sMax, tMax);
            GL11.glVertex2f(this.gridMaster.getWidth(), this.gridMaster.getHeight());
            GL11.glTexCoord2f(sMax, 0.0f);
            GL11.glVertex2f(this.gridMaster.getWidth(), 0.0f);
            GL11.glEnd();

            // restore render state
            GL11.glPopMatrix();
        }

        // render all layers, clipped to the panel bounds
        for (int i = 0; i < this.gridLayers.length; i++) {
            if (this.gridLayers[i] != null) {
                // Every layer is clipped to the panel rectangle, from (x, y) to (x + width, y +
                // height).
                this.gridLayers[i].render(gridX + this.layerOffsetX[i], gridY + this.layerOffsetY[i], x, y, x
                        + this.width, y + this.height);

                // fire event
                fireGridRendered(this.gridLayers[i], gridX + this.layerOffsetX[i], gridY + this.layerOffsetY[i], gridX
                        - x + this.focusX, gridY - y + this.focusY);
            }
        }

        // reset scissor if needed
        if (!scissorTestEnabled) {
            // deactivate scissor test
            GL11.glDisable(GL11.GL_SCISSOR_TEST);
        }
    }

    /**
     * Sets the background texture.
     * 
     * @param backgroundTexture the background texture
     */
    public void setBackgroundTexture(Texture2D backgroundTexture) {
        this.backgroundTexture = backgroundTexture;
    }

    /**
     * Sets the focus.
     * 
     * @param focusX the x focus position
     * @param focusY the y focus position
     */
    public void setFocus(int focusX, int focusY) {
        // grid relative focus position
        this.focusX = focusX;
        this.focusY = focusY;
    }

    /**
     * Sets the focus mode.
     * 
     * @param focusMode the focus mode
     */
    public void setFocusMode(Panel.FocusMode focusMode) {
        this.focusMode = focusMode;
    }

    /**
     * Sets the focus type.
     * 
     * @param focusType the focus type
     */
    public void setFocusType(FocusType focusType) {
        this.focusType = focusType;
    }

    /**
     * Sets the height of this area.
     * 
     * @param height the height of this area in pixel
     */
    public void setHeight(int height) {
        this.height = height;
        // Only the center is recomputed. The reference pixel keeps its old value until
        // setReferencePixel is called again.
        this.centerY = height / 2;
    }

    /**
     * Sets the reference pixel position.
     * 
     * @param referencePixel the reference pixel position
     */
    public void setReferencePixel(ReferencePixel referencePixel) {
        // calculate the reference pixel
        switch (referencePixel) {
            case TOP_LEFT:
                this.refX = 0;
                this.refY = 0;
                break;
            case TOP_RIGHT:
                // Right and bottom use size - 1 so the reference stays on the last pixel inside.
                // Center uses size / 2, so a width of 200 gives 199 and 100.
                this.refX = getWidth() - 1;
                this.refY = 0;
                break;
            case BOTTOM_LEFT:
                this.refX = 0;
                this.refY = getHeight() - 1;
                break;
            case BOTTOM_RIGHT:
                this.refX = getWidth() - 1;
                this.refY = getHeight() - 1;
                break;
            case TOP_CENTER:
                this.refX = getWidth() / 2;
                this.refY = 0;
                break;
            case BOTTOM_CENTER:
                this.refX = getWidth() / 2;
                this.refY = getHeight() - 1;
                break;
            case CENTER_LEFT:
                this.refX = 0;
                this.refY = getHeight() / 2;
                break;
            case CENTER_RIGHT:
                this.refX = getWidth() - 1;
                this.refY = getHeight() / 2;
                break;
            case CENTER:
                this.refX = getWidth() / 2;
                this.refY = getHeight() / 2;
                break;
            default:
                // Any other value falls back to top-left.
                this.refX = 0;
                this.refY = 0;
                break;
        }
    }

    /**
     * Sets the sprite grid listener of this panel.
     * 
     * @param listener the sprite grid listener
     */
    public void setSpriteGridListener(SpriteGridListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the width of this area.
     * 
     * @param width the width of this area in pixel
     */
    public void setWidth(int width) {
        this.width = width;
        this.centerX = width / 2;
    }
}
