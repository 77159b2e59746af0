/*
 * Starts the game through Launcher.main with the nointro and level system properties set, then
 * finds the game thread by its name "iRoll" so each test can check what that thread does and join
 * it at the end. await is the shared polling helper for every wait on state built by other
 * threads. One test reaches the running IRoll by reflection and ends it with the pause menu's
 * Quit; the other gives a level name that does not resolve and expects an error dialog.
 */
package de.welromex.iroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.welromex.iroll.logic.L028;
import de.welromex.mithril.Mithril;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

import org.junit.Test;

/**
 * The game started by Launcher.main with -Dde.welromex.level, as the README's command does.
 */
public class LauncherTest {

    /**
     * Polls every 100 ms, at most 600 times (about 60 seconds), and returns the first present
     * value; an empty Optional means "not yet", and running out of tries fails the test.
     */
    static <T> T await(Supplier<Optional<T>> found) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            Optional<T> t = found.get();
            if (t.isPresent()) {
                return t.get();
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /**
     * The properties are set globally for the JVM, so they stay set for whatever runs later in the
     * same test run.
     */
    static Thread launch(String level) throws InterruptedException {
        System.setProperty("de.welromex.nointro", "true");
        System.setProperty("de.welromex.level", level);
        Launcher.main(new String[0]);
        return await(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("iRoll")).findFirst());
    }

    @Test
    public void shortNameStartsStraightIntoTheLevel() throws Exception {
        // With both files gone, the only stored setting is fx off, which the gain assertion below
        // checks.
        new File("iRoll.properties").delete();
        new File("iRoll.profiles").delete();
        Options stored = new Options();
        stored.fx = false;
        stored.store();
        Thread thread = launch("L028");
        // getQuietly returning null makes map give an empty Optional, so the wait continues until
        // Mithril exists, has a renderer and that game has a logic.
        Field renderer = Mithril.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        IRoll game = await(() -> Optional.ofNullable(Mithril.getMithril())
            .map(m -> (IRoll) getQuietly(renderer, m)).filter(g -> g.logic != null));
        assertSame(L028.class, game.logic.getClass());
        assertNull(game.gui.getMenu());
        // sound switched off in the stored options stays off
        assertEquals(0f, SampleSourcePool.DEFAULT.getGain(), 0f);
        // the pause menu's Quit, until the main loop that it ends has begun
        for (int i = 0; i < 40 && thread.isAlive(); i++) {
            // At most 40 tries with 500 ms joins, about 20 seconds, stopping once the thread has
            // ended.
            game.widgetActionPerformed(game.widgets.ingameMainButtonQuit);
            thread.join(500);
        }
        assertFalse(thread.isAlive());
        new File("iRoll.profiles").delete();
    }

    /**
     * Rethrows the checked IllegalAccessException as an Error so the read can run inside
     * Optional.map's lambda.
     */
    static Object getQuietly(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new Error(e);
        }
    }

    @Test
    public void unknownNameEndsInTheErrorAlert() throws Exception {
        // The first showing window must be a dialog with this title; after it is disposed, the
        // game thread has to end within 20 seconds.
        Thread thread = launch("de.welromex.iroll.logic.L999");
        Window alert = await(() -> Arrays.stream(Window.getWindows()).filter(Window::isShowing).findFirst());
        assertEquals("iRoll Fehler", ((Dialog) alert).getTitle());
        alert.dispose();
        thread.join(20000);
        assertFalse(thread.isAlive());
    }
}
