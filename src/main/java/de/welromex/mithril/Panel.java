package de.welromex.mithril;

import de.welromex.mithril.texture.Texture2D;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Panel can be used to render arbitrary content via {@link PanelContentRenderer} and scroll it within its borders.
 *
 */
public class Panel {

    /**
     * AUTO centres content that fits and clamps larger content so no gap shows at the panel edge.
     * CENTER puts the focus point at the panel centre without clamping. Any other mode pins the
     * content's upper left corner to the panel's.
     */
    public static enum FocusMode {

	AUTO, CENTER, NONE;

    }

    private static final Logger LOG = LoggerFactory.getLogger(Panel.class);

    static {
	LOG.debug("Class {} loaded.", Panel.class.getName());
    }

    private Texture2D backgroundTexture;

    private int centerX;

    private int centerY;

    private FocusMode focusMode;

    private int focusX;

    private int focusY;

    private int offsetX;

    private int offsetY;

    private PanelContentRenderer pcr;

    private IntBuffer scissorBox;

    private int width, height;

    /**
     * Instantiates a new Panel.
     */
    public Panel(final int width, final int height, final PanelContentRenderer pcr) {
	super();
	this.width = width;
	this.height = height;
	this.pcr = pcr;
	backgroundTexture = null;
	centerX = width / 2;
	centerY = height / 2;
	focusMode = FocusMode.AUTO;
	focusX = 0;
	focusY = 0;
	// Receives the scissor box of an already active scissor test. Render fills it only in that
	// case.
	scissorBox = BufferUtils.createIntBuffer(16);
	offsetX = 0;
	offsetY = 0;
    }

    /**
     * Gets the background texture.
     * 
     * @return the background texture or <code>null</code> if no background texture is set.
     */
    public Texture2D getBackgroundTexture() {
	return backgroundTexture;
    }

    /**
     * Gets the height.
     * 
     * @return The height.
     */
    public int getHeight() {
	return height;
    }

    /**
     * Gets the horizontal focal point.
     * 
     * @return The horizontal focal point.
     */
    public int getFocusX() {
	return focusX;
    }

    /**
     * Gets the vertical focal point.
     * 
     * @return The vertical focal point.
     */
    public int getFocusY() {
	return focusY;
    }

    /**
     * Gets the horizontal offset for the panel.
     * 
     * @return The horizontal offset for the panel.
     */
    public int getOffsetX() {
	return offsetX;
    }

    /**
     * Gets the vertical offset for the panel.
     * 
     * @return The vertical offset for the panel.
     */
    public int getOffsetY() {
	return offsetY;
    }

    /**
     * Gets the width.
     * 
     * @return The width.
     */
    public int getWidth() {
	return width;
    }

    /**
     * Invokes the {@link PanelContentRenderer#renderPanelContent(int, int, int, int, int, int)} method.
     * 
     * @param x
     *            the horizontal position of the upper left corner of this Panel.
     * @param y
     *            the vertical position of the upper left corner of this Panel.
     */
    public void render(final int x, final int y) {
	// An enclosing scissor test is left untouched. The panel installs its own box only when none
	// is active and switches the test off again afterwards.
	final boolean scissorTestEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);

	if (scissorTestEnabled) {
	    GL11.glGetInteger(GL11.GL_SCISSOR_BOX, scissorBox);
	} else {
	    // GL scissor coordinates start at the bottom left while y counts down from the top. With a
	    // display height of 600, y 100 and height 200, the box starts at 600 - 1 - 100 - 200 =
	    // 299. The box is one pixel wider and taller than the panel.
	    GL11.glScissor(x, Mithril.getMithril().getHeight() - 1 - y - height, width + 1, height + 1);
	    GL11.glEnable(GL11.GL_SCISSOR_TEST);
	}

