/*
 * Builds and draws one rectangular block of a level's cell grid. compileGraphics records two
 * triangles per cell into an OpenGL display list, with corner heights taken from the level's
 * heightmap and a color chosen by the cell's incline and decoration. render replays that list, so
 * it shows the level as it was at the last compile. compileGraphics must therefore run before
 * render and again after the level's cells change. compilePosition separately projects the block's
 * corners to screen space and stores them in the bounding fields.
 */
package de.welromex.iroll;

import de.welromex.mithril.Mithril;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;

/**
 * Levels (Maps) are displayed by Pages of tiles.
 */
public class Page {

	/**
	 * cols and rows give the block's size in cells, and colMax and rowMax are inclusive last
	 * indices.
	 */
	public int cols;
	public int rows;
	public int colMin;
	public int colMax;
	public int rowMin;
	public int rowMax;
	/**
	 * World extents in units of 32 per cell, where xMax and yMax are the far edges of the last
	 * column and row. For example, col 4 with 8 cols gives colMax 11, xMin 128 and xMax 384.
	 */
	public int xMin;
	public int xMax;
	public int yMin;
	public int yMax;
	/**
	 * Screen-space bounds, written only by compilePosition.
	 */
	public int boundingXMin;
	public int boundingXMax;
	public int boundingYMin;
	public int boundingYMax;
	public int compiledXMin;
	public int compiledXMax;
	public int compiledYMin;
	public int compiledYMax;
	/**
	 * OpenGL list name from glGenLists, 0 until the first compile.
	 */
	private int displayList;
	private Level level;
	/**
	 * Scratch target reused by every projection in compilePosition, so each result is read before
	 * the next call overwrites it.
	 */
	private Vector2f tempProjectionTarget;

	protected Page(Level level, int col, int row, int cols, int rows) {
		this.level = level;
		this.colMin = col;
		this.rowMin = row;
		this.cols = cols;
		this.rows = rows;
		this.colMax = colMin + cols - 1;
		this.rowMax = rowMin + rows - 1;
		this.xMin = colMin * 32;
		this.xMax = (colMax + 1) * 32;
		this.yMin = rowMin * 32;
		this.yMax = (rowMax + 1) * 32;
		this.tempProjectionTarget = new Vector2f();
	}

