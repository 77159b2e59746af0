/*
 * Test level of 299 by 49 cells whose ground height is set in 17 passes, z from -1 to -17. Each
 * pass is one row narrower per side, so inner rows end up deepest.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.Level;
import de.welromex.iroll.Logic;

/**
 * Test-Level für sehr große Maps.
 *
 */
public class L211 extends Logic {

    @Override
    protected void createInitialLevel(boolean inEdit) {
        final int cols = 299;
        final int rows = 49;
        final int border = 5;

        Level level = new Level(this, getClass().getSimpleName(), cols, rows, inEdit);
        for (int z = -1; z > -18; z--) {
            // Depth z=-1 covers rows 6 to 42 and z=-17 covers rows 22 to 26; 357 rows times 299
            // columns make 106,743 calls.
            for (int y = border - z; y < rows - border + z; y++) {
                for (int x = 0; x < cols; x++) {
                    level.setGroundHeight(x, y, z, false);
                }
            }
        }
    }
}
