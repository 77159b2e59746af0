/*
 * Builds a grid maze in the constructor by random frontier growth. Every cell with an odd row and
 * an odd column is a room, and the cells between two rooms are walls that can be opened. Cell
 * values mean 0 wall, 1 open, 2 on the frontier and 3 not yet reached. Growth starts at one random
 * room; each step takes a random frontier room, opens it, queues its unreached neighbours and
 * opens one wall to a neighbour that is already open.
 */
package de.welromex.iroll;

import de.zenrarix.util.Dice;

import java.util.Vector;

// -----------------------------------------------------------------------------
/**
 * Generate a random maze by growing it from a random frontier of cells.
 */
// -----------------------------------------------------------------------------
final class MazeGenerator {

    // -------------------------------------------------------------------------
    /**
     * Random number source.
     */
    private Dice random;

    // -------------------------------------------------------------------------
    /**
     * The generated maze.
     */
    int[][] grid;

    // -------------------------------------------------------------------------
    /**
     * Create a random maze.
     */
    MazeGenerator(Dice random1, int rows, int cols) {

        this.random = random1;

        // -------------------------------------------------------------------------
        // initialize the maze
        // -------------------------------------------------------------------------
        grid = new int[rows][cols];

        // Open all inner cells on an odd row or column
        for (int row = 1; row < rows - 1; row++) {
            for (int col = 1; col < cols - 1; col++) {

                // A cell opens when its row or column is odd; inner cells with both indices even
                // stay 0. With 5 rows and 5 columns, (1,1), (1,2) and (2,1) open, but (2,2) does
                // not.
                if ((row & 1) == 1 || (col & 1) == 1) {
                    grid[row][col] = 1;
                }
            }
        }

        // Keep the entrance open
        grid[0][1] = 1;

        // Close the cells between two rooms
        for (int row = 1; row < grid.length - 1; row++) {
            for (int col = 1; col < grid[row].length - 1; col++) {

                // row + col is odd exactly when one index is odd and the other even, which is a
                // wall cell between two rooms; after this loop only the rooms are still open, so
                // (1,2) closes again.
                if ((row + col & 1) == 1) {
                    grid[row][col] = 0;
                }
            }
        }

        // Mark the rooms as not yet visited
        for (int row = 1; row < grid.length - 1; row += 2) {
            for (int col = 1; col < grid[row].length - 1; col += 2) {
                // Rooms start at 3 so the growth loop can tell rooms not yet reached from rooms
                // already in the maze (1) or queued (2).
                grid[row][col] = 3;
            }
        }

        // -------------------------------------------------------------------------
        // prepare for generation
        // -------------------------------------------------------------------------
        Vector frontier = new Vector(grid.length * grid[0].length);

        // Pick random starting location
        int[] index = new int[2];
        // A random number r becomes the odd index 2r + 1, so the start lands on a room; with 5
        // rows, r 0 gives row 1 and r 1 gives row 3.
        index[0] = (randomInt(grid.length >> 1) << 1) + 1;
        index[1] = (randomInt(grid[0].length >> 1) << 1) + 1;

        grid[index[0]][index[1]] = 2;
        frontier.addElement(index);

        // -------------------------------------------------------------------------
        // generate the maze
        // -------------------------------------------------------------------------
        while (frontier.size() > 0) {

            // Pick a random cell from ones on the frontier
            int offset = randomInt(frontier.size());
            index = (int[]) frontier.elementAt(offset);
            // The picked room joins the maze before its neighbours are checked, so frontier rooms
            // next to it later see it as open.
            grid[index[0]][index[1]] = 1;
            frontier.removeElementAt(offset);

            // Where can we tunnel from here?
            int directions = 0;
            int[] directionArray = new int[8];
            int row = index[0];
            int col = index[1];

            // Walking up
            if (row >= 3) {
                // row >= 3 keeps row - 2 at index 1 or more; the right and down checks compare col
                // + 3 and row + 3 with the length so that col + 2 and row + 2 stay inside the
                // grid.
                if (grid[row - 2][col] == 1) {
                    // The wall between this room and an open neighbour becomes a candidate, stored
                    // as a row and column pair; directions counts the pairs so far, at most four.
                    directionArray[0] = row - 1;
                    directionArray[1] = col;
                    directions++;

                } else if (grid[row - 2][col] == 3) {
                    // A room not yet reached is marked 2 when it is queued, so no room enters the
                    // frontier twice.
                    grid[row - 2][col] = 2;
                    index = new int[2];
                    index[0] = row - 2;
                    index[1] = col;
                    frontier.addElement(index);
                }
            }

            // Walking right
            if (col + 3 <= grid[row].length) {

                if (grid[row][col + 2] == 3) {
                    grid[row][col + 2] = 2;
                    index = new int[2];
                    index[0] = row;
                    index[1] = col + 2;
                    frontier.addElement(index);
                } else if (grid[row][col + 2] == 1) {
                    directionArray[directions << 1] = row;
                    directionArray[(directions << 1) + 1] = col + 1;
                    directions++;
                }
            }

            // Walking left
            if (col >= 3) {
                if (grid[row][col - 2] == 3) {
                    grid[row][col - 2] = 2;
                    index = new int[2];
                    index[0] = row;
                    index[1] = col - 2;
                    frontier.addElement(index);

                } else if (grid[row][col - 2] == 1) {
                    directionArray[directions << 1] = row;
                    directionArray[(directions << 1) + 1] = col - 1;
                    directions++;
                }
            }

            // Walking down
            if (row + 3 <= grid.length) {
                if (grid[row + 2][col] == 3) {
                    grid[row + 2][col] = 2;
                    index = new int[2];
                    index[0] = row + 2;
                    index[1] = col;
                    frontier.addElement(index);

                } else if (grid[row + 2][col] == 1) {
                    directionArray[directions << 1] = row + 1;
                    directionArray[(directions << 1) + 1] = col;
                    directions++;
                }
            }

            // Tunnel randomly
            if (directions > 0) {

                // Open the wall towards a random visited neighbour
                offset = randomInt(directions);
                // Every room except the first was queued by a neighbour that was already open, so
                // directions is at least 1 here and one wall joins this room to the maze; the
                // first room has no open neighbour and opens none. Because each later room gets
                // exactly one such wall, the rooms form a tree with no loops.
                row = directionArray[offset << 1];
                col = directionArray[(offset << 1) + 1];
                grid[row][col] = 1;
                index = new int[2];
                index[0] = row;
                index[1] = col;
                frontier.removeElement(index);
            }
        }
    }

    // -------------------------------------------------------------------------
    /**
     * Generate a random number.
     *
     * @param maxValue Values of 1 or less always yield 0.
     */
    private int randomInt(int maxValue) {
        // Bounds of 1 or less, such as a single frontier entry or a single candidate wall, return
        // 0 without calling Dice.
        if (maxValue <= 1) {
            return 0;
        }

        // Otherwise the value comes from rollDie with 1, maxValue - 1 and 0; each caller uses it
        // as an index among maxValue choices.
        return random.rollDie(1, maxValue - 1, 0);
    }
}
