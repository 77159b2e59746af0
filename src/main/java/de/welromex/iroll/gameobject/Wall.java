package de.welromex.iroll.gameobject;

import de.welromex.iroll.Level;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.mithril.texture.Texture2D;

import static org.lwjgl.opengl.GL11.*;

/**
 * Textured wall block whose visible side faces and texture
 * regions depend on the shape bits.
 */
public class Wall extends AbstractSolidWall {

	/** Current texture that will be bound */
	protected Texture2D texture;
	/** Compiled OpenGL display list for cube (can have different variants) */
	protected int displayListCube;

	
	/**
	 * Creates a new Wall object
	 * 
	 * @param level level this object belongs to
	 * @param x X coordinate of grid cell
	 * @param y Y coordinate of grid cell
	 * @param shape id of the shape
	 * @param variant id of the variant
	 */
	public Wall(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
		
		// load sound
		sampleBounce = ResourceManager.get(SampleResource.BOUNCE_PLASTIC);
	}
	
	@Override
	public void compileGraphics() {
		super.compileGraphics();
		// The texture is read from the level environment on each compile, so an environment change
		// takes effect on the next recompile.
		texture = ResourceManager.get(level.environment.textureWalls);

		// The old list is deleted before regenerating. The initial name 0 is not an existing list,
		// so OpenGL ignores it.
		glDeleteLists(displayListCube, 1);
		
		// compile object into a single display list
		displayListCube = glGenLists(1);
		glNewList(displayListCube, GL_COMPILE);
		
			// ground heights at the corner points
			float h00 = level.getGroundHeight(x - 16, y - 16);
			float h01 = level.getGroundHeight(x - 16, y + 16);
			float h10 = level.getGroundHeight(x + 16, y - 16);
			float h11 = level.getGroundHeight(x + 16, y + 16);
			// Walls are 32 units tall above the ground, or 4 when the level cuts walls.
			float height = level.areWallsCut() ? 4f : 32f;

			// bind texture of this instance
			texture.bind();
			
			// draw quads
			glBegin(GL_QUADS);
			// White vertex colour leaves the texture colours unmodulated, whatever colour earlier
			// drawing left set.
			glColor3f(1f, 1f, 1f);
	
			float texMinS;
			float texMinT;
			float texMaxS;
			float texMaxT;
			
				// surface to the left (-X)
				if ((shape & 1) == 0) {
					// The texture is a 128 × 64 atlas of 32-texel cells. Each range is inset one
					// texel per side, so 33/128 to 63/128 covers the second cell in row one.
					texMinT = (1f/64f)*1f;
					texMaxT = (1f/64f)*31f;
					if ((shape & 8) != 0) { // first variant ?
						texMinS = (1f/128f)*1f;
						texMaxS = (1f/128f)*31f;
					}
					else { // second variant ?
						texMinS = (1f/128f)*(32f+1f);
						texMaxS = (1f/128f)*63f;
					}
					// The bottom edge follows the ground heights and the top edge is raised by
					// height. T max maps to the bottom.
					glTexCoord2f(texMaxS, texMaxT);
					glVertex3f(x - 16, y - 16, h00);
					glTexCoord2f(texMinS, texMaxT);
					glVertex3f(x - 16, y + 16, h01);
					glTexCoord2f(texMinS, texMinT);
					glVertex3f(x - 16, y + 16, h01 + height);
					glTexCoord2f(texMaxS, texMinT);
					glVertex3f(x - 16, y - 16, h00 + height);
				}
			
				// surface/plane to the top (-Y)
				if ((shape & 4) == 0) {
					texMinT = (1f/64f)*1f;
					texMaxT = (1f/64f)*31f;
					if ((shape & 2) != 0) { // first variant ?
						texMinS = (1f/128f)*(64f+1f);
						texMaxS = (1f/128f)*95f;
					}
					else { // second variant ?
						texMinS = (1f/128f)*(96f+1f);
						texMaxS = (1f/128f)*127f;
					}
					glTexCoord2f(texMinS, texMaxT);
					glVertex3f(x - 16, y - 16, h00);
					glTexCoord2f(texMaxS, texMaxT);
					glVertex3f(x + 16, y - 16, h10);
					glTexCoord2f(texMaxS, texMinT);
					glVertex3f(x + 16, y - 16, h10 + height);
					glTexCoord2f(texMinS, texMinT);
					glVertex3f(x - 16, y - 16, h00 + height);
				}
				
				// surface/plane on top (+Z)
				texMinT = (1f/64f)*33f;
				// The top face uses the lower half of the atlas. Bits 2 and 8 pick one of four
				// cells.
				texMaxT = (1f/64f)*63f;
				if ((shape & 2) != 0 && (shape & 8) != 0) { // first variant ?
					texMinS = (1f/128f)*1f;
					texMaxS = (1f/128f)*31f;
				}
				else if ((shape & 2) != 0) { // second variant ?
					texMinS = (1f/128f)*(32f+1f);
					texMaxS = (1f/128f)*63f;
				}
				else if ((shape & 8) != 0) { // third variant ?
					texMinS = (1f/128f)*(64f+1f);
					texMaxS = (1f/128f)*95f;
				}
				else { // fourth variant ?
					texMinS = (1f/128f)*(96f+1f);
					texMaxS = (1f/128f)*127f;
				}
				glTexCoord2f(texMinS, texMaxT);
				glVertex3f(x - 16, y - 16, h00 + height);
				glTexCoord2f(texMaxS, texMaxT);
				glVertex3f(x + 16, y - 16, h10 + height);
				glTexCoord2f(texMaxS, texMinT);
				glVertex3f(x + 16, y + 16, h11 + height);
				glTexCoord2f(texMinS, texMinT);
				glVertex3f(x - 16, y + 16, h01 + height);
			glEnd();
			
		glEndList();
	}
	
	@Override
	public int getShapes() {
		// Bits 1 and 4 hide the -X and -Y faces, and bits 2 and 8 pick texture cells. The +Z face
		// is always drawn.
		return 16; // 4 shape bits
	}

	@Override
	public void render(RenderStage stage, int compiledX, int compiledY) {
		if (stage == RenderStage.OBJECT) {
			// The list holds absolute level coordinates, so the screen offsets are not used.
			glCallList(displayListCube);
		}
	}
}
