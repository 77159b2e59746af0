/*
 * Showroom level with level code 4-11; otherwise it behaves as a plain template level.
 */
package de.welromex.iroll.logic;

/**
 * Showroom Level 4-11.
 *
 */
public class L151 extends AbstractTemplate {

    @Override
    public String getLevelCode() {
        return "4-11";
    }

    @Override
    public boolean isShowroom() {
        return true;
    }
}
