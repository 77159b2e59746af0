package de.welromex.iroll.logic;

import de.welromex.iroll.Level;
import de.welromex.iroll.Level2;

/**
 * carves a trench along the x axis that gets deeper towards the middle rows
 */
public class L211 extends Level
{
	@Override
	protected final void createDefaultData( boolean spawn )
	{		
		var level = new Level2(this, getClass().getSimpleName(), 299, 49, spawn);
		
		// Each deeper pass overwrites a narrower band: p = -1 covers rows 6 to 42, p = -17 rows 22
		// to 26.
		for( int p = -1; p > -18; p-- )
		{
			// the band of rows narrows by one on each side per step
			for( int y = 5 - p; y < 44 + p; y++ )
			{
				// A heights row has width + 1 entries, so x + 1 is still inside the row.
				for( int x = 0; x < 299; x++ )
				{
					// set all four corners of the cell
					level.heights[x + y * (level.width + 1)] = p;
					level.heights[x + 1 + y * (level.width + 1)] = p;
					level.heights[x + (y + 1) * (level.width + 1)] = p;
					level.heights[x + 1 + (y + 1) * (level.width + 1)] = p;
				}
			}
		}
	}
}
