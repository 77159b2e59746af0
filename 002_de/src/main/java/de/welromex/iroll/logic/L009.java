/*
 * Template level that offers one hint, FRAGILE, in a fresh array per call.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Hint;

public class L009 extends AbstractTemplate
{
	@Override
	public final Hint[] getHints()
	{
		return new Hint[]{
			Hint.FRAGILE,
		};
	}
}
