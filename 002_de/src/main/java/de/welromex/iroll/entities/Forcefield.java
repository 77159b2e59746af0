package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.texture.Texture;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.SpriteAsset;
import de.welromex.iroll.shape.RectShape;
import de.zenrarix.util.AlphaEnvelope;
import de.zenrarix.util.DefaultClock;

import org.lwjgl.opengl.GL11;

public class Forcefield extends LevelObject {

	// general

	private Texture material;
	private int width, height2;

	private ParticleEmitter2 sprite;
	private Sample bounceSound;
	private int displayList;

	/**
	 * Shared by all forcefields, so they all scroll in step. It is created by the first reset.
	 */
	private static AlphaEnvelope scroll = null;

	// ctor, dtor

	public Forcefield (Level2 level, int x, int y, int type, int mode) {
		super(level, x, y, type, mode);

		// Type 0 is a horizontal bar of 96 by 4; any other type is vertical.
		if (type == 0) {
			this.width = 96; this.height2 = 4;
		} else {
			this.width = 4; this.height2 = 96;
		}
		this.primaryBehavior = new RectShape(this, width, height2);
		this.bounceSound = Assets.getSound(SoundId.BOUNCE_FORCEFIELD);

		switch (mode) {
		  case 0: this.material = Assets.getTexture(SpriteAsset.FORCEFIELD_GREEN); break;
		  case 1: this.material = Assets.getTexture(SpriteAsset.FORCEFIELD_RED); break;
		  case 2: this.material = Assets.getTexture(SpriteAsset.FORCEFIELD_BLUE); break;
		  case 3: this.material = Assets.getTexture(SpriteAsset.FORCEFIELD_YELLOW); break;
		  case 4: this.material = Assets.getTexture(SpriteAsset.FORCEFIELD_CYAN); break;
		  case 5: this.material = Assets.getTexture(SpriteAsset.FORCEFIELD_PURPLE); break;
		}
	}

	// methods - informational

	/** @return Always <b><tt>true</tt></b>.
	    @see LevelObject#isBlocking() */
	@Override
	public final boolean isBlocking () { return true; }

	/** Prepares for rendering: creates the particle effect and
	    compiles the display list.
	    @see LevelObject#update() */
	@Override
	public final void update () {
		super.update();

		this.sprite = new ParticleEmitter2(clock, ParticleLibrary.getEmitter("forcefield"));

		// display list with the side face and the top face
		GL11.glDeleteLists(this.displayList, 1);
		this.displayList = GL11.glGenLists(1);
		// The list holds absolute tile coordinates, so it must be rebuilt whenever the object
		// moves. Like every GL call here, it needs a current context.
		GL11.glNewList(this.displayList, GL11.GL_COMPILE);
		this.material.bind();
		GL11.glBegin(GL11.GL_QUADS);
		{
			// side face (x-variant 1)
			if (this.variantX == 1) {
				// Variant 1 side face lies on the edge x = tileX - width/2. It spans y and rises
				// from height to height + 32.
				GL11.glTexCoord2f(1f, 1f); GL11.glVertex3f(this.tileX - (this.width >> 1), this.tileY - (this.height2 >> 1), this.height);
				GL11.glTexCoord2f(0f, 1f); GL11.glVertex3f(this.tileX - (this.width >> 1), this.tileY + (this.height2 >> 1), this.height);
				GL11.glTexCoord2f(0f, 0f); GL11.glVertex3f(this.tileX - (this.width >> 1), this.tileY + (this.height2 >> 1), this.height + 32f);
				GL11.glTexCoord2f(1f, 0f); GL11.glVertex3f(this.tileX - (this.width >> 1), this.tileY - (this.height2 >> 1), this.height + 32f);
			}
			// side face (x-variant 0)
			if (this.variantX == 0) {
				// Variant 0 side face lies on the edge y = tileY - height2/2 and spans x.
				GL11.glTexCoord2f(0f, 1f); GL11.glVertex3f(this.tileX - (this.width >> 1), this.tileY - (this.height2 >> 1), this.height);
				GL11.glTexCoord2f(1f, 1f); GL11.glVertex3f(this.tileX + (this.width >> 1), this.tileY - (this.height2 >> 1), this.height);
				GL11.glTexCoord2f(1f, 0f); GL11.glVertex3f(this.tileX + (this.width >> 1), this.tileY - (this.height2 >> 1), this.height + 32f);
				GL11.glTexCoord2f(0f, 0f); GL11.glVertex3f(this.tileX - (this.width >> 1), this.tileY - (this.height2 >> 1), this.height + 32f);
			}

			// top face
			GL11.glTexCoord2f(0f, 1f); GL11.glVertex3f(this.tileX - (this.width >> 1), this.tileY - (this.height2 >> 1), this.height + 32f);
			GL11.glTexCoord2f(1f, 1f); GL11.glVertex3f(this.tileX + (this.width >> 1), this.tileY - (this.height2 >> 1), this.height + 32f);
			GL11.glTexCoord2f(1f, 0f); GL11.glVertex3f(this.tileX + (this.width >> 1), this.tileY + (this.height2 >> 1), this.height + 32f);
			GL11.glTexCoord2f(0f, 0f); GL11.glVertex3f(this.tileX - (this.width >> 1), this.tileY + (this.height2 >> 1), this.height + 32f);
		}
		GL11.glEnd();
		GL11.glEndList();
	}

