/*
 * Renders a width-by-height region of isometric content at a screen position, clipped by scissor
 * and shifted so a chosen 3D focus point lands at the panel centre. setFocus projects the focus
 * through the shared Mithril instance and stores the resulting pixel offsets; render then sets the
 * iso view, translates the projection by position plus offset and hands drawing to the content
 * renderer with those offsets.
 */
package de.welromex.mithril;

import static org.lwjgl.opengl.GL11.*;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IsoPanel {

	private static final Logger LOG = LoggerFactory.getLogger(IsoPanel.class);

	private int centerX;
	private int centerY;
	private float focusX;
	private float focusY;
	private float focusZ;
	private int offsetX;
	private int offsetY;
	private IsoPanelContentRenderer pcr;
	private IntBuffer scissorBox;
	private Vector2f temp;
	private int width;
	private int height;

	static {
		LOG.debug("Class {} loaded.", IsoPanel.class.getName());
	}

	public IsoPanel(int width, int height, IsoPanelContentRenderer pcr) {
		this.width = width;
		this.height = height;
		this.pcr = pcr;
		centerX = width / 2;
		centerY = height / 2;
		focusX = 0f;
		focusY = 0f;
		focusZ = 0f;
		scissorBox = BufferUtils.createIntBuffer(16);
		temp = new Vector2f();
		offsetX = 0;
		offsetY = 0;
	}

	public float getFocusX() {
		return focusX;
	}

	public float getFocusY() {
		return focusY;
	}

	public float getFocusZ() {
		return focusZ;
	}

	public int getHeight() {
		return height;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public int getWidth() {
		return width;
	}

	public void render(int x, int y) {
		boolean scissorTestEnabled = glIsEnabled(GL_SCISSOR_TEST);
		if (scissorTestEnabled) { // scissor test already enabled
			// An existing scissor box is kept rather than replaced, so the panel draws within the
			// caller's clipping.
			glGetInteger(GL_SCISSOR_BOX, scissorBox);
		} else { // enable scissor test
			// GL scissor coordinates start at the bottom-left, so the top-down y is flipped using
			// the window height.
			glScissor(x, Mithril.getMithril().getHeight() - 1 - y - height, width + 1, height + 1);
			glEnable(GL_SCISSOR_TEST);
		}
		Mithril.getMithril().setViewIso();
		glMatrixMode(GL_PROJECTION);
		glTranslatef(x + offsetX, -(y + offsetY), 0f);
		Mithril.getMithril().isoGrabProjection();
		glMatrixMode(GL_MODELVIEW);
		pcr.renderPanelContent(this, offsetX, offsetY);
		if (!scissorTestEnabled) { // disable scissor test
			glDisable(GL_SCISSOR_TEST);
		}
	}

	public void setFocus(float focusX, float focusY, float focusZ) {
		this.focusX = focusX;
		this.focusY = focusY;
		this.focusZ = focusZ;
		Mithril.getMithril().isoMasterProject(focusX, focusY, focusZ, temp);
		// Example: centre 200 and focus projected to x 350 gives offset -150, moving the focus to
		// the centre.
		offsetX = (int) (centerX - temp.x);
		offsetY = (int) (centerY - temp.y);
	}

	public void setHeight(int height) {
		this.height = height;
		centerY = height / 2;
	}

	public void setWidth(int width) {
		this.width = width;
		centerX = width / 2;
	}
}
