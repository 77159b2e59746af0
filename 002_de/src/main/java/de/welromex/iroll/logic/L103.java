/*
 * Randomly switches untagged electric bumpers in a template level: load builds an interval trigger
 * over the game timer with this level as its condition, and update polls it after the template's
 * own update.
 */
package de.welromex.iroll.logic;

import de.zenrarix.util.Dice;
import de.zenrarix.util.timing.IntervalTrigger;
import de.zenrarix.util.timing.TimeCondition;
import de.welromex.iroll.IRoll;
import de.welromex.iroll.Level;
import de.welromex.iroll.entities.ElectricBumper;

/**
 * Switches all ElectricBumpers without a tag randomly on or off
 * once 3000ms have passed
 */
public class L103 extends AbstractTemplate implements TimeCondition
{
	private IntervalTrigger trigger;
	
	@Override
	public final Level load ( IRoll iroll, boolean spawn )
	{
		var level = super.load(iroll, spawn);
		// load must run before update, or the trigger is still null when polled.
		this.trigger = new IntervalTrigger( iroll.getTimer(), this );
		return level;
	}
	
	@Override
	public final boolean test( float time )
	{
		// Below 3000 nothing changes and false is returned; from then on each untagged bumper gets
		// a random on/off state.
		if ( time < 3000 ) return false;
		
		for( Object o : LevelState.entities.electricBumpers )
		{
			var e = (ElectricBumper) o;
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
		this.trigger.poll();
	}
}
