package de.welromex.iroll;

import javolution.util.FastComparator;

public final class CollisionComparator extends FastComparator<Collision> {

	@Override
	public final int compare(Collision a, Collision b) {
		// Order is earlier time first, then higher type priority, then larger priority, then
		// smaller distanceSquared. Returns 0 only when all four match.
		if(a.time<b.time) return -1;
		else if(a.time>b.time) return 1;
		else if(a.type.priority>b.type.priority) return -1;
		else if(a.type.priority<b.type.priority) return 1;
		else if(a.priority<b.priority) return 1;
		else if(a.priority>b.priority) return -1;
		else if(a.distanceSquared<b.distanceSquared) return -1;
		else if(a.distanceSquared>b.distanceSquared) return 1;

		return 0;
	}

	@Override
	public final boolean areEqual(Collision a, Collision b) {
		return compare(a, b) == 0;
	}

	@Override
	public final int hashCodeOf(Collision collision) {
		// For example, type priority 3 and priority 2 give 3074. areEqual needs both to match,
		// so equal objects always get equal hashes.
		return (collision.type.priority<<10)|collision.priority;
	}
}
