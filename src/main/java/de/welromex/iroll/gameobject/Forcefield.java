package de.welromex.iroll.gameobject;

import de.zenrarix.util.Alpha;
import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.SampleSourcePool;
import de.welromex.iroll.TextureResource;
import de.welromex.iroll.collisionmask.RectangleMask;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.texture.Texture2D;
import de.welromex.silence.Sample;

import org.lwjgl.opengl.GL11;

/**
 * A vertical forcefield as an obstacle for the marble, that bounces it off.
 */
public class Forcefield extends GameObject
{
	/** Switch color every xxx milliseconds. */
	public static final int CHANGE_TIME = 500;
	/** The number of colors available for forcefield colors. */
	public static final int COLORS = 6;
	/** Animating. */
	private static Alpha alphaShimmer = null;

	private int displayList;
	private ParticleEmitter emitter;
	private Sample sampleBounce;
	private Texture2D texture;
	private int width;
	private int height;

	/**
	 * Creates a new forcefield object.
	 * 
	 * @param level
	 *            the level the object is on
	 * @param x
	 *            x location
	 * @param y
	 *            y location
	 * @param shape
	 *            the shape determines the orientation of the element; 0 =
	 *            horizontal, 1 = vertical
	 * @param variant
	 *            the variant determines the texture of the element
	 */
	public Forcefield(Level level, int x, int y, int shape, int variant)
	{
		super(level, x, y, shape, variant);

		// shape
		if (shape == 0)
		{
			// Shape 0 lies along x (96 by 4). Every other shape lies along y (4 by 96).
			width = 96;
			height = 4;
		}
		else
		{
			width = 4;
			height = 96;
		}

		// set obstacle mask
		setObstacleMask(new RectangleMask(this, width, height));

		// resources
		sampleBounce = ResourceManager.get(SampleResource.BOUNCE_FORCEFIELD);

		// determine image
		switch (variant)
		{
		// The variant indexes one of the COLORS textures, so cases 0 to 5 match getVariants.
		case 0:
			texture = ResourceManager.get(TextureResource.FORCEFIELD_GREEN);
			break;
		case 1:
			texture = ResourceManager.get(TextureResource.FORCEFIELD_RED);
			break;
		case 2:
			texture = ResourceManager.get(TextureResource.FORCEFIELD_BLUE);
			break;
		case 3:
			texture = ResourceManager.get(TextureResource.FORCEFIELD_YELLOW);
			break;
		case 4:
			texture = ResourceManager.get(TextureResource.FORCEFIELD_CYAN);
			break;
		case 5:
			texture = ResourceManager.get(TextureResource.FORCEFIELD_PURPLE);
			break;
		default:
			// should never happen
			break;
		}
	}

	@Override
	public boolean blocksMobs()
	{
		return true;
	}

	@Override
	public void compileGraphics()
	{
		super.compileGraphics();

		// initialize particle emitter
		emitter = new ParticleEmitter(clock,
		        ParticleEffectsManager.getEmitterData("forcefield"));

		// recreate display list
		GL11.glDeleteLists(displayList, 1);
		displayList = GL11.glGenLists(1);

		// compile new display list
		GL11.glNewList(displayList, GL11.GL_COMPILE);

		// draw forcefield texture with sprite mapping
		texture.bind();
		GL11.glBegin(GL11.GL_QUADS);
		// Only one side face is drawn, plus the top. A vertical field faces -x and a horizontal
		// field faces the y - height/2 edge. The field is 32 units tall.
		if (shape == 1)
		{
			// orientation: left (-x)
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex3f(x - width / 2, y - height / 2, z);
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex3f(x - width / 2, y + height / 2, z);
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex3f(x - width / 2, y + height / 2, z + 32);
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex3f(x - width / 2, y - height / 2, z + 32);
		}

		if (shape == 0)
		{
			// orientation: front (+y)
			GL11.glTexCoord2f(0, 1);
			GL11.glVertex3f(x - width / 2, y - height / 2, z);
			GL11.glTexCoord2f(1, 1);
			GL11.glVertex3f(x + width / 2, y - height / 2, z);
			GL11.glTexCoord2f(1, 0);
			GL11.glVertex3f(x + width / 2, y - height / 2, z + 32);
			GL11.glTexCoord2f(0, 0);
			GL11.glVertex3f(x - width / 2, y - height / 2, z + 32);
		}

		// orientation: top (+z)
		GL11.glTexCoord2f(0, 1);
		GL11.glVertex3f(x - width / 2, y - height / 2, z + 32);
		GL11.glTexCoord2f(1, 1);
		GL11.glVertex3f(x + width / 2, y - height / 2, z + 32);
		GL11.glTexCoord2f(1, 0);
		GL11.glVertex3f(x + width / 2, y + height / 2, z + 32);
		GL11.glTexCoord2f(0, 0);
		GL11.glVertex3f(x - width / 2, y + height / 2, z + 32);
		GL11.glEnd();

		GL11.glEndList();
	}

	@Override
	public int getHeight()
	{
		return height;
	}

	@Override
	public int getShapes()
	{
		return 2;
	}

	@Override
	public int getVariants()
	{
		return COLORS;
	}

	@Override
	public int getWidth()
	{
		return width;
	}

	@Override
	public void onLevelLoaded()
	{
		super.onLevelLoaded();

		// create static animations
		if (alphaShimmer == null)
			alphaShimmer = new Alpha(new DefaultClock().start(), 0, 2000, 0, 0,
			        0);
	}

	@Override
	public void onMarbleHit(Collision collision, Marble marble)
	{
		super.onMarbleHit(collision, marble);

		// play bounce sound
		SampleSourcePool.DEFAULT.play(sampleBounce, compiledX,
		        compiledY);

	}

	@Override
	public void render(RenderStage stage, int offsetX, int offsetY)
	{
		if (stage == RenderStage.OBJECT)
		{
			// set opacity
			GL11.glColor4f(1.0f, 1.0f, 1.0f, 0.8f * visibility);

			// set opacity for particle effect
			this.emitter.opacity = visibility;

			// animate texture
			GL11.glMatrixMode(GL11.GL_TEXTURE);
			// The texture matrix is translated without a push. glLoadIdentity below resets it,
			// which keeps the offset from adding up across frames but also clears anything else on
			// the texture matrix.
			GL11.glTranslatef((float) -alphaShimmer.getValue(),
			        (float) -alphaShimmer.getValue(), 0);

			// call list
			GL11.glCallList(displayList);

			// reset
			GL11.glLoadIdentity();
			GL11.glMatrixMode(GL11.GL_MODELVIEW);

			// particle emitter
			emitter.location.set(0, 0, 0);

			// particle is drawn to the right side by default; rotate by 90 deg
			GL11.glPushMatrix();
			// z + 16 puts the emitter at half of the 32 unit field height.
			GL11.glTranslatef(x, y, z + 16);
			if (shape == 0)
				GL11.glRotatef(90, 0, 0, 1); // orientation
			GL11.glRotatef(-90, 0, 1, 0); // normal
			GL11.glRotatef(90, 0, 0, 1); // chirality

			// render particle effect
			SimpleOpenGLRenderer.render(emitter, 0, 0);
			GL11.glPopMatrix();
		}
	}

	@Override
	public void update()
	{
		super.update();

		// update particle emitter
		this.emitter.update();
	}

}
