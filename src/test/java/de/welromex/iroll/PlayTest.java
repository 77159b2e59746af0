/*
 * Drives one game, launched without a level in startGame with a profile named Tester, through
 * adventure levels, lives, winning, the pause menu, keys and mazes. Each test begins and ends on
 * the main menu. brief, confirm, go, toMainMenu and await wrap the menu actions on the game thread
 * and the waits that follow, where go waits until the clock runs and no menu switch is in
 * progress. Results are checked in the live game and, for solved levels and winning, in the
 * profiles file read by Profile.load. winZoneReachable is a breadth-first search over level cells.
 */
package de.welromex.iroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.welromex.iroll.gameobject.WinZone;
import de.welromex.iroll.logic.L002;
import de.welromex.iroll.logic.L028;
import de.welromex.iroll.logic.L050;
import de.welromex.mithril.gui.Menu;

import java.io.File;
import java.util.ArrayDeque;

import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;

/**
 * The game's jobs as a player reaches them from the main menu.
 */
public class PlayTest {

    /**
     * Shared by all tests; set once in startGame.
     */
    static Played game;

    @BeforeClass
    public static void startGame() throws Exception {
        new File("iRoll.profiles").delete();
        new File("iRoll.properties").delete();
        game = Played.launch(null);
        // Either menu is accepted; the name is typed into the welcome input and confirmed on
        // whichever menu is shown.
        game.await(() -> game.gui.getMenu() == game.menuMain || game.gui.getMenu() == game.menuWelcome);
        game.run(() -> {
            game.widgets.welcomeInput.setText("Tester");
            game.gui.getMenu().fireWidgetConfirmAction();
        });
        await(game.menuMain);
    }

    /** Adventure, level button, briefing shown. */
    static void brief(int environment, int level) throws Exception {
        game.run(() -> game.widgetActionPerformed(game.widgets.mainButtonAdventure));
        game.await(() -> game.gui.getMenu() == game.menuAdventure);
        // Calls the button's action directly; buttons are indexed [environment][level].
        game.run(() -> game.widgets.adventureButtonsEnvironments[environment][level].onActionPerformed());
        game.await(() -> game.gui.getMenu() == game.menuIngameBriefing);
    }

    /** Enter on the menu shown. */
    static void confirm() throws Exception {
        game.run(() -> game.gui.getMenu().fireWidgetConfirmAction());
    }

    /** Enter (or Esc on the pause menu), then the game runs. */
    static void go() throws Exception {
        // On the pause menu, cancel resumes play; every other menu is confirmed.
        game.run(() -> {
            if (game.gui.getMenu() == game.menuIngameMain) {
                game.gui.getMenu().fireWidgetCancelAction();
            } else {
                game.gui.getMenu().fireWidgetConfirmAction();
            }
        });
        game.await(() -> !game.clock.isPaused() && !game.gui.isSwitching());
    }

    /** Esc in play, then Back to main menu. */
    static void toMainMenu() throws Exception {
        game.run(() -> game.processKeyboardInput(Keyboard.KEY_ESCAPE, true));
        await(game.menuIngameMain);
        game.run(() -> game.widgetActionPerformed(game.widgets.ingameMainButtonBackToMainMenu));
        await(game.menuMain);
    }

    /**
     * Waits for the given menu only, without checking whether a switch is still running.
     */
    static void await(Menu menu) throws Exception {
        game.await(() -> game.gui.getMenu() == menu);
    }

    @Test
    public void adventureLevelIsSolvedAndTheNextOneTaught() throws Exception {
        // Button [0][0] starts L028 with the coins goal.
        brief(0, 0);
        game.run(() -> {
            assertEquals(L028.class, game.logic.getClass());
            assertEquals(IRoll.I18N.getString("GOAL_COINS"), game.widgets.ingameBriefingLabelsGoals[0].getText());
        });
        go();
        // Completing L028 leads to L002's briefing, and the profiles file now records BLUE's
        // solved index 0.
        game.run(() -> game.logic.onLevelComplete());
        game.await(() -> game.logic instanceof L002 && game.gui.getMenu() == game.menuIngameBriefing);
        game.run(() -> {
            assertEquals(0, Profile.load()[game.options.slot].getSolved(Environment.BLUE));
            assertTrue(game.widgets.ingameBriefingButtonNext.isVisible());
            assertTrue(game.level.gameObjects.movables.contains(game.marble));
        });
        // Confirming this briefing shows two tutorial menus before play; in play the mouse is
        // grabbed.
        confirm();
        await(game.menuIngameTut0);
        game.run(() -> assertEquals(IRoll.I18N.getString("TUTORIAL_PREFIX") + " " + Tutorial.SWITCH.title,
            game.widgets.ingameTut0Title.getText()));
        confirm();
        await(game.menuIngameTut1);
        go();
        game.run(() -> assertTrue(Mouse.isGrabbed()));
        toMainMenu();
    }

