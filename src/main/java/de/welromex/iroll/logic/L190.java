/*
 * Template level whose total time is 33; other settings are inherited.
 */
package de.welromex.iroll.logic;

public class L190 extends AbstractTemplate {

    @Override
    public int getTimeTotal() {
        return 33;
    }
}
