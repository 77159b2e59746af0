/*
 * Caches a rectangular block of level tiles as one OpenGL display list and tracks where that block
 * lands on screen. The constructor fixes the inclusive tile range and derives pixel bounds at 32
 * pixels per tile. updateBounds projects block corners through the shared Renderer into
 * minScreenX..maxScreenY, and rebuild compiles colored, textured triangles from the level's
 * cornerHeights, tileSlopes and background palette. draw only replays that list, so updateBounds
 * and rebuild must run first, and rebuild again whenever level heights, slopes or walkability
 * change, because the list is a snapshot.
 */
package de.welromex.iroll;

import static org.lwjgl.opengl.GL11.*;

import de.welromex.render.Renderer;

import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

/**
 * Self-assembling terrain blocks.
 */
public final class TerrainRenderer {
	/** Overall block bounds. */
	public int minScreenX, minScreenY, maxScreenX, maxScreenY;

	/** Block range in tiles. */
	private int startTileX, endTileX, startTileY, endTileY;

	/** OpenGL display list for the block. */
	private int displayList;

	/** Owner level. */
	private Level2 level;

	/** Screen coordinates for projection operations. */
	private Vector2f scratch;

	/** Block bounds in level pixel coordinates. */
	private int minPixelX, maxPixelX;
	/**
	 * Max pixel bounds are one past the last tile, so the block spans minPixel up to but not
	 * including maxPixel.
	 */
	private int minPixelY, maxPixelY;

	/**
	 * Creates a new terrain block from the given data. Call
	 * {@link #updateBounds()} and {@link #rebuild()} to initialize state.
	 * @param startTileX left boundary of the block
	 * @param startTileY top boundary of the block
	 * @param blockWidth number of columns in this block
	 * @param blockHeight number of lines in this block
	 */
	protected TerrainRenderer(Level2 level, int startTileX, int startTileY, int blockWidth, int blockHeight) {
		this.level = level;
		this.startTileX = startTileX;
		this.startTileY = startTileY;
		// End tiles are inclusive: startTileX 2 with blockWidth 4 gives endTileX 5. A width or
		// height of 0 makes end smaller than start, so the loops in rebuild emit nothing.
		this.endTileX = this.startTileX + blockWidth - 1;
		this.endTileY = this.startTileY + blockHeight - 1;

		// Cache bound in pixel coordinates
		minPixelX = this.startTileX << 5;
		// Shifting left by 5 multiplies by 32 pixels per tile; using endTileX + 1 reaches the
		// right edge of the last tile, e.g. endTileX 5 gives maxPixelX 192.
		maxPixelX = (endTileX + 1) << 5;
		minPixelY = this.startTileY << 5;
		maxPixelY = (endTileY + 1) << 5;

		// Reused as the output vector for every projection in updateBounds, which reads x or y
		// right after each call before the next one overwrites it.
		scratch = new Vector2f();
	}

