/*
 * Level whose default data is a new 51 by 51 Level2 named after this class, reset with 0.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level;
import de.welromex.iroll.Level2;

/**
 * creates 51 x 51 level data
 */
public class L210 extends Level
{
	@Override
	protected final void createDefaultData( boolean spawn )
	{		
		var level = new Level2(this, getClass().getSimpleName(), 51, 51, spawn);
		
		level.reset( 0 );
	}
}
