package de.welromex.iroll;

import static org.junit.Assert.assertEquals;

import de.welromex.iroll.logic.AbstractTemplate;

import java.io.File;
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
    public void everyObjectLoadsAndPlaysUntilTheGameIsOver() throws Exception {
        new File("iRoll.profiles").delete();
        new File("iRoll.properties").delete();
        Played game = Played.launch(AllObjects.class);
        game.await(() -> game.level != null && !game.clock.isPaused());
        Thread.sleep(3000);
        game.run(() -> assertEquals(29, game.level.gameObjects.all.stream()
            .map(Object::getClass).collect(Collectors.toSet()).size()));

        // Started straight into the level before any profile exists: after the game is over, the
        // player is asked for one.
        game.run(() -> {
            game.player.profile.setLifes(0);
            game.logic.onMarbleDestroyed(null, game.marble, Marble.DeathType.HIT);
        });
        game.await(() -> game.gui.getMenu() == game.menuIngameLost);
        game.run(() -> game.gui.getMenu().fireWidgetConfirmAction());
        game.await(() -> game.gui.getMenu() == game.menuWelcome);
    }
}
