/*
 * Template level with a time limit of 90 whose canFinish returns false.
 */
package de.welromex.iroll.logic;

public class L020 extends AbstractTemplate
{
	@Override
	public final int getTimeLimit()
	{
		return 90;
	}
	
	@Override
	public final boolean canFinish()
	{
		return false;
	}
}