    /** An extra life every 50 000 points, one lost per marble, the game over below none. */
    @Test
    public void livesCountUntilTheGameIsOver() throws Exception {
        brief(0, 0);
        go();
        game.run(() -> {
            game.player.profile.setLifes(0);
            // 49990 + 20 = 50010 passes 50 000, so lives go from 0 to 1; another 100 gives 50110,
            // which passes no new multiple, so lives stay 1.
            game.player.profile.setPoints(49990);
            game.addPoints(20, 0, 0, 0);
            assertEquals(1, game.player.profile.getLifes());
            game.addPoints(100, 0, 0, 0);
            assertEquals(1, game.player.profile.getLifes());
            // Two cells away from the start, so the reset to the start position after the loss can
            // be seen.
            game.marble.position.set(game.logic.startPosition.x + 64, game.logic.startPosition.y);
            game.logic.onMarbleDestroyed(null, game.marble, Marble.DeathType.ABYSS);
        });
        // Losing a marble with one life returns to the briefing with 0 lives and the marble at the
        // start.
        await(game.menuIngameBriefing);
        game.run(() -> {
            assertEquals(0, game.player.profile.getLifes());
            assertEquals(game.logic.startPosition, game.marble.position);
        });
        go();
        // With 0 lives another loss opens the lost menu; confirming it returns to the main menu
        // with 3 lives and 0 points.
        game.run(() -> game.logic.onMarbleDestroyed(null, game.marble, Marble.DeathType.HIT));
        await(game.menuIngameLost);
        confirm();
        await(game.menuMain);
        game.run(() -> {
            assertEquals(3, game.player.profile.getLifes());
            assertEquals(0, game.player.profile.getPoints());
        });
    }

    @Test
    public void lastLevelWinsTheGame() throws Exception {
        // Ten solved VIOLET levels open button [4][11], which starts L050.
        game.run(() -> game.player.profile.setSolved(Environment.VIOLET, 10));
        brief(4, 11);
        go();
        game.run(() -> {
            assertEquals(L050.class, game.logic.getClass());
            game.logic.onLevelComplete();
        });
        await(game.menuIngameWon);
        // The win is stored in the profiles file.
        game.run(() -> assertTrue(Profile.load()[game.options.slot].hasWon()));
        confirm();
        await(game.menuMain);
    }

    /** Esc in play: options, mission, restart, back to the game and to the main menu. */
    @Test
    public void pauseMenuLeadsEverywhere() throws Exception {
        brief(0, 0);
        go();
        game.run(() -> game.processKeyboardInput(Keyboard.KEY_ESCAPE, true));
        await(game.menuIngameMain);
        game.run(() -> {
            assertTrue(game.clock.isPaused());
            game.widgetActionPerformed(game.widgets.ingameMainButtonOptions);
        });
        await(game.menuOptions);
        game.run(() -> game.widgetActionPerformed(game.widgets.optionsButtonBack));
        await(game.menuIngameMain);
        game.run(() -> game.widgetActionPerformed(game.widgets.ingameMainButtonBriefing));
        await(game.menuIngameBriefing);
        go();
        game.run(() -> game.processKeyboardInput(Keyboard.KEY_ESCAPE, true));
        await(game.menuIngameMain);
        go();
        // Kept so the restart can be recognised as a new logic object of the same class.
        Logic played = game.call(() -> game.logic);
        game.run(() -> game.processKeyboardInput(Keyboard.KEY_ESCAPE, true));
        await(game.menuIngameMain);
        game.run(() -> game.widgetActionPerformed(game.widgets.ingameMainButtonRestart));
        game.await(() -> game.logic != played && game.gui.getMenu() == game.menuIngameBriefing);
        game.run(() -> assertEquals(played.getClass(), game.logic.getClass()));
        go();
        toMainMenu();
    }

