package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.Constants;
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
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.texture.Texture2D;
import de.welromex.silence.Sample;

import static org.lwjgl.opengl.GL11.*;

import org.lwjgl.util.vector.Vector2f;

/**
 * A boost pad instantly accelerating the marble into a specific direction.
 */
public class ArrowBoost extends GameObject {
	/**
	 * Velocity changes for the boost in four directions, indexed by shape
	 * (in ingame units per second). The change of the used shape is added
	 * to the marble's velocity in {@link #onMarbleEnterCenter(Collision, Marble)}.
	 */
	private static final Vector2f[] VELOCITY_CHANGES = new Vector2f[4];
	/* Helper vector for setting up the velocity change arrays. */
	static {
		// Index by shape. 0 pushes +y, 1 pushes +x, 2 pushes −y and 3 pushes −x, each by 640.
		// getShapes returns 4 to match. A shape outside 0 to 3 would index past this array in
		// onMarbleEnterCenter.
		float change = 640;
		VELOCITY_CHANGES[0] = new Vector2f(0, change);
		VELOCITY_CHANGES[1] = new Vector2f(change, 0);
		VELOCITY_CHANGES[2] = new Vector2f(0, -change);
		VELOCITY_CHANGES[3] = new Vector2f(-change, 0);
	}
	/* The display list. */
	private int displayList;
	/* The particle emitter to be (re-) started on usage. */
	private ParticleEmitter emitter;
	/* The particle emitter data. */
	private ParticleEmitterData emitterData;
	/* The sample to play on usage. */
	private Sample sample;
	/* The texture. */
	private Texture2D texture;

	/**
	 * Creates a new boost pad.
	 * 
	 * @param level The level
	 * @param x The x-coordinate
	 * @param y The y-coordinate
	 * @param shape The shape
	 * @param variant The variant
	 */
	public ArrowBoost(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
		texture = ResourceManager.get(TextureResource.ARROW_BOOST);
		emitter = null;
		emitterData = ParticleEffectsManager.getEmitterData("speedBoost");
		sample = ResourceManager.get(SampleResource.ARROW_BOOST);
		this.setZoneMask(new RectangleMask(this));
	}
	
	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#blocksMobs()
	 * @see GameObject#blocksMobs()
	 */
	@Override
	public boolean blocksMobs() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#compileGraphics()
	 * @see GameObject#compileGraphics()
	 */
	@Override
	public void compileGraphics() {
		super.compileGraphics();
		// The previous list is freed before a new one is generated, so recompiling does not pile
		// up display lists.
		glDeleteLists(displayList, 1);
		displayList = glGenLists(1);
		glNewList(displayList, GL_COMPILE);
		// Corner heights follow the terrain so the pad lies on the ground. In preview the pad is
		// flat at height 0.
		final float h00 = preview ? 0 : level.getGroundHeight(x - this.getWidth() / 2, y - this.getHeight() / 2);
		final float h01 = preview ? 0 : level.getGroundHeight(x - this.getWidth() / 2, y + this.getHeight() / 2);
		final float h10 = preview ? 0 : level.getGroundHeight(x + this.getWidth() / 2, y - this.getHeight() / 2);
		final float h11 = preview ? 0 : level.getGroundHeight(x + this.getWidth() / 2, y + this.getHeight() / 2);
		// TODO texture offset & scale
		texture.bind();
		glBegin(GL_QUADS);
			glColor3f( 1, 1, 1);
			// Each shape maps texture coordinates to the corners differently to orient the arrow
			// image. A shape outside 0 to 3 matches no case and produces an empty quad.
			switch (shape) {
				case 0:
					glTexCoord2f(0, 1);
					glVertex3f(x - this.getWidth() / 2, y - this.getHeight() / 2, h00);
					glTexCoord2f(1, 1);
					glVertex3f(x + this.getWidth() / 2, y - this.getHeight() / 2, h10);
					glTexCoord2f(1, 0);
					glVertex3f(x + this.getWidth() / 2, y + this.getHeight() / 2, h11);
					glTexCoord2f(0, 0);
					glVertex3f(x - this.getWidth() / 2, y + this.getHeight() / 2, h01);
					break;
				case 1:
					glTexCoord2f(1, 1);
					glVertex3f(x - this.getWidth() / 2, y - this.getHeight() / 2, h00);
					glTexCoord2f(1, 0);
					glVertex3f(x + this.getWidth() / 2, y - this.getHeight() / 2, h10);
					glTexCoord2f(0, 0);
					glVertex3f(x + this.getWidth() / 2, y + this.getHeight() / 2, h11);
					glTexCoord2f(0, 1);
					glVertex3f(x - this.getWidth() / 2, y + this.getHeight() / 2, h01);
					break;
				case 2:
					glTexCoord2f(0, 0);
					glVertex3f(x - this.getWidth() / 2, y - this.getHeight() / 2, h00);
					glTexCoord2f(1, 0);
					glVertex3f(x + this.getWidth() / 2, y - this.getHeight() / 2, h10);
					glTexCoord2f(1, 1);
					glVertex3f(x + this.getWidth() / 2, y + this.getHeight() / 2, h11);
					glTexCoord2f(0, 1);
					glVertex3f(x - this.getWidth() / 2, y + this.getHeight() / 2, h01);
					break;
				case 3:
					glTexCoord2f(0, 0);
					glVertex3f(x - this.getWidth() / 2, y - this.getHeight() / 2, h00);
					glTexCoord2f(0, 1);
					glVertex3f(x + this.getWidth() / 2, y - this.getHeight() / 2, h10);
					glTexCoord2f(1, 1);
					glVertex3f(x + this.getWidth() / 2, y + this.getHeight() / 2, h11);
					glTexCoord2f(1, 0);
					glVertex3f(x - this.getWidth() / 2, y + this.getHeight() / 2, h01);
					break;
			}
		glEnd();
		glEndList();
	}

