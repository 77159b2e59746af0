/*
 * Template level whose default data is a 21 by 192 Level2 named "L001".
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level2;

public class L001 extends AbstractTemplate
{
	@Override
	protected final void createDefaultData(boolean editor)
	{
		new Level2(this, getClass().getSimpleName(), 21, 192, editor);
	}
}
