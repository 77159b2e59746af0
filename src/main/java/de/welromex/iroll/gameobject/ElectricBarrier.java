/*
 * Models an electric barrier, 96 by 32 for shape 0 or 32 by 96 for shape 1. While enabled, a
 * marble entering its zone is braked, loses control and is reported destroyed by shock, unless the
 * player has a shield. Each update rerolls six vertex offsets, so the loop drawn in three line
 * passes plus a rotated particle emitter flickers every frame, in the editor as well. setEnabled
 * swaps the zone mask between the remembered mask and null, which is why the zone mask is reported
 * as dynamic.
 */
package de.welromex.iroll.gameobject;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.welromex.iroll.Collision;
import de.welromex.iroll.CollisionMask;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.collisionmask.RectangleMask;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;

import org.lwjgl.opengl.GL11;

public class ElectricBarrier extends GameObject
{
	private ParticleEmitter emitterElectric;
	/**
	 * y00 to y02 are the offsets of the upper inner points of the loop, and y10 to y12 those of
	 * the lower ones.
	 */
	private int width, height, y00, y01, y02, y10, y11, y12;
	private boolean enabled;
	/**
	 * Kept so setEnabled can restore the zone after disabling set it to null.
	 */
	private CollisionMask remeberedMask;

	public ElectricBarrier(Level level, int column, int row, int shape, int variant)
	{
		super(level, column, row, shape, variant);

		// shape 0 is horizontal, shape 1 vertical
		if(shape == 0)
		{
			this.width = 96;
			this.height = 32;
			// The zone is 16 thinner than the drawn size across the barrier: 96 by 16 for shape 0,
			// and 16 by 96 for shape 1.
			this.remeberedMask = new RectangleMask(this, this.width, this.height - 16);
		}
		else
		{
			this.width = 32;
			this.height = 96;
			this.remeberedMask = new RectangleMask(this, this.width - 16, this.height);
		}

		this.enabled = true;

		setZoneMask(remeberedMask);

	}

	@Override
	public boolean castsShadow()
	{
		return true;
	}

	@Override
	public void compileGraphics()
	{
		super.compileGraphics();
		emitterElectric = new ParticleEmitter(new DefaultClock().start(), ParticleEffectsManager.getEmitterData("electric"));
		// The vertical barrier turns its particles by 90 degrees to match.
		if(shape == 1)
			this.emitterElectric.rotation = 90f;
	}

	@Override
	public int getHeight()
	{
		return this.height;
	}

	@Override
	public int getShapes()
	{
		return 2;
	}

	@Override
	public int getWidth()
	{
		return this.width;
	}

	@Override
	public boolean isZoneMaskDynamic()
	{
		return true;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	@Override
	public boolean needsUpdateInEditor()
	{
		return true;
	}

	@Override
	public boolean onMarbleEnterRim(Collision collision, Marble marble)
	{
		if(!this.enabled)
			return false;

		// A shielded player passes through unharmed, and the entry reports false.
		if(level.logic.game.getPlayer().hasShield())
			return false;

		marble.brake(50);
		// Control is set to zero, so the marble can no longer be steered.
		marble.control = 0f;

		level.logic.onMarbleDestroyed(collision, marble, Marble.DeathType.SHOCK);
		return true;
	}

	@Override
	public void render(GameObject.RenderStage stage, int offsetX, int offsetY)
	{
		// A disabled barrier draws nothing in any stage, including its particles.
		if(!this.enabled)
			return;

		if(stage == GameObject.RenderStage.OBJECT)
		{
			GL11.glPushMatrix();
			// The loop is drawn around the object position and raised by 16 in z.
			GL11.glTranslatef(x, y, z + 16);

			if(shape == 1)
			{
				// For the vertical barrier, rotating by 90 degrees and mirroring y lays the same
				// -48 to 48 span along the vertical axis.
				GL11.glRotatef(90f, 0f, 0f, 1f);
				GL11.glScalef(1f, -1f, 1f);
			}

			GL11.glDisable(GL11.GL_TEXTURE_2D);

			// wide additive glow, then a narrower line, then a thin white core
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			GL11.glLineWidth(7);
			GL11.glColor4f(1f, 0f, 1f, 1f / 8f);
			GL11.glBegin(GL11.GL_LINE_LOOP);
			GL11.glVertex2i(-48, 0);
			GL11.glVertex2i(-24, y00);
			GL11.glVertex2i(0, y01);
			GL11.glVertex2i(24, y02);
			GL11.glVertex2i(48, 0);
			GL11.glVertex2i(24, y12);
			GL11.glVertex2i(0, y11);
			GL11.glVertex2i(-24, y10);
			GL11.glEnd();

			// Normal alpha blending is restored for the narrower line and the core.
			GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			GL11.glLineWidth(3);
			GL11.glColor4f(1f, 0f, 1f, .3f);
			GL11.glBegin(GL11.GL_LINE_LOOP);
			GL11.glVertex2i(-48, 0);
			GL11.glVertex2i(-24, y00);
			GL11.glVertex2i(0, y01);
			GL11.glVertex2i(24, y02);
			GL11.glVertex2i(48, 0);
			GL11.glVertex2i(24, y12);
			GL11.glVertex2i(0, y11);
			GL11.glVertex2i(-24, y10);
			GL11.glEnd();

			GL11.glLineWidth(1);
			GL11.glColor4f(1f, 1f, 1f, 1f);
			GL11.glBegin(GL11.GL_LINE_LOOP);
			GL11.glVertex2i(-48, 0);
			GL11.glVertex2i(-24, y00);
			GL11.glVertex2i(0, y01);
			GL11.glVertex2i(24, y02);
			GL11.glVertex2i(48, 0);
			GL11.glVertex2i(24, y12);
			GL11.glVertex2i(0, y11);
			GL11.glVertex2i(-24, y10);
			GL11.glEnd();

			// Texturing, disabled for the line drawing, is re-enabled before the particles are
			// drawn.
			GL11.glEnable(GL11.GL_TEXTURE_2D);

			// The emitter sits at the origin because the matrix already carries the barrier's
			// position and rotation.
			emitterElectric.location.set(0f, 0f, 0f);
			SimpleOpenGLRenderer.render(emitterElectric, 0, 0);

			GL11.glPopMatrix();
		}
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
		if(enabled)
			setZoneMask(remeberedMask);
		else
			setZoneMask(null);
	}

	@Override
	public void update()
	{
		super.update();

		// Each offset is a fresh random value between -16 and 16 on every update.
		y00 = Dice.getDice().roll(-16, 16);
		y01 = Dice.getDice().roll(-16, 16);
		y02 = Dice.getDice().roll(-16, 16);
		y10 = Dice.getDice().roll(-16, 16);
		y11 = Dice.getDice().roll(-16, 16);
		y12 = Dice.getDice().roll(-16, 16);

		emitterElectric.update();
	}
}
