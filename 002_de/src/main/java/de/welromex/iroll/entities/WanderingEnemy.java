package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.render.Renderer;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.AnimatedSprite;
import de.welromex.sprite.StillSprite;
import de.welromex.iroll.AnimationType;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.EffectTimers;
import de.welromex.iroll.HitType;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.SpriteType;
import de.welromex.iroll.shape.CircleShape;
import de.zenrarix.util.Dice;
import de.zenrarix.util.Numbers;

/** A mob that moves from cell to cell, preferring its current direction
    or the direction of the ball. */
public class WanderingEnemy extends LevelObject {

	// general

	private boolean finished2;
	/**
	 * Indexed by the direction codes used in isBlocked.
	 */
	private boolean[] blockedDirections;

	private boolean stunned;
	private float moveStartTime;

	private float betterChance, randomChance;

	// particle effect

	private ParticleEmitter2 hitEffect;
	private ParticleEmitter debrisTexture;

	private Sample breakSound;

	// sprites

	private StillSprite shadowSprite =
			Assets.getTile(SpriteType.MOB_SHADOW).get();

	private AnimatedSprite sprite;

	private boolean moving;
	private int facing;
	private int startX, startY;
	private int targetX, targetY;
	private float deltaX, deltaY;
	private float moveProgress;

	// ctor, dtor

	/** Constructs a new <tt>WanderingEnemy</tt> object. */
	public WanderingEnemy (Level2 level, int x, int y, int type, int mode) {
		super(level, x, y, type, mode);

		this.hitEffect = null;
		this.debrisTexture = ParticleLibrary.getEmitter("debris");
		this.breakSound = Assets.getSound(SoundId.BREAK_STONE);

		this.secondaryBehavior = new CircleShape(this);
		this.stunned = false;
		this.blockedDirections = new boolean[8];
		this.facing = Dice.getInstance().nextIntInRange(0, 7);

		this.moving = false;
		this.finished2 = false;
	}

	// methods - informational

	/** @return Always <b><tt>false</tt></b>.
	    @see LevelObject#isBlocking() */
	@Override
	public final boolean isBlocking() { return false; }

	/** Determines whether this object can be destroyed by the impact of a
	    <tt>Marble</tt> object.
	    @return Always <b><tt>true</tt></b>.
	    @see LevelObject#isDestructible() */
	@Override
	public final boolean isDestructible() { return true; }

	/** Prepares for rendering and picks the sprite.
	    @see LevelObject#update() */
	@Override
	public final void update () {
		super.update();

		// pick the sprite by the level's theme, falling back to the y-variant
		int variant = this.level.theme.ordinal();
		if (variant > 3) variant = this.variantY;
		if (variant == 0) {
			this.sprite = Assets.getAnimation(AnimationType.MOB_BLUE).createSprite();
		} else if (variant == 1) {
			this.sprite = Assets.getAnimation(AnimationType.MOB_GREEN).createSprite();
		} else if (variant == 2) {
			this.sprite = Assets.getAnimation(AnimationType.MOB_ORANGE).createSprite();
		} else if (variant == 3) {
			this.sprite = Assets.getAnimation(AnimationType.MOB_RED).createSprite();
		}

		// start sprite animation
		this.sprite.start(true);
	}

	// methods - algorithm

	/** Checks whether the neighbouring cell in the given direction is blocked.
	    @return <b><tt>true</tt></b> for an unknown direction. */
	private boolean isBlocked (int direction, int cx, int cy) {
		boolean blocked = true;

		// Direction indices: 0 is +y, 1 is +x+y, 2 is +x, 3 is +x-y, 4 is -y, 5 is -x-y, 6 is -x
		// and 7 is -x+y. The switch in updateFade and the table that maps the ball offset to a
		// direction must keep this same order.
		switch (direction) {
		  case 0: blocked = level.isOccupied(this, cx  , cy+1); break;
		  case 1: blocked = level.isOccupied(this, cx+1, cy+1); break;
		  case 2: blocked = level.isOccupied(this, cx+1, cy  ); break;
		  case 3: blocked = level.isOccupied(this, cx+1, cy-1); break;
		  case 4: blocked = level.isOccupied(this, cx  , cy-1); break;
		  case 5: blocked = level.isOccupied(this, cx-1, cy-1); break;
		  case 6: blocked = level.isOccupied(this, cx-1, cy  ); break;
		  case 7: blocked = level.isOccupied(this, cx-1, cy+1); break;
		}
		return blocked;
	}

	// methods - geometric

	/** Determines whether this object can be collected.
	    @return Always <b><tt>true</tt></b>.
	    @see LevelObject#isCollectible() */
	@Override
	public final boolean isCollectible () { return true; }

