/*
 * Gathers static editor helpers that work on a Level: writing level source stubs, deriving shadows
 * from the wall grid, framing visible ground with walls, creating and counting objects, drawing a
 * selection outline, and resizing a level's maps and objects. Cells are 32 units wide with centres
 * at col*32+16, and the wall and shadow helpers use that mapping in both directions. wallFrame
 * ends by rechecking walls and rebuilding shadows, and resize saves the level before and after the
 * change.
 */
package de.welromex.iroll.rolled;

import de.zenrarix.util.Strings;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.gameobject.Money;
import de.welromex.iroll.gameobject.Shadow;
import de.welromex.iroll.gameobject.Wall;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javolution.util.FastList;

import org.lwjgl.opengl.GL11;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Tools {
  private static final Logger LOG = LoggerFactory.getLogger(Tools.class);

  /**
   * Writes one Java class file for each index 0..amount-1 into a fixed relative path, named L plus
   * the i-th entry of Strings.RIGHT03, each extending AbstractTemplate with an empty body; an
   * IOException is printed and ends the loop, so the remaining files are not written.
   */
  public static void buildLevels(int amount) {
    StringBuilder name = new StringBuilder();
    try {
      for (int i = 0; i < amount; i++) {
        name.setLength(0);
        name.append("source/java/game/de/welromex/iroll/logic/");
        name.append("L");
        name.append(Strings.RIGHT03[i]);
        name.append(".java");

        FileWriter writer = new FileWriter(name.toString());
        writer.append("package de.welromex.iroll.logic;\n");
        writer.append("\n");
        writer.append("public class L");
        writer.append(Strings.RIGHT03[i]);
        writer.append(" extends AbstractTemplate {\n");
        writer.append("  // empty, yet\n");
        writer.append("}\n");
        writer.append("\n");
        writer.flush();
        writer.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Rebuilds every shadow from scratch: old shadows are removed first, walls are marked in a
   * row/column grid, and each visible non-wall cell picks a shadow shape from its wall neighbours.
   */
  public static void buildShadows(Level level) {
    LOG.debug("Building shadows...");
    clearShadows(level);

    List<Shadow> shadows = new LinkedList<>();
    boolean[][] wall = new boolean[level.rows][level.cols];

    {
      FastList<Wall> list = level.gameObjects.walls;
      FastList.Node<Wall> n = list.head(), end = list.tail();

      while ((n = n.getNext()) != end) {
        final Wall w = n.getValue();
        // Inverts the cell-centre mapping: a wall at x = 48 lands in col (48 - 16) / 32 = 1.
        final int col = (w.x - 16) / 32;
        final int row = (w.y - 16) / 32;
        if (col >= 0 && row >= 0) {
          wall[row][col] = true;
        }
      }
    }
    for (int row = 0; row < wall.length; row++) {
      for (int col = 0; col < wall[row].length; col++) {
        if (!wall[row][col] && level.isCellVisible(col, row, true)) {
          final int x = col * 32 + 16, y = row * 32 + 16;
          // only consider a cell that is not a wall and is visible:
          final boolean left = col > 0 ? wall[row][col - 1] : false;
          final boolean top = row < level.rows - 1 ? wall[row + 1][col] : false;
          final boolean topleft = row < level.rows - 1 && col > 0 ? wall[row + 1][col - 1] : false;
          final boolean front = row > 0 && col > 0 ? wall[row - 1][col - 1] : false;
          // A wall at front suppresses any shadow for the cell; otherwise topleft chooses between
          // the single-shape cases and the else branch, where top and left can each add a shadow,
          // so one cell can get two.
          if (!front) {
            if (topleft) {
              if (top) {
                if (left) {
                  shadows.add(new Shadow(level, x, y, 4, 0)); // corner, -/-
                                                              // (from top/left)
                } else {
                  shadows.add(new Shadow(level, x, y, 1, 0)); // edge, -/-
                                                              // (from top)
                }
              } else {
                if (left) {
                  shadows.add(new Shadow(level, x, y, 3, 0)); // edge, -/-
                                                              // (from left)
                } else {
                  shadows.add(new Shadow(level, x, y, 2, 0)); // corner, \-\
                                                              // (from top/left)
                }
              }
            } else {
              if (top) {
                shadows.add(new Shadow(level, x, y, 0, 0)); // edge, -
              }
              if (left) {
                shadows.add(new Shadow(level, x, y, 3, 0)); // edge, -/- (from
                                                            // left)
              }
            }
          }
        }
      }
    }
    // Shadows are added only after the scan finishes, then compiled, and the object list is
    // re-sorted.
    for (Shadow s : shadows) {
      level.gameObjects.add(s, false);
      s.compileGraphics();
    }
    level.sortGameObjects(1);
    LOG.debug("Built shadows.");
  }

  public static void clearShadows(Level level) {
    // Walks the shadows list from the end, so that if remove also takes the shadow out of this
    // list, the indices still to be visited do not shift.
    for (int i = level.gameObjects.shadows.size() - 1; i >= 0; i--) {
      Shadow s = level.gameObjects.shadows.get(i);
      level.gameObjects.remove(s);
    }
  }

  /**
   * Instantiates objectClass through its public (Level, int, int, int, int) constructor; a missing
   * constructor or any failure while constructing is rethrown as an Error.
   */
  public static GameObject create(Level level, Class<? extends GameObject> objectClass, int x, int y, int shape,
      int variant) {
    Class<?>[] types = { Level.class, int.class, int.class, int.class, int.class };

    try {
      return objectClass.getConstructor(types).newInstance(level, x, y, shape, variant);
    } catch (Exception e) {
      throw new Error(e);
    }
  }

  /**
   * Sums getValue() over every Money object; an empty list gives 0.
   */
  public static int countMoney(Level level) {
    int value = 0;
    FastList<Money> list = level.gameObjects.money;
    FastList.Node<Money> n = list.head(), end = list.tail();

    while ((n = n.getNext()) != end) {
      value += n.getValue().getValue();
    }
    return value;
  }

  /**
   * Counts elements whose runtime class equals goc exactly, so instances of subclasses are not
   * counted.
   */
  public static int frequency(Collection<GameObject> col, @SuppressWarnings("rawtypes") Class goc) {
    int result = 0;
    for (Object go : col) {
      if (go.getClass() == goc) {
        result++;
      }
    }
    return result;
  }

  public static void renderSelectionFrame(GameObject go, float alpha) {
    // selection frame:
    GL11.glDisable(GL11.GL_TEXTURE_2D);

    GL11.glColor4f(1f, 1f, 0f, alpha);
    GL11.glLineWidth(2f);

    // The frame sits 2 units outside the object's bounds: x = 100 and width 32 give x0 = 100 - 16
    // - 2 = 82 and x1 = 118.
    int x0 = go.x - go.getWidth() / 2 - 2;
    int y0 = go.y - go.getHeight() / 2 - 2;
    int x1 = go.x + go.getWidth() / 2 + 2;
    int y1 = go.y + go.getHeight() / 2 + 2;

    GL11.glBegin(GL11.GL_LINE_LOOP);
    GL11.glVertex3f(x0, y0, go.z);
    GL11.glVertex3f(x1, y0, go.z);
    GL11.glVertex3f(x1, y1, go.z);
    GL11.glVertex3f(x0, y1, go.z);
    GL11.glEnd();

    GL11.glEnable(GL11.GL_TEXTURE_2D);
  }

  public static void wallCheck(Level level) {
    LOG.debug("Checking walls...");
    FastList<Wall> list = level.gameObjects.walls;
    FastList.Node<Wall> n = list.head(), end = list.tail();

    while ((n = n.getNext()) != end) {
      level.wallCheck(n.getValue());
    }
    LOG.debug("Checked walls.");
  }

  public static void wallFrame(Level level) {
    wallFrame(level, true);
  }

  /**
   * A visible cell is a border cell when any of its eight neighbours is not visible; with add set,
   * a wall is placed there if none exists, otherwise the existing wall is removed.
   */
  public static void wallFrame(Level level, boolean add) {
    LOG.debug("Framing walls...");
    for (int row = 0; row < level.rows; row++) {
      for (int col = 0; col < level.cols; col++) {
        if (level.isCellVisible(col, row, true)) {
          if (!level.isCellVisible(col, row + 1, true) || !level.isCellVisible(col, row - 1, true)
              || !level.isCellVisible(col + 1, row, true) || !level.isCellVisible(col - 1, row, true)
              || !level.isCellVisible(col + 1, row + 1, true) || !level.isCellVisible(col - 1, row - 1, true)
              || !level.isCellVisible(col + 1, row - 1, true) || !level.isCellVisible(col - 1, row + 1, true)) {

            final int x = col * 32 + 16, y = row * 32 + 16;

            if (add) {
              if (level.getWall(col, row) == null) {
                level.gameObjects.add(new Wall(level, x, y, 0, 0), false);
              }
            } else {
              Wall wall = level.getWall(col, row);
              if (wall != null) {
                level.gameObjects.remove(wall);
              }
            }
          }
        }
      }
    }
    LOG.debug("Framed walls.");
    // After the walls change, every wall is rechecked, shadows are rebuilt to match, and the
    // objects are re-sorted.
    wallCheck(level);
    buildShadows(level);
    level.sortGameObjects(2);
  }

  /**
   * Grows the level by left/right columns and bottom/top rows, with negative values cropping,
   * after saving a backup as BeforeLastResize. Each map is copied with an offset, so new col c
   * reads old col c - left: with left = 2, new col 2 reads old col 0. Cells with no source get
   * height 0, visibility true and decoration 0.
   */
  public static void resize(Level level, int left, int right, int bottom, int top) {
    Level.saveLevel(level, "BeforeLastResize");

    int old;
    int newCols = level.cols + left + right;
    int newRows = level.rows + bottom + top;
    // The heightmap holds one value per grid corner, (cols + 1) * (rows + 1) entries, while the
    // visibility and decoration maps hold one value per cell.
    int[] hmap = new int[(newCols + 1) * (newRows + 1)];
    for (int row = 0; row < newRows + 1; row++) {
      for (int col = 0; col < newCols + 1; col++) {
        int i = col + row * (newCols + 1);
        hmap[i] = 0;
        if (col - left >= 0 && row - bottom >= 0 && col - left < level.cols + 1 && row - bottom < level.rows + 1) {
          old = col - left + (row - bottom) * (level.cols + 1);
          hmap[i] = level.heightmap[old];
        }
      }
    }
    boolean[] vmap = new boolean[newCols * newRows];
    for (int row = 0; row < newRows; row++) {
      for (int col = 0; col < newCols; col++) {
        int i = col + row * newCols;
        vmap[i] = true;
        if (col - left >= 0 && row - bottom >= 0 && col - left < level.cols && row - bottom < level.rows) {
          old = col - left + (row - bottom) * level.cols;
          vmap[i] = level.visibilityMap[old];
        }
      }
    }
    int[] dmap = new int[newCols * newRows];
    for (int row = 0; row < newRows; row++) {
      for (int col = 0; col < newCols; col++) {
        int i = col + row * newCols;
        dmap[i] = 0;
        if (col - left >= 0 && row - bottom >= 0 && col - left < level.cols && row - bottom < level.rows) {
          old = col - left + (row - bottom) * level.cols;
          dmap[i] = level.decorationMap[old];
        }
      }
    }
    // The new size and maps are swapped in only after all three arrays are built, because the
    // copies index the old arrays using the old cols and rows.
    level.cols = newCols;
    level.rows = newRows;
    level.heightmap = hmap;
    level.visibilityMap = vmap;
    level.decorationMap = dmap;

    // remove game objects out of range
    {
      // Objects are shifted by the same offset, and any that end up outside 0..size*32 are
      // collected, then removed after the traversal rather than while the list is being walked.
      List<GameObject> gos = new LinkedList<>();
      FastList<GameObject> list = level.gameObjects.all;
      FastList.Node<GameObject> n = list.head(), end = list.tail();

      while ((n = n.getNext()) != end) {
        GameObject go = n.getValue();
        go.x += left * 32;
        if (go.x < 0 || go.x > newCols * 32) {
          gos.add(go);
          continue;
        }
        go.y += bottom * 32;
        if (go.y < 0 || go.y > newRows * 32) {
          gos.add(go);
        }
      }

      for (GameObject go : gos) {
        level.gameObjects.remove(go);
      }
    }
    level.marble.position.x += left * 32;
    level.marble.position.y += bottom * 32;
    // The marble's start point is shifted as well; a coordinate that falls outside the new bounds
    // is reset to 0 rather than removed.
    if (level.marble.position.x < 0 || level.marble.position.x > newCols * 32) {
      level.marble.position.x = 0;
    }
    if (level.marble.position.y < 0 || level.marble.position.y > newRows * 32) {
      level.marble.position.y = 0;
    }
    Level.saveLevel(level, level.logic.getLevelFileName());
  }

  static {
    LOG.debug("Class {} loaded.", Tools.class.getName());
  }
}
