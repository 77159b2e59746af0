/*
 * Template level with a total time of 120 and the stopper tutorial; time-over handling stays as
 * inherited.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Tutorial;

public class L016 extends AbstractTemplate {

    @Override
    public int getTimeTotal() {
        return 120;
    }

    @Override
    public Tutorial[] getTutorials() {
        return new Tutorial[]{Tutorial.STOPPER};
    }
}
