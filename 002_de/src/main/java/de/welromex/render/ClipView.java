package de.welromex.render;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.welromex.iroll.Level2;

/**
 * Viewer for 2D scenes supporting clipping and smooth panning.
 */
public class ClipView {

  private final static Logger log = LoggerFactory.getLogger(ClipView.class);

  static {
    log.debug("Class {} loaded.", ClipView.class.getName());
  }

  private int width;
  private int height;
  /** Center X coordinate of view. */
  private int centerX;
  /** Center Y coordinate of view. */
  private int centerY;
  /** X coordinate of the focus point. */
  private float focusX;
  /** Y coordinate of the focus point. */
  private float focusY;
  /** Z coordinate of the focus point. */
  private float focusZ;
  /** Offset of view in x coordinates. */
  private int offsetX;
  /** Offset of view in y coordinates. */
  private int offsetY;
  private Level2 content;
  private IntBuffer scissorBuffer;

  private Vector2f projected;

  /**
   * Creates a new view of specified size.
   *
   * @param width Width of the view.
   * @param height Heioght of the view.
   * @param content Content to be displayed.
   */
  public ClipView(final int width, final int height, final Level2 content) {
    this.width = width;
    this.height = height;
    this.content = content;
    // View center in pixels. Halving rounds down, e.g. width 801 gives 400.
    this.centerX = width >> 1;
    this.centerY = height >> 1;
    this.focusX = 0;
    this.focusY = 0;
    this.focusZ = 0f;
    this.scissorBuffer = BufferUtils.createIntBuffer(16);
    this.projected = new Vector2f();
    this.offsetX = 0;
    this.offsetY = 0;
  }

  public final int getHeight() {
    return height;
  }

  public final int getWidth() {
    return width;
  }

  /**
   * Renders this view at the specified coordinates - supports 3d coordinates
   * and scissoring.
   *
   * @param x Upper left corner X coordinate.
   * @param y Upper left corner Y coordinate.
   */
  public final void render(final int x, final int y) {
    final boolean scissor;

    // An already enabled scissor box is kept as it is. Otherwise one is set for this call and
    // disabled again after rendering.
    if (scissor = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST)) {
      GL11.glGetInteger(GL11.GL_SCISSOR_BOX, scissorBuffer);
    }
    else {
      // GL window y counts from the bottom, so this box covers the top height+1 rows and the
      // leftmost width+1 columns of the window.
      GL11.glScissor(0, Renderer.getInstance().getHeight() - 1 - height,
        width + 1, height + 1);
      GL11.glEnable(GL11.GL_SCISSOR_TEST);
    }

    Renderer.getInstance().setup3dView();
    GL11.glMatrixMode(GL11.GL_PROJECTION);
    // The pan offset is applied to the projection after setup3dView resets it. It must happen
    // before saveProjection so the saved matrix includes the pan.
    GL11.glTranslatef(offsetX, -offsetY, 0f);
    Renderer.getInstance().saveProjection();
    GL11.glMatrixMode(GL11.GL_MODELVIEW);

    content.render(this, offsetX, offsetY);

    // FIXME: Save/restore scissor box
    if (!scissor) {
      GL11.glDisable(GL11.GL_SCISSOR_TEST);
    }
  }

  /**
   * Set the point to focus. This method uses 3D coordinates.
   *
   * @param x X coordinate of the focus.
   * @param y Y coordinate of the focus.
   * @param z Z coordinate of the focus.
   */
  public final void setFocus(final float x, final float y, final float z) {
    this.focusX = x;
    this.focusY = y;
    this.focusZ = z;

    // project() uses the matrices captured on the renderer's first setup3dView, so the pan itself
    // does not affect the result.
    Renderer.getInstance().project(x, y, z, projected);
    // The offset moves the projected focus onto the view center, e.g. center 400 and projected x
    // 350 give offset 50.
    this.offsetX = (int) (centerX - projected.x);
    this.offsetY = (int) (centerY - projected.y);
  }

  @Override
  public String toString() {
    return "Center(" + centerX + "," + centerY
      + ") Focus(" + focusX + "," + focusY + "," + focusZ
      + " Offset(" + offsetX + "," + offsetY + ")";
  }
}
