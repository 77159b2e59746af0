/*
 * Template level with a total time of 90 that is not counted as complete when the time runs out.
 */
package de.welromex.iroll.logic;

/**
 * Level mit Zeitlimite.
 *
 */
public class L020 extends AbstractTemplate {

    @Override
    public boolean isLevelCompleteOnTimeOver() {
        return false;
    }

    @Override
    public int getTimeTotal() {
        return 90;
    }
}
