/*
 * Template level in which collecting coins is mandatory.
 */
package de.welromex.iroll.logic;

/**
 * Münzen sind Pflicht
 *
 */
public class L189 extends AbstractTemplate {

    @Override
    public boolean mustCoinsBeCollected() {
        return true;
    }
}
