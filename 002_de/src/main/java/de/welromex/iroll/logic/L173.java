package de.welromex.iroll.logic;

/**
 * a template subclass with coins
 */
public class L173 extends AbstractTemplate 
{
	@Override
	public final boolean hasCoins()
	{
		// Always true, so this level always reports having coins.
		return true;
	}
}
