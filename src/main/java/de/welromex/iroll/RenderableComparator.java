/*
 * Orders renderables for drawing by descending x+y, then by descending x. For example, (3,5) with
 * sum 8 precedes (2,4) with sum 6.
 */
package de.welromex.iroll;

import java.util.Comparator;

import javolution.util.FastComparator;

public class RenderableComparator extends FastComparator<Renderable> implements Comparator<Renderable> {
	
	@Override
	public int compare(Renderable o1, Renderable o2) {
		int v1 = o1.getX() + o1.getY();
		int v2 = o2.getX() + o2.getY();
		if (v1 > v2) {
			return -1;
		}
		else if (v1 < v2) {
			return 1;
		}
		else if (o1.getX() > o2.getX()) {
			return -1;
		}
		else if (o1.getX() < o2.getX()) {
			return 1;
		}
		else {
			return 0;
		}
	}
	
	@Override
	public boolean areEqual(Renderable o1, Renderable o2) {
		return o1 == o2;
	}
	
	@Override
	public int hashCodeOf(Renderable r) {
		// Packs y above the low 10 bits of x, so x values of 1024 or more overlap the y bits.
		return (r.getY() << 10) | r.getX();
	}
	
}
