package de.welromex.iroll;

import javolution.util.FastComparator;

public final class DepthComparator extends FastComparator {

	@Override
	public final int compare(Object left, Object right) {
		Collision a = (Collision) left;
		Collision b = (Collision) right;

		// Order is earlier time first, then higher type priority, then larger side, then smaller
		// offset. Returns 0 only when all four match.
		if(a.time<b.time) return -1;
		else if(a.time>b.time) return 1;
		else if(a.type.priority>b.type.priority) return -1;
		else if(a.type.priority<b.type.priority) return 1;
		else if(a.side<b.side) return 1;
		else if(a.side>b.side) return -1;
		else if(a.offset<b.offset) return -1;
		else if(a.offset>b.offset) return 1;

		return 0;
	}

	@Override
	public final boolean areEqual(Object left, Object right) {
		Collision a = (Collision) left;
		Collision b = (Collision) right;

		if(a==b) {
			return true;
		} else return false;
	}

	@Override
	public final int hashCodeOf(Object object) {
		Collision collision = (Collision) object;
		// For example, priority 3 and side 2 give 3074. areEqual uses identity, so equal objects
		// always get equal hashes.
		return (collision.type.priority<<10)|collision.side;
	}
}
