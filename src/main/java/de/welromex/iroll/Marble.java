/*
 * Holds one marble's movement values (bounce, control, friction, position, velocity, gravity) and
 * draws it as stacked sprites at a screen position fixed in the constructor. Each frame,
 * update(game) advances any fade timer, copies plating and shield visibility from the player,
 * ticks the particle emitters, and turns the distance rolled into sprite rotation and animation
 * frame. explode and fade install a FadeAction timer that lowers opacity and, while dying, sets
 * factorShrinking. render reads both values and is called once per render stage: SHADOW, OBJECT
 * and LAYER.
 */
package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.zenrarix.util.timer.Timer;
import de.zenrarix.util.timer.TimerAction;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.AnimatedSprite;
import de.welromex.mithril.sprite.StillSprite;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kapselt das Rollen der Marble und hält alle relevanten Daten
 */
public class Marble implements Renderable {
	
	public static enum DeathType {
		ABYSS,
		HIT,
		SHOCK
	}
	
	/* for fading out the marble */
	
	class FadeAction implements TimerAction {
		/**
		 * Length of the fade in milliseconds; the divisor for the opacity ramp.
		 */
		private int millis;
		/**
		 * Milliseconds summed over every trigger since this action was created.
		 */
		private float elapsed;
		
		public FadeAction(int millis) {
			this.millis = millis;
			elapsed = 0;
		}
		
		@Override
		public boolean performAction(final Object sender, final float elapsedMillis) {
			elapsed += elapsedMillis;
			// Linear ramp clamped at 0; with millis 250, opacity is 0.6 after 100 ms and stays 0
			// from 250 ms on. The exact 0 lets update drop the timer.
			opacity = Math.max(0.0f, 1.0f - elapsed / millis);
			if (dying) {
				if (shrinkToDeath) {
					// factorShrinking goes from 0 to 1, so render's scale 1 - factorShrinking
					// shrinks the marble to nothing.
					factorShrinking = 1.0f - opacity;
				} else {
					// factorShrinking goes from 0 to -0.5, so the scale grows to 1.5 while the
					// marble fades.
					factorShrinking = -0.5f * (1.0f - opacity);
				}
			}
			return true;
		}
	}
	
	public static enum FloorType {
		DEFAULT,
		GLUE,
		ICE;
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(Marble.class);
	static {
		LOG.debug("Class {} loaded.", Marble.class.getName());
	}
	
	/**
	 * Restored by resetBounce, resetControl and resetFriction, which reset() calls.
	 */
	public static final float DEFAULT_BOUNCE = 0.4f;
	public static final float DEFAULT_CONTROL = 1.0f;
	public static final float DEFAULT_FRICTION = 0.6f;
	
	public float bounce;
	public float control;
	public float friction;
	
	private Clock clock;
	/**
	 * Vector from position to target, refreshed only by calculateCollisionPath.
	 */
	public Vector2f collisionPath;
	public Vector2f target;
	public boolean dying;
	private ParticleEmitter emitterBoom;
	private ParticleEmitterData emitterDataBoom;
	private ParticleEmitter emitterShield;
	/**
	 * Subtracted from 1 to get the sprite scale: positive values shrink the marble, negative
	 * values enlarge it.
	 */
	public float factorShrinking;
	public Marble.FloorType floorType;
	public Vector2f gravity;
	/**
	 * update treats totalWay - lastWay as the distance rolled that frame, which drives rotation.
	 */
	public float lastWay;
	private Level level;
	protected float opacity;
	private float plating;
	private float shield;
	public Vector2f position;
	public float radius;
	/**
	 * Set from radius once in the constructor (28 gives 784); setRadius changes only radius.
	 */
	public float radiusSquared;
	/**
	 * Screen point where every sprite and emitter is drawn, set to the screen centre in the
	 * constructor.
	 */
	private Vector2f renderPosition;
	/**
	 * Reference direction (1,1) against which update measures the angle of way.
	 */
	private Vector2f up;
	public boolean shrinkToDeath;
	public StillSprite spriteBody;
	public StillSprite spriteShadow;
	public StillSprite spriteSpecular;
	public StillSprite spriteShield;
	public AnimatedSprite spriteMarbleH;
	public AnimatedSprite spriteMarbleV;
	public AnimatedSprite spritePlating;
	private Timer timerFade;
	public float totalWay;
	public Vector2f velocity;
	public Vector2f velocityWithoutGravity;
	public Vector2f way;
	/**
	 * Distance rolled, weighted toward the horizontal turn; becomes the rotation of spriteMarbleH.
	 */
	private float wayH;
	/**
	 * Distance rolled, weighted toward the vertical turn; becomes the frame of spriteMarbleV.
	 */
	private float wayV;
	