	/**
	 * Records the whole block into a single GL_TRIANGLES batch. Every branch below leaves that
	 * batch open, so the closing glEnd at the end matches.
	 */
	protected void compileGraphics() {
		// Frees the previous list before generating a new one, so recompiling replaces the old
		// geometry instead of accumulating lists.
		GL11.glDeleteLists(displayList, 1);
		displayList = GL11.glGenLists(1);
		GL11.glNewList(displayList, GL11.GL_COMPILE);
		GL11.glBegin(GL11.GL_TRIANGLES);
		{
			for (int row = rowMin; row <= rowMax; row++) {
				for (int col = colMin; col <= colMax; col++) {
					// The true argument is passed through to the level's visibility test. Outside
					// edit mode, invisible cells emit nothing and leave a hole.
					if (!level.isCellVisible(col, row, true)) {
						//Cell invisible
						if (level.inEdit) {
							//Render invisible cells only in edit
							GL11.glEnd();
							// Texturing can't be toggled between glBegin and glEnd, so the open
							// batch is closed first and a plain batch is started for the magenta
							// quad.
							GL11.glDisable(GL11.GL_TEXTURE_2D);
							GL11.glBegin(GL11.GL_TRIANGLES);
							GL11.glColor3f(1.0f, 0.0f, 1.0f);
							// The heightmap holds corner heights in rows of level.cols + 1
							// entries. With level.cols 10, cell (2,3) reads index 35 for its
							// top-left corner and 47 for its bottom-right. Each height is scaled
							// by a fixed factor to get z.
							GL11.glVertex3f(col * 32, row * 32, level.heightmap[row * (level.cols + 1) + col] * 13.07f);
							GL11.glVertex3f(col * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + col] * 13.07f);
							GL11.glVertex3f((col + 1) * 32, row * 32, level.heightmap[row * (level.cols + 1) + (col + 1)] * 13.07f);

							GL11.glVertex3f(col * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + col] * 13.07f);
							GL11.glVertex3f((col + 1) * 32, row * 32, level.heightmap[row * (level.cols + 1) + (col + 1)] * 13.07f);
							GL11.glVertex3f((col + 1) * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + (col + 1)] * 13.07f);
							GL11.glEnd();
							// Restores texturing and reopens the textured batch that the following
							// cells and the final glEnd expect.
							GL11.glEnable(GL11.GL_TEXTURE_2D);
							GL11.glBegin(GL11.GL_TRIANGLES);
						}
					} else {
						//Cell
						Level.Incline inc = level.getIncline(col, row);
						// Split cells take one of two paths, each with a different diagonal or
						// coloring; other cells use the unsplit path below.
						if (inc.splitted) {
							ReadableColor c0, c1;
							// Rotated splits cut the cell along the top-left to bottom-right
							// diagonal, and each half gets its own color, c0 or c1.
							if (inc.rotated) {
								//One split up or down
								switch (inc) {
									// For "up" corners the first triangle is light and the second
									// dark; "down" corners reverse this. A decoration value of 1
									// picks the Deco variants.
									case CORNER_UP_BOTTOM_LEFT:
									case CORNER_UP_TOP_RIGHT:
										//Up
										if (level.getCellDecoration(col, row) == 1) {
											c0 = level.environment.colorDecoRampLight;
											c1 = level.environment.colorDecoRampDark;
										} else {
											c0 = level.environment.colorRampLight;
											c1 = level.environment.colorRampDark;
										}
										break;
									case CORNER_DOWN_BOTTOM_LEFT:
									case CORNER_DOWN_TOP_RIGHT:
										//Down
										if (level.getCellDecoration(col, row) == 1) {
											c0 = level.environment.colorDecoRampDark;
											c1 = level.environment.colorDecoRampLight;
										} else {
											c0 = level.environment.colorRampDark;
											c1 = level.environment.colorRampLight;
										}
										break;
									// Any other rotated incline gives both halves the same floor
									// color.
									default:
										if (level.getCellDecoration(col, row) == 1) {
											c0 = c1 = level.environment.colorDecoFloor;
										} else {
											c0 = c1 = level.environment.colorFloor;
										}
										break;
								}
								// ReadableColor channels run from 0 to 255, so dividing by 255f
								// maps them to GL's 0..1 range; 255 becomes 1.0.
								GL11.glColor3f(c0.getRed() / 255f, c0.getGreen() / 255f, c0.getBlue() / 255f);
								// Texture coordinates advance by 1/tilesPerTexture per cell, so
								// one texture image spans tilesPerTexture cells. With 4 tiles per
								// texture, col 5 starts at u 1.25.
								GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f(col * 32, row * 32, level.heightmap[row * (level.cols + 1) + col] * 13.07f);
								GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f(col * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + col] * 13.07f);
								GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f((col + 1) * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + (col + 1)] * 13.07f);

								// The second triangle shares the top-left and bottom-right corners
								// with the first and closes the cell at the top-right corner.
								GL11.glColor3f(c1.getRed() / 255f, c1.getGreen() / 255f, c1.getBlue() / 255f);
								GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f(col * 32, row * 32, level.heightmap[row * (level.cols + 1) + col] * 13.07f);
								GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f((col + 1) * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + (col + 1)] * 13.07f);
								GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f((col + 1) * 32, row * 32, level.heightmap[row * (level.cols + 1) + (col + 1)] * 13.07f);
							} else {
								//2 triangles, split along the other diagonal, one color
								ReadableColor c;
								// Non-rotated splits use the top-right to bottom-left diagonal,
								// the same split as unsplit cells, and color the whole cell with
								// one shade chosen by the corner case.
								switch (inc) {
									case CORNER_DOWN_BOTTOM_RIGHT:
									case CORNER_UP_BOTTOM_RIGHT:
										if (level.getCellDecoration(col, row) == 1) {
											c = level.environment.colorDecoRampDark;
										} else {
											c = level.environment.colorRampDark;
										}
										break;
									case CORNER_DOWN_TOP_LEFT:
									case CORNER_UP_TOP_LEFT:
										if (level.getCellDecoration(col, row) == 1) {
											c = level.environment.colorDecoRampLight;
										} else {
											c = level.environment.colorRampLight;
										}
										break;
									default:
										if (level.getCellDecoration(col, row) == 1) {
											c = level.environment.colorDecoFloor;
										} else {
											c = level.environment.colorFloor;
										}
										break;
								}
								GL11.glColor3f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
								GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f(col * 32, row * 32, level.heightmap[row * (level.cols + 1) + col] * 13.07f);
								GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f(col * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + col] * 13.07f);
								GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f((col + 1) * 32, row * 32, level.heightmap[row * (level.cols + 1) + (col + 1)] * 13.07f);

								GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f(col * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + col] * 13.07f);
								GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f((col + 1) * 32, row * 32, level.heightmap[row * (level.cols + 1) + (col + 1)] * 13.07f);
								GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
								GL11.glVertex3f((col + 1) * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + (col + 1)] * 13.07f);
							}
						} else {
							//Not split: 2 triangles, one color
							ReadableColor c;
							// Unsplit cells are light for LEFT or TOP inclines, dark for RIGHT or
							// BOTTOM, and floor-colored otherwise. Decoration 1 switches to the
							// Deco colors.
							switch (inc) {
								case LEFT:
								case TOP:
									if (level.getCellDecoration(col, row) == 1) {
										c = level.environment.colorDecoRampLight;
									} else {
										c = level.environment.colorRampLight;
									}
									break;
								case RIGHT:
								case BOTTOM:
									if (level.getCellDecoration(col, row) == 1) {
										c = level.environment.colorDecoRampDark;
									} else {
										c = level.environment.colorRampDark;
									}
									break;
								default:
									if (level.getCellDecoration(col, row) == 1) {
										c = level.environment.colorDecoFloor;
									} else {
										c = level.environment.colorFloor;
									}
									break;
							}
							GL11.glColor3f(c.getRed() / 255f, c.getGreen() / 255f, c.getBlue() / 255f);
							GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
							GL11.glVertex3f(col * 32, row * 32, level.heightmap[row * (level.cols + 1) + col] * 13.07f);
							GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
							GL11.glVertex3f(col * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + col] * 13.07f);
							GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
							GL11.glVertex3f((col + 1) * 32, row * 32, level.heightmap[row * (level.cols + 1) + (col + 1)] * 13.07f);

							GL11.glTexCoord2f(col * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
							GL11.glVertex3f(col * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + col] * 13.07f);
							GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), row * (1f / level.environment.tilesPerTexture));
							GL11.glVertex3f((col + 1) * 32, row * 32, level.heightmap[row * (level.cols + 1) + (col + 1)] * 13.07f);
							GL11.glTexCoord2f((col + 1) * (1f / level.environment.tilesPerTexture), (row + 1) * (1f / level.environment.tilesPerTexture));
							GL11.glVertex3f((col + 1) * 32, (row + 1) * 32, level.heightmap[(row + 1) * (level.cols + 1) + (col + 1)] * 13.07f);
						}
					}
				}
			}
		}
		// Closes the batch and then the list; the list ends up holding only these recorded
		// commands.
		GL11.glEnd();
		GL11.glEndList();
	}

	/**
	 * Each bound comes from one fixed world corner. X bounds use the corners at z 0. The yMin
	 * bound uses the (xMax, yMax) corner raised 64 units above its ground height, and yMax uses
	 * the (xMin, yMin) corner at ground height. The int casts truncate toward zero.
	 */
	protected void compilePosition() {
		//Projected screen bounds of the page
		Mithril.getMithril().isoMasterProject(xMin, yMax, 0, tempProjectionTarget);
		boundingXMin = (int) tempProjectionTarget.x;
		Mithril.getMithril().isoMasterProject(xMax, yMin, 0, tempProjectionTarget);
		boundingXMax = (int) tempProjectionTarget.x;
		Mithril.getMithril().isoMasterProject(xMax, yMax, level.getGroundHeight(xMax, yMax) + 64.0f, tempProjectionTarget);
		boundingYMin = (int) tempProjectionTarget.y;
		Mithril.getMithril().isoMasterProject(xMin, yMin, level.getGroundHeight(xMin, yMin), tempProjectionTarget);
		boundingYMax = (int) tempProjectionTarget.y;
	}

	protected void render() {
		// Replays the list built by compileGraphics; until that runs, displayList is still 0.
		GL11.glCallList(displayList);
	}
}
