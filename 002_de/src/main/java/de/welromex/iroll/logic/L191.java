/*
 * Template level that gives every electric bumper a random on/off state via an interval trigger
 * over the game timer, with this level as the trigger's condition; update polls it with null after
 * the template's update.
 */
package de.welromex.iroll.logic;

import de.zenrarix.util.Dice;
import de.zenrarix.util.timing.IntervalTrigger;
import de.zenrarix.util.timing.TimeCondition;
import de.welromex.iroll.IRoll;
import de.welromex.iroll.Level;
import de.welromex.iroll.entities.ElectricBumper;

/**
 * Switches all ElectricBumper using setActive()
 */
public class L191 extends AbstractTemplate implements TimeCondition
{
	private IntervalTrigger trigger;
	
	@Override
	public final Level load ( IRoll iroll, boolean spawn )
	{
		var level = super.load(iroll, spawn);
		this.trigger = new IntervalTrigger( iroll.getTimer(), this );
		return level;
	}
	
	@Override
	public final boolean test( float time )
	{
		// Times under 3000 leave the bumpers alone and return false.
		if ( time < 3000 ) return false;
		
		for( Object o : LevelState.entities.electricBumpers )
		{
			var e = (ElectricBumper) o;
			e.setActive( Dice.getInstance().nextBoolean() );
		}
		return true;		
	}
	
	@Override
	public final void update()
	{
		super.update();
		this.trigger.pollWith( null );
	}
}
