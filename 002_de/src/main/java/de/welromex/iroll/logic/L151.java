package de.welromex.iroll.logic;

/**
 * a template with the label 4-11 and a special goal
 */
public class L151 extends AbstractTemplate 
{
	@Override
	public final String getLabel ()
	{
		return "4-11";
	}
	
	@Override
	public final boolean hasSpecialGoal ()
	{
		// Always true; the only other override here is the fixed label.
		return true;
	}
}
