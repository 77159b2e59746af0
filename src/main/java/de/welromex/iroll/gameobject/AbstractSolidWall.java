package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.SampleSourcePool;
import de.welromex.iroll.collisionmask.RectangleMask;
import de.welromex.silence.Sample;

/**
 * A solid wall object with a rectangular obstacle mask that plays a bounce
 * sample whenever the marble hits it.
 */
public abstract class AbstractSolidWall extends GameObject {
	/**
	 * The sample to be played when bouncing off the solid wall.
	 */
	protected Sample sampleBounce;

	/**
	 * Creates a new solid wall object.
	 * 
	 * @see GameObject#GameObject(Level, int, int, int, int)
	 */	
	public AbstractSolidWall(final Level level, final int x, final int y,
			final int shape, final int variant) {
		super(level, x, y, shape, variant);
		// This is an obstacle mask, unlike the zone masks used by Abyss and the arrows.
		this.setObstacleMask(new RectangleMask(this));
	}
	
	/* Plays the bounce sample at the location of the object when the
	 * marble hits the solid wall.
	 * (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#onMarbleHit(de.welromex.iroll.Collision, de.welromex.iroll.Marble)
	 * @see GameObject#onMarbleHit(Collision, Marble)
	 */
	@Override
	public void onMarbleHit(final Collision collision, final Marble marble) {
		super.onMarbleHit(collision, marble);
		// The sample is played at the compiled position on every hit, with no rate limit.
		SampleSourcePool.DEFAULT.play(sampleBounce, compiledX, compiledY);
	}
}
