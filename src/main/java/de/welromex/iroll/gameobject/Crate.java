/*
 * Models a 64 by 64 crate that a fast marble can push two tiles away from itself. A qualifying hit
 * records the start and target tile centres and sets moving. The Timer created in onLevelLoaded,
 * with this crate as its action, is triggered in every update and calls performAction, which moves
 * the crate over about 250 ms and then snaps it onto the target. On arrival, a CrateTarget found
 * at that position is recorded, the 2000 ms glow interval starts and the logic is notified.
 * Pushing the crate off a target stops the interval and notifies the logic. onLevelLoaded and
 * compileGraphics must run before update, which uses alphaMovement, timerMove and the emitter.
 */
package de.welromex.iroll.gameobject;

import de.zenrarix.util.Alpha;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Interval;
import de.zenrarix.util.Numbers;
import de.zenrarix.util.timer.Timer;
import de.zenrarix.util.timer.TimerAction;
import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.SampleSourcePool;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.StillSprite;
import de.welromex.silence.Sample;

public class Crate extends GameObject implements TimerAction
{
	private Sample sampleOnMarbleCollision;
	private StillSprite spriteBodyDark;
	private StillSprite spriteBodyLight;
	private StillSprite spriteShadow;
	private StillSprite spriteGlow;
	private boolean moving;
	/**
	 * Latest alphaMovement value; it drives the glow opacity and the bob offset.
	 */
	private double power;
	/**
	 * Non-null only while the crate rests on a target.
	 */
	private CrateTarget crateTarget;
	private Sample sampleOnTargetReached;
	private Interval intervalTarget;
	private ParticleEmitter emitter;
	private ParticleEmitterData emitterData;
	private Alpha alphaMovement;
	private Timer timerMove;
	private int startX;
	private int startY;
	private int targetX;
	private int targetY;
	private int wayX;
	private int wayY;
	/**
	 * Fraction of the move completed, running from 0 to at least 1.
	 */
	private float way;
	/**
	 * Bob offset in pixels derived from power: the body is drawn down by it and the shadow left by
	 * it.
	 */
	private int movement;

	public Crate(Level level, int column, int row, int shape, int variant)
	{
		super(level, column, row, shape, variant);

		this.sampleOnMarbleCollision = ResourceManager.get(SampleResource.BOUNCE_GLASS);
		this.sampleOnTargetReached = ResourceManager.get(SampleResource.MATCH);
		this.emitter = null;
		this.emitterData = ParticleEffectsManager.getEmitterData("crate");

		// Started when the crate lands on a target; its value blends the light and dark body
		// sprites.
		this.intervalTarget = new Interval(clock, 2000L);

		setObstacleMask(new CircleMask(this, 26f));

		this.movement = 0;
		this.moving = false;
		this.crateTarget = null;

		this.spriteBodyDark = ResourceManager.get(StillSpriteDataResource.CRATE_DARK).createSprite();
		this.spriteBodyLight = ResourceManager.get(StillSpriteDataResource.CRATE_LIGHT).createSprite();
		this.spriteShadow = ResourceManager.get(StillSpriteDataResource.CRATE_SHADOW).createSprite();
		this.spriteGlow = ResourceManager.get(StillSpriteDataResource.CRATE_GLOW).createSprite();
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

		this.emitter = new ParticleEmitter(new DefaultClock().start(), emitterData);
		this.emitter.location.set(x, y, z);
	}

	@Override
	public int getHeight()
	{
		return 64;
	}

	@Override
	public int getWidth()
	{
		return 64;
	}

	@Override
	public boolean isMovable()
	{
		return true;
	}

	protected void onCrateTargetAssigned()
	{
		SampleSourcePool.DEFAULT.play(this.sampleOnTargetReached);
		this.intervalTarget.start();
	}

	protected void onCrateTargetLeft()
	{
		this.intervalTarget.stop();
	}

	@Override
	public void onLevelLoaded()
	{
		super.onLevelLoaded();
		this.alphaMovement = new Alpha(clock, 0, 1000, 500, 1000, 500);
		this.alphaMovement.setRandomTimeShift();

		this.timerMove = new Timer(clock, this);
	}

