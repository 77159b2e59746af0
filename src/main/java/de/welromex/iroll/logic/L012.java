/*
 * Template level with a total time of 120 that counts as completed when the time runs out.
 */
package de.welromex.iroll.logic;

public class L012 extends AbstractTemplate {

    @Override
    public boolean isLevelCompleteOnTimeOver() {
        return true;
    }

    @Override
    public int getTimeTotal() {
        return 120;
    }
}
