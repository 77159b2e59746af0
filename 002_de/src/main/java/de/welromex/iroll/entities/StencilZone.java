/*
 * Defines a level object that kills the marble on contact and marks its area in the stencil layer.
 * Its size is its width and height times 32, with a floor of 32, and a RectShape of that size is
 * its collision shape. Each update recompiles an OpenGL display list holding one untextured white
 * quad that follows the terrain height, and draw replays that list only on the STENCIL layer.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Collision;
import de.welromex.iroll.DeathCause;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Level2;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.shape.RectShape;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

public class StencilZone extends LevelObject
{
	private int displayList;
	private int zoneWidth, zoneHeight;
	
	public StencilZone(Level2 level, int x, int y, int width, int height)
	{
		super(level, x, y, width, height);
		
		// Shifting left by five multiplies by 32, with a floor of 32: width 3 gives 96, and width
		// 0 gives 32.
		zoneWidth = Math.max(width << 5, 32);
		zoneHeight = Math.max(height << 5, 32);
		
		// Must come after the size lines, because RectShape(owner) reads getWidth2 and getHeight2,
		// which return zoneWidth and zoneHeight.
		secondaryBehavior = new RectShape(this);
	}
	
	@Override
	public final boolean isActive()
	{
		return true;
	}
	
	@Override
	public final void update()
	{
		super.update();
		
		// rebuild the display list holding the terrain-following stencil quad
		GL11.glDeleteLists(displayList, 1);
		// The old list is deleted before a new id is taken, so lists do not pile up from one
		// update to the next.
		displayList = GL11.glGenLists(1);
		GL11.glNewList(displayList, GL11.GL_COMPILE);
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		// Each corner height is sampled where that vertex lies; with tileX 100 and zoneWidth 96,
		// the corners sit at x 52 and 148.
		float heightBL = level.heightAtFine(tileX - (zoneWidth >> 1), tileY - (zoneHeight >> 1));
		float heightTL = level.heightAtFine(tileX - (zoneWidth >> 1), tileY + (zoneHeight >> 1));
		float heightBR = level.heightAtFine(tileX + (zoneWidth >> 1), tileY - (zoneHeight >> 1));
		float heightTR = level.heightAtFine(tileX + (zoneWidth >> 1), tileY + (zoneHeight >> 1));
		int left = tileX - (zoneWidth >> 1);
		int top = tileY - (zoneHeight >> 1);
		int right = tileX + (zoneWidth >> 1);
		int bottom = tileY + (zoneHeight >> 1);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glColor3f(1, 1, 1);
		
		GL11.glVertex3f(left, top, heightBL);
		GL11.glVertex3f(right, top, heightBR);
		GL11.glVertex3f(right, bottom, heightTR);
		GL11.glVertex3f(left, bottom, heightTL);
		
		GL11.glEnd();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glEndList();
	}
	
	@Override
	public final ReadableColor getTint()
	{
		return ReadableColor.ORANGE;
	}
	
	@Override
	public final int getHeight2()
	{
		return zoneHeight;
	}
	
	@Override
	public final int getLayer()
	{
		return 0;
	}
	
	@Override
	public final int getVariantsX()
	{
		return 22;
	}
	
	@Override
	public final int getVariantsY()
	{
		return 22;
	}
	
	@Override
	public final int getWidth2()
	{
		return zoneWidth;
	}
	
	@Override
	public final boolean onCollisionEnter(Collision collision, Marble marble)
	{
		super.onCollisionEnter(collision, marble);
		marble.limitSpeed(50);
		marble.glowScale = 0.0f;
		// The entered zone counts as an abyss death; the marble's speed is capped and its glow
		// cleared first.
		level.host.dispatchEvent(collision, DeathCause.ABYSS);
		
		return true;
	}
	
	@Override
	public final void draw(RenderLayer layer, int tileSize, int padding)
	{
		super.draw(layer, tileSize, padding);
		
		if(layer == RenderLayer.STENCIL)
		{
			GL11.glCallList(displayList);
		}
	}
}
