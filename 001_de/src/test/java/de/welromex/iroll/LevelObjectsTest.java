package de.welromex.iroll;

import static org.junit.Assert.assertEquals;

import de.welromex.iroll.logic.AbstractTemplate;

import java.util.stream.Collectors;

import org.junit.Test;

/**
 * A level holding one object of every class a level file can name, played straight from the start.
 */
public class LevelObjectsTest {

    /** Its level is levels/AllObjects.lvl: the 30 class keys in a row around the marble. */
    public static class AllObjects extends AbstractTemplate {
    }

    @Test
    public void everyObjectLoadsAndPlays() throws Exception {
        Played game = Played.launch(AllObjects.class);
        game.await(() -> game.level != null && !game.clock.isPaused());
        Thread.sleep(3000);
        game.run(() -> assertEquals(29, game.level.gameObjects.all.stream()
            .map(Object::getClass).collect(Collectors.toSet()).size()));
    }
}
