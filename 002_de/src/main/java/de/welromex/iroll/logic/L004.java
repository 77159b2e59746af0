/*
 * Template level whose hints are ARROW_ONE_WAY and then BUMPER, per call.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Hint;

public class L004 extends AbstractTemplate
{
	@Override
	public final Hint[] getHints()
	{
		return new Hint[]{Hint.ARROW_ONE_WAY, Hint.BUMPER};
	}
}
