/*
 * Holds the rolling marble's physics vectors and its layered sprites and particle effects, and
 * draws it at the centre of the screen whatever tile position the caller passes. The constructor
 * sets up the sprites and default state, then calls resetState. Each frame, update polls the fade
 * timer, copies the levitate and fade amounts from the game's lives object into squash and
 * stretch, advances the particle emitters, and turns the angle between facing and the scale vector
 * into a roll angle and a spin frame. draw reads these values for each render layer, and launch
 * starts a fade timer and a debris burst.
 */
package de.welromex.iroll;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.timing.IntervalTrigger;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.render.Renderer;
import de.welromex.sprite.AnimatedSprite;
import de.welromex.sprite.AnimatedSpriteData;
import de.welromex.sprite.StillSprite;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Marble implements Drawable
{
    private static final Logger log = LoggerFactory.getLogger(Marble.class);
    static
    {
        log.debug("Class {} loaded.", Marble.class.getName());
    }

    public Vector2f accel;
    public Vector2f lastPosition;
    public boolean launched;
    private ParticleEmitter2 burstSprite;
    private ParticleEmitter debrisSprite;
    private ParticleEmitter2 shieldEffect;
    public float fadeAmount;
    public Surface state;
    public Vector2f position;
    public Vector2f impulse;

    public float shadowScale;
    public float glowScale;
    public float bodyScale;
    public float time;
    public Vector2f velocity;
    public Vector2f recoil;
    private Vector2f scale;
    public float radius;
    public boolean reversed;

    /**
     * Square of radius, set once in the constructor (28 * 28 = 784); it is not recomputed if
     * radius is reassigned later.
     */
    public float radiusSquared;
    private Vector2f screenCenter;
    public float timeScale;
    private StillSprite bodySprite;
    private StillSprite shadowSprite;
    private StillSprite specularSprite;
    private StillSprite shieldSprite;
    private AnimatedSprite marbleSprite;
    private AnimatedSprite marbleOverlay;
    private AnimatedSprite platingSprite;
    /**
     * Drives the Fader created by startTimer; it is null when no fade is running, and update skips
     * polling in that case.
     */
    private IntervalTrigger pulseTimer;
    protected float opacity;
    private float squash;
    private float stretch;
    private float rollAngle;
    private float spinFrame;
    public Vector2f facing;
    private Level2 game;
    private DefaultClock world;

    public Marble(Level in, float x, float y)
    {
        this.game = in.data;
        this.world = in.clock;
        this.position = new Vector2f(x, y);

        state = Surface.DEFAULT;

        pulseTimer = null;

        // sprite setup
        bodySprite = Assets.getTile(SpriteType.MARBLE_BODY).createSprite();
        shadowSprite = Assets.getTile(SpriteType.MARBLE_SHADOW).createSprite();
        // marbleSprite and marbleOverlay are two instances of the same animation: update rotates
        // the first by rollAngle and sets the frame of the second from spinFrame, and the overlay
        // is drawn additively.
        marbleSprite = Assets.getSprite(EffectType.MARBLE).createSprite();
        marbleOverlay = Assets.getSprite(EffectType.MARBLE).createSprite();
        specularSprite = Assets.getTile(SpriteType.MARBLE_SPECULAR).createSprite();
        // Only the plating animation runs on the level clock, and it is started with false, unlike
        // the two marble sprites.
        platingSprite = Assets.getSprite(EffectType.MARBLE_PLATING).createSpriteWithClock(world);
        shieldSprite = Assets.getTile(SpriteType.MARBLE_SHIELD).createSprite();

        marbleOverlay.setRotation(0);
        marbleSprite.setCurrentFrame(0);
        marbleSprite.setAlpha(0.6f);
        marbleOverlay.setAlpha(0.6f);
        marbleOverlay.setAdditive(true);
        marbleSprite.start(true);
        marbleOverlay.start(true);
        platingSprite.start(false);

        shieldEffect = new ParticleEmitter2(world, ParticleLibrary.getEmitter("shield"));

        burstSprite = null;
        // Kept as a template; launch builds a new ParticleEmitter2 from it, so each launch plays
        // its own burst.
        debrisSprite = ParticleLibrary.getEmitter("debris");

        // physics/movement state
        radius = 28;
        accel = new Vector2f();
        lastPosition = new Vector2f(position);
        velocity = new Vector2f(0, 0);
        recoil = new Vector2f(0, 0);
        impulse = new Vector2f(0, 0);
        screenCenter = new Vector2f();

        // appearance
        scale = new Vector2f(1, 1);
        timeScale = 0;
        time = 0;
        radiusSquared = radius * radius;

        // properties
        reversed = false;
        this.launched = false;
        this.fadeAmount = 0;

        this.opacity = 1;
        this.squash = 0;
        this.stretch = 0;
        this.rollAngle = 0;
        this.spinFrame = 0;
        this.facing = new Vector2f();

        // cache
        screenCenter.x = Renderer.getInstance().getWidth() >> 1;
        screenCenter.y = Renderer.getInstance().getHeight() >> 1;

        // Applies the default scales, opacity, fade and flags; position and velocity are left as
        // set above.
        resetState();
    }

    /**
     * Rescales velocity so its length equals maxSpeed when it is larger, keeping the direction;
     * slower velocities are left alone.
     */
    public final void limitSpeed(int maxSpeed)
    {
        float speed = velocity.length();
        if (speed > maxSpeed)
        {
            // For example, speed 100 and maxSpeed 50 give factor 2, so velocity is scaled by 0.5.
            // With maxSpeed 0 the factor is infinite and any nonzero velocity becomes zero.
            float factor = speed / maxSpeed;
            velocity.scale(1 / factor);
        }
    }

    public final void launch(boolean reversed)
    {
        // Starts a 250-unit Fader, replacing any timer already running.
        startTimer(250);
        this.launched = true;
        this.reversed = reversed;
        // Replaces any earlier burst; update clears it again once the emitter reports it is
        // finished.
        burstSprite = new ParticleEmitter2(world, debrisSprite);
        burstSprite.position.set(screenCenter.x, screenCenter.y);
    }

    public final void startTimer(int duration)
    {
        pulseTimer = new IntervalTrigger(world, new Fader(this, duration));
    }

    /**
     * Returns the x coordinate of position, truncated toward zero.
     */
    public final int getWidth()
    {
        return (int)position.x;
    }

    /**
     * Returns the y coordinate of position, truncated toward zero.
     */
    public final int getHeight()
    {
        return (int)position.y;
    }

    /**
     * True when the impulse is longer than 1 and the speed is below 100 (10000 is 100 squared),
     * e.g. impulse (2, 0) with velocity (30, 40) of length 50.
     */
    public final boolean isSettling()
    {
        if (impulse.lengthSquared() > 1.0f && velocity.lengthSquared() < 10000.0f)
        {
            return true;
        }
        return false;
    }

    public final void draw(RenderLayer layer, int x, int y)
    {
        // In debug mode no layer of the marble is drawn.
        if (game.debug)
        {
            return;
        }

        // the marble is always drawn at the screen center; x and y are not used
        if (layer == RenderLayer.SHADOW)
        {
            Renderer.pushMatrices();
            Renderer.getInstance().setup2dView();

            // The sprite's own alpha is multiplied by opacity only for this draw call and restored
            // afterwards, so it does not shrink again on every frame.
            float oldAlpha = shadowSprite.getAlpha();
            shadowSprite.setScale(1 - fadeAmount);
            shadowSprite.setAlpha(oldAlpha * opacity);
            shadowSprite.draw((int)screenCenter.x, (int)screenCenter.y, true);
            shadowSprite.setAlpha(oldAlpha);

            Renderer.popMatrices();
        }
        else if (layer == RenderLayer.OBJECT)
        {
            Renderer.pushMatrices();
            Renderer.getInstance().setup2dView();

            // scale sprites and draw them
            if (squash > 0)
            {
                bodySprite.setScale((1 - (squash * 0.12f)) * (1 - fadeAmount));
                marbleSprite.setScale((1 - (squash * 0.12f)) * (1 - fadeAmount));
                marbleOverlay.setScale((1 - (squash * 0.12f)) * (1 - fadeAmount));
                specularSprite.setScale((1 - (squash * 0.12f)) * (1 - fadeAmount));
            }
            else
            {
                bodySprite.setScale(1 - fadeAmount);
                marbleSprite.setScale(1 - fadeAmount);
                marbleOverlay.setScale(1 - fadeAmount);
                specularSprite.setScale(1 - fadeAmount);
            }

            float oldAlpha = bodySprite.getAlpha();
            bodySprite.setAlpha(oldAlpha * opacity);
            bodySprite.draw((int)screenCenter.x, (int)screenCenter.y, true);
            bodySprite.setAlpha(oldAlpha);

            oldAlpha = marbleSprite.getAlpha();
            marbleSprite.setAlpha(oldAlpha * opacity);
            marbleSprite.draw((int)screenCenter.x, (int)screenCenter.y, true);
            marbleSprite.setAlpha(oldAlpha);

            oldAlpha = marbleOverlay.getAlpha();
            marbleOverlay.setAlpha(oldAlpha * opacity);
            marbleOverlay.draw((int)screenCenter.x, (int)screenCenter.y, true);
            marbleOverlay.setAlpha(oldAlpha);

            oldAlpha = specularSprite.getAlpha();
            specularSprite.setAlpha(oldAlpha * opacity);
            specularSprite.draw((int)screenCenter.x, (int)screenCenter.y, true);
            specularSprite.setAlpha(oldAlpha);

            // The plating is drawn only when squash is exactly 1, not while it is still changing.
            if (squash == 1)
            {
                platingSprite.setAlpha(squash * opacity);
                platingSprite.draw((int)screenCenter.x, (int)screenCenter.y, true);
            }

            // The shield sprite and its particle emitter are both weighted by stretch times
            // opacity, so they vanish when either is zero.
            if (stretch > 0)
            {
                shieldSprite.setAlpha(stretch * opacity);
                shieldSprite.draw((int)screenCenter.x, (int)screenCenter.y, true);

                shieldEffect.position.set(screenCenter.x, screenCenter.y);
                shieldEffect.scale = stretch * opacity;
                ParticleRenderer.render(shieldEffect, 0, 0);
            }

            Renderer.popMatrices();
        }
        else if (layer == RenderLayer.LAYER)
        {
            // The LAYER pass draws only the launch burst, and only while it exists.
            if (burstSprite != null)
            {
                Renderer.pushMatrices();
                Renderer.getInstance().setup2dView();

                ParticleRenderer.render(burstSprite, 0, 0);

                Renderer.popMatrices();
            }
        }
    }

    public final void resetState()
    {
        glowScale = 1;
        shadowScale = 0.4f;
        bodyScale = 0.6f;
        opacity = 1;
        fadeAmount = 0;
        reversed = false;
        this.launched = false;
        this.squash = 0;
        this.stretch = 0;
    }

    /**
     * Runs the fade timer, syncs squash and stretch from the game, advances both emitters, then
     * updates the roll animation.
     */
    public final void update(Game in)
    {
        if (pulseTimer != null)
        {
            pulseTimer.pollWith(null);
            // Once the Fader has brought opacity to exactly zero the timer is dropped, so later
            // frames stop polling it.
            if (opacity == 0)
            {
                pulseTimer = null;
            }
        }
        // squash and stretch are overwritten from the game's lives object every frame; values set
        // anywhere else last only until the next update.
        squash = in.lives.getLevitateAmount();
        stretch = in.lives.getFadeAmount();
        shieldEffect.update();

        if (burstSprite != null)
        {
            burstSprite.update();
            if (burstSprite.isFinished())
            {
                burstSprite = null;
            }
        }

        // marble roll algorithm
        float dt = this.time - timeScale;

        // The angle between facing and the (1, 1) scale vector is scaled to 0..1; a zero-length
        // facing makes the angle NaN, which is treated as 0.
        float pan = Vector2f.angle(facing, scale);
        pan = Float.isNaN(pan) ? 0 : (float)(pan / Math.PI);
        float tilt = 2 * pan;
        // tilt = 2 * pan is folded back above 1 so that it peaks at a quarter turn, and pan is
        // remapped to 1 - 2 * pan in -1..1. Facing (1, 0) is PI/4 from (1, 1): pan 0.25 gives tilt
        // 0.5 and pan 0.5.
        pan = 2 * pan - 1;
        pan = -pan;

        if (tilt > 1)
        {
            tilt = 2 - tilt;
        }
        // The roll direction flips whenever the x velocity is below the y velocity.
        if (velocity.x < velocity.y)
        {
            tilt = -tilt;
        }

        rollAngle += tilt * dt;
        spinFrame += pan * dt;

        // The sprites change only when the speed is above 4 (16 is 4 squared).
        if (velocity.lengthSquared() > 16)
        {
            // 64 roll units make a full 360-degree turn.
            marbleSprite.setRotation((rollAngle * 360) / 64);
            int sprite;
            // Java's % keeps the sign, so negative spin frames are shifted into range: with 16
            // tiles, spinFrame -3.7 gives (int) -3, -3 % 16 = -3, and (16 - 3) % 16 = 13.
            if (spinFrame < 0)
            {
                int frames = ((AnimatedSpriteData)marbleSprite.getSpriteData()).getSheetTileCount();
                sprite = (frames + (int)spinFrame % frames) % frames;
            }
            else
            {
                int frames = ((AnimatedSpriteData)marbleSprite.getSpriteData()).getSheetTileCount();
                sprite = (int)spinFrame % frames;
            }
            marbleOverlay.setCurrentFrame(sprite);
        }
    }
}
