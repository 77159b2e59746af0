/*
 * Plays one game session through the menus, with the tests run in name order so each begins on the
 * menu the previous one left, and the last one ends the game. start clears both saved files,
 * stores options with FX volume 0.5 and launches without a level. click and key act, then wait
 * until the named menu is shown and no switch is in progress; type sends text to the three cheat
 * widgets. Stored results are read back by creating a new Options, which reads the options file,
 * and by Profile.load.
 */
package de.welromex.iroll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.welromex.iroll.logic.L150;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.Widget;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.input.Keyboard;

/**
 * The menu jobs as a new player reaches them, one game from a first start (no profile) to Quit.
 * Each step does on the game thread, between frames, what a click or a key press does.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest {

    /**
     * Shared by all tests; set once in start.
     */
    static Played game;

    @BeforeClass
    public static void start() throws Exception {
        new File("iRoll.profiles").delete();
        new File("iRoll.properties").delete();
        Options stored = new Options();
        stored.volumeFX = 0.5f;
        // This 0.5 is the FX pool gain b_ expects before changing anything.
        stored.store();
        // Launched with null for the level, so the game opens on its menus; with no profiles file
        // the welcome menu comes first.
        game = Played.launch(null);
        game.await(() -> game.gui != null && game.gui.getMenu() == game.menuWelcome);
    }

    static void run(Runnable step) throws Exception {
        game.run(step);
    }

    /** Clicks the widget, then waits for the menu the click leads to. */
    static void click(Widget widget, Menu next) throws Exception {
        run(() -> widget.onMouseClicked(0, widget.getX(), widget.getY(), 0, 0));
        // Waiting for isSwitching to be false keeps the next step from acting during a transition;
        // a null next waits until no menu is shown, as after a briefing's OK.
        game.await(() -> game.gui.getMenu() == next && !game.gui.isSwitching());
    }

    static void key(int keyCode, Menu next) throws Exception {
        // Sends a key press to the game's keyboard handling, then waits as click does.
        run(() -> game.processKeyboardInput(keyCode, true));
        game.await(() -> game.gui.getMenu() == next && !game.gui.isSwitching());
    }

    /**
     * Each character is its own game step and goes to all three cheat widgets, so whichever cheat
     * word is being typed reaches its widget.
     */
    static void type(String text) throws Exception {
        for (char c : text.toCharArray()) {
            run(() -> {
                game.widgets.mainCheatScrooge.onKeyPressed(0, c);
                game.widgets.mainCheatGyro.onKeyPressed(0, c);
                game.widgets.mainCheatGladstone.onKeyPressed(0, c);
            });
        }
    }

    @Test
    public void a_profilesAreCreatedSelectedAndDeleted() throws Exception {
        IRoll.Widgets w = game.widgets;
        // The padded one-letter name is not taken: confirming leaves the welcome menu shown.
        run(() -> w.welcomeInput.setText(" A "));
        run(() -> game.menuWelcome.fireWidgetConfirmAction());
        assertSame(game.menuWelcome, game.gui.getMenu());
        run(() -> w.welcomeInput.setText("Alice"));
        click(w.welcomeButtonOK, game.menuMain);
        // The first profile lands in slot 0, and the options file records slot 0 as selected.
        assertEquals("Alice", Profile.load()[0].getName());
        assertEquals(0, new Options().slot);

        click(w.mainButtonProfiles, game.menuProfiles);
        // Slot 1 has no profile, so its button leads to the welcome menu to name one; Bob then
        // becomes slot 1 and the stored slot follows.
        click(w.profilesButtonsProfiles[1], game.menuWelcome);
        run(() -> w.welcomeInput.setText("Bob"));
        click(w.welcomeButtonOK, game.menuMain);
        assertEquals(1, new Options().slot);

        click(w.mainButtonProfiles, game.menuProfiles);
        // An assigned slot's button selects it and goes straight back to the main menu.
        click(w.profilesButtonsProfiles[0], game.menuMain);
        assertEquals(0, new Options().slot);
        assertSame(game.profiles[0], game.player.getProfile());

        click(w.mainButtonProfiles, game.menuProfiles);
        // Deleting needs the Yes of the delete menu; slot 0 stays selected.
        click(w.profilesButtonsDelete[1], game.menuDeleteProfile);
        click(w.deleteProfileButtonYes, game.menuMain);
        assertFalse(game.profiles[1].isAssigned());
        assertEquals(0, new Options().slot);
    }

    @Test
    public void b_optionsApplyAtOnceAndAreStoredOnBack() throws Exception {
        IRoll.Widgets w = game.widgets;
        assertEquals(0.5f, SampleSourcePool.DEFAULT.getGain(), 1e-6);
        click(w.mainButtonOptions, game.menuOptions);
        // Each click stays on the options menu and takes effect at once in steps of 0.1: the
        // auditor gain becomes 0.9 and the FX pool gain goes from 0.5 to 0.4.
        click(w.optionsButtonDisplayModeFullscreen, game.menuOptions);
        click(w.optionsButtonMouseMinus, game.menuOptions);
        click(w.optionsButtonVolumeMainMinus, game.menuOptions);
        click(w.optionsButtonVolumeFXMinus, game.menuOptions);
        click(w.optionsButtonVolumeMusicPlus, game.menuOptions);
        click(w.optionsButtonVolumeRollingMinus, game.menuOptions);
        assertEquals(0.9f, game.audio.auditor.getGain(), 1e-6);
        assertEquals(0.4f, SampleSourcePool.DEFAULT.getGain(), 1e-6);
        // Still 1 in the file: mouse sensitivity is only written on Back, after which it reads
        // 0.9.
        assertEquals(1f, new Options().mouse, 1e-6);
        click(w.optionsButtonBack, game.menuMain);
        Options stored = new Options();
        assertFalse(stored.fullscreen);
        assertEquals(0.9f, stored.mouse, 1e-6);
        assertEquals(0.9f, stored.volumeAudio, 1e-6);
        assertEquals(0.4f, stored.volumeFX, 1e-6);
        assertEquals(0.3f, stored.volumeMusic, 1e-6);
        assertEquals(0.9f, stored.volumeRolling, 1e-6);
    }

    @Test
    public void c_adventureStartsUnlockedAndShowroomLevels() throws Exception {
        IRoll.Widgets w = game.widgets;
        click(w.mainButtonAdventure, game.menuAdventure);
        // Buttons are indexed [environment][level]; a new profile has only the first level of the
        // first environment open.
        assertTrue(w.adventureButtonsEnvironments[0][0].isEnabled());
        assertFalse(w.adventureButtonsEnvironments[0][1].isEnabled());
        assertFalse(w.adventureButtonsEnvironments[1][0].isEnabled());
        click(w.adventureButtonsEnvironments[0][0], game.menuIngameBriefing);
        assertSame(Environment.BLUE.getLogicClass(0), game.logic.getClass());

        // Options from the pause menu go back to the pause menu
        click(w.ingameBriefingButtonOK, null);
        key(Keyboard.KEY_ESCAPE, game.menuIngameMain);
        // Opened from the pause menu, Options' Back returns to the pause menu rather than the main
        // menu.
        click(w.ingameMainButtonOptions, game.menuOptions);
        click(w.optionsButtonBack, game.menuIngameMain);

        click(w.ingameMainButtonBackToMainMenu, game.menuMain);
        click(w.mainButtonAdventure, game.menuAdventure);
        // The first showroom button starts L150.
        click(w.adventureButtonsShowroom[0], game.menuIngameBriefing);
        assertSame(L150.class, game.logic.getClass());
        click(w.ingameBriefingButtonOK, null);
        key(Keyboard.KEY_ESCAPE, game.menuIngameMain);
        click(w.ingameMainButtonBackToMainMenu, game.menuMain);
    }

    @Test
    public void d_cheatsTypedOnTheMainMenu() throws Exception {
        IRoll.Widgets w = game.widgets;
        Profile profile = game.profiles[0];
        // The first cheat word sets VIOLET's solved count to 11, which enables adventure button
        // [4][11].
        type("gladstonegander");
        assertEquals(11, profile.getSolved(Environment.VIOLET));
        click(w.mainButtonAdventure, game.menuAdventure);
        assertTrue(w.adventureButtonsEnvironments[4][11].isEnabled());
        click(w.adventureButtonBack, game.menuMain);

        int points = profile.getPoints();
        // The points rise only after the test sees step 1 of mainAnimation and sets its hurry
        // flag, then waits for the profile's points to grow.
        type("scroogemcduck");
        game.await(() -> w.mainAnimation.step == 1);
        run(() -> w.mainAnimation.hurry = true);
        game.await(() -> profile.getPoints() > points);

        // With this cheat typed, Insert in play adds one life and End moves on to the briefing of
        // the next BLUE level.
        type("gyrogearloose");
        click(w.mainButtonAdventure, game.menuAdventure);
        click(w.adventureButtonsEnvironments[0][0], game.menuIngameBriefing);
        click(w.ingameBriefingButtonOK, null);
        int lifes = profile.getLifes();
        run(() -> game.processKeyboardInput(Keyboard.KEY_INSERT, true));
        assertEquals(lifes + 1, profile.getLifes());
        key(Keyboard.KEY_END, game.menuIngameBriefing);
        assertSame(Environment.BLUE.getLogicClass(1), game.logic.getClass());
        click(w.ingameBriefingButtonOK, null);
        key(Keyboard.KEY_ESCAPE, game.menuIngameMain);
        click(w.ingameMainButtonBackToMainMenu, game.menuMain);
    }

    @Test
    public void e_credits() throws Exception {
        click(game.widgets.mainButtonCredits, game.menuCredits);
        click(game.widgets.creditsButtonBack, game.menuMain);
    }

    @Test
    public void f_escapeOnTheMainMenuQuitsAndSavesProfiles() throws Exception {
        // Cancel on the main menu ends the game thread; the reloaded profiles keep Alice with the
        // cheat's 11 VIOLET levels and slot 1 still empty.
        run(() -> game.menuMain.fireWidgetCancelAction());
        game.thread.join(20000);
        assertFalse(game.thread.isAlive());
        Profile[] profiles = Profile.load();
        assertEquals("Alice", profiles[0].getName());
        assertEquals(11, profiles[0].getSolved(Environment.VIOLET));
        assertFalse(profiles[1].isAssigned());
        new File("iRoll.profiles").delete();
        new File("iRoll.properties").delete();
    }
}
