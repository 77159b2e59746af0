/*
 * Template level whose hints are MOB and then PLATING, per call.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Hint;

public class L007 extends AbstractTemplate
{
	@Override
	public final Hint[] getHints()
	{
		return new Hint[]{Hint.MOB, Hint.PLATING};
	}
}
