package de.welromex.iroll.logic;

/**
 * a template subclass with a time limit of 105 that cannot be finished
 */
public class L172 extends AbstractTemplate 
{
	@Override
	public final int getTimeLimit()
	{
		return 105;
	}
	
	@Override
	public final boolean canFinish()
	{
		// Always false, whatever the state; the time limit is 105.
		return false;
	}
}
