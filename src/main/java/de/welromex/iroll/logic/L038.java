/*
 * Template level with a total time of 40 that does not count as complete when the time runs out.
 */
package de.welromex.iroll.logic;

/**
 * Level mit Zeitlimit.
 *
 */
public class L038 extends AbstractTemplate {

    @Override
    public boolean isLevelCompleteOnTimeOver() {
        return false;
    }

    @Override
    public int getTimeTotal() {
        return 40;
    }
}
