/*
 * Circular collision shape centred on its owner's tile position. A position counts as touching
 * when its distance to the centre is within the two radii combined; tryMove then places the output
 * on this circle's edge. canStandAt tests against this radius alone, and step must run after the
 * owner moves to refresh the centre.
 */
package de.welromex.iroll.shape;

import de.zenrarix.util.IntHolder;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.MovementController;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CircleShape extends MovementController
{
	private static final Logger LOG = LoggerFactory.getLogger( CircleShape.class );
	static
	{
		LOG.debug( "Class {} loaded.", CircleShape.class.getName() );
	}
	
	private Vector2f center;
	private int offsetX, offsetY;
	private float radius;
	private float radiusSquared;
	
	private Vector2f delta;
	
	public CircleShape(LevelObject owner)
	{
		// Default radius is half the owner width minus one: width 64 gives 31.
		this(owner, (owner.getWidth2() >> 1) - 1, 0, 0);
	}

	public CircleShape(LevelObject owner, float radius)
	{
		this(owner, radius, 0, 0);
	}
	
	private CircleShape(LevelObject owner, float radius, int offsetX, int offsetY)
	{
		super(owner);
		
		this.radius = radius;
		this.offsetX = 0;
		this.offsetY = 0;
		center = new Vector2f();
		// Squared radius is cached so canStandAt compares squared distances without a square root.
		radiusSquared = radius * radius;
		
		delta = new Vector2f();
		
		// Called last so the centre is valid before the first query.
		step();
	}

	@Override
	public final Vector2f getTargetPosition()
	{
		return center;
	}

	@Override
	public final float getSpeed()
	{
		return radius;
	}

	@Override
	public final boolean tryMove(Vector2f newPosInit, float radius, float slowness, Vector2f newPosOut, Vector2f resultingDirection, IntHolder result)
	{
		boolean valid;
		Vector2f.sub(newPosInit, center, delta);
		// Touching test: with this radius 31 and a mover radius 8, distance 39 passes and 40
		// fails.
		valid = delta.length() <= (radius + this.radius);
		
		if(!valid)
		{
			return false;
		}
		
		resultingDirection.set(delta);
		// Normalising a zero vector would divide by zero, so a position exactly at the centre
		// leaves the direction zero.
		if(resultingDirection.lengthSquared() != 0)
		{
			resultingDirection.normalise();
		}
		// Output sits at this shape's radius from the centre, along the centre-to-position
		// direction, or on the centre when the position is the centre.
		newPosOut.set(resultingDirection);
		newPosOut.scale(this.radius);
		Vector2f.add(center, newPosOut, newPosOut);
		result.count = 5;
		
		return true;
	}

	@Override
	public final boolean canStandAt(Vector2f position)
	{
		Vector2f.sub(position, center, delta);
			
		// The boundary is inclusive: distance equal to the radius still counts as standing.
		if(delta.lengthSquared() <= radiusSquared)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public final void step()
	{
		center.set(owner.tileX + offsetX, owner.tileY + offsetY);
	}
}
