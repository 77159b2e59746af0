/*
 * Builds a random maze level from a seeded Dice. load creates the Dice from the game's seed and
 * keeps the seed as the label, and createDefaultData reads that Dice, so it depends on load having
 * run first. It scales a MazeGenerator cell grid into blocks of tiles on a Level2, picks start and
 * goal cells on opposite edges, places enemies, pickups and coins, ensures an armor power-up when
 * it can, then has WallShadowBuilder frame the walls. notifyComplete asks the game for a new seed
 * before the base completion logic runs.
 */
package de.welromex.iroll;

import de.zenrarix.util.Dice;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.welromex.iroll.entities.ArmorPowerUp;
import de.welromex.iroll.entities.Coin;
import de.welromex.iroll.entities.MoneyPickup;
import de.welromex.iroll.entities.WanderingEnemy;
import de.welromex.iroll.entities.WinZone;

public class Maze extends Level {

	private static final Logger log = LoggerFactory.getLogger(Maze.class);
	static {
		log.debug("Class {} loaded.", Maze.class.getName());
	}

	private Dice random;
	
	private String seed;

	@Override
	protected final void createDefaultData(final boolean create) {
		final int factor = 7;
		// Adding twice the roll to 11 keeps the cell count odd whatever the roll is.
		final int width2 = 11 + (random.rollDie(1, 4, 0) << 1);
		final int height2 = 11 + (random.rollDie(1, 4, 0) << 1);
		
		// Each cell spans factor tiles, with one margin tile on each side; for width2 = 13 the
		// level is 13*7+2 = 93 tiles wide.
		final Level2 level = new Level2(this, "", (width2 * factor) + 2, (height2 * factor) + 2, create);
		level.background = Theme.class.getEnumConstants()[random.nextIntInRange(0,
				Theme.class.getEnumConstants().length - 1)];
		
		log.debug("Generating maze using {}...", random);
		// The grid has an extra ring of cells, so cell (x2, y2) is read at grid[x2 + 1][y2 + 1],
		// and a value of 1 marks an open cell.
		final int[][] grid = new MazeGenerator(random, width2 + 2, height2 + 2).grid;

		// vert puts start and goal in the first and last columns, otherwise in the first and last
		// rows; flip swaps which edge holds the start.
		final boolean vert = random.nextBoolean();
		final boolean flip = random.nextBoolean();
		int startX = 0;
		int startY = 0;
		int endX = 0;
		int endY = 0;
		if (vert) {
			startX = flip ? width2 - 1 : 0;
			endX = flip ? 0 : width2 - 1;

			final int rand0 = random.nextIntInRange(0, height2 - 1);
			final int rand1 = random.nextIntInRange(0, height2 - 1);
			final int rand2 = random.nextIntInRange(0, height2 - 1);
			
			// Scans up to rand2 cells of the edge, wrapping from rand0, for an open cell; if none
			// is found, or rand2 is 0, the coordinate stays 0.
			for (int r = 0; r < rand2; r++) {
				final int y = (rand0 + r) % height2;
				if (grid[startX + 1][y + 1] == 1) {
					startY = y;
					break;
				}
			}
			for (int r = 0; r < rand2; r++) {
				final int y = (rand1 + r) % height2;
				if (grid[endX + 1][y + 1] == 1) {
					endY = y;
					break;
				}
			}
		} else {
			startY = flip ? height2 - 1 : 0;
			endY = flip ? 0 : height2 - 1;

			final int rand0 = random.nextIntInRange(0, width2 - 1);
			final int rand1 = random.nextIntInRange(0, width2 - 1);
			final int rand2 = random.nextIntInRange(0, width2 - 1);
			
			for (int r = 0; r < rand2; r++) {
				final int x = (rand0 + r) % width2;
				if (grid[x + 1][startY + 1] == 1) {
					startX = x;
					break;
				}
			}
			for (int r = 0; r < rand2; r++) {
				final int x = (rand1 + r) % width2;
				if (grid[x + 1][endY + 1] == 1) {
					endX = x;
					break;
				}
			}
		}
		
		log.debug("Rendering maze to ground visiblity...");
		for (int i = 0; i < level.passable.length; i++) {
			level.passable[i] = false;
		}
		for (int y2 = 0; y2 < height2; y2++) {
			for (int x2 = 0; x2 < width2; x2++) {
				if (grid[x2 + 1][y2 + 1] != 1) {
					continue;
				}
				// Opens a square of radius factor/2 + 1 around the cell's centre tile: for x2 = 2
				// the centre is 2*7+3+1 = 18 and tiles 14 to 22 open, overlapping the blocks of
				// neighbouring cells by one tile.
				final int x = (x2 * factor) + (factor >> 1) + 1;
				final int y = (y2 * factor) + (factor >> 1) + 1;
				final int r = (factor >> 1) + 1;
				final int minX = Math.max(x - r, 0);
				final int maxX = Math.min(x + r, level.gridWidth - 1);
				final int minY = Math.max(y - r, 0);
				final int maxY = Math.min(y + r, level.gridHeight - 1);
				for (int y3 = minY; y3 <= maxY; y3++) {
					for (int x3 = minX; x3 <= maxX; x3++) {
						if (!level.isWalkable(x3, y3, false)) {
							level.passable[x3 + y3 * level.gridWidth] = true;
						}
					}
				}
			}
		}
		log.debug("Populating maze...");
		
		// Converts a cell to the pixel centre of its centre tile at 32 pixels per tile; startX = 0
		// gives (0.5*7+1)*32 = 144.
		level.ball.position.x = ((startX + 0.5f) * factor + 1) * 32.0f;
		level.ball.position.y = ((startY + 0.5f) * factor + 1) * 32.0f;
		level.layers.addObject(
				new WinZone(level, (int) (((endX + 0.5f) * factor + 1) * 32.0f) + 1, (int) (((endY + 0.5f)
						* factor + 1) * 32.0f) + 1, 0, 0), false);
		
		// One enemy per eight cells of width plus height, at least one; for 13 and 15 that is 28
		// >> 3 = 3, all placed on the goal cell.
		final int enemies = Math.max(1, (width2 + height2) >> 3);
		for (int i = 0; i < enemies; i++) {
			level.layers.addObject(
				new WanderingEnemy(level, (int) (((endX + 0.5f) * factor + 1) * 32.0f) + 1,
						(int) (((endY + 0.5f) * factor + 1) * 32.0f) + 1, 0, random.nextIntInRange(0, 3)),
						false);
		}
		
		for (int y2 = 0; y2 < height2; y2++) {
			for (int x2 = 0; x2 < width2; x2++) {
				if (grid[x2 + 1][y2 + 1] != 1) {
					continue;
				}
				final boolean isStart = (x2 == startX) && (y2 == startY);
				final boolean isEnd = (x2 == endX) && (y2 == endY);
				if (isStart || isEnd) {
					continue;
				}
				final int x = (int) (((x2 + 0.5f) * factor + 1) * 32.0f) + 1;
				final int y = (int) (((y2 + 0.5f) * factor + 1) * 32.0f) + 1;
				if (random.nextChance(1.0)) {
					int neighbors = 0;
					// Counts open orthogonal neighbours, using the grid's outer ring for edge
					// cells; junctions with more than two get armor at a 5% chance or else money,
					// and other cells get a coin.
					if (x2 > 0 && grid[x2][y2 + 1] == 1) {
						neighbors++;
					}
					if (grid[x2 + 2][y2 + 1] == 1) {
						neighbors++;
					}
					if (grid[x2 + 1][y2] == 1) {
						neighbors++;
					}
					if (grid[x2 + 1][y2 + 2] == 1) {
						neighbors++;
					}
					if (neighbors > 2) {
						if (random.nextChance(0.05)) {
							level.layers.addObject(new ArmorPowerUp(level, x, y, 0, 0), false);
						} else {
							level.layers.addObject(new MoneyPickup(level, x, y, random.nextIntInRange(0, 6),
									random.nextIntInRange(0, 3)), false);
						}
					} else {
						level.layers.addObject(new Coin(level, x, y, 0, 0), false);
					}
				}
			}
		}
		boolean hasArmor = false;
		for (final Object anO : level.layers.allObjects) {
			if (anO.getClass() == ArmorPowerUp.class) {
				hasArmor = true;
				break;
			}
		}
		// Guarantees one ArmorPowerUp by replacing a random MoneyPickup, if crates holds any.
		if (!hasArmor && level.layers.crates.size() > 0) {
			// The cast holds because ObjectRegistry puts only MoneyPickup objects into crates; the
			// armor takes the pickup's position before the pickup is removed.
			final int index = random.nextIntInRange(0, level.layers.crates.size() - 1);
			final MoneyPickup coin = (MoneyPickup) level.layers.crates.get(index);
			level.layers.addObject(new ArmorPowerUp(level, coin.tileX, coin.tileY, 0, 0), false);
			level.layers.removeObject(coin);
		}

		// The ball goes straight into overlays instead of through addObject, and sortObjects runs
		// after it.
		level.layers.overlays.add(level.ball);
		level.sortObjects();

		log.debug("Adding outer walls...");
		WallShadowBuilder.buildWorld(level, true);
		
		log.debug("Maze generated.");
	}

	@Override
	public final String getLabel() {
		return seed;
	}

	@Override
	public final Level load(final Game game, final boolean flush) {
		this.random = new Dice(game.randomSeed);
		this.seed = String.valueOf(this.random.getSeed());
		return super.load(game, flush);
	}

	@Override
	public final void notifyComplete() {
		game.pickRandomSeed();
		super.notifyComplete();
	}

}
