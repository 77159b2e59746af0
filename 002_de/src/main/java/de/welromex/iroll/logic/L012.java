/*
 * Template level with a time limit of 120 whose canFinish returns true.
 */
package de.welromex.iroll.logic;

public class L012 extends AbstractTemplate
{
	@Override
	public final int getTimeLimit()
	{
		return 120;
	}
	
	@Override
	public final boolean canFinish()
	{
		return true;
	}
}
