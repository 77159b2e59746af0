/*
 * Demo logic that creates a 64 by 64 level named after this class, Demo.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level;
import de.welromex.iroll.Logic;

/**
 * Demo-Level.
 *
 */
public class Demo extends Logic {

    protected void createInitialLevel(boolean inEdit) {
        new Level(this, this.getClass().getSimpleName(), 64, 64, inEdit);
    }

}
