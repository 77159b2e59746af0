/*
 * Template level whose hints are MEMORY, ICE and STICKY, in that order.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Hint;

public class L005 extends AbstractTemplate
{
	@Override
	public final Hint[] getHints()
	{
		return new Hint[]{Hint.MEMORY, Hint.ICE, Hint.STICKY};
	}
}
