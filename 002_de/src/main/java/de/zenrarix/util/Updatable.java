package de.zenrarix.util;

/**
 * Listener type of a {@link ProgressTimer}; declares no methods.
 */
public interface Updatable {
	
}

// EOF
