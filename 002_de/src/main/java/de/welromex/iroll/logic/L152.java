/*
 * Template level labelled "5-8" with a special goal; load creates an interval trigger over the
 * game timer with this level as its condition, and update polls it with null, so load must run
 * before update.
 */
package de.welromex.iroll.logic;

import de.zenrarix.util.Dice;
import de.zenrarix.util.timing.IntervalTrigger;
import de.zenrarix.util.timing.TimeCondition;
import de.welromex.iroll.IRoll;
import de.welromex.iroll.Level;
import de.welromex.iroll.entities.ElectricBumper;

/**
 * Switches all ElectricBumpers using setActive() every 3 seconds
 */
public class L152 extends AbstractTemplate implements TimeCondition
{
	private IntervalTrigger trigger;

	@Override
	public final String getLabel ()
	{
		return "5-8";
	}
	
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
		if ( time < 3000 ) return false;
		
		for( Object o : LevelState.entities.electricBumpers )
		{
			var e = (ElectricBumper) o;
			// No tag check here: every entry in the list gets a random state, and each must be an
			// ElectricBumper or the cast fails.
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
	
	@Override
	public final boolean hasSpecialGoal ()
	{
		return true;
	}
}
