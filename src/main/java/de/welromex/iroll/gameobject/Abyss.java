/*
 * Abyss is a ground-layer rectangular zone whose size comes from shape and variant in 32-unit
 * steps. compileGraphics records a plain white quad that follows the ground height into a display
 * list, and render draws that list only in the stencil stage. A marble reaching the center is
 * braked, loses control and is reported to the level logic as destroyed with the abyss death type.
 */
package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.Constants;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.collisionmask.RectangleMask;

import static org.lwjgl.opengl.GL11.*;

import org.lwjgl.util.ReadableColor;

/**
 * An abyss into which the marble can fall.
 */
public class Abyss extends GameObject {

	/* The display list. */
	private int displayList;

	private int width;

	private int height;

	public Abyss(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
		// At least 32 wide: shape 0 or 1 gives 32, shape 3 gives 96, and the top shape 21 gives
		// 672.
		width = Math.max(shape * 32, 32);
		height = Math.max(variant * 32, 32);
		this.setZoneMask(new RectangleMask(this));
	}

	@Override
	public boolean affectsStencilBuffer() {
		return true;
	}

	@Override
	public void compileGraphics() {
		super.compileGraphics();
		// Frees the list from any earlier compile before a new one is made, so recompiling does
		// not pile up lists.
		glDeleteLists(displayList, 1);
		displayList = glGenLists(1);
		glNewList(displayList, GL_COMPILE);
		// Texturing is off so the quad is drawn in flat white, and it is turned back on before the
		// list ends.
		glDisable(GL_TEXTURE_2D);
		// Each corner takes the ground height below it so the quad lies on the terrain; the
		// preview uses flat height 0.
		final float h00 = preview ? 0 : level.getGroundHeight(x - this.getWidth() / 2, y - this.getHeight() / 2);
		final float h01 = preview ? 0 : level.getGroundHeight(x - this.getWidth() / 2, y + this.getHeight() / 2);
		final float h10 = preview ? 0 : level.getGroundHeight(x + this.getWidth() / 2, y - this.getHeight() / 2);
		final float h11 = preview ? 0 : level.getGroundHeight(x + this.getWidth() / 2, y + this.getHeight() / 2);
		final int x0 = x - this.getWidth() / 2;
		final int y0 = y - this.getHeight() / 2;
		final int x1 = x + this.getWidth() / 2;
		final int y1 = y + this.getHeight() / 2;
		glBegin(GL_QUADS);
		glColor3f( 1, 1, 1);
		glVertex3f(x0, y0, h00);
		glVertex3f(x1, y0, h10);
		glVertex3f(x1, y1, h11);
		glVertex3f(x0, y1, h01);
		glEnd();
		glEnable(GL_TEXTURE_2D);
		glEndList();
	}

	@Override
	public ReadableColor getEditorProxyColor() {
		return ReadableColor.ORANGE;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getLayer() {
		return Constants.LAYER_GROUND;
	}

	@Override
	public int getShapes() {
		return 22;
	}

	@Override
	public int getVariants() {
		return 22;
	}

	@Override
	public int getWidth() {
		return width;
	}
	
	@Override
	public boolean onMarbleEnterCenter(final Collision collision, final Marble marble) {
		super.onMarbleEnterCenter(collision, marble);
		// The marble is slowed and its control is zeroed before the destruction is reported.
		marble.brake(50);
		marble.control = 0;
		level.logic.onMarbleDestroyed(collision, marble, Marble.DeathType.ABYSS);
		return true;
	}

	@Override
	public void render(RenderStage stage, int offsetX, int offsetY) {
		super.render(stage, offsetX, offsetY);
		if (stage == RenderStage.STENCIL) {
			glCallList(displayList);
		}
	}
}
