package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.render.Renderer;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.StillSprite;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.SpriteType;
import de.welromex.iroll.shape.CircleShape;
import de.zenrarix.util.AlphaEnvelope;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Numbers;
import de.zenrarix.util.ProgressTimer;
import de.zenrarix.util.timing.IntervalTrigger;
import de.zenrarix.util.timing.TimeCondition;

import javolution.util.FastList;

public class Crate extends LevelObject implements TimeCondition {

	// general

	private ParticleEmitter2 sprite = null;
	private ParticleEmitter crateTexture =
			ParticleLibrary.getEmitter("crate");

	private Sample glassSound =
			Assets.getSound(SoundId.BOUNCE_GLASS),
	               matchSound;

	private CrateTarget ridingMob;

	// sprites

	private StillSprite shadowSprite, darkSprite,
	                    lightSprite, glowSprite;

	// animation

	private boolean moving;
	private int startX, startY;
	private int targetX, targetY;
	private int deltaX, deltaY;
	private float moveProgress;

	private AlphaEnvelope bobTimer;
	private int bobOffset;
	private double stretch;

	private ProgressTimer pulseTimer;

	private IntervalTrigger pusher;

	// ctor, dtor

	public Crate (Level2 level, int x, int y, int type, int mode) {
		super(level, x, y, type, mode);
		this.matchSound = Assets.getSound(SoundId.MATCH);
		this.pulseTimer = new ProgressTimer(clock, 2000L);

		this.primaryBehavior = new CircleShape(this, 26f);

		this.bobOffset = 0;
		this.moving = false;
		this.ridingMob = null;

		this.darkSprite = Assets.getTile(SpriteType.CRATE_DARK).get();
		this.lightSprite = Assets.getTile(SpriteType.CRATE_LIGHT).get();
		this.shadowSprite = Assets.getTile(SpriteType.CRATE_SHADOW).get();
		this.glowSprite = Assets.getTile(SpriteType.CRATE_GLOW).get();
	}

	// methods - informational

	/** Determines whether this object can be destroyed by the impact of a
	    <tt>Marble</tt> object.
	    @return Always <b><tt>true</tt></b>.
	    @see LevelObject#isDestructible() */
	@Override
	public final boolean isDestructible () { return true; }

	/** Prepares for rendering: creates the crate's particle effect at its position.
	    @see LevelObject#update() */
	@Override
	public final void update () {
		super.update();
		// The effect runs on its own clock rather than the level clock.
		this.sprite = new ParticleEmitter2(new DefaultClock()
				.startClock(false), this.crateTexture);
		this.sprite.position.set(this.tileX, this.tileY, this.height);
	}

	/** The covered area (height).
	    @see LevelObject#getHeight2() */
	@Override
	public final int getHeight2 () { return 64; }

	/** The covered area (width).
	    @see LevelObject#getWidth2() */
	@Override
	public final int getWidth2 () { return 64; }

	/** @return Always <b><tt>true</tt></b>.
	    @see LevelObject#isHazard() */
	@Override
	public final boolean isHazard () { return true; }

	// methods - events

	/** Resets this object.
	    <table frame="hsides" width="100%">
	    <tr><td width="20%" align="left"><tt>bobTimer</tt></td>
	    <td><dd>This <tt>AlphaEnvelope</tt> object is used to animate the object's base texture.</dd>
	    </table>
	    @see AlphaEnvelope; @see LevelObject#reset() */
	@Override
	public final void reset () {
		super.reset();

		this.bobTimer = new AlphaEnvelope(clock, 0, 1000, 500, 1000, 500);
		// A random offset keeps neighbouring crates from bobbing in step.
		this.bobTimer.randomizeOffset();

		// pusher calls test. It is created here, so reset must run before updateFade polls it.
		this.pusher = new IntervalTrigger(clock, this);
	}

	/** Plays the glass sound and, on a fast enough hit, starts pushing the
	    crate two cells away from the marble.
	    @param type  The collision data.
	    @param source  The <tt>Marble</tt> object which caused this event.
	    @see LevelObject#onImpact(Collision, Marble) */
	@Override
	public final void onImpact (Collision type, Marble source) {
		super.onImpact(type, source);

		SoundManager.INSTANCE.playAt(this.glassSound, this.screenX, this.screenY);
		// Below a speed of about 189.7 (the square root of 36000) the crate only plays the sound.
		if (source.velocity.lengthSquared() < 36000f) return;

		if (this.moving) return;
		int tx = this.tileX, ty = this.tileY;
		int cx = this.tileX >> 5, cy = this.tileY >> 5;
		int ox = (int)source.position.x, oy = (int)source.position.y;
		// The >> 5 rounds toward minus infinity: an offset of 40 gives 1, 5 gives 0, and -5 gives
		// -1.
		int dx = Numbers.clamp((tx - ox) >> 5, -1, 1);
		int dy = Numbers.clamp((ty - oy) >> 5, -1, 1);
		// The push target is two cells away: with cx 3 and dx 1, mx is 5.
		int nx = cx + dx, ny = cy + dy, mx = cx + (dx << 1), my = cy + (dy << 1);

		// can move at all?
		if (!this.level.isOccupied(this, nx, ny)
		 && !this.level.isOccupied(this, mx, my)) {
			// start moving
			this.startX = this.tileX;
			this.startY = this.tileY;
			// Aim at the cell centre: cell 5 gives 16 + 160 = 176.
			this.targetX = 16 + (mx << 5);
			this.targetY = 16 + (my << 5);

			// compute axis-dependent distances for use with the lerp interpolation
			this.deltaX = this.targetX - this.tileX;
			this.deltaY = this.targetY - this.tileY;

			// reset current progress to start moving
			this.moveProgress = 0f;
			this.moving = true;

			// leaving a target
			if (this.ridingMob != null) {
				this.pulseTimer.reset(false);
				this.level.host.onCrateExitsTarget();
			}
			this.ridingMob = null;
		}
	}

