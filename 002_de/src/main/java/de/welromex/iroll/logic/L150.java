/*
 * Template level labelled "3-12" with a special goal; load builds an interval trigger over the
 * game timer with this level as its condition, and update polls it with null after the template's
 * update, so load must come first.
 */
package de.welromex.iroll.logic;

import de.zenrarix.util.Dice;
import de.zenrarix.util.timing.IntervalTrigger;
import de.zenrarix.util.timing.TimeCondition;
import de.welromex.iroll.IRoll;
import de.welromex.iroll.Level;
import de.welromex.iroll.entities.ElectricBumper;

/**
 * Switches all electric bumpers without a tag on or off randomly
 */
public class L150 extends AbstractTemplate implements TimeCondition
{
	private IntervalTrigger trigger;

	@Override
	public final String getLabel ()
	{
		return "3-12";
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
			// Bumpers with a tag keep their state; only untagged ones get a random on/off value.
			if ( e.tag == null )
			{
				e.setActive( Dice.getInstance().nextBoolean() );
			}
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
	public final boolean hasSpecialGoal() {
		return true;
	}
}
