/*
 * Template level with a total time of 105 that does not complete when the time runs out.
 */
package de.welromex.iroll.logic;

/**
 * Zeitlimite
 *
 */
public class L172 extends AbstractTemplate {

    @Override
    public boolean isLevelCompleteOnTimeOver() {
        return false;
    }

    @Override
    public int getTimeTotal() {
        return 105;
    }
}