	/** Advances the push movement.
	    @param delta  The time elapsed since the last call.
	    @return <b><tt>false</tt></b> if too little time has passed.
	    @see TimeCondition */
	public final boolean test (float delta) {
		if (!this.moving) return true;

		// Steps shorter than 20 units are rejected with false.
		if (delta < 20f) return false;
		// A full push takes 250 units of delta: a delta of 50 adds 0.2.
		this.moveProgress += delta / 250f;

		// check for "end of transition"
		if (this.moveProgress >= 1f) {
			// Snapping to the exact target cancels the truncation of the interpolated steps.
			this.tileX = this.targetX; this.tileY = this.targetY;
			this.updateScreenBounds();
			this.moving = false;

			// notify every level object overlapped by the crate
			FastList objects = this.level.layers.objects;
			for (FastList.Node node = objects.head(), end = objects.tail();
			     (node = node.getNext()) != end;) {
				LevelObject obj = (LevelObject)node.getValue();
				if (!obj.overlaps(
						this.tileX - (this.getWidth2() >> 1),
						this.tileY - (this.getHeight2() >> 1),
						this.getWidth2(), this.getWidth2(), 2)) continue;
				// Both arguments are null here, so receivers must accept a missing collision and
				// marble.
				obj.onCollisionExit(null, null);
			}

			// check whether the crate now sits on a target
			CrateTarget found = null;
			FastList targets = this.level.layers.targets;
			for (FastList.Node node = targets.head(), end = targets.tail();
			     (node = node.getNext()) != end;) {
				CrateTarget k = (CrateTarget)node.getValue();
				int halfWidth = k.getWidth2() >> 1;
				// Half-open bounds put a point on a shared edge into one target only; the first
				// match wins.
				if (k.tileX - halfWidth <= this.tileX && this.tileX < k.tileX + halfWidth
				 && k.tileY - (k.getHeight2() >> 1) <= this.tileY
				 && this.tileY < k.tileY + (k.getHeight2() >> 1)) {
					found = k;
					break;
				}
			}
			if (found != null) {
				this.ridingMob = found;

				// entering a target
				SoundManager.INSTANCE.playWith(this.matchSound, null);
				this.pulseTimer.start();
				this.level.host.onCrateEntersTarget();
			}
		} else {
			// update position
			this.tileX = (int)(this.startX + this.moveProgress * this.deltaX);
			this.tileY = (int)(this.startY + this.moveProgress * this.deltaY);
			this.updateScreenBounds();
		} return true;
	}

	/** Renders this object.
	    @see LevelObject#draw(RenderLayer, int, int) */
	@Override
	public final void draw (RenderLayer l, int offX, int offY) {
		super.draw(l, offX, offY);

		if (l == RenderLayer.SHADOW) {
			// The shadow shifts left while the body shifts down by the same bob offset.
			int cx = offX - this.bobOffset;
			Renderer.pushMatrices();
			Renderer.getInstance().setup2dView();
			this.shadowSprite.setAlpha(this.fade);
			this.shadowSprite.draw(
					this.screenX + cx, this.screenY + offY, true);
			Renderer.popMatrices();
		} else {

		if (l == RenderLayer.OBJECT) {
			int cy = offY + this.bobOffset;
			ParticleRenderer.render(this.sprite, 0, this.bobOffset);

			Renderer.pushMatrices();
			Renderer.getInstance().setup2dView();
			this.lightSprite.setAlpha(this.fade * this.pulseTimer.getProgress());
			this.lightSprite.draw(
					this.screenX + offX, this.screenY + cy, true);
			// The dark layer fades quadratically against the light one: at progress 0.5, light
			// alpha is 0.5 and dark alpha is 0.75.
			this.darkSprite.setAlpha(this.fade * (1f - this.pulseTimer.getProgress()
			                           * this.pulseTimer.getProgress()));
			this.darkSprite.draw(
					this.screenX + offX, this.screenY + cy, true);
			// Glow alpha drops to half of fade when stretch reaches 1.
			this.glowSprite.setAlpha((float)(this.fade * (1.0 - this.stretch * 0.5)));
			this.glowSprite.draw(
					this.screenX + offX, this.screenY + cy, true);
			Renderer.popMatrices();
		}
	}}

	// methods - animation

	/** Called once per frame; updates the pulse, the particle effect, the
	    bobbing and the push movement.
	    @see AlphaEnvelope; @see Level2 */
	@Override
	public final void updateFade () {
		super.updateFade();
		this.pulseTimer.update();

		this.sprite.position.x = this.tileX;
		this.sprite.position.y = this.tileY;
		this.sprite.position.z = this.height;
		this.sprite.update();

		this.stretch = this.bobTimer.getValue();
		// The offset is the truncation toward zero of stretch * 2 - 1: stretch 0 gives -1, 0.75
		// gives 0, and 1 gives 1.
		this.bobOffset = (int)(this.stretch * 2.0 - 1);
		this.pusher.pollWith(null);
	}
}
