/*
 * Axis-aligned rectangle collider centred on its owner's tile position, with left and top
 * refreshed by step. tryMove clamps a position into the rectangle, reports which sides pushed it
 * as a unit direction, and returns true when the clamp moved it by a squared distance below
 * slowness. canStandAt accepts points on or inside all four edges.
 */
package de.welromex.iroll.shape;

import de.zenrarix.util.IntHolder;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.MovementController;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RectShape extends MovementController
{
	private static final Logger LOG = LoggerFactory.getLogger( RectShape.class );
	static
	{
		LOG.debug( "Class {} loaded.", RectShape.class.getName() );
	}
	
	private Vector2f center;
	private float halfDiagonal;
	
	private int offsetX, offsetY;
	private int left, top, width, height;
	
	public RectShape(LevelObject owner)
	{
		// Size comes from the owner's getWidth2 and getHeight2, so the owner must hold its final
		// size before building this shape.
		this(owner, owner.getWidth2(), owner.getHeight2(), 0, 0);
	}
	
	public RectShape(LevelObject owner, int width, int height)
	{
		this(owner, width, height, 0, 0);
	}
	
	// offsets are not passed on; the shape is always centred on its owner
	private RectShape(LevelObject owner, int width, int height, int offsetX, int offsetY)
	{
		this(owner, width, height, 0, 0, false);
	}
	
	private RectShape(LevelObject owner, int width, int height, int offsetX, int drawID, boolean fillScreen)
	{
		super(owner);
		
		this.offsetX = offsetX;
		this.offsetY = drawID;
		this.width = width;
		this.height = height;
		
		center = new Vector2f();
		// Half the diagonal: 96 by 64 gives sqrt(13312) / 2, about 57.69, which getSpeed returns.
		halfDiagonal = (float)(Math.sqrt(this.width * this.width + this.height * this.height) / 2);
		
		// Fills left, top and center so tryMove and canStandAt work before the first step call.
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
		return halfDiagonal;
	}

	@Override
	public final boolean tryMove(Vector2f newPosInit, float r, float slowness, Vector2f newPosOut, Vector2f resultingDirection, IntHolder result)
	{
		float dist;
		newPosOut.set(newPosInit);
		resultingDirection.set(0.0f, 0.0f);
			
		// clamp the position into the rectangle and remember the pushed side
		if(newPosOut.x < left)
		{
			newPosOut.x = left;
			resultingDirection.x = -1;
		}
		else if(newPosOut.x > left + width)
		{
			newPosOut.x = left + width;
			resultingDirection.x = 1;
		}
		
		if(newPosOut.y < top)
		{
			newPosOut.y = top;
			resultingDirection.y = -1;
		}
		else if(newPosOut.y > top + height)
		{
			newPosOut.y = top + height;
			resultingDirection.y = 1;
		}
		
		// Being pushed on both axes means a corner and gives count 1; one side or none gives 10.
		if((resultingDirection.x != 0 && resultingDirection.y != 0))
		{
			result.count = 1;
		}
		else
		{
			result.count = 10;
		}
		
		// Skipped when nothing was clamped, since normalising zero divides by zero; a corner push
		// (1, 1) becomes about (0.707, 0.707).
		if(resultingDirection.lengthSquared() != 0)
		{
			resultingDirection.normalise();
		}
		
		// Squared distance between the requested and clamped points, compared directly with
		// slowness: 3 units outside gives 9, true for slowness 10 and false for 9.
		dist = (newPosInit.x - newPosOut.x) * (newPosInit.x - newPosOut.x) + 
			   (newPosInit.y - newPosOut.y) * (newPosInit.y - newPosOut.y);
		final boolean colliedWithSolid = dist < slowness;
		
		return colliedWithSolid;
	}
	
	@Override
	public final boolean canStandAt(Vector2f position)
	{
		if(	position.x >= left &&
			position.x <= left + width &&
			position.y >= top &&
			position.y <= top + height
		)
		{
			return true;
		}
		
		return false;
	}
	
	@Override
	public final void step()
	{
		// Halving by shift rounds odd sizes down: tileX 100 and width 33 give left 84 and right
		// edge 117.
		left = owner.tileX + offsetX - (width >> 1);
		top = owner.tileY + offsetY - (height >> 1);
		center.set(owner.tileX + offsetX, owner.tileY + offsetY);
	}
}