	/** The texture's covered area (height).
	    @see LevelObject#getHeight2() */
	@Override
	public final int getHeight2 () { return 64; }

	/** The number of y-variants of the texture.
	    @see LevelObject#getVariantsY() */
	@Override
	public final int getVariantsY () { return 4; }

	/** The texture's covered area (width).
	    @see LevelObject#getWidth2() */
	@Override
	public final int getWidth2 () { return 64; }

	/** @return Always <b><tt>true</tt></b>.
	    @see LevelObject#isHazard() */
	@Override
	public final boolean isHazard () { return true; }

	// methods - events

	/** Handles a collision with a marble.
	    @return Whether the collision was handled.
	    @see Collision
	    @see LevelObject */
	@Override
	public final boolean onCollisionExit (Collision type, Marble source) {
		EffectTimers timers = this.level.host.game.getEffectTimers();
		// While any effect other than levitation is active, the marble passes without effect.
		if (timers.isActive() && !timers.isLevitating()) return false;

		// A levitating marble breaks the mob: it scores 1000 and fades out instead of hitting.
		if (timers.isLevitating()) {
			// display effects (start)
			this.stunned = true;
			this.hitEffect = new ParticleEmitter2(clock, this.debrisTexture);
			this.hitEffect.position.set(this.screenX, this.screenY - 12);

			// play sound
			SoundManager.INSTANCE.playAt(breakSound, this.screenX, this.screenY);

			// display score popup
			this.level.host.game.addScorePopup(1000, this.tileX, this.tileY,
			                                   (int)(this.height + 32f));

			// mark as inactive
			this.startFade(250, 750);
			return true;
		}

		// stunned stays set once broken, so a fading mob can no longer slow the marble.
		if (!this.stunned && !timers.isFading()) {
			// apply event
			source.limitSpeed(50); source.glowScale = 0f;
			this.level.host.forwardEvent(HitType.HIT, type);
			return true;
		}
		return false;
	}

	/** Renders this object.
	    @see Renderer
	    @see LevelObject#draw(RenderLayer, int, int) */
	@Override
	public final void draw (RenderLayer l, int offX, int offY) {
		super.draw(l, offX, offY);

		if (l == RenderLayer.SHADOW) {
			Renderer.pushMatrices();
			Renderer.getInstance().setup2dView();
			this.shadowSprite.setAlpha(this.fade);
			// The sprite grows as it fades: fade 0.5 gives scale 1.5.
			this.shadowSprite.setScale(this.stunned ? 1 + (1 - this.fade) : 1f);
			this.shadowSprite.draw(this.screenX + offX, this.screenY + offY, true);
			Renderer.popMatrices();
		} else {

		if (l == RenderLayer.OBJECT) {
			Renderer.pushMatrices();
			Renderer.getInstance().setup2dView();
			this.sprite.setAlpha(this.fade);
			if (this.stunned) this.sprite.setScale(1 + (1 - this.fade));
			this.sprite.draw(this.screenX + offX, this.screenY + offY, true);
			Renderer.popMatrices();
		} else {

		if (l == RenderLayer.LAYER && this.hitEffect != null) {
			Renderer.pushMatrices();
			Renderer.getInstance().setup2dView();
			ParticleRenderer.render(this.hitEffect, offX, offY);
			Renderer.popMatrices();
		}
	}}}

	// methods - animation

