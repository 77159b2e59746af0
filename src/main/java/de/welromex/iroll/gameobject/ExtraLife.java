/*
 * A pickup that grants an extra life when the marble reaches its rim, then fades away. The
 * constructor picks the pickup sound and the particle data used for collection. compileGraphics
 * builds a shadow sprite and a stack of marble sprites, and the two animated overlays share one
 * clock. render draws the shadow in the SHADOW stage and the stacked sprites in the OBJECT stage,
 * fading and scaling all of them by visibility. compileGraphics must run before render, because
 * render uses the sprites it creates.
 */
package de.welromex.iroll.gameobject;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.AnimatedSpriteDataResource;
import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.sprite.AnimatedSprite;
import de.welromex.mithril.sprite.StillSprite;

import org.lwjgl.util.ReadableColor;

/**
 * A collectable, that gives you an extra life when picked up.
 */
public class ExtraLife extends AbstractCollectable
{

	// animated elements
	private float defaultScalingBody;
	private float defaultScalingShadow;
	private float defaultScalingSpecular;
	private float defaultScalingGlow;
	private float defaultScalingMarbleH;
	private float defaultScalingMarbleV;
	private AnimatedSprite spriteMarbleH;
	private AnimatedSprite spriteMarbleV;
	private StillSprite spriteBody;
	private StillSprite spriteShadow;
	private StillSprite spriteSpecular;
	private StillSprite spriteGlow;

	/**
	 * Creates a new collectable with given properties.
	 */
	public ExtraLife(Level level, int x, int y, int shape, int variant)
	{
		super(level, x, y, shape, variant);
		sampleOnCollect = ResourceManager.get(SampleResource.PICKUP_EXTRALIFE);
		emitterDataCollectColor = ParticleEffectsManager.getEmitterData("collectColor");
		emitterDataCollectWhite = ParticleEffectsManager
		        .getEmitterData("collectWhite");
		colorEmitter = ReadableColor.WHITE;
	}

	@Override
	public void compileGraphics()
	{
		super.compileGraphics();

		// create clock
		Clock c = new DefaultClock().start();

		// scaling
		defaultScalingBody = 0.8f;
		defaultScalingShadow = 0.8f;
		defaultScalingMarbleH = 0.8f;
		defaultScalingMarbleV = 0.8f;
		defaultScalingSpecular = 0.8f;
		defaultScalingGlow = 1.0f;

		// load sprites
		spriteBody = ResourceManager.get(StillSpriteDataResource.MARBLE_BODY)
		        .createSprite();
		spriteShadow = ResourceManager.get(StillSpriteDataResource.MARBLE_SHADOW)
		        .createSprite();
		// Both marble overlays come from the same animation resource and the same clock c, so
		// their frames advance on a shared time base.
		spriteMarbleH = ResourceManager.get(AnimatedSpriteDataResource.MARBLE)
		        .createSprite(c);
		spriteMarbleV = ResourceManager.get(AnimatedSpriteDataResource.MARBLE)
		        .createSprite(c);
		spriteSpecular = ResourceManager
		        .get(StillSpriteDataResource.MARBLE_SPECULAR).createSprite();

		// general settings
		spriteMarbleH.setOpacity(0.6f);
		spriteMarbleV.setOpacity(0.6f);
		// Only the vertical overlay is overblended; the horizontal one is drawn normally at the
		// same 0.6 opacity.
		spriteMarbleV.setOverblended(true);

		// animation
		spriteMarbleH.setDuration(5000);
		// Turning the horizontal overlay by 90 degrees makes its animation run across the vertical
		// one instead of along it.
		spriteMarbleH.setRotation(90.0f);
		spriteMarbleH.setLoops(0);
		spriteMarbleH.start(false);
		spriteMarbleV.start(true);

		// shield related
		spriteGlow = ResourceManager.get(StillSpriteDataResource.MARBLE_SHIELD)
		        .createSprite();
		spriteGlow.setBlendingColor(ReadableColor.WHITE);
	}

	@Override
	public boolean onMarbleEnterRim(Collision collision, Marble marble)
	{
		// Once the pickup is collected, further rim entries return false and add no life.
		if (collected)
			return false;

		super.onMarbleEnterRim(collision, marble);
		// The life is added at the pickup's x and y, 16 units above its z, truncated to int.
		level.logic.game.addExtraLife(true, x, y, (int) (z + 16.0f));
		fadeOut(250, 750);
		return true;
	}

	@Override
	public void render(RenderStage stage, int offsetX, int offsetY)
	{
		super.render(stage, offsetX, offsetY);

		if (stage == RenderStage.SHADOW)
		{
			// old mode
			Mithril.getMithril().pushView();
			// The view is pushed before switching to 2D so that popView can restore the caller's
			// projection afterwards.
			Mithril.getMithril().setView2D();

			// render
			spriteShadow.setOpacity(visibility);
			// A shrinking visibility enlarges the sprite while fading it: visibility 1 gives scale
			// 0.8, and visibility 0.5 gives 0.8 + 0.5 = 1.3 at half opacity.
			spriteShadow.setScaling(defaultScalingShadow + (1 - visibility));
			spriteShadow.render(compiledX + offsetX, compiledY + offsetY - 15);

			// restore old mode
			Mithril.getMithril().popView();
		}
		else if (stage == RenderStage.OBJECT)
		{
			// old mode
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();

			// body
			spriteBody.setOpacity(visibility);
			spriteBody.setScaling(defaultScalingBody + (1 - visibility));

			// marble
			spriteMarbleH.setOpacity(0.6f * visibility);
			spriteMarbleH.setScaling(defaultScalingMarbleH + (1 - visibility));
			spriteMarbleV.setOpacity(0.6f * visibility);
			spriteMarbleV.setScaling(defaultScalingMarbleV + (1 - visibility));

			// specular highlight
			spriteSpecular
			        .setOpacity(StillSpriteDataResource.MARBLE_SPECULAR.opacity
			                * visibility);
			// The specular highlight's opacity starts from the value stored in its resource rather
			// than from a constant here.
			spriteSpecular.setScaling(defaultScalingSpecular + (1 - visibility));

			// other elements
			spriteGlow.setOpacity(0.3f * visibility);
			spriteGlow.setScaling(defaultScalingGlow + (1 - visibility));

			// render
			spriteBody.render(compiledX + offsetX, compiledY + offsetY - 15);
			spriteMarbleH.render(compiledX + offsetX, compiledY + offsetY - 15);
			spriteMarbleV.render(compiledX + offsetX, compiledY + offsetY - 15);
			spriteSpecular.render(compiledX + offsetX, compiledY + offsetY - 15);
			spriteGlow.render(compiledX + offsetX, compiledY + offsetY - 15);

			// restore old mode
			Mithril.getMithril().popView();
		}
	}
}
