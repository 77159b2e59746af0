package de.welromex.iroll;

/**
 * Possible outcomes.
 */
public enum HitType {
	// Ball fell into an abyss
	ABYSS,
	// Ball died from collision
	HIT,
	// Ball died from energy discharge
	SHOCK;
}