	/**
	 * Creates a display list for the current block.
	 */
	protected final void rebuild() {
		// Forget previous blocks display list
		glDeleteLists(displayList, 1);

		// Create new display list
		displayList = glGenLists(1);
		// GL_COMPILE only records the commands that follow into the new list; nothing is drawn
		// until draw calls glCallList.
		glNewList(displayList, GL_COMPILE);

		// Draw all tiles of this block
		glBegin(GL_TRIANGLES);
		// Each tile emits exactly six vertices, two triangles, so that every triangle in the
		// glBegin block stays aligned.
		for (int tileY = startTileY; tileY <= endTileY; ++tileY) {
			// Vertex x and y are pixel coordinates and z is a corner height times 13.07.
			// cornerHeights has gridWidth + 1 entries per row because it stores tile corners: with
			// gridWidth 10, tile (3, 2) uses top-left index 2 * 11 + 3 = 25 and bottom-right index
			// 3 * 11 + 4 = 37.
			for (int tileX = startTileX; tileX <= endTileX; ++tileX) {
				ReadableColor colorA, colorB;

				// Tiles that cannot be walked on are only drawn in debug mode
				if (!level.isWalkable(tileX, tileY, true)) {
					// glDisable may not be called between glBegin and glEnd, so the open batch is
					// closed, a magenta untextured quad is drawn in its own batch, and glBegin is
					// reopened so the final glEnd after the loops still has a matching glBegin.
					if (level.debug) {
						// Draw missing polygons solid
						glEnd();
						glDisable(GL_TEXTURE_2D);
						glBegin(GL_TRIANGLES);
						glColor3f(1, 0, 1);
						glVertex3f(tileX << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + tileX] * 13.07f);
						glVertex3f(tileX << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + tileX] * 13.07f);
						glVertex3f((tileX + 1) << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
						glVertex3f(tileX << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + tileX] * 13.07f);
						glVertex3f((tileX + 1) << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
						glVertex3f((tileX + 1) << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
						glEnd();
						glEnable(GL_TEXTURE_2D);
						glBegin(GL_TRIANGLES);
					}
				} else {
					// Split sloped pieces
					if (level.tileSlopes[tileY * level.gridWidth + tileX].oriented) {
						// Mirrored slopes split the quad along the top-left to bottom-right
						// diagonal into triangles (TL, BL, BR) and (TL, BR, TR), and each half
						// gets its own color, colorA then colorB.
						if (level.tileSlopes[tileY * level.gridWidth + tileX].mirrored) {
							switch (level.tileSlopes[tileY * level.gridWidth + tileX]) {
								case DIAGONAL_MIRRORED_BOTTOM_LEFT_HIGH:
								case DIAGONAL_MIRRORED_TOP_RIGHT_HIGH:
									// Top of slope
									if (level.heightAt(tileX, tileY) == 1) {
										colorA = level.background.edgeColor;
										colorB = level.background.darkColor;
									} else {
										colorA = level.background.highlightColor;
										colorB = level.background.shadowColor;
									}
									break;
								case DIAGONAL_MIRRORED_BOTTOM_RIGHT_HIGH:
								case DIAGONAL_MIRRORED_TOP_LEFT_HIGH:
									// Bottom of slope
									if (level.heightAt(tileX, tileY) == 1) {
										colorA = level.background.darkColor;
										colorB = level.background.edgeColor;
									} else {
										colorA = level.background.shadowColor;
										colorB = level.background.highlightColor;
									}
									break;
								default:
									// Ridge
									if (level.heightAt(tileX, tileY) == 1) {
										// Any other mirrored slope gets one color for both
										// triangles, so the split does not show.
										colorA = colorB = level.background.glowColor;
									} else {
										colorA = colorB = level.background.fillColor;
									}
									break;
							}
							glColor3f(colorA.getRed() / 255f, colorA.getGreen() / 255f, colorA.getBlue() / 255f);
							// Texture coordinates spread the background image over the grid, each
							// tile covering 1 / pieceCount of it: with pieceCount 8, tileX 3 spans
							// u 0.375 to 0.5.
							glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
							glVertex3f(tileX << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + tileX] * 13.07f);
							glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
							glVertex3f(tileX << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + tileX] * 13.07f);
							glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
							glVertex3f((tileX + 1) << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);

							glColor3f(colorB.getRed() / 255f, colorB.getGreen() / 255f, colorB.getBlue() / 255f);
							glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
							glVertex3f(tileX << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + tileX] * 13.07f);
							glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
							glVertex3f((tileX + 1) << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
							glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
							glVertex3f((tileX + 1) << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
						} else {
							// Non-mirrored oriented slopes use one color for the whole tile; only
							// the choice between the edge, dark or glow color and the highlight,
							// shadow or fill color depends on the slope direction and the height
							// test.
							switch (level.tileSlopes[tileY * level.gridWidth + tileX]) {
								case SLOPE_LEFT:
								case SLOPE_RIGHT:
									// Left side of slope
									if (level.heightAt(tileX, tileY) == 1) {
										colorA = level.background.edgeColor;
									} else {
										colorA = level.background.highlightColor;
									}
									break;
								case SLOPE_DOWN:
								case SLOPE_UP:
									// Right side of slope
									if (level.heightAt(tileX, tileY) == 1) {
										colorA = level.background.darkColor;
									} else {
										colorA = level.background.shadowColor;
									}
									break;
								default:
									// Ridge
									if (level.heightAt(tileX, tileY) == 1) {
										colorA = level.background.glowColor;
									} else {
										colorA = level.background.fillColor;
									}
									break;
							}
							// Here the quad is split along the other diagonal: triangles (TL, BL,
							// TR) and (BL, TR, BR).
							glColor3f(colorA.getRed() / 255f, colorA.getGreen() / 255f, colorA.getBlue() / 255f);
							glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
							glVertex3f(tileX << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + tileX] * 13.07f);
							glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
							glVertex3f(tileX << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + tileX] * 13.07f);
							glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
							glVertex3f((tileX + 1) << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
							glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
							glVertex3f(tileX << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + tileX] * 13.07f);
							glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
							glVertex3f((tileX + 1) << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
							glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
							glVertex3f((tileX + 1) << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
						}
					} else {
						// Flat pieces
						switch (level.tileSlopes[tileY * level.gridWidth + tileX]) {
							case STAIR_DOWN:
							case STAIR_UP:
								// Left side of slope
								if (level.heightAt(tileX, tileY) == 1) {
									colorA = level.background.edgeColor;
								} else {
									colorA = level.background.highlightColor;
								}
								break;
							case STAIR_LEFT:
							case STAIR_RIGHT:
								// Right side of slope
								if (level.heightAt(tileX, tileY) == 1) {
									colorA = level.background.darkColor;
								} else {
									colorA = level.background.shadowColor;
								}
								break;
							default:
								// Ridge
								if (level.heightAt(tileX, tileY) == 1) {
									colorA = level.background.glowColor;
								} else {
									colorA = level.background.fillColor;
								}
								break;
						}
						// Flat pieces use the same triangle split and single color as the
						// non-mirrored slopes; only the stair type and height decide the color.
						glColor3f(colorA.getRed() / 255f, colorA.getGreen() / 255f, colorA.getBlue() / 255f);
						glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
						glVertex3f(tileX << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + tileX] * 13.07f);
						glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
						glVertex3f(tileX << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + tileX] * 13.07f);
						glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
						glVertex3f((tileX + 1) << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
						glTexCoord2f((tileX) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
						glVertex3f(tileX << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + tileX] * 13.07f);
						glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY) * (1f / level.background.pieceCount));
						glVertex3f((tileX + 1) << 5, tileY << 5, level.cornerHeights[tileY * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
						glTexCoord2f((tileX + 1) * (1f / level.background.pieceCount), (tileY + 1) * (1f / level.background.pieceCount));
						glVertex3f((tileX + 1) << 5, (tileY + 1) << 5, level.cornerHeights[(tileY + 1) * (level.gridWidth + 1) + (tileX + 1)] * 13.07f);
					}
				}
			}
		}
		// Closes the last open batch, which is either the loop's first glBegin or the one reopened
		// after a debug tile.
		glEnd();

		// Close list
		glEndList();
	}

	/**
	 * Updates the overall bounds of the current block.
	 */
	protected final void updateBounds() {
		// Update origin bounds
		Renderer.getInstance().project(minPixelX, maxPixelY, 0, scratch);
		// Horizontal extents come from two opposite corners, (minPixelX, maxPixelY) and
		// (maxPixelX, minPixelY), projected at height 0; the int cast drops the fractional part of
		// each coordinate.
		minScreenX = (int) scratch.x;
		Renderer.getInstance().project(maxPixelX, minPixelY, 0, scratch);
		maxScreenX = (int) scratch.x;
		// The vertical extents use terrain height, and the upper bound adds 64 so that raised
		// content above the far corner stays inside the bounds.
		Renderer.getInstance().project(maxPixelX, maxPixelY, level.heightAtFine(maxPixelX, maxPixelY) + 64f, scratch);
		minScreenY = (int) scratch.y;
		Renderer.getInstance().project(minPixelX, minPixelY, level.heightAtFine(minPixelX, minPixelY), scratch);
		maxScreenY = (int) scratch.y;
	}

	/**
	 * Draws the current block.
	 */
	protected final void draw() {
		// Replays the list compiled by the last rebuild; later level changes are not visible until
		// rebuild runs again.
		glCallList(displayList);
	}
}
