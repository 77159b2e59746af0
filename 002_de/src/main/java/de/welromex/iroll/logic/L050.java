/*
 * On each reset, after the base reset, gives sound id 1000 to every object whose class is exactly
 * Bumper2, so subclasses of Bumper2 keep their own.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.LevelObject;
import de.welromex.iroll.entities.Bumper2;

import javolution.util.FastList;

public class L050 extends AbstractTemplate
{
	@Override
	public final void reset()
	{
		super.reset();
		
		final FastList<LevelObject> objects = data.container.objects;
		FastList.Node<LevelObject> n = objects.head();
        final FastList.Node<LevelObject> end = objects.tail();
        
		LevelObject o;
        // FastList head and tail are sentinel nodes, so advancing from head until tail visits each
        // stored object once.
        while ((n = n.getNext()) != end)
		{
			o = n.getValue();
			if(o.getClass() == Bumper2.class)
			{
				((Bumper2)o).setSoundId(1000);
			}
		}
	}
}
