package de.welromex.iroll.logic;

/**
 * a template subclass with a time limit of 33
 */
public class L190 extends AbstractTemplate 
{
	@Override
	public final int getTimeLimit()
	{
		// A fixed limit of 33; nothing else is changed here.
		return 33;
	}
}