	@Override
	public void onMarbleHit(Collision collision, Marble marble)
	{
		super.onMarbleHit(collision, marble);

		SampleSourcePool.DEFAULT.play(sampleOnMarbleCollision, compiledX, compiledY);

		// A squared speed under 36000 (speed under about 189.7) only makes the sound and does not
		// push.
		if(marble.velocity.lengthSquared() < 36000)
			return;

		// Hits during a move are ignored, so the start and target of the current move are not
		// overwritten.
		if(this.moving)
			return;

		final int crateBeforeX = x;
		final int crateBeforeY = y;
		// Tiles are 32 wide; for example, x = 80 lies in column 2.
		final int startCol = crateBeforeX / 32;
		final int startRow = crateBeforeY / 32;
		final int marbleX = (int)marble.position.x;
		final int marbleY = (int)marble.position.y;

		// push direction away from the marble, one step per axis at most
		final int dx = Numbers.clamp((crateBeforeX - marbleX) / 32, -1, 1);
		final int dy = Numbers.clamp((crateBeforeY - marbleY) / 32, -1, 1);

		final int betweenCol = startCol + dx;
		final int betweenRow = startRow + dy;
		final int targetCol = startCol + 2 * dx;
		final int targetRow = startRow + 2 * dy;

		// Both the tile passed over and the landing tile must be free of mob blockers, or the
		// crate stays put.
		if(level.isMobBlockerPresent(this, betweenCol, betweenRow))
			return;

		if(level.isMobBlockerPresent(this, targetCol, targetRow))
			return;

		this.startX = x;
		this.startY = y;
		// The target is a tile centre; for example, column 4 gives 4 * 32 + 16 = 144.
		this.targetX = targetCol * 32 + 16;
		this.targetY = targetRow * 32 + 16;
		this.wayX = targetX - x;
		this.wayY = targetY - y;
		this.way = 0f;
		this.moving = true;

		// Leaving a target is handled before crateTarget is cleared, so the logic still receives
		// the target being left.
		if(this.crateTarget != null)
		{
			onCrateTargetLeft();
			level.logic.onCrateExitedTarget(this, this.crateTarget);
		}

		this.crateTarget = null;
	}

	@Override
	public boolean performAction(Object sender, float elapsedMillis)
	{
		// With no move in progress, this step does nothing.
		if(!this.moving)
			return true;

		// A step shorter than 20 ms returns false and changes nothing.
		if(elapsedMillis < 20f)
			return false;

		// way advances by elapsed / 250, so the move lasts about 250 ms; for example, steps of 50
		// ms add 0.2 each and finish after 5 steps.
		this.way += elapsedMillis / 250f;

		if(way >= 1f)
		{
			// Snapping to the exact target removes the truncation of the interpolated positions.
			this.x = this.targetX;
			this.y = this.targetY;
			compilePosition();
			this.moving = false;
			level.forceGoodieCollection(this);

			final CrateTarget ct = level.getCrateTarget(this.x, this.y);
			if(ct != null)
			{
				this.crateTarget = ct;
				onCrateTargetAssigned();
				level.logic.onCrateEnteredTarget(this, this.crateTarget);
			}

			return true;
		}

		// Truncated linear interpolation; for example, startX 80, wayX 64 and way 0.5 give x 112.
		this.x = (int)(this.startX + way * this.wayX);
		this.y = (int)(this.startY + way * this.wayY);
		compilePosition();

		return true;
	}

	@Override
	public void render(GameObject.RenderStage stage, int offsetX, int offsetY)
	{
		super.render(stage, offsetX, offsetY);

		if(stage == GameObject.RenderStage.SHADOW)
		{
			offsetX -= this.movement;
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			spriteShadow.setOpacity(visibility);
			spriteShadow.render(compiledX + offsetX, compiledY + offsetY);
			Mithril.getMithril().popView();
		}

		else if(stage == GameObject.RenderStage.OBJECT)
		{
			offsetY += this.movement;
			// The crate particles get the same vertical bob offset as the body.
			SimpleOpenGLRenderer.render(this.emitter, 0, this.movement);
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			spriteBodyLight.setOpacity(visibility * intervalTarget.getValue());
			spriteBodyLight.render(compiledX + offsetX, compiledY + offsetY);
			// The light sprite fades in linearly with the interval value i, and the dark sprite
			// fades out as 1 - i²; for example, i = 0.5 gives 0.5 light and 0.75 dark.
			spriteBodyDark.setOpacity(visibility * (1f - intervalTarget.getValue() * intervalTarget.getValue()));
			spriteBodyDark.render(compiledX + offsetX, compiledY + offsetY);
			// The glow opacity is visibility * (1 - power / 2), so power 1 halves the glow.
			spriteGlow.setOpacity((float)(visibility * (1f - (power * .5))));
			spriteGlow.render(compiledX + offsetX, compiledY + offsetY);
			Mithril.getMithril().popView();
		}

	}

	@Override
	public void update()
	{
		super.update();

		intervalTarget.update();
		emitter.location.x = x;
		emitter.location.y = y;
		emitter.location.z = z;
		emitter.update();

		power = alphaMovement.getValue();
		// Casting truncates toward zero; for power from 0 to 1, this gives -1 only at 0, 1 only at
		// 1, and 0 in between (power 0.2 gives -0.6, which becomes 0).
		movement = (int)(power * 2 - 1);
		// Drives the Timer, which calls performAction to advance any move in progress.
		timerMove.trigger();
	}
}
