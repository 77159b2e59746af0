/*
 * Builds a random maze level from a seeded Dice. Generator grows a spanning maze on a grid:
 * odd/odd cells are rooms, and the cells between rooms are walls that get opened. generate scales
 * each open grid cell to a baseSize block of visible ground, places the start and win zone on
 * opposite edges, then adds mobs and goodies, makes sure a plating exists, and frames the level
 * with walls. As a Logic, Maze seeds its Dice from the game's maze seed in init, exposes that seed
 * as the level code, and asks for a new seed when a level is completed.
 */
package de.welromex.iroll;

import de.zenrarix.util.Dice;
import de.welromex.iroll.gameobject.Coin;
import de.welromex.iroll.gameobject.Mob;
import de.welromex.iroll.gameobject.Money;
import de.welromex.iroll.gameobject.Plating;
import de.welromex.iroll.gameobject.WinZone;
import de.welromex.iroll.rolled.Tools;

import java.util.Vector;

import javolution.util.FastList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Maze extends Logic {
	
	private static class Generator {
		Dice dice;
		/**
		 * Cell states: 0 wall, 1 open or linked, 2 frontier room waiting to be linked, 3 room not
		 * yet reached.
		 */
		int[][] grid;
		
		Generator(final Dice dice, final int width, final int height) {
			this.dice = dice;
			grid = new int[width][height];
			// mark inner cells in odd rows or columns
			for (int i = 1; i < width - 1; i++)
				for (int j = 1; j < height - 1; j++)
					if (i % 2 == 1 || j % 2 == 1)
						grid[i][j] = 1;
			// Border cell next to the first room; generate's goodie count skips column 0 so this
			// cell is never counted as a way.
			grid[0][1] = 1;
			createMaze();
		}
		
		private void createMaze() {
			// Cells where i + j is odd lie between two rooms and start closed; even/even cells
			// were never opened, so only odd/odd rooms remain set.
			for (int i = 1; i < grid.length - 1; i++)
				for (int j = 1; j < grid[i].length - 1; j++)
					if ((i + j) % 2 == 1)
						grid[i][j] = 0;
			// mark all rooms as not yet linked
			for (int i = 1; i < grid.length - 1; i = i + 2)
				for (int j = 1; j < grid[i].length - 1; j = j + 2)
					grid[i][j] = 3;
			// which squares can be linked
			Vector<int[]> possibleSquares = new Vector<int[]>(grid.length * grid[0].length);
			// choose startSquare
			final int[] startSquare = new int[2];
			// Twice a whole number plus one is always odd, so the start is a room cell.
			startSquare[0] = getRandomInt(grid.length / 2) * 2 + 1;
			startSquare[1] = getRandomInt(grid[0].length / 2) * 2 + 1;
			// mark as to be linked
			grid[startSquare[0]][startSquare[1]] = 2;
			possibleSquares.addElement(startSquare);
			// Randomised growth: a frontier room is picked at random, linked, and its unreached
			// neighbours become frontier. The loop ends when every reachable room is linked.
			while (possibleSquares.size() > 0) {
				final int chosenIndex = getRandomInt(possibleSquares.size());
				final int[] chosenSquare = possibleSquares.elementAt(chosenIndex);
				// link
				grid[chosenSquare[0]][chosenSquare[1]] = 1;
				// remove from possibleSquares
				possibleSquares.removeElementAt(chosenIndex);
				// link to some squares
				link(chosenSquare, possibleSquares);
			}
			// garbage collection
			possibleSquares = null;
		}
		
		/**
		 * Returns 0 for a bound of 1 or less, so a single candidate needs no roll.
		 */
		private int getRandomInt(final int upper) {
			if (upper <= 1)
				return 0;
			else
				return dice.roll(1, upper - 1, 0);
		}
		
		private void link(final int[] chosenSquare, final Vector<int[]> possibleSquares) {
			int linkCount = 0;
			final int i = chosenSquare[0];
			final int j = chosenSquare[1];
			// Up to four (row, column) pairs, one per direction, naming the wall cell to open.
			final int[] links = new int[8];
			// i >= 3
			if (i >= 3)
				if (grid[i - 2][j] == 1) {
					links[2 * linkCount] = i - 1;
					links[2 * linkCount + 1] = j;
					linkCount++;
				} else if (grid[i - 2][j] == 3) {
					grid[i - 2][j] = 2;
					final int[] newSquare = new int[2];
					newSquare[0] = i - 2;
					newSquare[1] = j;
					possibleSquares.addElement(newSquare);
				}
			// j + 3 <= grid[i].length
			if (j + 3 <= grid[i].length)
				if (grid[i][j + 2] == 3) {
					grid[i][j + 2] = 2;
					final int[] newSquare = new int[2];
					newSquare[0] = i;
					newSquare[1] = j + 2;
					possibleSquares.addElement(newSquare);
				} else if (grid[i][j + 2] == 1) {
					links[2 * linkCount] = i;
					links[2 * linkCount + 1] = j + 1;
					linkCount++;
				}
			// j >= 3
			if (j >= 3)
				if (grid[i][j - 2] == 3) {
					grid[i][j - 2] = 2;
					final int[] newSquare = new int[2];
					newSquare[0] = i;
					newSquare[1] = j - 2;
					possibleSquares.addElement(newSquare);
				} else if (grid[i][j - 2] == 1) {
					links[2 * linkCount] = i;
					links[2 * linkCount + 1] = j - 1;
					linkCount++;
				}
			// i + 3 <= grid.length
			if (i + 3 <= grid.length)
				if (grid[i + 2][j] == 3) {
					grid[i + 2][j] = 2;
					final int[] newSquare = new int[2];
					newSquare[0] = i + 2;
					newSquare[1] = j;
					possibleSquares.addElement(newSquare);
				} else if (grid[i + 2][j] == 1) {
					links[2 * linkCount] = i + 1;
					links[2 * linkCount + 1] = j;
					linkCount++;
				}
			// Opening exactly one wall toward an already linked room joins the new room to the
			// maze without creating a loop.
			if (linkCount > 0) {
				final int linkChoice = getRandomInt(linkCount);
				final int linkX = links[2 * linkChoice];
				final int linkY = links[2 * linkChoice + 1];
				grid[linkX][linkY] = 1;
				final int[] removeSquare = new int[2];
				removeSquare[0] = linkX;
				removeSquare[1] = linkY;
				possibleSquares.removeElement(removeSquare);
			}
		}
	}
	
	private static final Logger LOG = LoggerFactory.getLogger(Maze.class);
	static {
		LOG.debug("Class {} loaded.", Maze.class.getName());
	}
	
	public static final double DEFAULT_GOODIE_CHANCE = 1.0;
	
	public static void generate(final Logic logic, final int cols, final int rows, final boolean inEdit) {
		generate(logic, cols, rows, new Dice(), inEdit);
	}
	
	public static void generate(final Logic logic, final int cols, final int rows, final Dice dice, final boolean inEdit) {
		generate(logic, cols, rows, dice, Maze.DEFAULT_GOODIE_CHANCE, inEdit);
	}
	
	public static void generate(final Logic logic, final int cols, final int rows, final Dice dice, final double chanceGoodie, final boolean inEdit) {
		// Each grid cell becomes a 7×7 block of tiles; open cells are painted with a brush of size
		// 4 at the block centre.
		final int baseSize = 7;
		final int brushSize = 4;
		// The two extra tiles per axis leave room for the border walls that wallFrame adds.
		final Level level = new Level(logic, "", cols * baseSize + 2, rows * baseSize + 2, inEdit);
		level.setEnvironment(dice.rollEnum(Environment.class));
		LOG.debug("Generating maze using {}...", dice);
		// The two extra grid cells per axis form a border ring, so maze cell (c, r) is grid[c +
		// 1][r + 1].
		final int[][] grid = new Generator(dice, cols + 2, rows + 2).grid;
		// calculate start & end
		final boolean routeHorizonal = dice.rollBoolean();
		final boolean routeInverted = dice.rollBoolean();
		int startCol = 0, startRow = 0, winCol = 0, winRow = 0;
		if (routeHorizonal) {
			startCol = routeInverted ? cols - 1 : 0;
			winCol = routeInverted ? 0 : cols - 1;
			final int beginStart = dice.roll(0, rows - 1);
			final int beginWin = dice.roll(0, rows - 1);
			final int count = dice.roll(0, rows - 1);
			// Scans up to count rows, wrapping from a random start: rows 5, begin 3 and count 4
			// check rows 3, 4, 0 and 1. If none is open, the row stays 0.
			for (int i = 0; i < count; i++) {
				final int r = (beginStart + i) % rows;
				if (grid[startCol + 1][r + 1] == 1) {
					startRow = r;
					break;
				}
			}
			for (int i = 0; i < count; i++) {
				final int r = (beginWin + i) % rows;
				if (grid[winCol + 1][r + 1] == 1) {
					winRow = r;
					break;
				}
			}
		} else {
			startRow = routeInverted ? rows - 1 : 0;
			winRow = routeInverted ? 0 : rows - 1;
			final int beginStart = dice.roll(0, cols - 1);
			final int beginWin = dice.roll(0, cols - 1);
			final int count = dice.roll(0, cols - 1);
			for (int i = 0; i < count; i++) {
				final int c = (beginStart + i) % cols;
				if (grid[c + 1][startRow + 1] == 1) {
					startCol = c;
					break;
				}
			}
			for (int i = 0; i < count; i++) {
				final int c = (beginWin + i) % cols;
				if (grid[c + 1][winRow + 1] == 1) {
					winCol = c;
					break;
				}
			}
		}
		// draw visibility map
		LOG.debug("Rendering maze to ground visiblity...");
		// Everything is hidden first, so only the painted blocks count as ground.
		for (int i = 0; i < level.getVisibilityMap().length; i++)
			level.getVisibilityMap()[i] = false;
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				if (grid[c + 1][r + 1] == 1) {
					// Block centre in tiles, with 1 added for the border: c = 0 gives column 4.
					final int col = c * baseSize + baseSize / 2 + 1;
					final int row = r * baseSize + baseSize / 2 + 1;
					level.setCellVisible(col, row, brushSize, true);
				}
		// create start position & win zone
		LOG.debug("Populating maze...");
		// Pixel centre of the start block: ((0 + 0.5) * 7 + 1) * 32 = 144, the middle of tile 4.
		level.marble.setX(((startCol + 0.5f) * baseSize + 1) * 32);
		level.marble.setY(((startRow + 0.5f) * baseSize + 1) * 32);
		level.gameObjects.add(new WinZone(level, (int) (((winCol + 0.5f) * baseSize + 1) * 32) + 1, (int) (((winRow + 0.5f) * baseSize + 1) * 32) + 1, 0, 0), false);
		// At least one mob; cols 13 and rows 15 give (13 + 15) / 8 = 3. All of them start at the
		// win cell.
		final int count = Math.max(1, (cols + rows) / 8);
		for (int i = 0; i < count; i++)
			level.gameObjects.add(new Mob(level, (int) (((winCol + 0.5f) * baseSize + 1) * 32) + 1, (int) (((winRow + 0.5f) * baseSize + 1) * 32) + 1, 0, dice.roll(0, 3)), false);
		// create goodies
		for (int r = 0; r < rows; r++)
			for (int c = 0; c < cols; c++)
				if (grid[c + 1][r + 1] == 1 && (c != startCol || r != startRow) && (c != winCol || r != winRow)) {
					final int x = (int) (((c + 0.5f) * baseSize + 1) * 32) + 1;
					final int y = (int) (((r + 0.5f) * baseSize + 1) * 32) + 1;
					if (dice.rollBoolean(chanceGoodie)) {
						// Open neighbours are counted; the c > 0 guard stops the left border,
						// including the open grid[0][1], from counting.
						int ways = 0;
						if (c > 0 && grid[c][r + 1] == 1)
							ways++;
						if (grid[c + 2][r + 1] == 1)
							ways++;
						if (grid[c + 1][r] == 1)
							ways++;
						if (grid[c + 1][r + 2] == 1)
							ways++;
						// Junctions with more than two ways get a plating 5% of the time and money
						// otherwise; corridors and dead ends get a coin.
						if (ways > 2) {
							if (dice.rollBoolean(0.05))
								level.gameObjects.add(new Plating(level, x, y, 0, 0), false);
							else
								level.gameObjects.add(new Money(level, x, y, dice.roll(0, 6), dice.roll(0, 3)), false);
						} else
							level.gameObjects.add(new Coin(level, x, y, 0, 0), false);
					}
				}
		// check plating
		boolean plating = false;
		FastList.Node<GameObject> n = level.gameObjects.all.head();
		final FastList.Node<GameObject> end = level.gameObjects.all.tail();
		// Walks the list nodes from head to tail, stopping at the first Plating.
		while ((n = n.getNext()) != end) {
			final GameObject go = n.getValue();
			if (go.getClass() == Plating.class) {
				plating = true;
				break;
			}
		}
		// If any money exists, ensures the maze holds at least one plating by replacing a random
		// money item with one at the same spot.
		if (!plating && level.gameObjects.money.size() > 0) {
			final int pos = dice.roll(0, level.gameObjects.money.size() - 1);
			final Money m = level.gameObjects.money.get(pos);
			level.gameObjects.add(new Plating(level, m.x, m.y, 0, 0), false);
			level.gameObjects.remove(m);
		}
		// The marble joins the movables only after the goodies are placed, then the list is
		// sorted.
		level.gameObjects.movables.add(level.marble);
		level.sortMovables();
		// create border
		LOG.debug("Adding outer walls...");
		Tools.wallFrame(level, true);
		LOG.debug("Maze generated.");
	}
	
	private Dice dice;
	
	private String levelCode;
	
	@Override
	protected void createInitialLevel(final boolean inEdit) {
		// Sizes are 11 plus an even number, so both the columns and the rows are odd. dice must
		// already be set by init.
		generate(this, 11 + dice.rollD4() * 2, 11 + dice.rollD4() * 2, dice, inEdit);
	}
	
	@Override
	public String getLevelCode() {
		return levelCode;
	}
	
	@Override
	public Logic init(final Game game, final boolean inEdit) {
		// The same maze seed reproduces the same maze, and the seed's text is the level code.
		dice = new Dice(game.getMazeSeed());
		levelCode = String.valueOf(dice.getSeed());
		return super.init(game, inEdit);
	}
	
	@Override
	public void onLevelComplete() {
		// A new seed is requested before the base completion handling runs.
		game.generateMazeSeed();
		super.onLevelComplete();
	}
}
