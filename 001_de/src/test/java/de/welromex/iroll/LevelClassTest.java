package de.welromex.iroll;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A level class that only the older tree held, started as the game starts it.
 */
public class LevelClassTest {

    @BeforeClass
    public static void unpack() throws Exception {
        Started.start();
    }

    @Test
    public void levelWithoutFileGetsTemplateLevel() throws Exception {
        Class<? extends Logic> logicClass = Environment.ORANGE.getLogicClass(6);
        Logic logic = logicClass.getDeclaredConstructor().newInstance().init(new IRoll(), false);
        assertEquals("L013", logic.level.name);
        assertEquals(96, logic.level.cols);
        assertEquals(96, logic.level.rows);
    }
}
