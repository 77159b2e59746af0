package de.welromex.iroll.gameobject;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.welromex.iroll.AnimatedSpriteDataResource;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.AnimatedSprite;
import de.welromex.mithril.sprite.StillSprite;

import org.lwjgl.util.ReadableColor;

/**
 * Collectable that gives the player a shield.
 */
public class Shield extends AbstractCollectable {
	/** This emitters matches the shield particle effect data */
	private ParticleEmitter emitterShield;
	/** The player's shield marble texture */
	private StillSprite spriteShield;


	/**
	 * Creates a new Shield object
	 * 
	 * @param level level this object belongs to
	 * @param x X coordinate of grid cell
	 * @param y Y coordinate of grid cell
	 * @param shape id of the shape
	 * @param variant id of the variant
	 */
	public Shield(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
		
		// Load particle effects and sound
		emitterDataCollectColor = ParticleEffectsManager.getEmitterData("collectColor");
		emitterDataCollectWhite = ParticleEffectsManager.getEmitterData("collectWhite");
		// Orange tint for the collect particle burst.
		colorEmitter = ReadableColor.ORANGE;
		
		sampleOnCollect = ResourceManager.get(SampleResource.POWERUP_LEVITATE);
	}
	
	
	@Override
	public void compileGraphics() {
		super.compileGraphics();
		
        // One clock drives both the sprite and the emitter, so both run on the same time base.
        Clock clock = new DefaultClock().start();
		
		// collect animation
		AnimatedSprite shadowWearing = ResourceManager.get(AnimatedSpriteDataResource.SHIELD_COLLECT).createSprite(clock);
		this.sprite = shadowWearing;
		// A random start phase within one animation cycle keeps several shields from animating in
		// step.
		shadowWearing.setTimeShift(Dice.getDice().roll(0f, shadowWearing.getDuration()));
		shadowWearing.start();
		
		// particle emitter
		emitterShield = new ParticleEmitter(clock, ParticleEffectsManager.getEmitterData("shield"));
		
		spriteShield = ResourceManager.get(StillSpriteDataResource.MARBLE_SHIELD).createSprite();
	}
	
	@Override
	public boolean onMarbleEnterRim(Collision collision, Marble marble) {
		// catch if already collected
		if (collected) return false;
		// Once collected, this returns false before the base handler runs, so a second entry adds
		// no further shield.
		super.onMarbleEnterRim(collision, marble);
		
		// add shield to the player
		level.logic.game.addShield(x, y, (int)(z + 16f));

		// fade-out object
		fadeOut(250, 750);
		
		return true;
	}
	
	@Override
	public void render(RenderStage stage, int compiledX, int compiledY) {
		super.render(stage, compiledX, compiledY);
        if (stage == RenderStage.OBJECT) {
        	// The sprite and particles are drawn in screen coordinates. popView restores the
        	// previous view for objects drawn after this one.
        	Mithril.getMithril().pushView();
        	Mithril.getMithril().setView2D();
			
			spriteShield.setOpacity(visibility);
			// The sprite grows as it fades. At visibility 1 the scale is 0.7 × base; at 0.5 it is
			// 0.7 × base + 1.05.
			spriteShield.setScaling(StillSpriteDataResource.MARBLE_SHIELD.scaling * 0.7f + (1f - visibility)*2.1f);
			// Drawn 15 px above the object's screen position, the same offset the particles use.
			spriteShield.render(this.compiledX + compiledX, this.compiledY + compiledY - 15);
			
			// particles
			emitterShield.location.set(0f, 0f);
			// Particles fade together with the object during fadeOut.
			emitterShield.opacity = visibility;
			emitterShield.scaling = 0.8f;
			SimpleOpenGLRenderer.render(emitterShield, this.compiledX + compiledX, this.compiledY + compiledY - 15);
			
			Mithril.getMithril().popView();
        }
	}
	
	@Override
	public void update() {
		// emitterShield is created in compileGraphics, so that method must run before update or
		// render.
		super.update();
        // particles
		emitterShield.update();
	}
}
