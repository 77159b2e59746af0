package de.zenrarix.util;

/**
 * Helper class to simulate parameter by reference passing.
 */
public final class IntHolder {

	/** The held value. */
	public int count;

	/**
	 * Create a new instance of an to zero initialized <code>int</code> holder.
	 */
	public IntHolder() {
		// Matches the int default; callers then write count directly to pass values back.
		count = 0;
	}
}

// EOF
