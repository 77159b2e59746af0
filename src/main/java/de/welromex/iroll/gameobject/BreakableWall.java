/*
 * Models a wall tile that a plated marble can smash. Any marble hit runs the base wall handling,
 * but only while the player has plating does it also slow the marble, start a debris particle
 * burst, play a break sound, award 10 points and fade the wall out. render draws the shadow sprite
 * in the SHADOW stage, the wall sprite in the OBJECT stage and the burst in the LAYER stage.
 * update advances the burst and drops it once it finishes, so the emitter exists only while debris
 * is flying.
 */
package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.SampleSourcePool;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.iroll.collisionmask.RectangleMask;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.StillSprite;
import de.welromex.silence.Sample;

public class BreakableWall extends AbstractSolidWall
{
	/**
	 * Null except from a plated hit until the burst finishes; render and update both check it
	 * before use.
	 */
	private ParticleEmitter emitterBoom;
	private ParticleEmitterData emitterDataBoom;
	protected StillSprite spriteWall;
	protected StillSprite spriteShadow;
	private Sample sampleBoom;

	public BreakableWall(Level level, int column, int row, int shape, int variant)
	{
		super(level, column, row, shape, variant);

		this.spriteWall = ResourceManager.get(StillSpriteDataResource.WALL_BREAKABLE).createSprite();
		this.spriteShadow = ResourceManager.get(StillSpriteDataResource.SWITCH_SHADOW).createSprite();
		this.emitterBoom = null;
		this.emitterDataBoom = ParticleEffectsManager.getEmitterData("debris");
		this.sampleBounce = ResourceManager.get(SampleResource.BOUNCE_PLASTIC);
		this.sampleBoom = ResourceManager.get(SampleResource.BREAK_STONE);

		// The obstacle area is an 18 by 18 rectangle attached to this object.
		setObstacleMask(new RectangleMask(this, 18, 18));
	}


	@Override
	public void onMarbleHit(Collision collision, Marble marble)
	{
		// The base handling runs on every hit, plated or not; only the steps below the plating
		// check depend on it.
		super.onMarbleHit(collision, marble);

		// only a plated marble can break the wall
		if(!level.logic.game.getPlayer().hasPlating())
			return;

		marble.brake(50);

		// Each plated hit creates a new emitter, placed 12 above the compiled position, replacing
		// any burst still running.
		emitterBoom = new ParticleEmitter(clock, emitterDataBoom);
		emitterBoom.location.set(compiledX, compiledY - 12);

		SampleSourcePool.DEFAULT.play(sampleBoom, compiledX, compiledY);

		level.logic.game.addPoints(10, x, y, (int)(z + 32));
		
		fadeOut(250, 750);
	}

	@Override
	public void render(GameObject.RenderStage stage, int offsetX, int offsetY)
	{
		super.render(stage, offsetX, offsetY);

		if(stage == GameObject.RenderStage.SHADOW)
		{
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			this.spriteShadow.setOpacity(visibility);
			this.spriteShadow.render(compiledX + offsetX, compiledY + offsetY);
			Mithril.getMithril().popView();
		}

		else if(stage == GameObject.RenderStage.OBJECT)
		{
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			this.spriteWall.setOpacity(visibility);
			this.spriteWall.render(compiledX + offsetX, compiledY + offsetY);
			Mithril.getMithril().popView();
		}

		else if(stage == GameObject.RenderStage.LAYER)
		{
			if(this.emitterBoom != null)
			{
				// The view is pushed and popped around the particle draw so the 2D view setting
				// does not leak into later drawing.
				Mithril.getMithril().pushView();
				Mithril.getMithril().setView2D();
				SimpleOpenGLRenderer.render(this.emitterBoom, offsetX, offsetY);
				Mithril.getMithril().popView();
			}
		}
	}

	@Override
	public void update()
	{
		super.update();

		if(this.emitterBoom != null)
		{
			this.emitterBoom.update();
			// Clearing the finished emitter ends its drawing in the LAYER stage and its updates.
			if(this.emitterBoom.isFinished())
				this.emitterBoom = null;
		}
	}

}
