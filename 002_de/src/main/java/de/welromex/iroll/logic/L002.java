/*
 * Template level whose hints are SWITCH and then WINZONE, in a fresh array.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Hint;

public class L002 extends AbstractTemplate
{
	@Override
	public final Hint[] getHints()
	{		
		return new Hint[]{Hint.SWITCH, Hint.WINZONE};
	}
}
