/*
 * Template level whose single tutorial is the fragile tutorial.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

public class L009 extends AbstractTemplate {

	@Override
    public Tutorial[] getTutorials() {
        return new Tutorial[]{Tutorial.FRAGILE};
    }
}
