/*
 * Base for the numbered levels: creates a 96 by 96 level named after the concrete subclass, such
 * as L002.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level;
import de.welromex.iroll.Logic;

/**
 * Vorlage für Level.
 *
 */
public abstract class AbstractTemplate extends Logic {
    protected void createInitialLevel(boolean inEdit) {
        new Level(this, this.getClass().getSimpleName(), 96, 96, inEdit);
    }
}
