/*
 * Template level that shows the one-way arrow tutorial followed by the bumper tutorial.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

/**
 * Tutorial-Level für Einbahnzwang und Bumper
 *
 */
public class L004 extends AbstractTemplate {

    @Override
    public Tutorial[] getTutorials() {
        return new Tutorial[] { Tutorial.ARROW_ONE_WAY, Tutorial.BUMPER };
    }
}
