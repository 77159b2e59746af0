/*
 * Models a 64 by 64 ground-layer marker on which a pushed crate can settle. It returns false from
 * blocksMobs. In the OBJECT stage it draws its sprite and then a particle effect. The emitter is
 * created in compileGraphics, which must run before update because update advances that emitter.
 */
package de.welromex.iroll.gameobject;

import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.Constants;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.StillSprite;

public class CrateTarget extends GameObject
{
	protected StillSprite sprite;
	private ParticleEmitter emitter;
	private ParticleEmitterData emitterData;

	public CrateTarget(Level level, int column, int row, int shape, int variant)
	{
		super(level, column, row, shape, variant);

		this.emitter = null;
		this.emitterData = ParticleEffectsManager.getEmitterData("crateTarget");
		this.sprite = ResourceManager.get(StillSpriteDataResource.CRATE_TARGET).createSprite();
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

		// The emitter runs on its own freshly started clock, and its location is set only once
		// because the target never moves.
		this.emitter = new ParticleEmitter(new DefaultClock().start(), emitterData);
		this.emitter.location.set(x, y, z);
	}

	@Override
	public int getHeight()
	{
		return 64;
	}

	@Override
	public int getLayer()
	{
		return Constants.LAYER_GROUND;
	}

	@Override
	public int getWidth()
	{
		return 64;
	}

	@Override
	public void render(GameObject.RenderStage stage, int offsetX, int offsetY)
	{
		super.render(stage, offsetX, offsetY);

		if(stage == GameObject.RenderStage.OBJECT)
		{
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			sprite.setOpacity(visibility);
			sprite.render(compiledX + offsetX, compiledY + offsetY);
			Mithril.getMithril().popView();
			// The particles are drawn after popView, outside the 2D view pushed for the sprite.
			SimpleOpenGLRenderer.render(this.emitter, 0, 0);
		}
	}

	@Override
	public void update()
	{
		super.update();
		this.emitter.update();
	}
}
