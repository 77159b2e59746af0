/*
 * Level whose default data is a 64 by 64 Level2 named by its simple class name.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level;
import de.welromex.iroll.Level2;

public class Demo extends Level
{
	@Override
	protected final void createDefaultData(boolean editor)
	{
		new Level2(this, getClass().getSimpleName(), 64, 64, editor);
	}
}
