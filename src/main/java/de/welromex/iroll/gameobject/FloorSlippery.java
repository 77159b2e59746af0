package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.Constants;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.TextureResource;
import de.welromex.iroll.collisionmask.RectangleMask;
import de.welromex.mithril.texture.Texture2D;

import org.lwjgl.opengl.GL11;

/**
 * A slippery floor element. Decreases movement control of marble, but has zero
 * friction.
 */
public class FloorSlippery extends GameObject
{
	private int displayList;
	private Texture2D texture = ResourceManager
	        .get(TextureResource.FLOOR_SLIPPERY);
	private int width;
	private int height;

	/**
	 * Creates a new floor element.
	 * 
	 * @param level
	 *            the level the element is on
	 * @param x
	 *            x location of the element
	 * @param y
	 *            y location of the element
	 * @param shape
	 *            the shape of the element (width in tiles)
	 * @param variant
	 *            the shape of the element (height in tiles)
	 */
	public FloorSlippery(Level level, int x, int y, int shape, int variant)
	{
		super(level, x, y, shape, variant);
		// An element is always at least one 32 unit tile. For example, shape 0 gives 32 and shape
		// 3 gives 96.
		width = Math.max(shape * 32, 32);
		height = Math.max(variant * 32, 32);
		setZoneMask(new RectangleMask(this));
	}

	@Override
	public boolean blocksMobs()
	{
		return false;
	}

	@Override
	public void compileGraphics()
	{
		super.compileGraphics();

		// recreate display list
		GL11.glDeleteLists(displayList, 1);
		displayList = GL11.glGenLists(1);

		// get height from hill object
		float h00 = preview ? 0 : level.getGroundHeight(x - getWidth() / 2, y
		        - getHeight() / 2);
		float h01 = preview ? 0 : level.getGroundHeight(x - getWidth() / 2, y
		        + getHeight() / 2);
		float h10 = preview ? 0 : level.getGroundHeight(x + getWidth() / 2, y
		        - getHeight() / 2);
		float h11 = preview ? 0 : level.getGroundHeight(x + getWidth() / 2, y
		        + getHeight() / 2);

		// compile new display list
		GL11.glNewList(displayList, GL11.GL_COMPILE);

		int tilesPerTexture = 6;

		// draw floor tile with sprite mapping
		texture.bind();
		int x0 = x - getWidth() / 2;
		int y0 = y - getHeight() / 2;
		int x1 = x + getWidth() / 2;
		int y1 = y + getHeight() / 2;
		// Texture coordinates come from world position, so adjacent floor elements tile without
		// seams. One texture repeat spans 6 tiles (192 units). For example, x0 = 96 gives s0 = 3 /
		// 6 = 0.5.
		float s0 = (x0 / 32f) / tilesPerTexture;
		float s1 = (x1 / 32f) / tilesPerTexture;
		float t0 = (y0 / 32f) / tilesPerTexture;
		float t1 = (y1 / 32f) / tilesPerTexture;
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glColor3f(1.0f, 1.0f, 1.0f);
		GL11.glTexCoord2f(s0, t0);
		GL11.glVertex3f(x0, y0, h00);
		GL11.glTexCoord2f(s1, t0);
		GL11.glVertex3f(x1, y0, h10);
		GL11.glTexCoord2f(s1, t1);
		GL11.glVertex3f(x1, y1, h11);
		GL11.glTexCoord2f(s0, t1);
		GL11.glVertex3f(x0, y1, h01);
		GL11.glEnd();

		GL11.glEndList();
	}

	@Override
	public int getHeight()
	{
		return height;
	}

	@Override
	public int getLayer()
	{
		return Constants.LAYER_GROUND;
	}

	@Override
	public int getShapes()
	{
		return 22;
	}

	@Override
	public int getVariants()
	{
		return 22;
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public boolean onMarbleEnterCenter(Collision collision, Marble marble)
	{
		super.onMarbleEnterCenter(collision, marble);

		// reduce control
		marble.control = 0.25f;

		// remove friction
		marble.friction = 0;

		// notify marble
		marble.floorType = Marble.FloorType.ICE;

		return true;
	}

	@Override
	public boolean onMarbleExitCenter(Collision collision, Marble marble)
	{
		super.onMarbleExitCenter(collision, marble);

		// reset control properties
		marble.resetControl();
		marble.resetFriction();

		// notify marble
		marble.floorType = Marble.FloorType.DEFAULT;

		return false;
	}

	@Override
	public void render(RenderStage stage, int offsetX, int offsetY)
	{
		super.render(stage, offsetX, offsetY);

		// rotate and scroll the texture along with the marble position
		GL11.glMatrixMode(GL11.GL_TEXTURE);
		// The texture matrix is pushed and popped around the draw so the rotation and scroll do
		// not leak to other objects. Each 1024 units of marble travel shifts the texture by one
		// full repeat.
		GL11.glPushMatrix();
		GL11.glRotatef(30.0f, 0.0f, 0.0f, 1.0f);
		GL11.glTranslatef(-level.marble.position.x / 1024f,
		        -level.marble.position.y / 1024f, 0);
		// Modelview is restored before the display list is called, and it is left active for the
		// rest of rendering.
		GL11.glMatrixMode(GL11.GL_MODELVIEW);

		if (stage == RenderStage.OBJECT)
			GL11.glCallList(displayList);

		GL11.glMatrixMode(GL11.GL_TEXTURE);
		GL11.glPopMatrix();
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
	}

}