    /** M and S switch music and sound, F12 saves a screenshot to the working folder. */
    @Test
    public void keysInPlay() throws Exception {
        brief(0, 0);
        go();
        // One second before now, giving the file time comparison below a margin.
        long started = System.currentTimeMillis() - 1000;
        game.run(() -> {
            // M flips music; the first S switches sound off with gain 0, the second brings the
            // gain back to volumeFX; F12 writes a PNG named iRoll-*.png.
            boolean music = game.options.music;
            game.processKeyboardInput(Keyboard.KEY_M, true);
            assertEquals(!music, game.options.music);
            game.processKeyboardInput(Keyboard.KEY_S, true);
            assertFalse(game.options.fx);
            assertEquals(0f, SampleSourcePool.DEFAULT.getGain(), 0f);
            game.processKeyboardInput(Keyboard.KEY_S, true);
            assertEquals(game.options.volumeFX, SampleSourcePool.DEFAULT.getGain(), 0f);
            game.processKeyboardInput(Keyboard.KEY_F12, true);
        });
        game.await(() -> new File(".").listFiles((dir, name) -> name.startsWith("iRoll-") && name.endsWith(".png")
            && new File(dir, name).lastModified() >= started).length > 0);
        toMainMenu();
    }

    /** A typed seed (kept within 1..999) builds a maze whose win zone can be reached; won, the next one. */
    @Test
    public void mazeOfTheTypedSeedLeadsToTheNext() throws Exception {
        game.run(() -> game.widgetActionPerformed(game.widgets.mainButtonMaze));
        await(game.menuMaze);
        game.run(() -> {
            // Three backspaces empty the input; typing 0 then shows 1, the lowest seed. Appending
            // 2, 3, 4 and 5 stops at three digits, 123.
            for (int i = 0; i < 3; i++) {
                game.gui.fireKeyPressed(Keyboard.KEY_BACK, '\0');
            }
            game.gui.fireKeyPressed(Keyboard.KEY_0, '0');
            assertEquals("1", game.widgets.mazeInput.getText());
            for (char c : "2345".toCharArray()) {
                game.gui.fireKeyPressed(Keyboard.KEY_2, c);
            }
            assertEquals(123, game.getMazeSeed());
            game.gui.getMenu().fireWidgetConfirmAction();
        });
        await(game.menuIngameBriefing);
        game.run(() -> {
            // The maze's level code is its seed, and its goal is the win zone.
            assertEquals(Maze.class, game.logic.getClass());
            assertEquals("123", game.logic.getLevelCode());
            assertEquals(IRoll.I18N.getString("GOAL_WINZONE"), game.widgets.ingameBriefingLabelsGoals[0].getText());
            assertTrue(winZoneReachable(game.level));
        });
        go();
        Logic maze = game.logic;
        // Completing the maze opens another maze whose level code equals getMazeSeed at that
        // point.
        game.run(() -> maze.onLevelComplete());
        game.await(() -> game.logic != maze && game.gui.getMenu() == game.menuIngameBriefing);
        game.run(() -> assertEquals(String.valueOf(game.getMazeSeed()), game.logic.getLevelCode()));
        go();
        toMainMenu();
    }

    /** Walks the visible cells without walls from the marble to the win zone. */
    static boolean winZoneReachable(Level level) {
        // get() throws if the level holds no win zone.
        GameObject zone = level.gameObjects.all.stream().filter(go -> go instanceof WinZone).findFirst().get();
        boolean[] seen = new boolean[level.cols * level.rows];
        ArrayDeque<int[]> open = new ArrayDeque<>();
        // The start cell is the marble's pixel position divided by the 32-pixel cell size.
        open.add(new int[] { level.marble.getX() / 32, level.marble.getY() / 32 });
        while (!open.isEmpty()) {
            int[] c = open.poll();
            // Hidden cells, seen cells and wall cells are skipped before marking, so each open
            // cell is expanded once.
            if (!level.isCellVisible(c[0], c[1]) || seen[c[0] + c[1] * level.cols] || level.getWall(c[0], c[1]) != null) {
                continue;
            }
            seen[c[0] + c[1] * level.cols] = true;
            // Reaching the zone's cell returns true; otherwise the four neighbours are queued, and
            // an empty queue means no path.
            if (c[0] == zone.x / 32 && c[1] == zone.y / 32) {
                return true;
            }
            open.add(new int[] { c[0] + 1, c[1] });
            open.add(new int[] { c[0] - 1, c[1] });
            open.add(new int[] { c[0], c[1] + 1 });
            open.add(new int[] { c[0], c[1] - 1 });
        }
        return false;
    }
}
