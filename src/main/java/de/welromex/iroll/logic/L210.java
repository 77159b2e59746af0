/*
 * Test level of 51 by 51 whose ground height is set to 0 right after the level is created.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level;
import de.welromex.iroll.Logic;

/**
 * Test für Ebenenbildungen.
 *
 */
public class L210 extends Logic {

    @Override
    protected void createInitialLevel(boolean inEdit) {
        Level level = new Level(this, getClass().getSimpleName(), 51, 51, inEdit);
        level.setGroundHeight(0);
    }
}
