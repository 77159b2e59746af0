/*
 * Template level with a time limit of 120 and one hint, STOPPER, returned in a fresh array.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Hint;

public class L016 extends AbstractTemplate
{
	@Override
	public final int getTimeLimit()
	{
		return 120;
	}
	
	@Override
	public final Hint[] getHints()
	{
		return new Hint[]{Hint.STOPPER};
	}
}
