package de.welromex.iroll;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * A level class that only the older tree held, started as the game starts it.
 */
public class LevelClassTest {

    @Test
    public void levelWithoutFileGetsTemplateLevel() throws Exception {
        Class<? extends Logic> logicClass = Environment.ORANGE.getLogicClass(6);
        Logic logic = logicClass.getDeclaredConstructor().newInstance().init(Started.start(), false);
        assertEquals("L013", logic.level.name);
        assertEquals(96, logic.level.cols);
        assertEquals(96, logic.level.rows);
    }
}
