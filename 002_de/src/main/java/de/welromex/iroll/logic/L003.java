/*
 * Template level that offers one hint, ARROW_BOOST, in a fresh array per call.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Hint;

public class L003 extends AbstractTemplate
{
	@Override
	public final Hint[] getHints()
	{
		return new Hint[]{Hint.ARROW_BOOST};
	}
}
