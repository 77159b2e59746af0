package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

/**
 * Level für Einsammeln und Benutzen des Shield
 *
 */
public class L006 extends AbstractTemplate {

	@Override
	public Tutorial[] getTutorials() {
		// Only the shield tutorial; a new array is built every call.
		return new Tutorial[]{Tutorial.SHIELD};
	}
}
