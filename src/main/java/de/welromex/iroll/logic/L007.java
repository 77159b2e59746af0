/*
 * Template level that shows the mob tutorial, then the plating tutorial.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

public class L007 extends AbstractTemplate {

	@Override
	public Tutorial[] getTutorials() {
		return new Tutorial[]{Tutorial.MOB, Tutorial.PLATING};
	}

}
