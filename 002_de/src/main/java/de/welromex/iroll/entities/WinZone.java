/*
 * The level's goal area: a non-blocking 160 by 160 textured disc with a spark particle effect.
 * Touching it slows the marble, clears its glow and reports the level as complete. update creates
 * the timers and emitter and compiles the disc quad into an OpenGL display list. draw turns and
 * scales that list using the two timers, and updateFade advances the sparks. draw and updateFade
 * depend on objects built in update, so update must run first.
 */
package de.welromex.iroll.entities;

import de.zenrarix.util.AlphaEnvelope;
import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SpriteAsset;
import de.welromex.iroll.shape.CircleShape;
import de.welromex.render.GlUtil;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.texture.Texture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

public class WinZone extends LevelObject {
	private ParticleEmitter2 sparkEffect = null;
	private ParticleEmitter winZoneMesh =
		ParticleLibrary.getEmitter("winZone");
	private Texture winZoneMaterial =
		Assets.getTexture(SpriteAsset.WIN_ZONE);
	private AlphaEnvelope spinTimer;
	private AlphaEnvelope pulseTimer;
	private int displayList;

	public WinZone(Level2 hostLevel, int x, int y, int type, int variant) {
		super(hostLevel, x, y, type, variant);

		// The collision circle has radius 54, smaller than the 80 half-width of the drawn quad, so
		// the marble must reach well inside the picture to trigger it.
		secondaryBehavior = new CircleShape(this, 54f);
	}

	@Override
	public final boolean isBlocking() {
		return false;
	}

	@Override
	public final void update() {
		super.update();

		// Both envelopes and the emitter share one new clock on each update call, so their
		// animations restart together.
		DefaultClock c = new DefaultClock().startClock(false);
		spinTimer = new AlphaEnvelope(c, 1, 2000, 0, 2000, 0);
		pulseTimer = new AlphaEnvelope(c, 0, 2000, 0, 0, 0);
		sparkEffect = new ParticleEmitter2(c, winZoneMesh);
		sparkEffect.scale = 0.7f;
		sparkEffect.position.set(tileX, tileY, height);

		// Compile the textured zone quad into a display list
		GL11.glDeleteLists(displayList, 1);
		// The list from the previous update call was deleted just above, so repeated updates keep
		// only one list alive.
		displayList = GL11.glGenLists(1);
		GL11.glNewList(displayList, GL11.GL_COMPILE);
		winZoneMaterial.bind();
		GlUtil.setColor(ReadableColor.WHITE);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glTexCoord2f(0f, 1f);
		// The quad is centred on the origin, reaching 80 in each direction from the 160 size, at z
		// = height. draw supplies the translation, so one list serves any position. The texture's
		// v coordinate runs opposite to y.
		GL11.glVertex3f(0 - (getWidth2() >> 1), 0
			- (getHeight2() >> 1), height);
		GL11.glTexCoord2f(1f, 1f);
		GL11.glVertex3f(getWidth2() >> 1, 0
			- (getHeight2() >> 1), height);
		GL11.glTexCoord2f(1f, 0f);
		GL11.glVertex3f(getWidth2() >> 1, 0 + (getHeight2() >> 1),
			height);
		GL11.glTexCoord2f(0f, 0f);
		GL11.glVertex3f(0 - (getWidth2() >> 1), 0 + (getHeight2() >> 1),
			height);
		GL11.glEnd();
		GL11.glEndList();
	}

	@Override
	public final int getHeight2() {
		return 160;
	}

	@Override
	public final int getLayer() {
		return 0;
	}

	@Override
	public final int getWidth2() {
		return 160;
	}

	@Override
	public final boolean onCollisionEnter(Collision collision, Marble marble) {
		super.onCollisionEnter(collision, marble);

		// The marble's speed is capped at 50 and its glow cleared before completion is reported,
		// and true is returned to mark the contact as handled.
		marble.limitSpeed(50);
		marble.glowScale = 0f;

		level.host.notifyComplete();

		return true;
	}

	@Override
	public final void draw(RenderLayer layer, int clientCenterX,
		int clientCenterY) {
		super.draw(layer, clientCenterX, clientCenterY);

		if (layer == RenderLayer.OBJECT) {
			GL11.glPushMatrix();
			GL11.glTranslatef(tileX, tileY, 0f);
			// pulseTimer drives a full turn: a value of 0.25 rotates the disc by 90 degrees about
			// z.
			GL11.glRotatef((float) (360.0 * pulseTimer.getValue()), 0f, 0f,
				1f);
			// spinTimer maps into a scale between 0.8 and 1.0: a value of 0 gives 0.8, 0.5 gives
			// 0.9 and 1 gives 1.0.
			float scale = (float) spinTimer.getValue() * 0.2f + 0.8f;
			GL11.glScalef(scale, scale, 1f);
			GL11.glCallList(displayList);
			GL11.glPopMatrix();
			// The sparks are drawn after the matrix is popped, because the emitter already holds
			// the zone's absolute position from update.
			ParticleRenderer.render(sparkEffect, 0, 0);
		}
	}

	@Override
	public final void updateFade() {
		super.updateFade();

		sparkEffect.update();
	}
}
