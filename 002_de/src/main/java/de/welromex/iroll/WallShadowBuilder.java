/*
 * Builds a Level2's walls and shadows from its walkability in three passes. First, walkable tiles
 * next to a non-walkable tile get a PlasticBumper unless one already sits there. Next, each
 * bumper's variantX is set from its neighbouring bumpers. Last, all CornerShadows are removed and
 * rebuilt from a table of wall tiles, and layers 1 and 2 are re-sorted. Tile (x, y) maps to the
 * pixel centre (x*32+16, y*32+16).
 */
package de.welromex.iroll;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.welromex.iroll.entities.CornerShadow;
import de.welromex.iroll.entities.PlasticBumper;

public class WallShadowBuilder {

	private static final Logger log = LoggerFactory.getLogger(WallShadowBuilder.class);
	static {
		log.debug("Class {} loaded.", WallShadowBuilder.class.getName());
	}
	
	public static void buildWorld(Level2 level, boolean flush) {

		log.debug("Framing walls...");
		for (int y = 0; y < level.gridHeight; y++) {
			for (int x = 0; x < level.gridWidth; x++) {
				// Only walkable tiles with a non-walkable tile among their eight neighbours become
				// walls.
				final boolean walkable = level.isWalkable(x, y, true);
				if (!walkable) {
					continue;
				}
				final boolean blockedAdjacent = !level.isWalkable(x, y + 1, true)
						|| !level.isWalkable(x, y - 1, true)
						|| !level.isWalkable(x + 1, y, true)
						|| !level.isWalkable(x - 1, y, true);
				final boolean blockedDiagonal = !level.isWalkable(x + 1, y + 1, true)
						|| !level.isWalkable(x - 1, y - 1, true)
						|| !level.isWalkable(x + 1, y - 1, true)
						|| !level.isWalkable(x - 1, y + 1, true);
				if (!blockedAdjacent && !blockedDiagonal) {
					continue;
				}
				// Maps tile to pixel centre: x = 3 gives 3*32+16 = 112.
				final int tileX = (x << 5) + 16;
				final int tileY = (y << 5) + 16;
				final PlasticBumper existing = level.findObjectAt(x, y);
				if (existing == null) {
					level.layers.addObject(new PlasticBumper(level, tileX, tileY, 0, 0), false);
				}
			}
		}
		log.debug("Framed walls.");

		log.debug("Checking walls...");
		for (final Object anO : level.layers.walls) {
			if (anO == null) {
				continue;
			}
			final PlasticBumper wall = (PlasticBumper) anO;
			// Reverses the pixel mapping: (112 - 16) >> 5 = 3.
			final int x = (wall.tileX - 16) >> 5;
			final int y = (wall.tileY - 16) >> 5;

			final boolean n = level.findObjectAt(x + 1, y) != null;
			final boolean s = level.findObjectAt(x - 1, y) != null;
			final boolean w = level.findObjectAt(x, y + 1) != null;
			final boolean e = level.findObjectAt(x, y - 1) != null;

			// bit mask of neighbouring walls
			wall.variantX = 0;
			// Walls at x+1, x-1, y+1 and y-1 add 2, 1, 8 and 4; walls at x+1 and y+1 give 10.
			if (n) {
				wall.variantX |= 2;
			}
			if (s) {
				wall.variantX |= 1;
			}
			if (w) {
				wall.variantX |= 8;
			}
			if (e) {
				wall.variantX |= 4;
			}

			wall.update();
		}
		log.debug("Checked walls.");
		
		log.debug("Building shadows...");
		// Walks backwards because removeObject deletes from the same shadows list that is being
		// indexed.
		for (int i = level.layers.shadows.size() - 1; i >= 0; i--) {
			final CornerShadow shade = ((CornerShadow) level.layers.shadows.get(i));
			level.layers.removeObject(shade);
		}

		final List<CornerShadow> newShadows = new LinkedList<CornerShadow>();

		// Indexed [y][x] and true where a wall sits, built from the walls after the first pass.
		final boolean[][] shadowTable = new boolean[level.gridHeight][level.gridWidth];
		for (final Object anO : level.layers.walls) {
			final PlasticBumper o = (PlasticBumper) anO;
			final int x = (o.tileX - 16) >> 5;
			final int y = (o.tileY - 16) >> 5;
			// A negative coordinate is skipped, e.g. tileX 0 gives (0 - 16) >> 5 = -1.
			if ((x < 0) || (y < 0)) {
				continue;
			}
			shadowTable[y][x] = true;
		}

		for (int y = 0; y < shadowTable.length; y++) {
			for (int x = 0; x < shadowTable[y].length; x++) {
				if (shadowTable[y][x]) {
					continue;
				}
				final boolean walkable = level.isWalkable(x, y, true);
				if (!walkable) {
					continue;
				}
				final int tileX = (x << 5) + 16;
				final int tileY = (y << 5) + 16;

				// Reads walls at (x-1, y), (x, y+1), (x-1, y+1) and (x-1, y-1); positions outside
				// the grid count as no wall.
				final boolean n = x > 0 ? shadowTable[y][x - 1] : false;
				final boolean s = y < level.gridHeight - 1 ? shadowTable[y + 1][x] : false;
				final boolean nw = y < level.gridHeight - 1 && x > 0 ? shadowTable[y + 1][x - 1] : false;
				final boolean sw = y > 0 && x > 0 ? shadowTable[y - 1][x - 1] : false;

				// A wall at sw means no shadow. Otherwise, nw with s and n gives variant 4, nw
				// with s gives 1, nw with n gives 3, and nw alone gives 2. Without nw, s and n
				// each add their own shadow, 0 and 3.
				if (!sw) {
					if (nw) {
						if (s) {
							if (n) {
								newShadows.add(new CornerShadow(level, tileX, tileY, 4, 0));
							} else {
								newShadows.add(new CornerShadow(level, tileX, tileY, 1, 0));
							}
						} else if (n) {
							newShadows.add(new CornerShadow(level, tileX, tileY, 3, 0));
						} else {
							newShadows.add(new CornerShadow(level, tileX, tileY, 2, 0));
						}
					} else {
						if (s) {
							newShadows.add(new CornerShadow(level, tileX, tileY, 0, 0));
						}
						if (n) {
							newShadows.add(new CornerShadow(level, tileX, tileY, 3, 0));
						}
					}
				}
			}
		}
		for (final CornerShadow shadow : newShadows) {
			level.layers.addObject(shadow, false);
			shadow.update();
		}
		// Layer 1 is re-sorted once the shadows change, and layer 2 is re-sorted at the end.
		level.sortLayer(1);
		log.debug("Built shadows.");
		
		level.sortLayer(2);
	}
}
