/*
 * Replaces the template size with a narrow 21 by 192 level named L001.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level;

public class L001 extends AbstractTemplate {

    @Override
    protected void createInitialLevel(boolean inEdit) {
        new Level(this, this.getClass().getSimpleName(), 21, 192, inEdit);
    }
}