	/**
	 * Creates a new Marble
	 */
	public Marble(Logic logic, float x, float y) {
		/* create stuff */
		level = logic.level;
		clock = logic.clock;
		position = new Vector2f(x, y);
		floorType = Marble.FloorType.DEFAULT;
		// Null means update skips fading until fade or explode sets a timer.
		timerFade = null;
		/* create graphics */
		spriteBody = ResourceManager.get(StillSpriteDataResource.MARBLE_BODY).createSprite();
		spriteShadow = ResourceManager.get(StillSpriteDataResource.MARBLE_SHADOW).createSprite();
		spriteMarbleH = ResourceManager.get(AnimatedSpriteDataResource.MARBLE).createSprite();
		spriteMarbleV = ResourceManager.get(AnimatedSpriteDataResource.MARBLE).createSprite();
		spriteSpecular = ResourceManager.get(StillSpriteDataResource.MARBLE_SPECULAR).createSprite();
		spritePlating = ResourceManager.get(AnimatedSpriteDataResource.MARBLE_PLATING).createSprite(clock);
		spriteShield = ResourceManager.get(StillSpriteDataResource.MARBLE_SHIELD).createSprite();
		spriteMarbleV.setRotation(0);
		spriteMarbleH.setFrame(0);
		// Both rolling overlays are partly transparent, so the body shows through them.
		spriteMarbleH.setOpacity(0.6f);
		spriteMarbleV.setOpacity(0.6f);
		spriteMarbleV.setOverblended(true);
		spriteMarbleH.start(true);
		spriteMarbleV.start(true);
		spritePlating.start();
		/* particle effects */
		emitterShield = new ParticleEmitter(clock, ParticleEffectsManager.getEmitterData("shield"));
		/* particle effects */
		emitterBoom = null;
		emitterDataBoom = ParticleEffectsManager.getEmitterData("debris");
		/* defaults */
		radius = 28;
		collisionPath = new Vector2f();
		target = new Vector2f(position);
		velocity = new Vector2f(0, 0);
		velocityWithoutGravity = new Vector2f(0, 0);
		gravity = new Vector2f(0, 0);
		renderPosition = new Vector2f();
		up = new Vector2f(1, 1);
		lastWay = 0;
		totalWay = 0;
		radiusSquared = radius * radius;
		shrinkToDeath = false;
		dying = false;
		factorShrinking = 0;
		opacity = 1;
		plating = 0;
		shield = 0;
		wayH = 0;
		wayV = 0;
		way = new Vector2f();
		renderPosition.x = Mithril.getMithril().getWidth() / 2;
		renderPosition.y = Mithril.getMithril().getHeight() / 2;
		/* reset */
		reset();
	}
	
	/**
	 * Reduziert die Geschwindigkeit wenn diese über dem gegebenen Limit liegt
	 * 
	 * @param velocityCap
	 */
	public void brake(final int velocityCap) {
		// The velocity is scaled by cap/length, which keeps its direction: length 500 with cap 400
		// scales by 0.8 to length 400. With cap 0, 1/(length/0) is 0, so the marble stops.
		float length = velocity.length();
		if (length > velocityCap) {
			velocity.scale(1f / (length / velocityCap));
		}
	}
	
	public void calculateCollisionPath() {
		Vector2f.sub(target, position, collisionPath);
	}
	
	public void explode(final boolean shrinkToDeath) {
		// fade(250) resets elapsed, and FadeAction reads dying on every tick, so setting dying
		// next still takes effect from the first trigger.
		fade(250);
		dying = true;
		this.shrinkToDeath = shrinkToDeath;
		emitterBoom = new ParticleEmitter(clock, emitterDataBoom);
		// The debris is placed at the screen position rather than at position, matching where the
		// marble is drawn.
		emitterBoom.location.set(renderPosition.x, renderPosition.y);
	}
	
