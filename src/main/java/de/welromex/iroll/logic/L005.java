/*
 * Template level that shows three tutorials in order: memory, ice, then sticky.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

/**
 * Level für Eisfelder
 *
 */
public class L005 extends AbstractTemplate {

    @Override
    public Tutorial[] getTutorials() {
        return new Tutorial[] { Tutorial.MEMORY, Tutorial.ICE, Tutorial.STICKY };
    }

}