	/** Called once per frame; fades, animates and moves the mob from cell to cell.
	    @see Level2 */
	@Override
	public final void updateFade () {
		super.updateFade();

		if (this.hitEffect != null) {
			this.hitEffect.update();
			if (this.hitEffect.isFinished()) this.hitEffect = null;
		}

		EffectTimers timers = this.level.host.game.getEffectTimers();
		// While an effect timer runs or fades, fade is halved on every such frame: 1, 0.5, 0.25,
		// 0.125.
		this.fade *= (!timers.isActive() && !timers.isFading()) ? 1f : 0.5f;
		// The frame is the facing rotated by one: facing 0 shows frame 7 and facing 3 shows frame
		// 2. The & 7 keeps the result in 0..7.
		this.sprite.setCurrentFrame(((this.facing + 7) & 7));

		// no movement once stuck or in debug mode
		if (this.finished2 || this.level.debug) return;

		// choose the next cell
		if (!this.moving) {
			// Cells are 32 units wide: tileX 112 lies in cell 3.
			int cx = this.tileX >> 5, cy = this.tileY >> 5;
			int nextCell, nextX = cx, nextY = cy;

			// chances depend on levitation
			if (this.level.host.game.getEffectTimers().isLevitating()) {
				// Without levitation the mob keeps its line 80% of the time. Levitating, it keeps
				// its line only 20% of the time and takes the ball branch 90% of the time.
				this.betterChance = 0.2f; this.randomChance = 0.9f;
			} else {
				this.betterChance = 0.8f; this.randomChance = 0.8f;
			}

			// try to keep the same direction or "continue the current line"
			this.blockedDirections[this.facing] = this.isBlocked(
					this.facing, nextX, nextY);
			// Keep the current facing only when that cell is free and the betterChance roll
			// succeeds.
			if (!this.blockedDirections[this.facing]
			    && Dice.getInstance().nextChance(this.betterChance)) {
				nextCell = this.facing;
			} else {
			if (Dice.getInstance().nextChance(this.randomChance)) {
				int pathFacing = 0;

				// compute the direction to the ball
				int dx = Numbers.clamp(
						(this.level.ball.getWidth() >> 5) - (this.tileX >> 5), -1, 1);
				int dy = Numbers.clamp(
						(this.level.ball.getHeight() >> 5) - (this.tileY >> 5), -1, 1);

				// change the preferred direction while levitating
				if (this.level.host.game.getEffectTimers().isLevitating()) {
					dx = -dx; dy = -dy;
				}

				// map the offset to a direction index
				if (dx == -1) {
					if      (dy == -1) pathFacing = 5;
					else if (dy ==  0) pathFacing = 6;
					else               pathFacing = 7;
				} else
				if (dx == 0) {
					if      (dy == -1) pathFacing = 4;
					else if (dy ==  0) pathFacing = -1;
					else               pathFacing = 0;
				} else {
					if      (dy == -1) pathFacing = 3;
					else if (dy ==  0) pathFacing = 2;
					else               pathFacing = 1;
				}

				// apply
				if (pathFacing != -1) {
					this.blockedDirections[pathFacing] =
							this.isBlocked(pathFacing, nextX, nextY);
					if (!this.blockedDirections[pathFacing]) {
						nextCell = pathFacing;
					} else nextCell = -1;
				} else nextCell = -1;
			} else nextCell = -1;}

			// choose at random if nothing found yet
			if (nextCell == -1) {
				// The facing entry was already refreshed for this cell above, so after this loop
				// every entry is current.
				for (int i = 0; i <= 7; i++) {
					if (i == this.facing) continue;
					this.blockedDirections[i] = this.isBlocked(i, nextX, nextY);
				}

				int index, count;
				for (index = count = 0; index < 8; index++) {
					if (!this.blockedDirections[index]) count++;
				}

				if (count == 0) { // no target cell available
					// No free neighbour: finished2 is never cleared in this class, so the mob
					// stops for good. This path also skips updateScreenBounds for this frame.
					this.startTimer(250, true); this.finished2 = true; return;
				} else { // at least one direction available
					nextCell = index = 0;
					// select is a 1-based rank among the free directions. With only 2 and 5 free,
					// count is 2, and select 2 picks direction 5.
					int select = Dice.getInstance().nextIntInRange(1, count);
					for (; index < 8; index++) {
						if (!this.blockedDirections[index] && --select == 0) {
							nextCell = index; break;
						}
					}
				}
			}

			switch (nextCell) {
			  case 0: nextY += 1; break;
			  case 1: nextY += 1; nextX += 1; break;
			  case 2: nextX += 1; break;
			  case 3: nextY -= 1; nextX += 1; break;
			  case 4: nextY -= 1; break;
			  case 5: nextY -= 1; nextX -= 1; break;
			  case 6: nextX -= 1; break;
			  case 7: nextY += 1; nextX -= 1; break;
			}
			this.facing = nextCell;

			// start moving
			this.moveStartTime = clock.getTime();
			this.moving = true;
			this.startX = this.tileX; this.startY = this.tileY;
			// Targets are cell centres: cell 3 gives 16 + 96 = 112.
			this.targetX = 16 + (nextX << 5); this.targetY = 16 + (nextY << 5);
			this.deltaX = this.targetX - this.startX;
			this.deltaY = this.targetY - this.startY;
			this.moveProgress = 0f;
		} else {
			// update linear interpolation
			this.moveProgress =
					(clock.getTime() - this.moveStartTime) / 150f;
			if (this.moveProgress >= 1f) {
				// Snapping to the exact target keeps the int truncation below from building up
				// over many steps.
				this.tileX = this.targetX; this.tileY = this.targetY;
				this.moving = false; // stop moving
			} else {
				this.tileX = (int)(this.startX + this.moveProgress * this.deltaX);
				this.tileY = (int)(this.startY + this.moveProgress * this.deltaY);
			}
		}
		this.updateScreenBounds();
	}
}
