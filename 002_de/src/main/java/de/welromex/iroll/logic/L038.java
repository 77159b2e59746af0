/*
 * Template level with a time limit of 40 whose canFinish returns false.
 */
package de.welromex.iroll.logic;

public class L038 extends AbstractTemplate
{
	@Override
	public final int getTimeLimit()
	{
		return 40;
	}
	
	@Override
	public final boolean canFinish()
	{
		return false;
	}
}
