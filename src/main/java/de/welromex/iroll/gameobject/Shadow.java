package de.welromex.iroll.gameobject;

import de.welromex.iroll.Constants;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;

import static org.lwjgl.opengl.GL11.*;

/**
 * This class is used to project shadows onto the ground. It draws
 * semi-transparent black quadrilaterals that follow the ground height.
 */
public class Shadow extends GameObject {
	/** Compiled OpenGL display list for shadow */
	protected int displayListShadow;
	
	
	/**
	 * Creates a new Shadow object
	 * 
	 * @param level level this object belongs to
	 * @param x X coordinate of grid cell
	 * @param y Y coordinate of grid cell
	 * @param shape id of the shape
	 * @param variant id of the variant
	 */
	public Shadow(Level level, int x, int y, int shape, int variant) {
		// Takes no sprites or sound; the geometry is built later in compileGraphics.
		super(level, x, y, shape, variant);
	}

	
	@Override
	public int getLayer() {
		return Constants.LAYER_SHADOWS;
	}
	
	@Override
	public int getShapes() {
		// Shapes 0 to 4 each have a branch below. Any other shape compiles a list that only
		// switches texturing off and on again.
		return 5;
	}

	@Override
	public boolean blocksMobs() {
		return false;
	}
	
	@Override
	public void compileGraphics() {
		super.compileGraphics();

		// destroy old display list
		glDeleteLists(displayListShadow, 1);
		
		// compile object into a single display list
		displayListShadow = glGenLists(1);
		// Ground heights are baked into the list, so it must be recompiled whenever the ground
		// under this cell changes.
		glNewList(displayListShadow, GL_COMPILE);
			
			// Shadows are flat colour. Texturing is switched back on before the list ends, so
			// later drawing still finds it enabled.
			glDisable(GL_TEXTURE_2D);
			// Black at 20% alpha darkens whatever lies underneath.
			glColor4f(0f, 0f, 0f, 0.2f);
			
			if (shape == 0) {
				// Each four-vertex strip makes two triangles. Corners sit 16 units from the cell
				// position, and every corner takes its own ground height so the shadow lies on
				// slopes.
				glBegin(GL_TRIANGLE_STRIP);
					glVertex3f(x - 16, y + 16, level.getGroundHeight(x - 16, y + 16));
					glVertex3f(x, y, level.getGroundHeight(x, y));
					glVertex3f(x + 16, y + 16, level.getGroundHeight(x + 16, y + 16));
					glVertex3f(x + 16, y, level.getGroundHeight(x + 16, y));
				glEnd();
			}
			else if (shape == 1) {
				glBegin(GL_TRIANGLE_STRIP);
					glVertex3f(x - 16, y + 16, level.getGroundHeight(x - 16, y + 16));
					glVertex3f(x - 16, y, level.getGroundHeight(x - 16, y));
					glVertex3f(x + 16, y + 16, level.getGroundHeight(x + 16, y + 16));
					glVertex3f(x + 16, y, level.getGroundHeight(x + 16, y));
				glEnd();
			}
			else if (shape == 2) {
				glBegin(GL_TRIANGLE_STRIP);
					glVertex3f(x - 16, y + 16, level.getGroundHeight(x - 16, y + 16));
					glVertex3f(x - 16, y, level.getGroundHeight(x - 16, y));
					glVertex3f(x, y + 16, level.getGroundHeight(x, y + 16));
					glVertex3f(x, y, level.getGroundHeight(x, y));
				glEnd();
			}
			else if (shape == 3) {
				glBegin(GL_TRIANGLE_STRIP);
					glVertex3f(x - 16, y, level.getGroundHeight(x - 16, y));
					glVertex3f(x - 16, y - 16, level.getGroundHeight(x - 16, y - 16));
					glVertex3f(x, y, level.getGroundHeight(x, y));
					glVertex3f(x, y - 16, level.getGroundHeight(x, y - 16));
				glEnd();
			}
			else if (shape == 4) {
				// Shape 4 is the shape 3 patch plus a second patch spanning (x, y) to (x + 16, y +
				// 16).
				glBegin(GL_TRIANGLE_STRIP);
					glVertex3f(x - 16, y, level.getGroundHeight(x - 16, y));
					glVertex3f(x - 16, y - 16, level.getGroundHeight(x - 16, y - 16));
					glVertex3f(x, y, level.getGroundHeight(x, y));
					glVertex3f(x, y - 16, level.getGroundHeight(x, y - 16));
				glEnd();
				glBegin(GL_TRIANGLE_STRIP);
					glVertex3f(x, y + 16, level.getGroundHeight(x, y + 16));
					glVertex3f(x, y, level.getGroundHeight(x, y));
					glVertex3f(x + 16, y + 16, level.getGroundHeight(x + 16, y + 16));
					glVertex3f(x + 16, y, level.getGroundHeight(x + 16, y));
				glEnd();
			}
			
			glEnable(GL_TEXTURE_2D);
			
		glEndList();
	}
	
	@Override
	public void render(RenderStage stage, int compiledX, int compiledY) {
		if (stage == RenderStage.OBJECT) {
			// The list holds absolute level coordinates, so the screen offsets are not used.
			glCallList(displayListShadow);
		}
	}
}