	public void fade(final int millis) {
		// Replaces any running fade; opacity changes only on the new timer's first trigger.
		timerFade = new Timer(clock, new FadeAction(millis));
	}
	
	public float getRadius() {
		return radius;
	}
	
	public int getX() {
		return (int) position.x;
	}
	
	public int getY() {
		return (int) position.y;
	}
	
	public boolean isToSlowForCollisions() {
		// True when gravity is longer than 1 and speed is below 100 (squared length 10000).
		return gravity.lengthSquared() > 1 && velocity.lengthSquared() < 10000;
	}
	
	/**
	 * Zeichnet die GameObject auf den Screen
	 * 
	 * @param stage
	 * @param offsetX
	 * @param offsetY
	 */
	@Override
	public void render(final GameObject.RenderStage stage, int offsetX, int offsetY) {
		if (level.inEdit)
			return;
		// The passed offsets are discarded, so all drawing is relative to renderPosition alone.
		offsetX = 0;
		offsetY = 0;
		// render marble
		if (stage == GameObject.RenderStage.SHADOW) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			// The fade opacity is multiplied into the sprite's own opacity only for this draw and
			// then restored, so repeated frames don't compound it.
			final float oldOpacity = spriteShadow.getOpacity();
			spriteShadow.setScaling(1f - factorShrinking);
			spriteShadow.setOpacity(opacity * oldOpacity);
			spriteShadow.render((int) (offsetX + renderPosition.x), (int) (offsetY + renderPosition.y));
			spriteShadow.setOpacity(oldOpacity);
			Mithril.getMithril().popView();
		} else if (stage == GameObject.RenderStage.OBJECT) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			if (plating > 0) {
				// Plating narrows the marble by up to 12%: plating 1 with factorShrinking 0 gives
				// scale 0.88.
				spriteBody.setScaling((1f - plating * 0.12f) * (1f - factorShrinking));
				spriteMarbleH.setScaling((1f - plating * 0.12f) * (1f - factorShrinking));
				spriteMarbleV.setScaling((1f - plating * 0.12f) * (1f - factorShrinking));
				spriteSpecular.setScaling((1f - plating * 0.12f) * (1f - factorShrinking));
			} else {
				spriteBody.setScaling(1f - factorShrinking);
				spriteMarbleH.setScaling(1f - factorShrinking);
				spriteMarbleV.setScaling(1f - factorShrinking);
				spriteSpecular.setScaling(1f - factorShrinking);
			}
			// Draw order sets layering: body, horizontal overlay, vertical overlay, specular
			// highlight, then plating and shield on top.
			float oldOpacity = spriteBody.getOpacity();
			spriteBody.setOpacity(opacity * oldOpacity);
			spriteBody.render((int) (offsetX + renderPosition.x), (int) (offsetY + renderPosition.y));
			spriteBody.setOpacity(oldOpacity);
			oldOpacity = spriteMarbleH.getOpacity();
			// turn horizontal
			spriteMarbleH.setOpacity(opacity * oldOpacity);
			spriteMarbleH.render((int) (offsetX + renderPosition.x), (int) (offsetY + renderPosition.y));
			spriteMarbleH.setOpacity(oldOpacity);
			// turn vertical
			oldOpacity = spriteMarbleV.getOpacity();
			spriteMarbleV.setOpacity(opacity * oldOpacity);
			spriteMarbleV.render((int) (offsetX + renderPosition.x), (int) (offsetY + renderPosition.y));
			spriteMarbleV.setOpacity(oldOpacity);
			oldOpacity = spriteSpecular.getOpacity();
			spriteSpecular.setOpacity(opacity * oldOpacity);
			spriteSpecular.render((int) renderPosition.x + offsetX, (int) renderPosition.y + offsetY);
			spriteSpecular.setOpacity(oldOpacity);
			// The overlay is drawn only at full plating, although any plating above 0 already
			// shrinks the sprites.
			if (plating == 1) {
				spritePlating.setOpacity(plating * opacity);
				spritePlating.render((int) (offsetX + renderPosition.x), (int) (offsetY + renderPosition.y));
			}
			if (shield > 0) {
				spriteShield.setOpacity(shield * opacity);
				spriteShield.render((int) renderPosition.x + offsetX, (int) renderPosition.y + offsetY);
				// The shield emitter follows the marble's screen position and fades with both
				// shield and marble opacity.
				emitterShield.location.set(renderPosition.x, renderPosition.y);
				emitterShield.opacity = shield * opacity;
				SimpleOpenGLRenderer.render(emitterShield, offsetX, offsetY);
			}
			Mithril.getMithril().popView();
		} else if (stage == GameObject.RenderStage.LAYER) {
			// Debris exists only between explode and the end of the emitter, which update clears.
			if (emitterBoom != null) {
				Mithril.getMithril().pushView();
				Mithril.getMithril().setView2D();
				// render particle emitters
				SimpleOpenGLRenderer.render(emitterBoom, offsetX, offsetY);
				Mithril.getMithril().popView();
			}
		}
	}
	
	/**
	 * Setzt die Spiel- und Darstellungswerte des Objektes in den Initialzustand
	 */
	public void reset() {
		// Restores play values and undoes dying, fading and shrinking; position, velocity and
		// timers are left as they are.
		resetBounce();
		resetControl();
		resetFriction();
		opacity = 1;
		factorShrinking = 0;
		shrinkToDeath = false;
		dying = false;
		plating = 0;
		shield = 0;
	}
	
	public void resetBounce() {
		bounce = Marble.DEFAULT_BOUNCE;
	}
	
	public void resetControl() {
		control = Marble.DEFAULT_CONTROL;
	}
	
	public void resetFriction() {
		friction = Marble.DEFAULT_FRICTION;
	}
	
	public void setRadius(final float radius) {
		this.radius = radius;
	}
	
	public void setX(final float x) {
		position.x = x;
	}
	
	public void setY(final float y) {
		position.y = y;
	}
	
	public void update(final Game game) {
		/* fade marble */
		if (timerFade != null) {
			// The exact 0 is reachable because FadeAction clamps with Math.max, so the timer is
			// released once the fade ends.
			timerFade.trigger();
			if (opacity == 0)
				timerFade = null;
		}
		// Both are read again every frame, so render always uses the player's current state.
		plating = game.getPlayer().getPlatingVisibility();
		shield = game.getPlayer().getShieldVisibility();
		emitterShield.update();
		if (emitterBoom != null) {
			emitterBoom.update();
			// Clearing the finished emitter stops the LAYER stage from drawing it.
			if (emitterBoom.isFinished())
				emitterBoom = null;
		}
		/* rotate */
		final float diff = totalWay - lastWay;
		// The angle lies between 0 and π, and dividing by π maps it to 0..1. A zero-length way
		// gives NaN, which is treated as 0.
		float angle = Vector2f.angle(way, up);
		if (Float.isNaN(angle))
			angle = 0;
		else
			angle = (float) (angle / StrictMath.PI);
		// Vertical strength is 1 at angle 0, 0 at 0.5 and -1 at 1. Horizontal strength is folded
		// into a peak: 0.25 gives 0.5, 0.5 gives 1 and 0.75 gives 0.5.
		final float rotationStrengthV = -(angle * 2 - 1);
		float rotationStrengthH = angle * 2;
		if (rotationStrengthH > 1)
			rotationStrengthH = 2 - rotationStrengthH;
		// The sign of the horizontal turn depends on which velocity component is larger.
		if (velocity.x < velocity.y)
			rotationStrengthH *= -1;
		wayH += rotationStrengthH * diff;
		wayV += rotationStrengthV * diff;
		// Sprites turn only above speed 4 (squared length 16); the distance still accumulates
		// while slower.
		if (velocity.lengthSquared() > 16) {
			// 64 units of horizontal distance make one full 360° turn.
			spriteMarbleH.setRotation(wayH * 360 / 64f);
			float realWayV = wayV;
			int frame;
			// Negative distance wraps from the end: with F frames, wayV -3.5 truncates to -3, and
			// the frame is F - 3.
			if (realWayV < 0)
				frame = spriteMarbleH.getData().getFrames() + (int) realWayV % spriteMarbleH.getData().getFrames();
			else
				frame = (int) realWayV;
			spriteMarbleV.setFrame(frame);
		}
	}
}
