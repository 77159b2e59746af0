/*
 * Checks the level file round trip, level repair and the wall-frame tool, all on levels owned by
 * one L101 logic built once in start. The round-trip test saves an in-memory level under the
 * logic's file name and loads it by initialising a new L101, then compares sizes, environment,
 * editor grid, marble position, the three maps and the object list; clean deletes that file after
 * the class. objects turns each game object into a string of class, position, shape, variant and
 * name, so lists compare by value and in order. Positions are in pixels with 32-pixel cells.
 */
package de.welromex.iroll;

import static org.junit.Assert.*;

import de.welromex.iroll.gameobject.Coin;
import de.welromex.iroll.gameobject.Shadow;
import de.welromex.iroll.gameobject.Wall;
import de.welromex.iroll.logic.L101;
import de.welromex.iroll.rolled.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the editor's level work rests on: the level file, its repair and the wall builder.
 */
public class LevelFileTest {

    /**
     * Built once with true as init's second argument; the tests use it as the owner of the levels
     * they create and for its level file name.
     */
    static Logic logic;

    @BeforeClass
    public static void start() throws Exception {
        Started.start();
        logic = new L101().init(new IRoll(), true);
    }

    @AfterClass
    public static void clean() {
        new File("data/levels/L101.lvl").delete();
    }

    /**
     * The list follows level.gameObjects.all, so comparing two lists also checks object order.
     */
    static List<String> objects(Level level) {
        List<String> list = new ArrayList<>();
        for (GameObject go : level.gameObjects.all)
            list.add(go.getClass().getSimpleName() + " " + go.x + " " + go.y + " " + go.shape + " " + go.variant + " " + go.getName());
        return list;
    }

    @Test
    public void savedLevelIsTheLevelTheGameLoads() throws Exception {
        Level level = new Level(logic, "L101", 12, 9, true);
        level.setEnvironment(Environment.RED);
        level.heightmap[3] = -2;
        level.visibilityMap[5] = false;
        level.decorationMap[6] = 1;
        level.editorGridSpacing = 7;
        level.editorGridX = 1;
        level.editorGridY = 2;
        level.editorGridInterlace = 0;
        level.marble.setX(80);
        level.marble.setY(112);
        Coin coin = new Coin(level, 48, 48, 0, 0);
        coin.setName("gold");
        level.gameObjects.add(coin);
        level.gameObjects.add(new Wall(level, 80, 48, 2, 0));
        Level.saveLevel(level, logic.getLevelFileName());

        // A new L101 initialised with false reads the file just written; one asList comparison
        // covers nine scalar values at once.
        Level loaded = new L101().init(new IRoll(), false).level;
        assertEquals(Arrays.asList(12, 9, Environment.RED, 7, 1, 2, 0, 80, 112),
            Arrays.asList(loaded.cols, loaded.rows, loaded.environment, loaded.editorGridSpacing, loaded.editorGridX, loaded.editorGridY, loaded.editorGridInterlace, loaded.marble.getX(), loaded.marble.getY()));
        assertArrayEquals(level.heightmap, loaded.heightmap);
        assertArrayEquals(level.visibilityMap, loaded.visibilityMap);
        assertArrayEquals(level.decorationMap, loaded.decorationMap);
        assertEquals(objects(level), objects(loaded));
    }

    @Test
    public void repairDropsObjectsOutsideTheLevelAndDoubleWalls() {
        // Ten by eight cells span 0..319 by 0..255 pixels: the coin at x -16 lies left of the
        // level, and y 8*32+16 = 272 lies below the last row. The two walls share a position, so
        // only one survives repair.
        Level level = new Level(logic, "L101", 10, 8, true);
        level.gameObjects.add(new Coin(level, 48, 48, 0, 0));
        level.gameObjects.add(new Coin(level, -16, 48, 0, 0));
        level.gameObjects.add(new Coin(level, 48, 8 * 32 + 16, 0, 0));
        level.gameObjects.add(new Wall(level, 80, 48, 0, 0));
        level.gameObjects.add(new Wall(level, 80, 48, 0, 0));
        Level.repairLevel(level);
        assertEquals(Arrays.asList("Coin 48 48 0 0 null", "Wall 80 48 0 0 null"), objects(level));
    }

    @Test
    public void wallFrameWallsTheEdgesAndHolesAndWallCheckJoinsThem() {
        // An 8 by 7 level with one hidden cell at column 4, row 3.
        Level level = new Level(logic, "L101", 8, 7, true);
        level.setCellVisible(4, 3, false);
        Tools.wallFrame(level);
        // Top and bottom rows give 2*8, left and right columns between them 2*5, so 26 edge walls;
        // the hidden cell's eight neighbours are all inner cells and add 8, making 34. The hidden
        // cell itself gets none.
        assertEquals(2 * 8 + 2 * 5 + 8, level.gameObjects.walls.size());
        assertNull(level.getWall(4, 3));
        // Shape is combined from bit flags: the corner wall gets 2|8 = 10, the wall left of the
        // hole gets 4|8 = 12.
        assertEquals(2 | 8, level.getWall(0, 0).shape);
        assertEquals(4 | 8, level.getWall(3, 3).shape);
        assertFalse(level.gameObjects.shadows.isEmpty());
        // Called with false, wallFrame removes the walls it built.
        Tools.wallFrame(level, false);
        assertTrue(level.gameObjects.walls.isEmpty());
    }

    @Test
    public void firstLevelIsAnOpenFloorWithCoinsAndWinZoneInsideItsWalls() throws Exception {
        Logic first = Environment.BLUE.getLogicClass(0).getDeclaredConstructor().newInstance().init(new IRoll(), false);
        Level level = first.level;
        assertTrue(first.mustCoinsBeCollected());
        assertTrue(Arrays.stream(level.heightmap).allMatch(height -> height == 0));
        for (int cell = 0; cell < level.cols * level.rows; cell++)
            assertTrue(level.visibilityMap[cell]);
        List<String> inside = new ArrayList<>();
        for (GameObject go : level.gameObjects.all) {
            // Inside means more than one 32-pixel cell from every edge; no wall may stand there,
            // and shadows are left out of the list.
            boolean in = (go.x > 32) && (go.y > 32) && (go.x < level.cols * 32 - 32) && (go.y < level.rows * 32 - 32);
            if (go instanceof Wall)
                assertFalse(in);
            else if (in && !(go instanceof Shadow))
                inside.add(go.getClass().getSimpleName());
        }
        // A one-cell frame has 2*cols + 2*rows - 4 walls, counting each corner once; for 10 by 8
        // that is 32.
        assertEquals(2 * level.cols + 2 * level.rows - 4, level.gameObjects.walls.size());
        assertEquals(Arrays.asList("Coin", "Coin", "Coin", "Coin", "Coin", "WinZone"), inside);
        assertTrue((level.marble.getX() > 32) && (level.marble.getY() > 32));
    }
}