	if (backgroundTexture != null) {
	    backgroundTexture.bind();
	    Toolkit.glColor(ReadableColor.WHITE);
	    GL11.glPushMatrix();
	    // The offsets move content and background together, so the focused area lands inside the
	    // clipped window.
	    GL11.glTranslatef(x + offsetX, y + offsetY, 0);
	    GL11.glBegin(GL11.GL_QUADS);
	    GL11.glTexCoord2f(0, 0);
	    GL11.glVertex2f(0, 0);
	    // Texture coordinates are content size over texture size. For 512-pixel content on a
	    // 128-pixel texture this gives 4.0, which repeats the image four times if the texture
	    // wraps by repeating.
	    GL11.glTexCoord2f(0, (float) pcr.getHeight() / backgroundTexture.getHeight());
	    GL11.glVertex2f(0, pcr.getHeight());
	    GL11.glTexCoord2f((float) pcr.getWidth() / backgroundTexture.getWidth(), (float) pcr.getHeight()
		    / backgroundTexture.getHeight());
	    GL11.glVertex2f(pcr.getWidth(), pcr.getHeight());
	    GL11.glTexCoord2f((float) pcr.getWidth() / backgroundTexture.getWidth(), 0);
	    GL11.glVertex2f(pcr.getWidth(), 0);
	    GL11.glEnd();
	    GL11.glPopMatrix();
	}

	// The clip rectangle always covers the whole panel, starting at its corner.
	pcr.renderPanelContent(x + offsetX, y + offsetY, 0, 0, width, height);

	// Only a scissor test enabled above is disabled, so the caller's GL state comes out unchanged.
	if (!scissorTestEnabled) {
	    GL11.glDisable(GL11.GL_SCISSOR_TEST);
	}
    }

    /**
     * Sets the background texture.
     * 
     * @param backgroundTexture
     *            <code>null</code> to remove the current background texture.
     */
    public void setBackgroundTexture(final Texture2D backgroundTexture) {
	this.backgroundTexture = backgroundTexture;
    }

    /**
     * Sets the focus within the Panel.
     * 
     * @param focusX
     *            the horizontal focus position in the Panel.
     * @param focusY
     *            the vertical focus position in the Panel.
     */
    public void setFocus(final int focusX, final int focusY) {
	// Offsets are recomputed only when the focus actually changes.
	if (this.focusX != focusX || this.focusY != focusY) {
	    this.focusX = focusX;
	    this.focusY = focusY;
	    calculateOffsets();
	}
    }

    /**
     * MAX_VALUE marks an axis whose offset is not yet decided. In AUTO mode, fitting content is
     * centred: width 400 with content 300 gives offset 50. Larger content uses centre minus focus,
     * clamped to [width - contentWidth, 0]. With width 400 and content 1000, focus 100 gives 100,
     * clamped to 0. Focus 900 gives -700, clamped to -600.
     */
    private void calculateOffsets() {
	offsetX = Integer.MAX_VALUE;
	offsetY = Integer.MAX_VALUE;

	if (focusMode == FocusMode.CENTER) {
	    offsetX = centerX - focusX;
	    offsetY = centerY - focusY;
	} else if (focusMode == FocusMode.AUTO) {
	    if (pcr.getWidth() <= width) {
		offsetX = (width - pcr.getWidth()) / 2;
	    }

	    if (pcr.getHeight() <= height) {
		offsetY = (height - pcr.getHeight()) / 2;
	    }

	    if (offsetX == Integer.MAX_VALUE) {
		offsetX = centerX - focusX;

		if (offsetX > 0) {
		    offsetX = 0;
		} else if (offsetX + pcr.getWidth() < width) {
		    offsetX = width - pcr.getWidth();
		}
	    }

	    if (offsetY == Integer.MAX_VALUE) {
		offsetY = centerY - focusY;

		if (offsetY > 0) {
		    offsetY = 0;
		} else if (offsetY + pcr.getHeight() < height) {
		    offsetY = height - pcr.getHeight();
		}
	    }

	} else {
	    offsetX = 0;
	    offsetY = 0;
	}
    }

    /**
     * Sets the focus mode for this panel.
     * 
     * @param focusMode
     *            the focus mode for this panel.
     * @see FocusMode
     */
    public void setFocusMode(final FocusMode focusMode) {
	if (this.focusMode != focusMode) {
	    this.focusMode = focusMode;
	    calculateOffsets();
	}
    }

    /**
     * Sets the height.
     * 
     * @param height
     *            The height.
     */
    public void setHeight(final int height) {
	// The offsets are not recomputed here. The new size takes effect with the next focus or focus
	// mode change.
	this.height = height;
	centerY = height / 2;
    }

    /**
     * Sets the width.
     * 
     * @param width
     *            The width.
     */
    public void setWidth(final int width) {
	// The offsets are not recomputed here. The new size takes effect with the next focus or focus
	// mode change.
	this.width = width;
	centerX = width / 2;
    }
}
