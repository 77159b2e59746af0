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

/**
 * A one-way arrow letting the marble pass in its direction only and
 * bouncing it back when moving against the arrow.
 * @see ArrowBoost
 */
public class ArrowOneWay extends GameObject {
	/* The display list. */
	private int displayList;
	/* The particle emitter to be (re-) started on usage. */
	private ParticleEmitter emitter;
	/* The particle emitter data. */
	private ParticleEmitterData emitterData;
	/** The sample to play on usage. */
	private Sample sample;
	/* The time of the last playing of the sample (limited to one per
	 * 200 ms.). */
	private long sampleStartNanos;
	/* The texture. */
	private Texture2D texture;

	/**
	 * Creates a new one-way arrow.
	 * 
	 * @param level The level
	 * @param x The x-coordinate
	 * @param y The y-coordinate
	 * @param shape The shape
	 * @param variant The variant
	 */
	public ArrowOneWay(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
		texture = ResourceManager.get(TextureResource.ARROW_ONE_WAY);
		emitter = null;
		emitterData = ParticleEffectsManager.getEmitterData("speedBoost");
		sample = ResourceManager.get(SampleResource.BOUNCE_SLOW);
		// This seeds the rate-limit timestamp at construction.
		sampleStartNanos = level.logic.getGame().getClock().getNanos();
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
		glDeleteLists(displayList, 1);
		// The previous list is freed before a new one is generated, so recompiling does not pile
		// up display lists.
		displayList = glGenLists(1);
		glNewList(displayList, GL_COMPILE);
		
		// Corner heights follow the terrain so the arrow lies on the ground. In preview it is flat
		// at height 0.
		final float h00 = preview ? 0 : level.getGroundHeight(x - this.getWidth() / 2, y - this.getHeight() / 2);
		final float h01 = preview ? 0 : level.getGroundHeight(x - this.getWidth() / 2, y + this.getHeight() / 2);
		final float h10 = preview ? 0 : level.getGroundHeight(x + this.getWidth() / 2, y - this.getHeight() / 2);
		final float h11 = preview ? 0 : level.getGroundHeight(x + this.getWidth() / 2, y + this.getHeight() / 2);
		// TODO texture offset & scale
		texture.bind();
		glBegin(GL_QUADS);
			glColor3f(1, 1, 1);
			// Texture coordinates per shape match ArrowBoost. A shape outside 0 to 3 produces an
			// empty quad.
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

	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#onMarbleEnterCenter(de.welromex.iroll.Collision, de.welromex.iroll.Marble)
	 * @see GameObject#onMarbleEnterCenter(Collision, Marble)
	 * A marble moving against the arrow's direction is braked and bounced
	 * back, playing a sample and starting the particle emitter. Marbles
	 * moving along the arrow's direction pass unaffected.
	 */
	@Override
	public boolean onMarbleEnterCenter(final Collision collision, final Marble marble) {
		super.onMarbleEnterCenter(collision, marble);
		// Only the component along the arrow's axis is compared. An unknown shape never sets hit,
		// so the marble passes.
		boolean hit = false;
		switch (shape) {
			// Movement from the last safe position toward the arrow's negative side counts as a
			// hit. On shape 1, moving from x = 100 to x = 96 is a hit, while moving to x = 104
			// passes.
			case 0: if (collision.marblePosition.y < collision.lastSafePosition.y) hit = true; break;
			case 1: if (collision.marblePosition.x < collision.lastSafePosition.x) hit = true; break;
			case 2: if (collision.marblePosition.y > collision.lastSafePosition.y) hit = true; break;
			case 3: if (collision.marblePosition.x > collision.lastSafePosition.x) hit = true; break;
		}
		
		if (hit) {		

			// Init particle emitter
			long nanos = level.logic.getGame().getClock().getNanos();
			// Sound and particles restart only when the clock value has moved more than 200000000
			// past the last start. Braking and bouncing below still happen on every hit.
			if (nanos - sampleStartNanos > 200000000) {	// Every 200 ms. only
				sampleStartNanos = nanos;
				SampleSourcePool.DEFAULT.play(sample, compiledX, compiledY);
				emitter = new ParticleEmitter(clock, emitterData);
				emitter.location.set(x, y, z);
				// Shape 0 gives rotation 180, 1 gives 90, 2 gives 0 and 3 gives −90, as in
				// ArrowBoost.
				emitter.rotation = 180 - 90 * shape;
			}
			
			// Brake & bounce
			marble.brake(50);
			// The brake is applied before the bounce. Returning true marks the entry as handled,
			// and a marble moving with the arrow gets false and passes unaffected.
			level.logic.game.performBounce(collision);
			return true;
		} else {
			return false;
		}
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
