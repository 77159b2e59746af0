/*
 * Template level that shows the switch tutorial, then the win zone tutorial.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

public class L002 extends AbstractTemplate {

    @Override
    public Tutorial[] getTutorials() {
        return new Tutorial[] { Tutorial.SWITCH, Tutorial.WINZONE };
    }
}