	/** The covered area (height).
	    @see LevelObject#getHeight2() */
	@Override
	public final int getHeight2 () { return this.height2; }

	/** The number of x-variants of the texture.
	    @see LevelObject#getVariantsX() */
	@Override
	public final int getVariantsX () { return 2; }

	/** The number of y-variants of the texture.
	    @see LevelObject#getVariantsY() */
	@Override
	public final int getVariantsY () { return 6; }

	/** The covered area (width).
	    @see LevelObject#getWidth2() */
	@Override
	public final int getWidth2 () { return this.width; }

	// methods - events

	/** Resets this object and creates the shared scroll envelope once.
	    @see #scroll
	    @see AlphaEnvelope */
	@Override
	public final void reset () {
		super.reset();
		// Runs on its own clock with a 2000-unit period, independent of the level clock.
		if (scroll == null) scroll =
				new AlphaEnvelope(new DefaultClock().startClock(false), 0, 2000, 0, 0, 0);
	}

	/** Plays the bounce sound on impact.
	    @param type  The collision data.
	    @param source  The <tt>Marble</tt> object which caused this event.
	    @see LevelObject#onImpact(Collision, Marble) */
	@Override
	public final void onImpact (Collision type, Marble source) {
		super.onImpact(type, source);
		SoundManager.INSTANCE.playAt(this.bounceSound, this.screenX, this.screenY);
	}

	// methods - animation

	/** Renders this object.
	    @see LevelObject#draw(RenderLayer, int, int) */
	@Override
	public final void draw (RenderLayer l, int offX, int offY) {
		if (l == RenderLayer.OBJECT) {
			GL11.glColor4f(1f, 1f, 1f, 0.8f * this.fade);
			this.sprite.scale = this.fade;

			// scroll the texture
			GL11.glMatrixMode(GL11.GL_TEXTURE);
			GL11.glTranslatef((float) -scroll.getValue(), (float) -scroll.getValue(), 0f);
			GL11.glCallList(this.displayList);
			GL11.glLoadIdentity();
			GL11.glMatrixMode(GL11.GL_MODELVIEW);

			// particle effect on the side
			this.sprite.position.set(0f, 0f, 0f);
			GL11.glPushMatrix();
			// Anchors the effect at the middle of the 32-unit face. The rotations turn it into the
			// face plane, and variant 0 gets an extra quarter turn for its face along x.
			GL11.glTranslatef(this.tileX, this.tileY, this.height + 16);
			if (this.variantX == 0) GL11.glRotatef(90f, 0f, 0f, 1f);
			GL11.glRotatef(-90f, 0f, 1f, 0f);
			GL11.glRotatef(90f, 0f, 0f, 1f);
			ParticleRenderer.render(this.sprite, 0, 0);
			GL11.glPopMatrix();
		}
	}

	/** Called once per frame, updates the particle effect.
	    @see Level2 */
	@Override
	public final void updateFade () {
		super.updateFade();
		// sprite is created in update, so update must run before the first updateFade.
		this.sprite.update();
	}
}
