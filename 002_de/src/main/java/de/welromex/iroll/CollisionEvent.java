/*
 * Collision phases, each carrying a fixed integer code in value.
 */
package de.welromex.iroll;

public enum CollisionEvent {
	ENTER_CENTER(1),
	ENTER_RIM(2),
	EXIT_CENTER(4),
	EXIT_RIM(8),
	HIT(10),
	INSIDE(20);
	
	final int value;
	
	private CollisionEvent(final int value) {
		this.value = value;
	}
	
}