	@Override
	public int getHeight() {
		return 64;
	}

	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#getLayer()
	 * @see GameObject#getLayer()
	 */
	@Override
	public int getLayer() {
		return Constants.LAYER_GROUND;
	}
	
	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#getShapes()
	 * @see GameObject#getShapes()
	 */
	@Override
	public int getShapes() {
		return 4;
	}

	@Override
	public int getWidth() {
		return 64;
	}

	/**
	 * (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#onMarbleEnterCenter(de.welromex.iroll.Collision, de.welromex.iroll.Marble)
	 * @see GameObject#onMarbleEnterCenter(Collision, Marble)
	 * A boost pad immediately increases the marble's velocity according to the
	 * boost defined and plays a sample. Instead of just patch marble control
	 * speed, the boost changes the velocity vector of the marble. A speed limit
	 * is not checked by this object.
	 */
	@Override
	public boolean onMarbleEnterCenter(final Collision collision, final Marble marble) {
		super.onMarbleEnterCenter(collision, marble);
		
		// Init particle emitter
		emitter = new ParticleEmitter(clock, emitterData);
		// A new emitter replaces any running one, so each entry restarts the effect. Its location
		// is set in world coordinates, which is why render draws it at offset 0, 0.
		emitter.location.set(x, y, z);
		// Shape 0 gives rotation 180, 1 gives 90, 2 gives 0 and 3 gives −90. Next, the velocity
		// change is added in place with no speed cap. A velocity of (100, 0) on shape 1 becomes
		// (740, 0), and every entry adds again.
		emitter.rotation = 180 - 90 * shape;
		
		// Patch marble
		Vector2f.add(marble.velocity, VELOCITY_CHANGES[shape], marble.velocity);
		
		// Sample
		SampleSourcePool.DEFAULT.play(sample, compiledX, compiledY);
		return true;
	}
	
	/**
	 * (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#render(de.welromex.iroll.GameObject.RenderStage, int, int)
	 * @see GameObject#render(RenderStage, int, int)
	 */
	@Override
	public void render(final RenderStage stage, final int offsetX, final int offsetY) {
		super.render(stage, offsetX, offsetY);
		if (stage == RenderStage.OBJECT) {
			glCallList(displayList);
		} else if (stage == RenderStage.LAYER) {
			if (emitter != null) {
				// The emitter's location already holds world coordinates, so no offset is applied
				// here.
				SimpleOpenGLRenderer.render(emitter, 0, 0);
			}
		}
	}
	
	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#update()
	 */
	@Override
	public void update() {
		super.update();
		// A finished emitter is dropped so render stops drawing it.
		if (emitter != null) {
			emitter.update();
			if (emitter.isFinished()) {
				emitter = null;
			}
		}
	}
}
