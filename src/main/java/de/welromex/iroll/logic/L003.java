/*
 * Template level, 96 by 96, whose only tutorial is the arrow boost tutorial.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

/**
 * Tutorial-Level für Pfeil-Boost
 *
 */
public class L003 extends AbstractTemplate {

    @Override
    public Tutorial[] getTutorials() {
        return new Tutorial[] { Tutorial.ARROW_BOOST };
    }
}
