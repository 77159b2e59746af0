package de.welromex.iroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.function.Supplier;

import de.welromex.mithril.gui.Menu;

import org.junit.Test;

/**
 * The start job: a new player gets the welcome screen, types a name and reaches the main menu.
 */
public class StartTest {

    private static void waitForMenu(IRoll game, Supplier<Menu> menu) throws InterruptedException {
        for (int i = 0; i < 600 && (menu.get() == null || game.gui.getMenu() != menu.get()); i++)
            Thread.sleep(100);
        assertSame(menu.get(), game.gui.getMenu());
        Thread.sleep(500);
    }

    private static void type(Robot robot, int... keys) {
        for (int key : keys) {
            robot.keyPress(key);
            robot.keyRelease(key);
            robot.delay(100);
        }
    }

    @Test
    public void newPlayerReachesMainMenu() throws Exception {
        new File("iRoll.profiles").delete();
        new File("iRoll.properties").delete();
        System.setProperty("de.welromex.nointro", "true");
        Unpacker.unpack();
        final IRoll game = new IRoll();
        Thread thread = new Thread(() -> game.start(null));
        thread.start();
        waitForMenu(game, () -> game.menuWelcome);

        Robot robot = new Robot();
        // One character is refused: the welcome screen stays.
        type(robot, KeyEvent.VK_A, KeyEvent.VK_ENTER);
        Thread.sleep(500);
        assertSame(game.menuWelcome, game.gui.getMenu());
        type(robot, KeyEvent.VK_L, KeyEvent.VK_ENTER);
        waitForMenu(game, () -> game.menuMain);

        // Escape on the main menu quits; the profile is written on the way out.
        type(robot, KeyEvent.VK_ESCAPE);
        thread.join(20000);
        assertFalse(thread.isAlive());
        assertEquals("al", Profile.load()[0].getName());
        assertEquals(0, new Options().slot);
    }
}
