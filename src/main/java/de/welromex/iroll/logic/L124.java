package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

/**
 * Template level whose only tutorial is the teleporter tutorial.
 */
public class L124 extends AbstractTemplate {

    @Override
    public Tutorial[] getTutorials() {
        return new Tutorial[] { Tutorial.TELEPORTER };
    }


}
