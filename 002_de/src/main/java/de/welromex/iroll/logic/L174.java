package de.welromex.iroll.logic;

import de.welromex.iroll.entities.Bumper2;

/**
 * Sets the sound id 10 on every Bumper2 when the level is reset
 */
public class L174 extends AbstractTemplate 
{
	@Override
	public final void reset ( )
	{
		// The base reset runs first, then the sound id is applied.
		super.reset();
		
		for( var e : LevelState.entities.objects )
		{
			// Exact class match, so subclasses of Bumper2 keep their sound id.
			if ( e.getClass() == Bumper2.class )
			{
				((Bumper2)e).setSoundId( 10 );
			}
		}
	}
}
