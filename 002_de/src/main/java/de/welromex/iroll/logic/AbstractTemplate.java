/*
 * Base for levels whose default data is a 96 by 96 Level2 named after the concrete class.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level;
import de.welromex.iroll.Level2;

public abstract class AbstractTemplate extends Level
{
	@Override
	protected void createDefaultData(boolean editor)
	{
		new Level2(this, getClass().getSimpleName(), 96, 96, editor);
	}
}
