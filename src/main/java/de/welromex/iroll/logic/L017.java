/*
 * Template level whose only tutorial is the crate pushing tutorial.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

/**
 * Level für Kistenschieber.
 *
 */
public class L017 extends AbstractTemplate {

    @Override
    public Tutorial[] getTutorials() {
        return new Tutorial[]{Tutorial.CRATE};
    }
}
