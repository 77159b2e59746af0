/*
 * Template level whose hasCoins returns true; all other behaviour is inherited.
 */
package de.welromex.iroll.logic;

public class L028 extends AbstractTemplate
{
	@Override
	public final boolean hasCoins()
	{
		return true;
	}
}
