/*
 * Runs the marble game: the constructor picks the usable display modes and opens the renderer, and
 * run() builds every menu, plays the intro screens, preloads textures and sounds behind a progress
 * bar, and then loops until quit. The state field routes input and drawing. In menu states, mouse
 * and keys go to the ScreenManager. In GAME, mouse motion steers the ball and update() runs the
 * per-frame collision step. Menu navigation comes back through screenEntered, screenTransitionDone
 * and actionPerformed, which load levels and switch state with setState. levelComplete,
 * levelFailed and die start IntervalTriggers; when one fires, update() returns true and run()
 * skips drawing that frame.
 */
package de.welromex.iroll;

import de.welromex.audio.SourceEffects;
import de.welromex.render.Anchor;
import de.welromex.render.ClipView;
import de.welromex.render.DisplayModeComparator;
import de.welromex.render.FpsCounter;
import de.welromex.render.GlUtil;
import de.welromex.render.Renderer;
import de.welromex.gui.Component;
import de.welromex.gui.GridLayout;
import de.welromex.gui.ImageButton;
import de.welromex.gui.Label;
import de.welromex.gui.Menu;
import de.welromex.gui.NinePatch;
import de.welromex.gui.ScreenManager;
import de.welromex.gui.Slide;
import de.welromex.gui.SmoothTween;
import de.welromex.gui.SpriteWidget;
import de.welromex.gui.TextField;
import de.welromex.particle.ParticleLibrary;
import de.welromex.sprite.Sprite;
import de.welromex.sprite.StillSprite;
import de.welromex.render.font.BitmapFont;
import de.welromex.render.font.ColoredText;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.DefaultProgressMonitor;
import de.zenrarix.util.Dice;
import de.zenrarix.util.Formats;
import de.zenrarix.util.Images;
import de.zenrarix.util.Numbers;
import de.zenrarix.util.ProgressTimer;
import de.zenrarix.util.timing.IntervalTrigger;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import javolution.util.FastTable;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.LWJGLUtil;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Master class of iRoll, handling display, menus, input and the main loop.
 */
public class Game
{
    /**
     * Localized texts.
     */
    protected static final ResourceBundle messages;
    /**
     * Logger.
     */
    protected static final Logger         log;
    /**
     * Assigned only in run(), after the intro screens, so it is null during construction and the
     * intro. Gameplay sounds, music volume and the beginLoading/endLoading calls around level
     * loads all go through it.
     */
    protected AudioController             services;

    static {
        // Assigned in this order so the debug line below can log. ResourceBundle.getBundle throws
        // MissingResourceException when the I18N bundle is absent, which makes class
        // initialization of Game fail.
        log = LoggerFactory.getLogger(Game.class);
        messages = ResourceBundle.getBundle("I18N");
        log.debug("Class {} loaded.", Game.class.getName());
    }

    /**
     * Game clock started in the constructor. setState pauses it in every state except GAME, so
     * rule timers, the ball physics trigger and the fade triggers built on it stand still while a
     * menu is open.
     */
    protected DefaultClock                 timer;
    /**
     * Reusable list of Collision entries that currentGame.collide fills each frame. sort() orders
     * it with Collision.COMPARATOR; it starts with room for 100 entries and is cleared by
     * resetLevelState.
     */
    private FastTable                      fastEntries;
    /**
     * Modes of at least 1024x768 with one entry per resolution, sorted by DisplayModeComparator.
     * The resolution buttons step through it by index, and currentMode is always one of its
     * elements.
     */
    private List                           displayModes;
    /**
     * Counts preload steps; run() starts it with the total number of advanceProgress calls it will
     * make, and each advanceProgress call steps it by one.
     */
    private DefaultProgressMonitor         frameCounter;
    /**
     * Level class passed on start.
     */
    protected Class                        levelClass;
    private BitmapFont                     fontSmall;
    private BitmapFont                     fontMedium;
    private BitmapFont                     fontContourLarge;
    private BitmapFont                     fontContourRed;
    private BitmapFont                     fontHuge;
    private BitmapFont                     fontHugeRed;
    /**
     * Started in run() on the game clock and updated once per main-loop iteration.
     */
    private FpsCounter                     particleSystem;
    /**
     * Selects both the input routing in update() and the branch in render(). Only setState also
     * pauses or resumes the timer and grabs the mouse; the direct assignments in run() change the
     * state without doing so.
     */
    private GameState                      state                  = GameState.INIT;
    protected ScreenManager                stateMachine;
    /**
     * Created in run() and handed to the progress monitor; in the INIT state render() reads its
     * progress and its game's display size to draw the loading bar.
     */
    private TiltInput                      loader;
    /**
     * Captured in the constructor. updateSettingsScreen compares these with the current choice and
     * shows the restart hint when either differs.
     */
    private DisplayMode                    startMode;
    private boolean                        startFullscreen;
    /**
     * Opacity of the white full-screen quad drawn by renderFade. It starts at 1 and run() lowers
     * it to 0 during the INTRO_TO_INIT fade.
     */
    private float                          introAlpha;
    /**
     * Collision last passed to bounce. It throttles repeated hit() calls on the same obstacle and
     * triggers the push-off after two bounces in a row on one obstacle; resetLevelState clears it.
     */
    private Collision                      lastCollision;
    /**
     * For collision detection.
     */
    private Vector2f                       ballPosPrev;
    /**
     * Scratch vector for the tangential velocity part in bounce, reused so no vector is allocated
     * per bounce.
     */
    private Vector2f                       tmpVector;
    /**
     * currentGame, currentLevel and ball are set together in loadLevel: currentGame is the level's
     * world, and ball is that world's ball.
     */
    protected Level2                       currentGame;
    protected Level                        currentLevel;
    protected Marble                       ball;
    /**
     * Marks that the ball position was already set during the current collision step. update()
     * clears it before scanning collisions; bounce and resetSurface set it; if it is still false
     * afterwards, update() moves the ball to the roll result or to ballTarget.
     */
    private boolean                        needsRedraw;
    /**
     * First intro screen, holding the intro logo and intro text; introSecond holds the title and
     * credits, and both are shown only when the intro is not skipped.
     */
    private Menu                           buttonFrame;
    private Menu                           introSecond;
    /**
     * Loading screen shown under the progress bar while run() preloads assets.
     */
    private Menu                           initScreen;
    private Menu                           newProfileScreen;
    protected Menu                         mainMenu;
    private Menu                           levelSelectScreen;
    private Menu                           mazeScreen;
    private Menu                           settingsScreen;
    private Menu                           profileSelectScreen;
    private Menu                           deleteProfileScreen;
    private Menu                           aboutScreen;
    /**
     * loadingScreen and mazeLoadingScreen stay up while the level is built; screenTransitionDone
     * starts loadLevel once the transition into one of them has finished.
     */
    protected Menu                         loadingScreen;
    private Menu                           mazeLoadingScreen;
    private Menu                           inGameMenu;
    protected Menu                         goalsScreen;
    protected Menu                         gameOverScreen;
    protected Menu                         gameWonScreen;
    private Menu                           tutorialFirst;
    private Menu                           tutorialSecond;
    private Menu                           tutorialThird;
    private Menu                           introPicScreen;
    /**
     * Created in the constructor through Renderer.create and reassigned by displayCreated.
     */
    protected Renderer                     display;
    /**
     * Set when the level state was reset; the next collision step is skipped.
     */
    private boolean                        levelReset;
    /**
     * Maze seed between 1 and 999; it is rolled anew each time the maze screen opens and can be
     * edited in the seed field.
     */
    protected int                          randomSeed;
    /**
     * Persisted with save() when the profile or the options change. Its displayMode string joins
     * width, height, bits per pixel and frequency with "x", as in "1024x768x32x60".
     */
    protected final Settings               settings               = new Settings();
    private ClipView                       camera;
    /**
     * Effect timers and stats (lives, points, theme progress) for the active profile. A new
     * instance is built whenever the active profile changes.
     */
    protected EffectTimers                 lives;
    /**
     * Five profile slots; the profile and delete screens address them by index 0 to 4. They are
     * written back with Profile.saveAll when a profile is created and when run() ends.
     */
    protected Profile[]                    profiles               = Profile.loadAll();
    /**
     * Set to true only by levelFailed and cleared by resetLevelState; while a fade-out runs,
     * render() shows the lost text when it is true and the done text otherwise.
     */
    protected boolean                      levelDone;
    /**
     * Main loop condition in run(). It becomes false on a window close request and on the quit
     * actions.
     */
    private boolean                        runLoop;
    /**
     * Floating texts placed at projected world points: scoreLayerA shows point changes,
     * scoreLayerB extra life, shield and plating, and statusLayer the music and sound toggles.
     * resetLevelState recreates all three.
     */
    private TextEffectLayer                scoreLayerA;
    private TextEffectLayer                scoreLayerB;
    private TextEffectLayer                statusLayer;
    /**
     * Entry of displayModes chosen on the settings screen. It is compared by identity with
     * startMode and located with indexOf.
     */
    private DisplayMode                    currentMode;
    private boolean                        fpsOverride;
    /**
     * While false, render() draws no HUD over the 3D view, nor the level-end text or the FPS line
     * that sit inside that branch.
     */
    private boolean                        showHud;
    private boolean                        showFps;
    /**
     * True when resources/intro2.jpg is on the system class path; it adds a third intro screen
     * with the picture.
     */
    protected boolean                      hasIntroImage;
    private StillSprite                    imageLives;
    private StillSprite                    imageTime;
    private StillSprite                    imageScore;
    private String                         textLevelDone;
    private String                         textLevelLost;
    private String                         versionText;
    /**
     * Built by updateStatusText and drawn at the bottom right of the menu background when not
     * empty.
     */
    private String                         statusText;
    /**
     * Each ColoredText pairs a BitmapFont with two colours. displayCreated creates them, several
     * fields share one instance, and the buttons and HUD read them, so they must exist before
     * run() builds the menus.
     */
    protected ColoredText                  fontWhiteLarge;
    protected ColoredText                  fontWhiteContour;
    private ColoredText                    styleSmallDark;
    private ColoredText                    styleSmallBlue;
    private ColoredText                    styleSmallRed;
    private ColoredText                    styleSmallRedLight;
    private ColoredText                    styleAccent;
    private ColoredText                    styleLabel;
    private ColoredText                    styleTitle;
    private ColoredText                    styleTitleAlt;
    private ColoredText                    styleHudLabel;
    private ColoredText                    styleHudValue;
    protected ColoredText                  styleMenuBig;
    protected ColoredText                  styleMenuBigDim;
    protected ColoredText                  styleMenuRed;
    protected ColoredText                  styleWhite;
    protected ColoredText                  yellowContourFont;
    private ColoredText                    styleYellow;
    private ColoredText                    styleHighlight;
    private ColoredText                    styleHud;
    /**
     * Set at level end and on death. While true, update() skips the rim, center and hit callbacks
     * of obstacles but still bounces the ball off HIT entries.
     */
    private boolean                        paused;
    /**
     * Profile slot for a new profile.
     */
    private int                            selectedProfile;
    /**
     * Profile slot to delete.
     */
    private int                            pendingProfile;
    /**
     * Level class loaded from the level selection.
     */
    protected Class                        pendingLevelClass;
    /**
     * Shared output of Renderer.project for the floating-text methods; each caller reads it right
     * after projecting.
     */
    private Vector2f                       pixelOffset;
    /**
     * For collision detection.
     */
    private Vector2f                       ballTarget;
    /**
     * Trigger running BallPhysics on the game clock. update() polls it once per unpaused GAME
     * frame, after the rules update and before collisions.
     */
    private IntervalTrigger                mainLoopTransition;
    /**
     * End of a level, won or lost.
     */
    private IntervalTrigger                fadeOutTransition;
    /**
     * Restart after losing a life.
     */
    private IntervalTrigger                fadeInTransition;
    /**
     * Holds every widget the menus place; created in run() before any Menu is built.
     */
    protected MenuScreens                  ui;

    /**
     * Creates a new master game instance and initializes the display.
     * 
     * @throws LWJGLException On initialization errors.
     */
    Game() throws LWJGLException {
        // Window icons: one 128x128 image on macOS, 16x16 and 32x32 elsewhere. Each buffer holds
        // width * height * 4 bytes, e.g. 128 * 128 * 4 = 65536. The cast to byte[] needs a
        // byte-backed raster with four bands; any other raster makes getDataElements return a
        // different array type and the cast throws.
        ByteBuffer[] iconBuffers;
        if (LWJGLUtil.getPlatform() == LWJGLUtil.PLATFORM_MACOSX) {
            iconBuffers = new ByteBuffer[1];
            final BufferedImage iconImage = Images.load("resources/icon128.png");
            final byte[] rgbArray = (byte[])iconImage.getRaster().getDataElements(0, 0, 128, 128, null);
            final ByteBuffer iconBuffer = BufferUtils.createByteBuffer(128 * 128 * 4);
            iconBuffer.put(rgbArray, 0, rgbArray.length);
            // flip() sets the limit to the bytes written and the position back to 0, so
            // Display.setIcon reads the whole image.
            iconBuffer.flip();
            iconBuffers[0] = iconBuffer;
        } else {
            iconBuffers = new ByteBuffer[2];
            final BufferedImage iconImage16 = Images.load("resources/icon16.png");
            final byte[] rgbArray16 = (byte[])iconImage16.getRaster().getDataElements(0, 0, 16, 16, null);
            final ByteBuffer iconBuffer16 = BufferUtils.createByteBuffer(16 * 16 * 4);
            iconBuffer16.put(rgbArray16, 0, rgbArray16.length);
            iconBuffer16.flip();
            BufferedImage iconImage32;
            iconImage32 = Images.load("resources/icon32.png");
            final byte[] rgbArray32 = (byte[])iconImage32.getRaster().getDataElements(0, 0, 32, 32, null);
            final ByteBuffer iconBuffer32 = BufferUtils.createByteBuffer(32 * 32 * 4);
            iconBuffer32.put(rgbArray32, 0, rgbArray32.length);
            iconBuffer32.flip();
            iconBuffers[0] = iconBuffer16;
            iconBuffers[1] = iconBuffer32;
        }
        Display.setIcon(iconBuffers);
        // Keeps one mode per resolution of at least 1024x768. A kept mode with lower depth or
        // lower frequency is swapped for the new one; otherwise the new mode is dropped. Trace:
        // kept 1024x768x16x60, new 32-bit 60 Hz, gives depth lower, so swapped. Kept 32x60, new
        // 16-bit 85 Hz, gives depth not lower but frequency lower, so the 16-bit 85 Hz mode
        // replaces it.
        final DisplayMode[] lwjglModes = Display.getAvailableDisplayModes();
        GlUtil.logDisplayModes(lwjglModes);
        displayModes = new ArrayList();
        for (final DisplayMode lwjglMode : lwjglModes) {
            // Only 1024x768 or higher.
            if (lwjglMode.getWidth() < 1024 || lwjglMode.getHeight() < 768) {
                continue;
            }
            // Stays true when no kept mode of this resolution was at least as good; only then is
            // lwjglMode added.
            boolean noRemove = true; // allow add
            DisplayMode worseMode = null; // will be replaced by lwjglMode
            for (final Object entry : displayModes) {
                final DisplayMode thatMode = (DisplayMode)entry;
                if (thatMode.getWidth() != lwjglMode.getWidth() || thatMode.getHeight() != lwjglMode.getHeight()) {
                    continue;
                }
                // Less color depth than lwjglMode.
                if (thatMode.getBitsPerPixel() < lwjglMode.getBitsPerPixel()) {
                    worseMode = thatMode;
                    break;
                }
                // Lower frequency.
                if (thatMode.getFrequency() < lwjglMode.getFrequency()) {
                    worseMode = thatMode;
                    break;
                }
                noRemove = false;
            }
            // At most one mode is removed per candidate, because the scan breaks at the first
            // worse match; since only one mode per resolution is ever kept, that is enough.
            if (worseMode != null) {
                displayModes.remove(worseMode);
            }
            if (noRemove) {
                displayModes.add(lwjglMode);
            }
        }
        // Thrown when the monitor offers nothing of at least 1024x768; the game cannot start then.
        if (displayModes.isEmpty()) {
            throw new Error("No display modes found!");
        }
        // The first sorted entry is the fallback when the saved displayMode string matches no kept
        // mode.
        Collections.sort(displayModes, new DisplayModeComparator());
        currentMode = (DisplayMode)displayModes.get(0);
        for (final Object entry : displayModes) {
            final DisplayMode dm = (DisplayMode)entry;
            // The comparison string is built the same way actionPerformed builds
            // settings.displayMode, e.g. "1280x1024x32x60".
            if (settings.displayMode.equals(dm.getWidth() + "x" + dm.getHeight() + "x" + dm.getBitsPerPixel() + "x" +
                    dm.getFrequency())) {
                currentMode = dm;
                break;
            }
        }
        // Snapshot for the restart hint; the display itself is not switched again while the game
        // runs.
        startMode = currentMode;
        startFullscreen = settings.fullscreen;
        // The window uses the mode GlUtil finds for the settings string among all modes the system
        // reports, not among the filtered list; currentMode only drives the settings screen.
        final DisplayMode lwjglMode = GlUtil.findDisplayMode(settings.displayMode, lwjglModes);
        log.debug("Selected display mode: {}", lwjglMode);
        display = Renderer.create(this, lwjglMode, settings.fullscreen, "iRoll");
        // Vsync stays on unless the system property de.welromex.novsync is true.
        final boolean useVsync = !Boolean.getBoolean("de.welromex.novsync");
        // Boolean.getBoolean is true only when the system property exists and equals "true"
        // ignoring case, so vsync is on by default.
        display.setVsync(useVsync);
        display.setScreenshotDir(new File("."));
        // Started here so it is running before run() builds the text fields and loads levels.
        timer = new DefaultClock();
        timer.start();
        runLoop = false;
        currentLevel = null;
        currentGame = null;
        introAlpha = 1.0f;
        // Created once and reused for every frame; the comparator set here is what sort() in
        // update() uses.
        fastEntries = new FastTable(100);
        fastEntries.setValueComparator(Collision.COMPARATOR);
        ballPosPrev = new Vector2f();
        showHud = true;
        showFps = Boolean.getBoolean("de.welromex.showfps");
        // Looked up on the system class path; a null result drops the picture screen from the
        // intro.
        hasIntroImage = ClassLoader.getSystemResource("resources/intro2.jpg") != null;
        fpsOverride = false;
        tmpVector = new Vector2f();
        pixelOffset = new Vector2f();
        ballTarget = new Vector2f();
        textLevelDone = messages.getString("LEVEL_DONE");
        textLevelLost = messages.getString("LEVEL_LOST");
        versionText = messages.getString("GUI_VERSION") + ": " + "1.5";
        statusText = "";
    }

    /**
     * Adds an extra life.
     * 
     * @param large Whether the short text is shown.
     * @param row Matrix row.
     * @param column Matrix column.
     * @param counter Height.
     */
    public final void extraLife(final boolean large, final int row, final int column, final int counter) {
        // Adds one life, projects the grid point (row, column, height) to screen pixels and floats
        // a text there. With large set, only the extra-life text is shown; otherwise the text also
        // shows the 50 thousand threshold, with the localized thousands separator between "50" and
        // "000". addPoints passes false, the Insert cheat key passes true.
        lives.stats.setLives(lives.stats.getLives() + 1);
        Renderer.getInstance().project(row, column, counter, pixelOffset);
        if (large) {
            scoreLayerB.show((int)pixelOffset.x, (int)pixelOffset.y, messages.getString("EXTRA_LIFE"));
        } else {
            scoreLayerB.show((int)pixelOffset.x,
                             (int)pixelOffset.y,
                             "50" + messages.getString("HUD_THOUSANDS") + "000 = " + messages.getString("EXTRA_LIFE"));
        }
    }

    /**
     * Activates the plating.
     * 
     * @param row Matrix row.
     * @param column Matrix column.
     * @param counter Height.
     */
    public final void plating(final int row, final int column, final int counter) {
        // Sets the plating flag through the rules' game reference, then floats the PLATING text at
        // the projected grid point.
        currentGame.rules.game.lives.setPlating(true);
        Renderer.getInstance().project(row, column, counter, pixelOffset);
        scoreLayerB.show((int)pixelOffset.x, (int)pixelOffset.y, messages.getString("PLATING"));
    }

    /**
     * Increases credit.
     * 
     * @param additionalPoints The value.
     * @param row Matrix row.
     * @param column Matrix column.
     * @param counter Height.
     */
    public final void addPoints(final int additionalPoints,
                                final int row,
                                final int column,
                                final int counter)
    {
        // Adds the points, grants at most one extra life per call, and floats the signed amount.
        // The current level must be loaded, since the extra life is routed through
        // currentGame.rules.game.
        final int pointsOld = lives.stats.getPoints();
        final int pointsNew = pointsOld + additionalPoints;
        lives.stats.setPoints(pointsNew);
        // Every 50000 points give an extra life.
        if (pointsOld / 50000 < pointsNew / 50000) {
            // Compares how many whole 50000 blocks the score held before and after. 49800 + 500
            // gives 0 < 1, so one extra life; 0 + 120000 gives 0 < 2, still only one call; 50100 -
            // 200 gives 1 < 0, false, so losing points never removes a life.
            SoundManager.INSTANCE.playWith(services.extraLifeSound, null);
            currentGame.rules.game.extraLife(false, row, column, counter);
        }
        Renderer.getInstance().project(row, column, counter, pixelOffset);
        // Negative amounts already carry their minus sign, as in "-200"; zero and positive amounts
        // get a "+", as in "+0".
        scoreLayerA.show((int)pixelOffset.x,
                         (int)pixelOffset.y,
                         additionalPoints < 0 ? String.valueOf(additionalPoints) : "+" + additionalPoints);
    }

    /**
     * Activates the shield.
     * 
     * @param row Matrix row.
     * @param column Matrix column.
     * @param counter Height.
     */
    public final void shield(final int row, final int column, final int counter) {
        currentGame.rules.game.lives.setShield(true);
        Renderer.getInstance().project(row, column, counter, pixelOffset);
        scoreLayerB.show((int)pixelOffset.x, (int)pixelOffset.y, messages.getString("SHIELD"));
    }

    /**
     * Floats a status text 32 units above the surface height under the ball; needs a loaded level
     * and ball.
     */
    private void showStatus(final String text) {
        Renderer.getInstance().project(ball.position.x,
                                       ball.position.y,
                                       currentGame.getHeight((int)ball.position.x, (int)ball.position.y) + 32.0F,
                                       pixelOffset);
        statusLayer.show((int)pixelOffset.x, (int)pixelOffset.y, text);
    }

    /**
     * Consumes the level reset flag.
     * 
     * @return Whether the level state was reset since the last call.
     */
    private boolean consumeReset() {
        // One-shot read of levelReset: true is returned once and the flag is cleared, so the reset
        // skips or aborts exactly one collision step.
        if (levelReset) {
            levelReset = false;
            return true;
        }
        return false;
    }

    /**
     * Small buttons with text.
     * 
     * @param text Button label.
     * @return Graphical layout element with button functionality.
     */
    protected final ImageButton createSmallButton(final String text) {
        // 128x64 button: pressed and hover use the active image, normal, focus and disabled the
        // passive one. It slides in, tweens out, reports clicks to this object through
        // actionPerformed, and draws at depth -2.
        final ImageButton button = new ImageButton(128, 64, styleSmallDark, text);
        button.setHoverFont(styleSmallRed);
        button.setPressedImage(Assets.getTile(SpriteType.BUTTON_AQUA_128_ACTIVE).getSprite());
        button.setHoverImage(Assets.getTile(SpriteType.BUTTON_AQUA_128_ACTIVE).getSprite());
        button.setNormalImage(Assets.getTile(SpriteType.BUTTON_AQUA_128_PASSIVE).getSprite());
        button.setFocusImage(Assets.getTile(SpriteType.BUTTON_AQUA_128_PASSIVE).getSprite());
        button.setDisabledImage(Assets.getTile(SpriteType.BUTTON_AQUA_128_PASSIVE).getSprite());
        button.getFrame().setOpacity(0.25f);
        button.setShowEffect(new Slide(180.0f, 256, true, false));
        button.setHideEffect(new SmoothTween(true));
        button.setListener(this);
        button.setDepth(-2);
        return button;
    }

    /**
     * Bigger buttons.
     * 
     * @param string Button label.
     * @return Graphical layout element with button functionality.
     */
    protected final ImageButton createButton(final String string) {
        // 256x64 variant with the larger blue font and the red hover font; unlike the small button
        // it sets no disabled image and keeps the default frame opacity.
        final ImageButton button = new ImageButton(256, 64, styleSmallBlue, string);
        button.setHoverFont(styleSmallRedLight);
        button.setPressedImage(Assets.getTile(SpriteType.BUTTON_AQUA_256_ACTIVE).getSprite());
        button.setHoverImage(Assets.getTile(SpriteType.BUTTON_AQUA_256_ACTIVE).getSprite());
        button.setNormalImage(Assets.getTile(SpriteType.BUTTON_AQUA_256_PASSIVE).getSprite());
        button.setFocusImage(Assets.getTile(SpriteType.BUTTON_AQUA_256_PASSIVE).getSprite());
        button.setShowEffect(new Slide(180.0f, 256, true, false));
        button.setHideEffect(new SmoothTween(true));
        button.setListener(this);
        button.setDepth(-2);
        return button;
    }

    /**
     * Small "-" button.
     * 
     * @return Graphical layout element with button functionality.
     */
    protected final ImageButton createMinusButton() {
        // Small button with the large font, and a dimmed font while disabled, used for the
        // settings steppers.
        final ImageButton button = createSmallButton("-");
        button.setFont(styleMenuBig);
        button.setHoverFont(styleMenuRed);
        button.setDisabledFont(styleMenuBigDim);
        return button;
    }

    /**
     * Small "+" button.
     * 
     * @return Graphical layout element with button functionality.
     */
    protected final ImageButton createPlusButton() {
        final ImageButton button = createSmallButton("+");
        button.setFont(styleMenuBig);
        button.setHoverFont(styleMenuRed);
        button.setDisabledFont(styleMenuBigDim);
        return button;
    }

    /**
     * Creates an image widget.
     * 
     * @return Graphical layout element showing a sprite.
     */
    protected final SpriteWidget createImageWidget(final int row, final int column) {
        // 128x128 sprite holder with the same slide-in and tween-out effects as the buttons; the
        // tutorial screens set its sprite and x position.
        final SpriteWidget spriteWidget = new SpriteWidget(128, 128);
        spriteWidget.setShowEffect(new Slide(180.0f, 256, true, false));
        spriteWidget.setHideEffect(new SmoothTween(true));
        spriteWidget.setListener(this);
        return spriteWidget;
    }

    /**
     * Creates a text input field.
     * 
     * @param text The String to edit.
     * @return Graphical layout element for text input.
     */
    protected final TextField createTextField(final String text) {
        // 480x16 input field with a 24 pixel nine-patch border on every side, centered text and
        // the game timer passed to it. The name and maze seed fields come from here, and their
        // changes reach actionPerformed through the listener.
        final TextField textFieldWidget = new TextField(480, 16, styleLabel, ReadableColor.WHITE, timer);
        textFieldWidget.setFrame(new NinePatch(480, 16, Assets.getTexture(SpriteAsset.FRAME_24), 24, 24, 24, 24));
        textFieldWidget.setText(text);
        textFieldWidget.setAlignment(0.5f);
        textFieldWidget.setCharset(messages.getString("CHARSET"));
        textFieldWidget.setShowEffect(new Slide(180.0f, 256, true, false));
        textFieldWidget.setHideEffect(new SmoothTween(true));
        textFieldWidget.setListener(this);
        return textFieldWidget;
    }

    /**
     * Creates a label.
     * 
     * @return Graphical layout element showing the text.
     */
    protected static Label createLabel(final String text, final ColoredText pixelFont) {
        final Label label = new Label(pixelFont, text);
        label.setShowEffect(new Slide(180.0f, 256, true, false));
        label.setHideEffect(new SmoothTween(true));
        return label;
    }

    private void confirmDeleteProfile(final int profileIndex) {
        // Empty slots cannot be deleted. The index is kept for screenEntered, which builds the
        // question text, and for the confirm handler.
        if (!profiles[profileIndex].exists()) {
            return;
        }
        this.pendingProfile = profileIndex;
        stateMachine.show(deleteProfileScreen);
    }

    /**
     * Advances the loading progress and renders a frame.
     */
    protected final void advanceProgress() {
        // Draws one frame by hand during the blocking preload, before the main loop runs: the
        // shared clock time is refreshed first so the menu transitions and the bar move, then the
        // monitor steps once.
        DefaultClock.updateNow();
        frameCounter.step(1);
        stateMachine.update();
        display.renderFrame();
        Display.update();
    }

    /**
     * Drains mouse and keyboard events, advances menus and, in GAME, the rules, physics and
     * collisions. It returns true only in the frame a fade trigger fires; run() then draws nothing
     * for that frame.
     */
    private boolean update() {
        // Menu states pass every mouse event to the screen manager. In GAME the motion feeds the
        // ball velocity, but only while the timer runs and the window has focus.
        while (Mouse.next()) {
            if (state.menu) {
                stateMachine.handleMouse();
                continue;
            }
            if (state == GameState.GAME) {
                if (!timer.isPaused() && Display.isActive()) {
                    // Screen motion maps onto rotated world axes: x gains dx + dy and y gains dy -
                    // dx, each scaled by grip and sensitivity. With grip 1, sensitivity 1, dx 2
                    // and dy 0, velocity changes by (+2, -2). A grip of 0, set on level end and
                    // death, removes all steering.
                    ball.velocity.x += Mouse.getEventDX() * ball.grip * settings.sensitivity;
                    ball.velocity.x += Mouse.getEventDY() * ball.grip * settings.sensitivity;
                    ball.velocity.y -= Mouse.getEventDX() * ball.grip * settings.sensitivity;
                    ball.velocity.y += Mouse.getEventDY() * ball.grip * settings.sensitivity;
                }
            }
        }
        // Menus react only to key presses. Escape cancels the current menu, Enter and keypad Enter
        // confirm it, and any other key goes to the screen manager.
        while (Keyboard.next()) {
            if (state.menu) {
                if (Keyboard.getEventKeyState()) {
                    if (Keyboard.getEventKey() == Keyboard.KEY_ESCAPE) {
                        if (stateMachine.getCurrent() != null) {
                            stateMachine.getCurrent().cancel();
                        }
                    } else if (Keyboard.getEventKey() != Keyboard.KEY_RETURN &&
                            Keyboard.getEventKey() != Keyboard.KEY_NUMPADENTER) {
                        stateMachine.handleKey();
                    } else {
                        if (stateMachine.getCurrent() != null) {
                            stateMachine.getCurrent().confirm();
                        }
                    }
                }
            } else if (state == GameState.GAME) {
                final int eventKey = Keyboard.getEventKey();
                if (Keyboard.getEventKeyState()) {
                    // Escape silences the loop sound and opens the in-game menu; setState then
                    // pauses the timer and frees the mouse.
                    if (eventKey == Keyboard.KEY_ESCAPE) {
                        services.loopSound.setVolume(0.0f);
                        stateMachine.show(inGameMenu);
                        setState(GameState.MENU_IN_GAME);
                    } else if (eventKey == Keyboard.KEY_M) {
                        // M flips music between 0 and the saved music volume and shows the new
                        // state as floating text above the ball.
                        settings.musicOn = !settings.musicOn;
                        float f = 0.0f;
                        String s = messages.getString("MUSIC_OFF");
                        if (settings.musicOn) {
                            f = settings.musicVolume;
                            s = messages.getString("MUSIC_ON");
                        }
                        services.music.setVolume(f);
                        if (state == GameState.GAME) {
                            showStatus(s);
                        }
                    } else if (eventKey == Keyboard.KEY_S) {
                        // Turning sound off also silences the loop sound and stops both level loop
                        // channels, which the shared volume change alone does not do here.
                        settings.soundOn = !settings.soundOn;
                        float volume = 0.0f;
                        String modeMsg = messages.getString("FX_OFF");
                        if (settings.soundOn) {
                            volume = settings.soundVolume;
                            modeMsg = messages.getString("FX_ON");
                        } else {
                            services.loopSound.setVolume(0.0f);
                            Level.primaryLoop.stop();
                            Level.secondaryLoop.stop();
                        }
                        SoundManager.INSTANCE.setVolume(volume);
                        if (state == GameState.GAME) {
                            showStatus(modeMsg);
                        }
                    } else if (eventKey == Keyboard.KEY_F12 || eventKey == Keyboard.KEY_F13) {
                        // Saves a screenshot into the directory set in the constructor.
                        display.takeScreenshot();
                    } else if (ui.cheatFlag.checked && eventKey == Keyboard.KEY_END) {
                        // Cheat keys, read only while the cheat flag on the main menu is checked:
                        // End finishes the level through its rules, Insert grants an extra life
                        // with the short text at the ball.
                        currentGame.rules.finish();
                    } else if (ui.cheatFlag.checked && eventKey == Keyboard.KEY_INSERT) {
                        extraLife(true,
                                  (int)ball.position.x,
                                  (int)ball.position.y,
                                  (int)currentGame.getHeight((int)ball.position.x, (int)ball.position.y));
                    }
                }
            }
        }
        // Runs every frame, in game too, so menu transitions and overlays keep animating.
        stateMachine.update();
        if (state == GameState.GAME) {
            // When a level-end or restart trigger fires, it is dropped and the frame ends here, so
            // the trigger's action and the drawing do not meet in the same frame. The level-end
            // trigger is checked first.
            if (fadeOutTransition != null && fadeOutTransition.poll()) {
                fadeOutTransition = null;
                return true;
            }
            if (fadeInTransition != null && fadeInTransition.poll()) {
                fadeInTransition = null;
                return true;
            }
            // Nothing below runs while the timer is paused, which is the case in every state but
            // GAME.
            if (!timer.isPaused()) {
                lives.update();
                currentGame.rules.update();
                mainLoopTransition.poll();
                // The whole collision step is skipped in the first unpaused frame after a reset;
                // break collision leaves the block early, but ball.update below still runs.
                collision: if (!consumeReset()) {
                    ballPosPrev.set(ball.position);
                    // Keeps the start point for the displacement and stores this frame's intended
                    // motion as nextPosition minus position.
                    Vector2f.sub(ball.nextPosition, ball.position, ball.movement);
                    // Physics, collision detection
                    currentGame.collide(fastEntries, ballTarget);
                    // currentGame.collide has filled fastEntries and set ballTarget, where the
                    // ball goes when no collision moves it.
                    if (!fastEntries.isEmpty()) {
                        // Cleared so a bounce or resetSurface during the scan can be detected
                        // afterwards.
                        needsRedraw = false;
                        Collision roll = null;
                        // The scan below handles the entries in comparator order and stops at the
                        // first bounce or roll.
                        fastEntries.sort();
                        final int size = fastEntries.size();
                        for (int i = 0; i < size; i++) {
                            final Collision c = (Collision)fastEntries.get(i);
                            assert c.fraction <= 1.0f;
                            // A callback of an earlier entry may reset the level; the ball is then
                            // left at this entry's contact point and the rest of the step is
                            // abandoned.
                            if (consumeReset()) {
                                ball.position.set(c.contact);
                                break collision;
                            }
                            // Entries with a fraction above 1 end the scan.
                            if (c.fraction > 1.0f) {
                                break;
                            }
                            // Only while not paused: rim and center entries call the obstacle, and
                            // a true result from enterRim or enterCenter makes that entry the roll
                            // and ends the scan. Center exits are reported and rim exits ignored.
                            // While paused these entries fall through and are skipped by the HIT
                            // check.
                            if (!paused) {
                                if (c.event == CollisionEvent.ENTER_RIM) {
                                    if (c.obstacle.enterRim(c, ball)) {
                                        roll = c;
                                        break;
                                    }
                                    continue;
                                }
                                if (c.event == CollisionEvent.ENTER_CENTER) {
                                    if (c.obstacle.enterCenter(c, ball)) {
                                        roll = c;
                                        break;
                                    }
                                    continue;
                                }
                                if (c.event == CollisionEvent.EXIT_CENTER) {
                                    c.obstacle.exitCenter(c, ball);
                                    continue;
                                }
                                if (c.event == CollisionEvent.EXIT_RIM) {
                                    continue;
                                }
                            }
                            // Only HIT entries reach bounce.
                            if (c.event != CollisionEvent.HIT) {
                                continue;
                            }
                            // The hit behaviour runs only once per obstacle in a short time.
                            if (!ball.isDying() && !paused && (lastCollision == null ||
                                    lastCollision.obstacle != c.obstacle ||
                                    c.time - lastCollision.time > 100000000L)) {
                                // The same obstacle runs hit() again only when more than 100000000
                                // units of c.time have passed since the last collision; at t and t
                                // + 50000000 the second hit() is skipped, but the ball still
                                // bounces. Dying or paused balls never trigger hit().
                                c.obstacle.hit(c, ball);
                            }
                            // Only the first HIT in order is bounced per frame.
                            bounce(c);
                            break;
                        }
                        // A reset caused by a hit or roll callback puts the ball at ballTarget and
                        // skips the distance update.
                        if (consumeReset()) {
                            ball.position.set(ballTarget);
                            break collision;
                        }
                        // When bounce or resetSurface ran, the position they set stays; otherwise
                        // the ball takes the roll's resolved point, or ballTarget when nothing
                        // rolled.
                        if (!needsRedraw) {
                            if (roll != null) {
                                ball.position.set(roll.resolved);
                            } else {
                                ball.position.set(ballTarget);
                            }
                        }
                    } else {
                        ball.position.set(ballTarget);
                    }
                    // Distance grows by the actual path length this frame; previousDistance keeps
                    // the old total, so both values are available after the step.
                    Vector2f.sub(ball.position, ballPosPrev, ball.displacement);
                    ball.previousDistance = ball.distance;
                    ball.distance += ball.displacement.length();
                }
                // Runs every unpaused GAME frame, also when the collision step was skipped.
                ball.update(this);
            }
        }
        // The level world updates whenever one exists, in menus and while paused as well.
        if (currentGame != null) {
            currentGame.update();
        }
        return false;
    }

    private void selectProfile(final int profileIndex) {
        // An existing profile becomes the saved active one with fresh effect timers; an empty slot
        // is remembered and leads to the new-profile screen.
        if (profiles[profileIndex].exists()) {
            settings.profile = profileIndex;
            settings.save();
            lives = new EffectTimers(profiles[profileIndex], timer);
            stateMachine.show(mainMenu);
            return;
        }
        this.selectedProfile = profileIndex;
        stateMachine.show(newProfileScreen);
    }

    public final void resetSurface() {
        // Setting needsRedraw here keeps update() from overwriting the ball position when this
        // runs during a collision scan.
        needsRedraw = true;
        ball.surface = Surface.DEFAULT;
    }

    public final void rollRandomSeed() {
        // Both ends come from Dice.nextInt(1, 999), which fixes the range the seed field also
        // clamps to.
        randomSeed = Dice.getInstance().nextInt(1, 999);
    }

    public final DefaultClock getTimer() {
        return timer;
    }

    public final EffectTimers getLives() {
        return lives;
    }

    /**
     * The text layers must exist; run() creates them with resetLevelState before the main loop
     * starts.
     */
    public final void resize(final int newWidth, final int newHeight) {
        display.beginOrtho();
        scoreLayerA.resize(newWidth, newHeight);
        statusLayer.resize(newWidth, newHeight);
        scoreLayerB.resize(newWidth, newHeight);
    }

    /**
     * Loads a level by its class.
     * 
     * @param levelType Class of level to load, is constructed.
     */
    protected final void loadLevel(final Class levelType) {
        // Disposes the previous level, resets per-level state (new text layers, levelReset set so
        // the first collision step is skipped), then builds the new level.
        if (currentLevel != null) {
            Level.disposeCurrent();
        }
        services.beginLoading();
        resetLevelState();
        Level level;
        try {
            // The level class needs a public no-argument constructor; any failure while building
            // or creating the level is wrapped in an Error and ends the game.
            level = (Level)levelType.newInstance();
            level.create(this, false);
        } catch (final Exception e) {
            throw new Error(e);
        }
        assert level != null;
        currentLevel = level;
        // The world must carry a ball (asserted below); ball and camera are taken from it.
        currentGame = level.world;
        assert currentGame.ball != null;
        ball = currentGame.ball;
        camera = currentGame.getCamera();
        // The world gets its back reference before start() runs; then the effect timers are reset
        // and any fade trigger left over from the previous level is dropped.
        currentGame.game = this;
        currentLevel.start(this);
        lives.reset();
        fadeInTransition = null;
        fadeOutTransition = null;
        SoundManager.INSTANCE.playWith(services.levelStartSound, null);
        System.gc();
        Thread.yield();
        services.endLoading();
    }

    /**
     * Ends the level with success.
     */
    public final void levelComplete() {
        // Runs only once per level: a second call while the fade-out is pending returns. Steering
        // is cut, the ball shrinks and obstacle callbacks stop; StageAdvancer is passed to the
        // trigger that update() polls.
        if (fadeOutTransition != null) {
            return;
        }
        ball.grip = 0.0f;
        ball.shrink(50);
        paused = true;
        SoundManager.INSTANCE.playWith(services.levelDoneSound, null);
        fadeOutTransition = new IntervalTrigger(timer, new StageAdvancer(this));
    }

    /**
     * Ends the level with failure.
     */
    public final void levelFailed() {
        // Same steps as levelComplete, but levelDone is set, so render() shows the lost text
        // during the fade-out.
        if (fadeOutTransition != null) {
            return;
        }
        ball.grip = 0.0f;
        ball.shrink(50);
        paused = true;
        levelDone = true;
        SoundManager.INSTANCE.playWith(services.levelLostSound, null);
        fadeOutTransition = new IntervalTrigger(timer, new StageAdvancer(this));
    }

    /**
     * Loses a life.
     */
    public final void die(final DeathCause hit) {
        // Grip, shrink and pause apply on every call, even when a restart is already pending.
        ball.grip = 0.0f;
        ball.shrink(50);
        paused = true;
        // A second death before the restart fires costs no life and plays no sound.
        if (fadeInTransition != null) {
            return;
        }
        // The cause picks the sound and the argument to ball.die: only the crusher passes true,
        // and nanobots add a damped hydro sound. Other causes skip both.
        switch (hit) {
            case CRUSHER:
                SoundManager.INSTANCE.playWith(services.crusherSound, null);
                ball.die(true);
                break;
            case HYDRO:
                SoundManager.INSTANCE.playWith(services.hydroSound, null);
                ball.die(false);
                break;
            case NANOBOTS:
                SoundManager.INSTANCE.playWith(services.hydroSound, SourceEffects.DAMPED);
                SoundManager.INSTANCE.playWith(services.nanobotsSound, null);
                ball.die(false);
                break;
            default:
                break;
        }
        // Lives can drop below 0; the HUD then shows "-" and the main-menu action resets the
        // stats.
        lives.stats.setLives(lives.stats.getLives() - 1);
        SoundManager.INSTANCE.playWith(services.levelLostSound, null);
        fadeInTransition = new IntervalTrigger(timer, new RestartLevel(this));
    }

    /**
     * Called when a screen transition has finished.
     * 
     * @param oldMenu Left screen.
     * @param newMenu Entered screen.
     */
    public final void screenTransitionDone(final Menu oldMenu, final Menu newMenu) {
        // Once the transition into a loading screen ends, the level loads while that screen is
        // shown, then the goals screen opens with the timer paused. Leaving the goals, in-game,
        // settings or tutorial screen to no menu resumes play through setState.
        if (oldMenu == levelSelectScreen && newMenu == loadingScreen) {
            loadLevel(pendingLevelClass);
            setState(GameState.MENU_IN_GAME);
            stateMachine.show(goalsScreen);
        } else if (oldMenu == mazeScreen && newMenu == mazeLoadingScreen) {
            loadLevel(Maze.class);
            setState(GameState.MENU_IN_GAME);
            stateMachine.show(goalsScreen);
        } else if ((oldMenu == goalsScreen || oldMenu == inGameMenu || oldMenu == settingsScreen ||
                oldMenu == tutorialFirst || oldMenu == tutorialSecond || oldMenu == tutorialThird) && newMenu == null) {
            // setState resumes the timer and grabs the mouse here.
            setState(GameState.GAME);
        }
    }

    /**
     * Called when a screen is entered.
     * 
     * @param newMenu Entered screen.
     */
    public final void screenEntered(final Menu newMenu) {
        if (newMenu == newProfileScreen) {
            // The name field is cleared each time. If any profile exists the screen offers Back
            // and maps Escape to it; with no profile at all it offers Quit instead.
            ui.nameField.setText("");
            for (final Profile profile : profiles) {
                if (profile.exists()) {
                    ui.newProfileBack.setVisible(true);
                    ui.newProfileQuit.setVisible(false);
                    newProfileScreen.setCancel(ui.newProfileBack);
                    return;
                }
            }
            ui.newProfileBack.setVisible(false);
            ui.newProfileQuit.setVisible(true);
            newProfileScreen.setCancel(ui.newProfileQuit);
        } else if (newMenu == mainMenu) {
            // Coming back from a level drops MENU_IN_GAME so render() stops drawing the level
            // behind the menus; setState pauses the timer and the next line resumes it.
            if (state == GameState.MENU_IN_GAME) {
                setState(GameState.MENU);
            }
            timer.resume();
            ui.helloLabel.text = messages.getString("GUI_HELLO_BEGIN") + " " + profiles[settings.profile].getName() +
                    messages.getString("GUI_HELLO_END");
            ui.infoArea.refresh();
        } else if (newMenu == levelSelectScreen) {
            // The 5 x 12 buttons are themes by row and level indexes by column.
            for (int row = 0; row < 5; row++) {
                for (int column = 0; column < 12; column++) {
                    final LevelButton button = ui.levelButtons[row][column];
                    // Enabled when the theme's progress is above -2, the index is at most progress
                    // + 1, and the index is below the theme's level count. With progress 3 and 12
                    // levels, indexes 0 to 4 are enabled; a progress of -2 or below disables the
                    // whole row.
                    button.setEnabled(button.game.lives.stats.getProgress(button.theme) > -2 &&
                            button.index - 1 <= button.game.lives.stats.getProgress(button.theme) &&
                            button.index < button.theme.getLevelCount());
                    ui.levelMarks[row][column].setVisible(ui.levelButtons[row][column].isEnabled());
                }
                // Row 0 has no lock; rows 1 to 4 show their lock when that theme's progress is
                // below -1.
                if (row != 0) {
                    ui.themeLocks[row - 1].setVisible(lives.stats.getProgress(Theme.values()[row]) < -1);
                }
            }
        } else if (newMenu == mazeScreen) {
            // Every visit rolls a new seed and shows it in the field.
            rollRandomSeed();
            ui.mazeSeedField.setText(String.valueOf(randomSeed));
        } else if (newMenu == settingsScreen) {
            updateSettingsScreen();
        } else if (newMenu == profileSelectScreen) {
            // Filled slots show their name in the accent font and allow deletion; empty slots show
            // the no-profile text and disable their delete button.
            for (int i = 0; i < 5; i++) {
                if (profiles[i].exists()) {
                    ui.profileButtons[i].setLabel(profiles[i].getName());
                    ui.profileButtons[i].setFont(styleAccent);
                    ui.deleteButtons[i].setEnabled(true);
                } else {
                    ui.profileButtons[i].setLabel(messages.getString("GUI_NO_PROFILE"));
                    ui.profileButtons[i].setFont(styleSmallBlue);
                    ui.deleteButtons[i].setEnabled(false);
                }
            }
        } else if (newMenu == deleteProfileScreen) {
            // pendingProfile was set by confirmDeleteProfile before this screen was shown.
            ui.deleteQuestion.text = messages.getString("GUI_DELETE_PROFILE_BEGIN") + profiles[pendingProfile].getName() +
                    messages.getString("GUI_DELETE_PROFILE_END");
        } else if (newMenu == goalsScreen) {
            ui.goalsTitle.text = messages.getString("GUI_GOALS");
            // At most 6 goal lines are shown; the next loop hides the unused ones, and with 6 or
            // more goals it hides none.
            for (int i = 0; i < Math.min(6, currentLevel.goals.length); i++) {
                ui.goalLines[i].text = currentLevel.goals[i];
                ui.goalLines[i].setVisible(true);
            }
            for (int i = currentLevel.goals.length; i < 6; i++) {
                ui.goalLines[i].setVisible(false);
            }
            // Levels with at least one tutorial topic swap Play for the tutorial button, which
            // also becomes the default action.
            final TutorialTopic[] topics = currentLevel.getTutorials();
            if (topics != null && topics.length >= 1) {
                ui.goalsPlay.setVisible(false);
                ui.goalsTutorial.setVisible(true);
                goalsScreen.setDefault(ui.goalsTutorial);
            } else {
                ui.goalsPlay.setVisible(true);
                ui.goalsTutorial.setVisible(false);
                goalsScreen.setDefault(ui.goalsPlay);
            }
        } else if (newMenu == tutorialFirst) {
            // Fills the screen from the first topic only when one exists; otherwise it keeps
            // whatever it showed before. Each topic needs at least 3 text lines and at most 3
            // images.
            final TutorialTopic[] topics = currentLevel.getTutorials();
            if (topics != null && topics.length >= 1) {
                final TutorialTopic topic = topics[0];
                ui.tutorialFirstTitle.text = messages.getString("TUTORIAL_PREFIX") + " " + topic.title;
                for (int i = 0; i < 3; i++) {
                    ui.tutorialFirstLines[i].text = topic.lines[i];
                }
                for (int i = 0; i < topic.images.length; i++) {
                    ui.tutorialFirstImages[i].setSprite(Assets.getTile(topic.images[i]).getSprite());
                    ui.tutorialFirstImages[i].setVisible(true);
                    // Images are spaced around the title's x: one image sits at x, two at x - 96
                    // and x + 96, three at x - 192, x and x + 192. Trace for three: i = 0
                    // subtracts 192, i = 1 keeps x, i = 2 adds 192.
                    int x = ui.tutorialFirstTitle.getX();
                    if (i == 0) {
                        if (topic.images.length == 2) {
                            x -= 96;
                        } else if (topic.images.length == 3) {
                            x -= 192;
                        }
                    } else if (i == 1) {
                        if (topic.images.length == 2) {
                            x += 96;
                        }
                    } else {
                        x += 192;
                    }
                    ui.tutorialFirstImages[i].setX(x);
                }
                // Unused image slots are cleared and hidden so sprites from an earlier topic do
                // not remain.
                for (int i = topic.images.length; i < 3; i++) {
                    ui.tutorialFirstImages[i].setSprite((Sprite)null);
                    ui.tutorialFirstImages[i].setVisible(false);
                }
                // With one topic the screen ends with Play; with more it offers Next to the second
                // screen.
                if (topics.length <= 1) {
                    ui.tutorialFirstPlay.setVisible(true);
                    ui.tutorialFirstNext.setVisible(false);
                    tutorialFirst.setDefault(ui.tutorialFirstPlay);
                } else {
                    ui.tutorialFirstPlay.setVisible(false);
                    ui.tutorialFirstNext.setVisible(true);
                    tutorialFirst.setDefault(ui.tutorialFirstNext);
                }
            }
        } else if (newMenu == tutorialSecond) {
            // Same layout and image spacing as the first tutorial screen, using topic 2; Next
            // appears only when a third topic exists.
            final TutorialTopic[] topics = currentLevel.getTutorials();
            if (topics != null && topics.length >= 2) {
                final TutorialTopic topic = topics[1];
                ui.tutorialSecondTitle.text = messages.getString("TUTORIAL_PREFIX") + " " + topic.title;
                for (int i = 0; i < 3; i++) {
                    ui.tutorialSecondLines[i].text = topic.lines[i];
                }
                for (int i = 0; i < topic.images.length; i++) {
                    ui.tutorialSecondImages[i].setSprite(Assets.getTile(topic.images[i]).getSprite());
                    ui.tutorialSecondImages[i].setVisible(true);
                    int x = ui.tutorialSecondTitle.getX();
                    if (i == 0) {
                        if (topic.images.length == 2) {
                            x -= 96;
                        } else if (topic.images.length == 3) {
                            x -= 192;
                        }
                    } else if (i == 1) {
                        if (topic.images.length == 2) {
                            x += 96;
                        }
                    } else {
                        x += 192;
                    }
                    ui.tutorialSecondImages[i].setX(x);
                }
                for (int i = topic.images.length; i < 3; i++) {
                    ui.tutorialSecondImages[i].setSprite((Sprite)null);
                    ui.tutorialSecondImages[i].setVisible(false);
                }
                if (topics.length <= 2) {
                    ui.tutorialSecondPlay.setVisible(true);
                    ui.tutorialSecondNext.setVisible(false);
                    tutorialSecond.setDefault(ui.tutorialSecondPlay);
                } else {
                    ui.tutorialSecondPlay.setVisible(false);
                    ui.tutorialSecondNext.setVisible(true);
                    tutorialSecond.setDefault(ui.tutorialSecondNext);
                }
            }
        } else if (newMenu == tutorialThird) {
            // The third screen uses topic 3 with the same layout; it always ends with Play, its
            // default set in run().
            final TutorialTopic[] topics = currentLevel.getTutorials();
            if (topics != null && topics.length >= 3) {
                final TutorialTopic topic = topics[2];
                ui.tutorialThirdTitle.text = messages.getString("TUTORIAL_PREFIX") + " " + topic.title;
                for (int i = 0; i < 3; i++) {
                    ui.tutorialThirdLines[i].text = topic.lines[i];
                }
                for (int i = 0; i < topic.images.length; i++) {
                    ui.tutorialThirdImages[i].setSprite(Assets.getTile(topic.images[i]).getSprite());
                    ui.tutorialThirdImages[i].setVisible(true);
                    int x = ui.tutorialThirdTitle.getX();
                    if (i == 0) {
                        if (topic.images.length == 2) {
                            x -= 96;
                        } else if (topic.images.length == 3) {
                            x -= 192;
                        }
                    } else if (i == 1) {
                        if (topic.images.length == 2) {
                            x += 96;
                        }
                    } else {
                        x += 192;
                    }
                    ui.tutorialThirdImages[i].setX(x);
                }
                for (int i = topic.images.length; i < 3; i++) {
                    ui.tutorialThirdImages[i].setSprite((Sprite)null);
                    ui.tutorialThirdImages[i].setVisible(false);
                }
            }
        } else if (newMenu == inGameMenu) {
            // Restart is hidden while a level-end or restart trigger is pending.
            ui.menuRestart.setVisible(fadeOutTransition == null && fadeInTransition == null);
        } else if (newMenu == gameOverScreen) {
            ui.gameOverPoints.text = messages.getString("GUI_POINTS_BEGIN") + " " + String.valueOf(lives.stats.getPoints()) +
                    " " + messages.getString("GUI_POINTS_END");
        } else if (newMenu == gameWonScreen) {
            ui.gameWonPoints.text = messages.getString("GUI_POINTS_BEGIN") + " " + String.valueOf(lives.stats.getPoints()) +
                    " " + messages.getString("GUI_POINTS_END");
        }
    }

    /**
     * Reflects the ball at a collision.
     */
    public final void bounce(final Collision c) {
        // Reflects the velocity about the collision edge, damps it by how squarely the ball hit,
        // and puts the ball on the contact point. A dying ball just stops there.
        if (ball.isDying()) {
            ball.velocity.set(0.0f, 0.0f);
            ball.position.set(c.contact);
        } else {
            // A hit perpendicular to the direction of travel is absorbed most.
            float factor;
            // The angle is NaN when no angle can be computed, for example for a zero velocity; the
            // factor then stays at 1.
            final float angle = Vector2f.angle(c.normal, ball.velocity);
            if (Float.isNaN(angle)) {
                factor = 1.0f;
            } else {
                // The angle in units of a right angle is folded into 0..1: 0 and pi both give 0,
                // pi/2 gives 1. At 60 degrees, 0.667 gives factor 0.333; at 120 degrees, 1.333
                // folds to 0.667, also 0.333.
                float difference = (float)(angle / (Math.PI / 2));
                if (difference > 1.0f) {
                    difference = 2.0f - difference;
                }
                // The clamp keeps at least a tenth of the damping even for grazing hits.
                factor = Numbers.clamp(1.0f - difference, 0.1f, 1.0f);
            }
            // component along the collision edge
            tmpVector.set(-c.normal.y, c.normal.x);
            // tmpVector becomes the velocity's part along the edge, the tangent (-ny, nx) times
            // the dot product; this assumes a unit normal.
            tmpVector.scale(Vector2f.dot(ball.velocity, tmpVector));
            // reflection of the motion vector
            ball.velocity.negate();
            // Negating the velocity and adding the tangential part twice flips the normal part and
            // keeps the tangential part. Normal (1, 0), velocity (-3, 2): tangent part (0, 2), -v
            // = (3, -2), result (3, 2).
            Vector2f.add(ball.velocity, tmpVector, ball.velocity);
            Vector2f.add(ball.velocity, tmpVector, ball.velocity);
            // Speed is scaled by 1 - damping * factor; with damping 0.5 and factor 1 the ball
            // keeps half its speed.
            ball.velocity.scale(1.0f - ball.damping * factor);
            ball.position.set(c.contact);
            // Push the ball off an obstacle hit twice in a row.
            if (lastCollision != null && lastCollision.obstacle == c.obstacle) {
                // Moves the ball by the normal vector, one unit for a unit normal.
                Vector2f.add(ball.position, c.normal, ball.position);
            }
        }
        // Recorded in both branches; needsRedraw tells update() not to override the position set
        // here.
        lastCollision = c;
        needsRedraw = true;
    }

    /**
     * resume and pause affect only the game timer; the menu clock runs on.
     */
    public final void resume() {
        timer.resume();
    }

    public final void pause() {
        timer.pause();
    }

    /**
     * @param display Display to bind.
     */
    public final void displayCreated(final Renderer display) {
        // Binds the renderer, loads particles, fonts, text styles and HUD sprites, and marks the
        // display ready last. A failed particle load is logged and the game goes on.
        this.display = display;
        display.setClearColor(ReadableColor.DKGREY);
        try {
            ParticleLibrary.load("/resources/particles/particles.xml");
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
        }
        // Touches the text effect layer class before it is first used.
        TextEffectLayer.class.getName();
        // Seven font textures share three .tab files; each is opened anew for every font and
        // closed after use. The contour textures pass 2 or 3 as extra constructor arguments.
        InputStream in = null;
        try {
            in = getClass().getResourceAsStream("/resources/fonts/cooperBlack14.tab");
            // An IOException or a missing resource stops the font sequence; fonts after the
            // failure stay null, and styles built on them later receive null.
            fontSmall = new BitmapFont(Assets.getTexture(SpriteAsset.FONT_COOPER_BLACK_14), in);
            in.close();
            in = getClass().getResourceAsStream("/resources/fonts/cooperBlack36.tab");
            fontMedium = new BitmapFont(Assets.getTexture(SpriteAsset.FONT_COOPER_BLACK_36), in);
            in.close();
            in = getClass().getResourceAsStream("/resources/fonts/cooperBlack36.tab");
            fontContourLarge = new BitmapFont(Assets.getTexture(SpriteAsset.FONT_COOPER_BLACK_36_CONTOUR), in, 2, 2);
            in.close();
            in = getClass().getResourceAsStream("/resources/fonts/cooperBlack36.tab");
            fontContourRed = new BitmapFont(Assets.getTexture(SpriteAsset.FONT_COOPER_BLACK_36_CONTOUR_RED), in, 2, 2);
            in.close();
            in = getClass().getResourceAsStream("/resources/fonts/cooperBlack48.tab");
            fontHuge = new BitmapFont(Assets.getTexture(SpriteAsset.FONT_COOPER_BLACK_48), in);
            in.close();
            in = getClass().getResourceAsStream("/resources/fonts/cooperBlack48.tab");
            new BitmapFont(Assets.getTexture(SpriteAsset.FONT_COOPER_BLACK_48_CONTOUR), in, 3, 3);
            in.close();
            in = getClass().getResourceAsStream("/resources/fonts/cooperBlack48.tab");
            fontHugeRed = new BitmapFont(Assets.getTexture(SpriteAsset.FONT_COOPER_BLACK_48_CONTOUR_RED), in, 3, 3);
            in.close();
        } catch (final IOException e) {
            // After a read failure the open stream is closed, and any error from that close is
            // ignored.
            log.error(e.getMessage());
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e1) {
                }
            }
        }
        // Every ColoredText is a font with two colours; the HUD style uses black at alpha 64 for
        // both.
        styleHud = new ColoredText(fontSmall, new Color(0, 0, 0, 64), new Color(0, 0, 0, 64));
        yellowContourFont = new ColoredText(fontContourRed, ReadableColor.YELLOW, ReadableColor.YELLOW);
        styleYellow = new ColoredText(fontHugeRed, ReadableColor.YELLOW, ReadableColor.YELLOW);
        styleHighlight = yellowContourFont;
        styleHighlight = new ColoredText(fontHugeRed, ReadableColor.YELLOW, ReadableColor.YELLOW);
        fontWhiteLarge = new ColoredText(fontHugeRed, ReadableColor.WHITE, ReadableColor.WHITE);
        styleWhite = new ColoredText(fontHugeRed, ReadableColor.YELLOW, ReadableColor.YELLOW);
        fontWhiteContour = new ColoredText(fontContourLarge, ReadableColor.WHITE, ReadableColor.WHITE);
        new ColoredText(fontSmall, ReadableColor.WHITE, ReadableColor.WHITE);
        // Dark blue with light blue for normal button text, red with light red for hover; the Huge
        // styles serve the plus and minus buttons, the dimmed one at alpha 64 for disabled.
        styleSmallDark = new ColoredText(fontSmall, new Color(0, 18, 92), new Color(166, 181, 255));
        styleSmallRed = new ColoredText(fontSmall, new Color(255, 0, 0), new Color(255, 160, 160));
        styleSmallBlue = new ColoredText(fontMedium, new Color(0, 18, 92), new Color(166, 181, 255));
        styleSmallRedLight = new ColoredText(fontMedium, new Color(255, 0, 0), new Color(255, 160, 160));
        styleMenuBig = new ColoredText(fontHuge, new Color(0, 18, 92), new Color(166, 181, 255));
        styleMenuBigDim = new ColoredText(fontHuge, new Color(0, 18, 92, 64), new Color(166, 181, 255, 64));
        styleMenuRed = new ColoredText(fontHuge, new Color(255, 0, 0), new Color(255, 160, 160));
        // Aliases: labels and profile names use the medium blue style, and both level-end titles
        // use the highlight style.
        styleLabel = styleSmallBlue;
        styleAccent = styleSmallBlue;
        styleTitle = styleHighlight;
        styleTitleAlt = styleHighlight;
        styleHudLabel = new ColoredText(fontSmall, new Color(0, 0, 0), new Color(192, 192, 192));
        styleHudValue = new ColoredText(fontMedium, new Color(224, 0, 0), new Color(255, 0, 0));
        // Fetching the sprites here also loads them, including the logo sprites whose results are
        // not kept.
        imageLives = Assets.getTile(SpriteType.HUD_LIVES).getSprite();
        imageTime = Assets.getTile(SpriteType.HUD_TIME).getSprite();
        imageScore = Assets.getTile(SpriteType.HUD_SCORE).getSprite();
        Assets.getTile(SpriteType.LOGO).getSprite();
        Assets.getTile(SpriteType.LOGO_MARBLE).getSprite();
        Assets.getTile(SpriteType.LOGO_MARBLE_SHADOW).getSprite();
        // Called last, after every font and style is built.
        display.markReady();
    }

    /**
     * Renders a single frame.
     */
    public final void render() {
        // One frame, chosen by state. Intro states and menus draw only screens over a background
        // or the white fade. Every other state draws the level from the ball, the HUD, and in
        // MENU_IN_GAME a darkening layer under the menu.
        display.beginOrtho();
        // The intro draws the white fade first and the screens over it.
        if (state == GameState.INTRO) {
            renderFade();
            stateMachine.render(0, 0);
        } else if (state == GameState.INTRO_TO_INIT) {
            renderBackground();
            renderFade();
            stateMachine.render(0, 0);
        } else if (state == GameState.INIT) {
            renderBackground();
            stateMachine.render(0, 0);
            // progress bar
            final float x = loader.game.display.getWidth() * loader.progress;
            // The loading bar is 20 pixels high along the bottom edge, and its width is display
            // width times progress: 1024 at 0.25 gives 256 pixels. Texturing is off for the plain
            // quad and back on afterwards for the text and sprites drawn next.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GlUtil.setColor(ReadableColor.RED, 0.5f);
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glVertex2f(0.0f, loader.game.display.getHeight());
            GL11.glVertex2f(0.0f, loader.game.display.getHeight() - 20);
            GL11.glVertex2f(x, loader.game.display.getHeight() - 20);
            GL11.glVertex2f(x, loader.game.display.getHeight());
            GL11.glEnd();
            GL11.glEnable(GL11.GL_TEXTURE_2D);
        } else if (state == GameState.MENU) {
            renderBackground();
            stateMachine.render(0, 0);
        } else {
            // The camera aims 20 units above the surface height under the ball.
            camera.lookAt(ball.position.x, ball.position.y,
                          currentGame.getHeight((int)ball.position.x, (int)ball.position.y) + 20.0f);
            camera.render(0, 0);
            // HUD positions are fixed pixel offsets from the left edge, the right edge and the
            // centre.
            if (showHud) {
                display.beginOrtho();
                imageTime.draw(96, 48, true);
                styleHudLabel.draw(40, 28, Anchor.CENTER_LEFT, messages.getString("HUD_LEVEL"));
                styleHudValue.draw(96, 48, Anchor.CENTER, currentLevel.getName());
                imageLives.draw(240, 48, true);
                styleHudLabel.draw(240, 28, Anchor.CENTER, messages.getString("HUD_LIVES"));
                // Lives below 0 show as "-".
                styleHudValue.draw(240, 48, Anchor.CENTER,
                                   lives.stats.getLives() > -1 ? String.valueOf(lives.stats.getLives()) : "-");
                imageScore.draw(display.getWidth() - 144, 48, true);
                styleHudLabel.draw(display.getWidth() - 246, 28, Anchor.CENTER_LEFT, messages.getString("HUD_SCORE"));
                styleHudValue.draw(display.getWidth() - 144, 48, Anchor.CENTER,
                                   Formats.groupDigits(lives.stats.getPoints(), messages.getString("HUD_THOUSANDS").charAt(0)));
                // Only levels with a time limit show the clock; 125 seconds gives minutes "02" and
                // seconds "05", drawn "02:05".
                if (currentGame.rules.hasTimeLimit()) {
                    final String seconds = Formats.pad(String.valueOf(currentGame.rules.getSeconds() % 60), 2, '0');
                    final String minutes = Formats.pad(String.valueOf(currentGame.rules.getSeconds() / 60), 2, '0');
                    final String timeString = minutes + ":" + seconds;
                    imageTime.draw(display.getWidth() >> 1, 48, true);
                    styleHudLabel.draw((display.getWidth() >> 1) - 56, 28, Anchor.CENTER_LEFT, messages.getString("HUD_TIME"));
                    styleHudValue.draw(display.getWidth() >> 1, 48, Anchor.CENTER, timeString);
                }
                // The level-end text shows only while the fade-out trigger is pending.
                if (fadeOutTransition != null) {
                    if (levelDone) {
                        styleTitleAlt.draw(display.getWidth() >> 1, display.getHeight() >> 1, Anchor.CENTER,
                                           textLevelLost);
                    } else {
                        styleTitle.draw(display.getWidth() >> 1, display.getHeight() >> 1, Anchor.CENTER,
                                        textLevelDone);
                    }
                }
                // Enabled by the de.welromex.showfps system property in the constructor.
                if (showFps) {
                    styleHud.draw(3, display.getHeight() - 2, Anchor.BOTTOM_LEFT,
                                  currentLevel.getClass().getSimpleName() + " - " + display.getFrameStats().describe());
                }
            }
            // A black quad at alpha 0.5 darkens the level behind the in-game menu.
            if (state == GameState.MENU_IN_GAME) {
                // darkening overlay
                GL11.glDisable(GL11.GL_TEXTURE_2D);
                GL11.glBegin(GL11.GL_QUADS);
                GL11.glColor4f(0.0f, 0.0f, 0.0f, 0.5f);
                GL11.glVertex2i(0, 0);
                GL11.glVertex2i(display.getWidth(), 0);
                GL11.glVertex2i(display.getWidth(), display.getHeight());
                GL11.glVertex2i(0, display.getHeight());
                GL11.glEnd();
                GL11.glEnable(GL11.GL_TEXTURE_2D);
            }
            // Screens are drawn last so they sit on top of the level and HUD.
            stateMachine.render(0, 0);
        }
    }

    private void renderBackground() {
        // Smooth shading blends the colours of the two top and two bottom vertices into a vertical
        // gradient; flat shading is restored afterwards.
        GL11.glShadeModel(GL11.GL_SMOOTH);
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBegin(GL11.GL_QUADS);
        // sky at the top
        GL11.glColor3f(0.8f, 0.9f, 1.0f);
        // The two top corners take the light colour set just before them.
        GL11.glVertex2i(0, 0);
        GL11.glVertex2i(display.getWidth(), 0);
        // darker at the bottom
        GL11.glColor3f(0.5f, 0.6f, 0.8f);
        GL11.glVertex2i(display.getWidth(), display.getHeight());
        GL11.glVertex2i(0, display.getHeight());
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
        GL11.glShadeModel(GL11.GL_FLAT);
        // Version text at the bottom left; the status text, when not empty, at the bottom right.
        styleHud.draw(3, display.getHeight() - 2, Anchor.BOTTOM_LEFT, versionText);
        if (statusText.length() > 0) {
            styleHud.draw(display.getWidth() - 2, display.getHeight() - 2, Anchor.BOTTOM_RIGHT,
                          statusText);
        }
    }

    private void renderFade() {
        // Covers the screen in white at introAlpha; at 1 the screen is fully white, at 0 it is
        // fully visible.
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glColor4f(1.0f, 1.0f, 1.0f, introAlpha);
        GL11.glVertex2i(0, 0);
        GL11.glVertex2i(display.getWidth(), 0);
        GL11.glVertex2i(display.getWidth(), display.getHeight());
        GL11.glVertex2i(0, display.getHeight());
        GL11.glEnd();
        GL11.glEnable(GL11.GL_TEXTURE_2D);
    }

    /**
     * Resets the per-level state before a level is loaded.
     */
    protected final void resetLevelState() {
        // Fresh floating-text layers per level; scoreLayerA and scoreLayerB run on the game timer
        // and so freeze while it is paused.
        scoreLayerA = new TextEffectLayer(timer, yellowContourFont, Anchor.CENTER, 128, 1500);
        scoreLayerB = new TextEffectLayer(timer, styleYellow, Anchor.CENTER, 512, 3000);
        // The status layer gets its own started clock, independent of the game timer.
        statusLayer = new TextEffectLayer(new DefaultClock().start(), styleHighlight, Anchor.CENTER, 128, 1500);
        // Makes update() skip the next collision step, and stops a running scan at its next
        // consumeReset check.
        levelReset = true;
        // Old collisions and the bounce memory are dropped, and level-end state and pause are
        // cleared.
        fastEntries.clear();
        lastCollision = null;
        levelDone = false;
        paused = false;
    }

    /**
     * Switches the game state.
     * 
     * @param newState requested state
     */
    public final void setState(final GameState newState) {
        // Switching to the current state does nothing. GAME resumes the timer and grabs the mouse;
        // every other state pauses the timer and frees the mouse.
        if (state == newState) {
            return;
        }
        state = newState;
        if (newState == GameState.GAME) {
            timer.resume();
            Mouse.setGrabbed(true);
        } else {
            timer.pause();
            Mouse.setGrabbed(false);
        }
    }

    /**
     * Sets the same flag that level end and death set, which gates obstacle callbacks in update().
     */
    public final void setPaused(final boolean pause) {
        paused = pause;
    }

    /**
     * Runs the game until it is quit.
     * 
     * @param e Level class to start directly, or null for the menu.
     */
    public final void run(final Class e) {
        // Order matters: screens are built before any frame is drawn, the intro plays with
        // hand-drawn frames, audio starts, assets preload, input devices open, and only then does
        // the main loop run. The level class also decides whether the in-game menu offers Quit or
        // Main menu.
        levelClass = e;
        display.start();
        loader = new TiltInput(this);
        frameCounter = new DefaultProgressMonitor(loader);
        // One step per texture, one per sound and three extra calls, matching the advanceProgress
        // calls below: 40 textures and 20 sounds would give 63 steps.
        frameCounter.start("", 3 + SoundId.values().length + SpriteAsset.values().length);
        state = GameState.INTRO;
        // Screens run on their own started clock, so transitions animate while the game timer is
        // paused.
        stateMachine = new ScreenManager(display, new DefaultClock().start());
        stateMachine.setListener(this);
        // Intro transitions take 1000 ms; the loading screen later switches to 250 ms.
        stateMachine.setTransitionTime(1000);
        // The widget set must exist before the Menu objects below place its members.
        ui = new MenuScreens(this, this);
        buttonFrame = new Menu(stateMachine);
        // Shift binds weaker than minus, so x is (width - 1024) / 2 + 512 and y is (height - 768)
        // / 2, centring a 1024x768 layout. At 1280x1024: x = 640, y = 128.
        final int x = (display.getWidth() - 1024 >> 1) + 512;
        final int y = display.getHeight() - 768 >> 1;
        buttonFrame.place(ui.introLogo, x, y + 384);
        buttonFrame.place(ui.introText, x, y + 668);
        introSecond = new Menu(stateMachine);
        introSecond.place(ui.introTitle, x, y + 352);
        introSecond.place(ui.introCredits, x, y + 668);
        if (hasIntroImage) {
            introPicScreen = new Menu(stateMachine);
            introPicScreen.place(ui.introPicture, x, y + 384);
        }
        initScreen = new Menu(stateMachine);
        // The info text shares grid cell (0, 1) with the loading text and is moved 112 pixels
        // further down.
        final GridLayout initGrid = new GridLayout(initScreen, 1, 2, 512, 256, 0, 0);
        initGrid.add(ui.loadingInfo, 0, 1);
        ui.loadingInfo.setPosition(ui.loadingInfo.getX(), ui.loadingInfo.getY() + 112);
        initGrid.add(ui.loadingText, 0, 1);
        initGrid.add(ui.loadingLogo, 0, 0);
        newProfileScreen = new Menu(stateMachine);
        final GridLayout newProfileGrid = new GridLayout(newProfileScreen, 3, 9, 256, 64, 16, 16);
        newProfileGrid.add(ui.newProfileTitle, 1, 0);
        newProfileGrid.add(ui.newProfileLabel, 1, 2);
        newProfileGrid.add(ui.nameField, 1, 3);
        newProfileGrid.add(ui.createProfile, 1, 5);
        newProfileGrid.add(ui.newProfileBack, 0, 8);
        newProfileGrid.add(ui.newProfileQuit, 2, 8);
        newProfileScreen.setDefault(ui.createProfile);
        mainMenu = new Menu(stateMachine);
        // The three flags are placed by absolute position at the top left.
        mainMenu.place(ui.editionFlag, 0, 0);
        mainMenu.place(ui.cheatFlag, 4, 0);
        mainMenu.place(ui.extraFlag, 8, 0);
        // A 3 x 9 grid of 256x64 cells with 16 pixel gaps, which most screens share.
        final GridLayout gl3 = new GridLayout(mainMenu, 3, 9, 256, 64, 16, 16);
        gl3.add(ui.helloLabel, 1, 0);
        gl3.addSpan(ui.playButton, 0, 2, 2, 1);
        gl3.addSpan(ui.mazeButton, 1, 2, 2, 1);
        gl3.add(ui.optionsButton, 1, 5);
        gl3.add(ui.profilesButton, 1, 6);
        gl3.add(ui.aboutButton, 1, 7);
        gl3.add(ui.quitButton, 2, 8);
        gl3.addSpan(ui.infoArea, 0, 3, 3, 2);
        mainMenu.setCancel(ui.quitButton);
        levelSelectScreen = new Menu(stateMachine);
        final GridLayout gl4 = new GridLayout(levelSelectScreen, 3, 9, 256, 64, 16, 16);
        // 12 columns by 5 rows of 64 pixel cells; each level button shares its cell with its mark.
        final GridLayout levelGrid = new GridLayout(levelSelectScreen, 12, 5, 64, 64, 16, 16);
        gl4.add(ui.levelSelectTitle, 1, 0);
        gl4.add(ui.levelSelectSubtitle, 1, 1);
        gl4.addAligned(ui.levelSelectHint, 2, 7, Anchor.BOTTOM_CENTER);
        // Rows 1 to 4 also get a lock spanning all 12 columns, matching the lock logic in
        // screenEntered.
        for (int row = 0; row < 5; row++) {
            for (int column = 0; column < 12; column++) {
                levelGrid.add(ui.levelButtons[row][column], column, row);
                levelGrid.add(ui.levelMarks[row][column], column, row);
            }
            if (row > 0) {
                levelGrid.addSpan(ui.themeLocks[row - 1], 0, row, 12, 1);
            }
        }
        // All six legend items sit in one cell, told apart by anchor.
        gl4.addAligned(ui.legendIcons[0], 2, 8, Anchor.CENTER_LEFT);
        gl4.addAligned(ui.legendIcons[1], 2, 8, Anchor.CENTER);
        gl4.addAligned(ui.legendIcons[2], 2, 8, Anchor.CENTER_RIGHT);
        gl4.addAligned(ui.legendLabels[0], 2, 8, Anchor.CENTER_LEFT);
        gl4.addAligned(ui.legendLabels[1], 2, 8, Anchor.CENTER);
        gl4.addAligned(ui.legendLabels[2], 2, 8, Anchor.CENTER_RIGHT);
        gl4.add(ui.levelSelectBack, 0, 8);
        levelSelectScreen.setCancel(ui.levelSelectBack);
        mazeScreen = new Menu(stateMachine);
        final GridLayout gl5 = new GridLayout(mazeScreen, 3, 9, 256, 64, 16, 16);
        gl5.add(ui.mazeTitle, 1, 0);
        gl5.add(ui.mazeSeedLabel, 1, 2);
        gl5.add(ui.mazeSeedField, 1, 3);
        gl5.add(ui.mazePlay, 1, 5);
        gl5.add(ui.mazeBack, 0, 8);
        mazeScreen.setDefault(ui.mazePlay);
        mazeScreen.setCancel(ui.mazeBack);
        settingsScreen = new Menu(stateMachine);
        final GridLayout gl6 = new GridLayout(settingsScreen, 3, 9, 256, 64, 16, 16);
        // 7 columns of 128 pixel cells: each setting has its label above the value in columns 1 or
        // 5, and its minus and plus buttons in the columns on either side.
        final GridLayout gl7 = new GridLayout(settingsScreen, 7, 6, 128, 64, 4, 16);
        gl6.add(ui.optionsTitle, 1, 0);
        gl6.add(ui.restartHint, 1, 1);
        gl7.addAligned(ui.resolutionLabel, 1, 0, Anchor.BOTTOM_CENTER);
        gl7.addAligned(ui.resolutionDown, 0, 1, Anchor.CENTER_LEFT);
        gl7.add(ui.fullscreenButton, 1, 1);
        gl7.addAligned(ui.resolutionUp, 2, 1, Anchor.CENTER_RIGHT);
        gl7.addAligned(ui.sensitivityLabel, 5, 0, Anchor.BOTTOM_CENTER);
        gl7.addAligned(ui.sensitivityDown, 4, 1, Anchor.CENTER_LEFT);
        gl7.add(ui.sensitivityValue, 5, 1);
        gl7.addAligned(ui.sensitivityUp, 6, 1, Anchor.CENTER_RIGHT);
        gl7.addAligned(ui.ambientLabel, 1, 2, Anchor.BOTTOM_CENTER);
        gl7.addAligned(ui.ambientDown, 0, 3, Anchor.CENTER_LEFT);
        gl7.add(ui.ambientValue, 1, 3);
        gl7.addAligned(ui.ambientUp, 2, 3, Anchor.CENTER_RIGHT);
        gl7.addAligned(ui.soundLabel, 5, 2, Anchor.BOTTOM_CENTER);
        gl7.addAligned(ui.soundDown, 4, 3, Anchor.CENTER_LEFT);
        gl7.add(ui.soundValue, 5, 3);
        gl7.addAligned(ui.soundUp, 6, 3, Anchor.CENTER_RIGHT);
        gl7.addAligned(ui.musicLabel, 1, 4, Anchor.BOTTOM_CENTER);
        gl7.addAligned(ui.musicDown, 0, 5, Anchor.CENTER_LEFT);
        gl7.add(ui.musicValue, 1, 5);
        gl7.addAligned(ui.musicUp, 2, 5, Anchor.CENTER_RIGHT);
        gl7.addAligned(ui.intensityLabel, 5, 4, Anchor.BOTTOM_CENTER);
        gl7.addAligned(ui.intensityDown, 4, 5, Anchor.CENTER_LEFT);
        gl7.add(ui.intensityValue, 5, 5);
        gl7.addAligned(ui.intensityUp, 6, 5, Anchor.CENTER_RIGHT);
        gl6.add(ui.optionsBack, 0, 8);
        settingsScreen.setCancel(ui.optionsBack);
        profileSelectScreen = new Menu(stateMachine);
        final GridLayout gl8 = new GridLayout(profileSelectScreen, 3, 9, 256, 64, 16, 16);
        gl8.addSpan(ui.profilesTitle, 0, 0, 3, 1);
        for (int i = 0; i < 5; i++) {
            gl8.add(ui.profileButtons[i], 1, 2 + i);
            gl8.addAligned(ui.deleteButtons[i], 2, 2 + i, Anchor.CENTER_LEFT);
        }
        gl8.add(ui.profilesBack, 0, 8);
        profileSelectScreen.setCancel(ui.profilesBack);
        deleteProfileScreen = new Menu(stateMachine);
        final GridLayout gl9 = new GridLayout(deleteProfileScreen, 3, 9, 256, 64, 16, 16);
        gl9.addSpan(ui.deleteQuestion, 0, 3, 3, 1);
        gl9.addSpan(ui.deleteConfirm, 0, 5, 2, 1);
        gl9.addSpan(ui.deleteCancel, 1, 5, 2, 1);
        deleteProfileScreen.setCancel(ui.deleteCancel);
        deleteProfileScreen.setDefault(ui.deleteConfirm);
        aboutScreen = new Menu(stateMachine);
        final GridLayout gl10 = new GridLayout(aboutScreen, 3, 9, 256, 64, 16, 16);
        gl10.add(ui.aboutTitle, 1, 0);
        gl10.add(ui.aboutText, 1, 4);
        gl10.add(ui.aboutBack, 0, 8);
        aboutScreen.setCancel(ui.aboutBack);
        loadingScreen = new Menu(stateMachine);
        // Both loading screens show one centred label; loading starts once the transition into
        // them ends.
        loadingScreen.place(ui.levelLoadingLabel, display.getWidth() >> 1, display.getHeight() >> 1);
        mazeLoadingScreen = new Menu(stateMachine);
        mazeLoadingScreen.place(ui.mazeLoadingLabel, display.getWidth() >> 1, display.getHeight() >> 1);
        inGameMenu = new Menu(stateMachine);
        final GridLayout inGameGrid = new GridLayout(inGameMenu, 3, 9, 256, 64, 16, 16);
        inGameGrid.add(ui.menuOptions, 1, 2);
        inGameGrid.add(ui.menuGoals, 1, 3);
        inGameGrid.add(ui.menuRestart, 1, 4);
        inGameGrid.add(ui.menuResume, 0, 6);
        // When started with a level class, the in-game menu offers Quit instead of Main menu.
        if (levelClass != null) {
            inGameGrid.add(ui.menuQuit, 2, 6);
        } else {
            inGameGrid.add(ui.menuMainMenu, 2, 6);
        }
        inGameMenu.setCancel(ui.menuResume);
        goalsScreen = new Menu(stateMachine);
        final GridLayout gl12 = new GridLayout(goalsScreen, 3, 7, 256, 64, 16, 16);
        // One column of 6 rows for the goal lines, matching the 6-line cap in screenEntered.
        final GridLayout gl13 = new GridLayout(goalsScreen, 1, 6, 32, 32, 0, 16);
        gl12.add(ui.goalsTitle, 1, 0);
        for (int i = 0; i < 6; i++) {
            gl13.add(ui.goalLines[i], 0, i);
        }
        gl12.add(ui.goalsPlay, 1, 6);
        gl12.add(ui.goalsTutorial, 1, 6);
        goalsScreen.setDefault(ui.goalsPlay);
        tutorialFirst = new Menu(stateMachine);
        final GridLayout gl14 = new GridLayout(tutorialFirst, 3, 7, 256, 64, 16, 16);
        final GridLayout gl15 = new GridLayout(tutorialFirst, 1, 7, 32, 32, 0, 16);
        gl14.add(ui.tutorialFirstTitle, 1, 0);
        for (int i = 0; i < 3; i++) {
            gl15.add(ui.tutorialFirstLines[i], 0, i);
            // All three images span the same cells; screenEntered then sets their x positions.
            gl15.addSpan(ui.tutorialFirstImages[i], 0, 3, 1, 4);
        }
        gl14.add(ui.tutorialFirstPlay, 1, 6);
        gl14.add(ui.tutorialFirstNext, 1, 6);
        tutorialSecond = new Menu(stateMachine);
        final GridLayout gl16 = new GridLayout(tutorialSecond, 3, 7, 256, 64, 16, 16);
        final GridLayout gl17 = new GridLayout(tutorialSecond, 1, 7, 32, 32, 0, 16);
        gl16.add(ui.tutorialSecondTitle, 1, 0);
        for (int i = 0; i < 3; i++) {
            gl17.add(ui.tutorialSecondLines[i], 0, i);
            gl17.addSpan(ui.tutorialSecondImages[i], 0, 3, 1, 4);
        }
        gl16.add(ui.tutorialSecondPlay, 1, 6);
        gl16.add(ui.tutorialSecondNext, 1, 6);
        tutorialThird = new Menu(stateMachine);
        final GridLayout gl18 = new GridLayout(tutorialThird, 3, 7, 256, 64, 16, 16);
        final GridLayout gl19 = new GridLayout(tutorialThird, 1, 7, 32, 32, 0, 16);
        gl18.add(ui.tutorialThirdTitle, 1, 0);
        for (int i = 0; i < 3; i++) {
            gl19.add(ui.tutorialThirdLines[i], 0, i);
            gl19.addSpan(ui.tutorialThirdImages[i], 0, 3, 1, 4);
        }
        gl18.add(ui.tutorialThirdPlay, 1, 6);
        tutorialThird.setDefault(ui.tutorialThirdPlay);
        gameOverScreen = new Menu(stateMachine);
        final GridLayout gl20 = new GridLayout(gameOverScreen, 3, 9, 256, 64, 16, 16);
        gl20.add(ui.gameOverTitle, 1, 0);
        gl20.add(ui.gameOverText, 1, 3);
        gl20.add(ui.gameOverPoints, 1, 4);
        gl20.add(ui.gameOverNote, 1, 5);
        gl20.add(ui.gameOverBack, 1, 8);
        gameOverScreen.setDefault(ui.gameOverBack);
        gameWonScreen = new Menu(stateMachine);
        final GridLayout gl21 = new GridLayout(gameWonScreen, 3, 9, 256, 64, 16, 16);
        gl21.add(ui.gameWonTitle, 1, 0);
        gl21.add(ui.gameWonText, 1, 3);
        gl21.add(ui.gameWonPoints, 1, 4);
        gl21.add(ui.gameWonNote, 1, 5);
        gl21.add(ui.gameWonBack, 1, 8);
        gameWonScreen.setDefault(ui.gameWonBack);
        // One frame before the intro so the window shows content right away.
        display.renderFrame();
        Display.update();
        // Waits on the screen manager's clock; it is reused with new durations for every pause
        // below.
        final ProgressTimer introMonitor = new ProgressTimer(stateMachine.getClock(), 2000L);
        // The system property de.welromex.nointro skips the intro screens but not the fade into
        // loading.
        final boolean useIntro = !Boolean.getBoolean("de.welromex.nointro");
        // The de.welromex.nointro property skips this block. The loops alternate a timed hold with
        // waiting for a transition: a 2 s wait, logo screen, a 2.5 s hold, fade out, title screen,
        // hold, fade out, and the picture screen when present. Each loop draws frames by hand.
        if (useIntro) {
            introMonitor.start();
            do {
                DefaultClock.updateNow();
                stateMachine.update();
                display.renderFrame();
                Display.update();
                introMonitor.update();
            } while (introMonitor.isRunning());
            // Shown after the 2 s wait; the loop below keeps drawing until its slide-in ends.
            stateMachine.show(buttonFrame);
            do {
                DefaultClock.updateNow();
                stateMachine.update();
                display.renderFrame();
                Display.update();
            } while (stateMachine.isTransitioning());
            // Each screen is held for 2.5 s before the transition out.
            introMonitor.setDuration(2500L);
            introMonitor.start();
            do {
                DefaultClock.updateNow();
                stateMachine.update();
                display.renderFrame();
                Display.update();
                introMonitor.update();
            } while (introMonitor.isRunning());
            // Showing no menu transitions the current screen out.
            stateMachine.show((Menu)null);
            do {
                DefaultClock.updateNow();
                stateMachine.update();
                display.renderFrame();
                Display.update();
            } while (stateMachine.isTransitioning());
            stateMachine.show(introSecond);
            do {
                DefaultClock.updateNow();
                stateMachine.update();
                display.renderFrame();
                Display.update();
            } while (stateMachine.isTransitioning());
            introMonitor.setDuration(2500L);
            introMonitor.start();
            do {
                DefaultClock.updateNow();
                stateMachine.update();
                display.renderFrame();
                Display.update();
                introMonitor.update();
            } while (introMonitor.isRunning());
            stateMachine.show((Menu)null);
            do {
                DefaultClock.updateNow();
                stateMachine.update();
                display.renderFrame();
                Display.update();
            } while (stateMachine.isTransitioning());
            // Only when the intro picture resource exists.
            if (hasIntroImage) {
                stateMachine.show(introPicScreen);
                do {
                    DefaultClock.updateNow();
                    stateMachine.update();
                    display.renderFrame();
                    Display.update();
                } while (stateMachine.isTransitioning());
                introMonitor.setDuration(2500L);
                introMonitor.start();
                do {
                    DefaultClock.updateNow();
                    stateMachine.update();
                    display.renderFrame();
                    Display.update();
                    introMonitor.update();
                } while (introMonitor.isRunning());
                stateMachine.show((Menu)null);
                do {
                    DefaultClock.updateNow();
                    stateMachine.update();
                    display.renderFrame();
                    Display.update();
                } while (stateMachine.isTransitioning());
            }
        }
        // Audio starts only after the intro, so the intro runs silently.
        services = new AudioController(this);
        services.music.start();
        services.beginLoading();
        // Fades the white overlay over 1000 ms while the background shows through.
        state = GameState.INTRO_TO_INIT;
        introMonitor.setDuration(1000L);
        introMonitor.start();
        do {
            // introAlpha is 1 minus progress, so progress 0.3 gives opacity 0.7.
            introAlpha = 1.0f - introMonitor.getProgress();
            DefaultClock.updateNow();
            stateMachine.update();
            display.renderFrame();
            Display.update();
            introMonitor.update();
        } while (introMonitor.isRunning());
        // Assigned directly, so the timer is neither paused nor resumed here.
        state = GameState.INIT;
        // Shorter transitions from here on.
        stateMachine.setTransitionTime(250);
        stateMachine.show(initScreen);
        do {
            DefaultClock.updateNow();
            stateMachine.update();
            display.renderFrame();
            Display.update();
        } while (stateMachine.isTransitioning());
        // Creates the text layers before anything can call resize, and sets levelReset.
        resetLevelState();
        // Loading each texture once fills the asset cache; every load is one progress step.
        for (final SpriteAsset type : SpriteAsset.values()) {
            log.debug("Preloading {}...", type);
            Assets.getTexture(type);
            advanceProgress();
        }
        // Extra step between textures and sounds, one of the three counted in the total.
        advanceProgress();
        for (final SoundId soundId : SoundId.values()) {
            Assets.getSound(soundId);
            // The sound loop steps progress through services.game, the game the AudioController
            // was built with.
            services.game.advanceProgress();
        }
        advanceProgress();
        // Created after loading so the ball physics trigger starts from the current timer.
        mainLoopTransition = new IntervalTrigger(timer, new BallPhysics(this));
        fadeOutTransition = null;
        fadeInTransition = null;
        try {
            // Input devices open only now; update() is first called in the main loop. Failure ends
            // the game with an Error.
            Keyboard.create();
            Mouse.create();
        } catch (final LWJGLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Error(ex);
        }
        // Started here and updated once per main-loop iteration.
        particleSystem = new FpsCounter(timer);
        particleSystem.start();
        advanceProgress();
        // Keeps the full bar visible for 500 ms.
        introMonitor.setDuration(500L);
        introMonitor.start();
        do {
            DefaultClock.updateNow();
            stateMachine.update();
            display.renderFrame();
            Display.update();
            introMonitor.update();
        } while (introMonitor.isRunning());
        // Profile -1 means none is saved yet; slot 0 serves until the first profile is created.
        if (settings.profile == -1) {
            lives = new EffectTimers(profiles[0], timer);
        } else {
            lives = new EffectTimers(profiles[settings.profile], timer);
        }
        // A given level class skips the menus: GAME state, then the level loads. Otherwise the
        // menus start at the new-profile screen or the main menu.
        if (e != null) {
            stateMachine.show((Menu)null);
            setState(GameState.GAME);
            loadLevel(e);
        } else {
            // Assigned directly, as with INIT above; setState is not involved.
            state = GameState.MENU;
            if (settings.profile == -1) {
                // no profile yet, create the first one
                selectedProfile = 0;
                // selectedProfile is 0 so the first created profile goes to slot 0.
                stateMachine.show(newProfileScreen);
            } else {
                stateMachine.show(mainMenu);
            }
        }
        // Ends the loading phase begun after the intro.
        services.endLoading();
        log.debug("Entering main loop...");
        runLoop = true;
        // A setting of -1 means the monitor's refresh rate. Frames are capped only with vsync on
        // and a rate above 0.
        int frameRate = settings.frameRate;
        if (frameRate == -1) {
            frameRate = display.getDisplayMode().getFrequency();
        }
        // Each pass refreshes the clock, pumps window events and handles a close request before
        // any game logic runs.
        while (runLoop) {
            DefaultClock.updateNow();
            Display.update();
            particleSystem.update();
            // Closing the window ends the loop at once, without running update or drawing.
            if (Display.isCloseRequested()) {
                runLoop = false;
                break;
            }
            // With focus, a frame is drawn unless update() reported a finished fade trigger.
            if (Display.isActive()) {
                // Music state is updated only when a frame is drawn.
                if (!update()) {
                    services.music.update();
                    display.renderFrame();
                    // Display.sync paces the loop to frameRate frames per second.
                    if (display.isVsync() && frameRate > 0) {
                        Display.sync(frameRate);
                    }
                }
                continue;
            }
            // Without focus the loop waits 100 ms, then updates and draws only when the window is
            // visible or needs repainting, without frame capping.
            try {
                // Avoid busy looping while the window is inactive.
                Thread.sleep(100L);
            } catch (final InterruptedException ex) {
            }
            // Same skip rule as above: no drawing in a frame whose fade trigger fired.
            if (!update() && (Display.isVisible() || Display.isDirty())) {
                services.music.update();
                display.renderFrame();
            }
        }
        // On exit loading ends, the loop sound stops, all profiles are saved and the display is
        // destroyed.
        services.endLoading();
        services.loopSound.stop();
        Profile.saveAll(profiles);
        display.destroy();
    }

    /**
     * Updates the status text shown at the bottom right of the menus.
     */
    protected final void updateStatusText() {
        // Joins the checked flag texts; with only the cheat flag checked the text starts with a
        // space.
        statusText = "";
        // The flags are read from the main menu's check boxes.
        if (ui.editionFlag.checked) {
            statusText = statusText + ui.editionFlag.text;
        }
        if (ui.cheatFlag.checked) {
            statusText = statusText + " " + ui.cheatFlag.text;
        }
    }

    private void updateSettingsScreen() {
        // Refreshes every label and button on the settings screen from settings and currentMode;
        // each settings action calls it after changing a value.
        ui.resolutionLabel.text = messages.getString("GUI_RESOLUTION") + ": " + currentMode.getWidth() + " x " +
                currentMode.getHeight();
        // The hint shows while the chosen mode object or fullscreen choice differs from the
        // startup values.
        ui.restartHint.setVisible(startFullscreen != settings.fullscreen || startMode != currentMode);
        if (settings.fullscreen) {
            ui.fullscreenButton.setLabel(messages.getString("GUI_FULLSCREEN"));
        } else {
            ui.fullscreenButton.setLabel(messages.getString("GUI_WINDOW"));
        }
        // Values show as whole percents; sensitivity 1.3 shows "130%". The sound value is cast to
        // int and so truncates instead of rounding.
        ui.sensitivityValue.text = Math.round(settings.sensitivity * 100.0f) + "%";
        ui.ambientValue.text = Math.round(settings.ambientVolume * 100.0f) + "%";
        ui.soundValue.text = (int)(settings.soundVolume * 100.0f) + "%";
        ui.musicValue.text = Math.round(settings.musicVolume * 100.0f) + "%";
        ui.intensityValue.text = Math.round(settings.effectIntensity * 100.0f) + "%";
        // Step buttons disable at the ends: the first and last display modes, sensitivity 0.1 and
        // 3.0, and 0 and 1 for the volumes and the effect intensity.
        ui.resolutionDown.setEnabled(displayModes.indexOf(currentMode) > 0);
        ui.resolutionUp.setEnabled(displayModes.indexOf(currentMode) < displayModes.size() - 1);
        ui.sensitivityDown.setEnabled(settings.sensitivity > 0.1f);
        ui.sensitivityUp.setEnabled(settings.sensitivity < 3.0f);
        ui.ambientDown.setEnabled(settings.ambientVolume > 0.0f);
        ui.ambientUp.setEnabled(settings.ambientVolume < 1.0f);
        ui.soundDown.setEnabled(settings.soundVolume > 0.0f);
        ui.soundUp.setEnabled(settings.soundVolume < 1.0f);
        ui.musicDown.setEnabled(settings.musicVolume > 0.0f);
        ui.musicUp.setEnabled(settings.musicVolume < 1.0f);
        ui.intensityDown.setEnabled(settings.effectIntensity > 0.0f);
        ui.intensityUp.setEnabled(settings.effectIntensity < 1.0f);
    }

    /**
     * GUI event callback handler.
     */
    public final void actionPerformed(final Component source) {
        // Clicks, confirmations and field edits from every widget land here and are matched by
        // identity.
        if (source == ui.createProfile) {
            // Names shorter than 2 characters after trimming are ignored and the screen stays
            // open.
            if (ui.nameField.getText().trim().length() < 2) {
                return;
            }
            // Replaces the selected slot with a new profile, saves all profiles and stores the
            // slot as the active profile.
            profiles[selectedProfile] = new Profile();
            profiles[selectedProfile].setName(ui.nameField.getText().trim());
            lives = new EffectTimers(profiles[selectedProfile], timer);
            Profile.saveAll(profiles);
            settings.profile = selectedProfile;
            settings.save();
            stateMachine.show(mainMenu);
        } else if (source == ui.newProfileBack) {
            stateMachine.show(profileSelectScreen);
        } else if (source == ui.newProfileQuit) {
            runLoop = false;
        } else if (source == ui.playButton) {
            stateMachine.show(levelSelectScreen);
        } else if (source == ui.mazeButton) {
            stateMachine.show(mazeScreen);
        } else if (source == ui.optionsButton) {
            stateMachine.show(settingsScreen);
        } else if (source == ui.profilesButton) {
            stateMachine.show(profileSelectScreen);
        } else if (source == ui.aboutButton) {
            stateMachine.show(aboutScreen);
        } else if (source == ui.quitButton) {
            runLoop = false;
        } else if (source == ui.levelSelectBack) {
            stateMachine.show(mainMenu);
        } else if (source == ui.mazeBack) {
            stateMachine.show(mainMenu);
        } else if (source == ui.mazePlay) {
            stateMachine.show(mazeLoadingScreen);
        } else if (source == ui.mazeSeedField) {
            // The typed seed is clamped to 1..999 and written back, so "1500" becomes 999. Text
            // that is not a number sets the seed to 1 and leaves the field text as typed.
            try {
                randomSeed = Integer.valueOf(ui.mazeSeedField.getText());
                randomSeed = Numbers.clampInt(randomSeed, 1, 999);
                ui.mazeSeedField.setText(String.valueOf(randomSeed));
            } catch (final Exception e) {
                // Any parse failure lands here.
                randomSeed = 1;
            }
        } else if (source == ui.optionsBack) {
            // Settings are saved on leaving, and the screen returns to whichever screen opened it,
            // main menu or in-game menu.
            settings.save();
            stateMachine.show(settingsScreen.getPrevious());
        } else if (source == ui.resolutionDown) {
            // Steps one mode down the sorted list, stopping at the first, and stores the new mode
            // string; the display itself keeps its mode until the next start.
            int index = displayModes.indexOf(currentMode);
            if (--index < 0) {
                index = 0;
            }
            currentMode = (DisplayMode)displayModes.get(index);
            settings.displayMode = currentMode.getWidth() + "x" + currentMode.getHeight() + "x" +
                    currentMode.getBitsPerPixel() + "x" + currentMode.getFrequency();
            updateSettingsScreen();
        } else if (source == ui.resolutionUp) {
            // Same as above, one step up, stopping at the last mode.
            int index = displayModes.indexOf(currentMode);
            ++index;
            if (index > displayModes.size() - 1) {
                index = displayModes.size() - 1;
            }
            currentMode = (DisplayMode)displayModes.get(index);
            settings.displayMode = currentMode.getWidth() + "x" + currentMode.getHeight() + "x" +
                    currentMode.getBitsPerPixel() + "x" + currentMode.getFrequency();
            updateSettingsScreen();
        } else if (source == ui.fullscreenButton) {
            // Takes effect only at the next start; the restart hint shows the pending change.
            settings.fullscreen = !settings.fullscreen;
            updateSettingsScreen();
        } else if (source == ui.sensitivityDown) {
            // Steps in whole percents: 1.0 gives round(100 - 10) / 100 = 0.9. Rounding keeps
            // repeated steps on exact hundredths, and the clamp holds 0.1..3.0.
            settings.sensitivity = Numbers.clamp(Math.round(settings.sensitivity * 100.0f - 10.0f) / 100.0f, 0.1f, 3.0f);
            updateSettingsScreen();
        } else if (source == ui.sensitivityUp) {
            settings.sensitivity = Numbers.clamp(Math.round(settings.sensitivity * 100.0f + 10.0f) / 100.0f, 0.1f, 3.0f);
            updateSettingsScreen();
        } else if (source == ui.ambientDown) {
            // Ambient volume goes through the audio controller; the volume steppers below write
            // settings directly and then update the mixer.
            services.setAmbientVolume(Numbers.clamp(Math.round(settings.ambientVolume * 100.0f - 10.0f) / 100.0f, 0.0f, 1.0f));
            updateSettingsScreen();
        } else if (source == ui.ambientUp) {
            services.setAmbientVolume(Numbers.clamp(Math.round(settings.ambientVolume * 100.0f + 10.0f) / 100.0f, 0.0f, 1.0f));
            updateSettingsScreen();
        } else if (source == ui.soundDown) {
            // The new effect volume reaches all sounds at once through the SoundManager.
            settings.soundVolume = Numbers.clamp(Math.round(settings.soundVolume * 100.0f - 10.0f) / 100.0f, 0.0f, 1.0f);
            SoundManager.INSTANCE.setVolume(settings.soundVolume);
            updateSettingsScreen();
        } else if (source == ui.soundUp) {
            settings.soundVolume = Numbers.clamp(Math.round(settings.soundVolume * 100.0f + 10.0f) / 100.0f, 0.0f, 1.0f);
            SoundManager.INSTANCE.setVolume(settings.soundVolume);
            updateSettingsScreen();
        } else if (source == ui.musicDown) {
            settings.musicVolume = Numbers.clamp(Math.round(settings.musicVolume * 100.0f - 10.0f) / 100.0f, 0.0f, 1.0f);
            services.music.setVolume(settings.musicVolume);
            updateSettingsScreen();
        } else if (source == ui.musicUp) {
            settings.musicVolume = Numbers.clamp(Math.round(settings.musicVolume * 100.0f + 10.0f) / 100.0f, 0.0f, 1.0f);
            services.music.setVolume(settings.musicVolume);
            updateSettingsScreen();
        } else if (source == ui.intensityDown) {
            settings.effectIntensity = Numbers.clamp(Math.round(settings.effectIntensity * 100.0f - 10.0f) / 100.0f, 0.0f, 1.0f);
            updateSettingsScreen();
        } else if (source == ui.intensityUp) {
            settings.effectIntensity = Numbers.clamp(Math.round(settings.effectIntensity * 100.0f + 10.0f) / 100.0f, 0.0f, 1.0f);
            updateSettingsScreen();
        } else if (source == ui.profilesBack) {
            stateMachine.show(mainMenu);
        } else if (source == ui.profileButtons[0]) {
            selectProfile(0);
        } else if (source == ui.profileButtons[1]) {
            selectProfile(1);
        } else if (source == ui.profileButtons[2]) {
            selectProfile(2);
        } else if (source == ui.profileButtons[3]) {
            selectProfile(3);
        } else if (source == ui.profileButtons[4]) {
            selectProfile(4);
        } else if (source == ui.deleteButtons[0]) {
            confirmDeleteProfile(0);
        } else if (source == ui.deleteButtons[1]) {
            confirmDeleteProfile(1);
        } else if (source == ui.deleteButtons[2]) {
            confirmDeleteProfile(2);
        } else if (source == ui.deleteButtons[3]) {
            confirmDeleteProfile(3);
        } else if (source == ui.deleteButtons[4]) {
            confirmDeleteProfile(4);
        } else if (source == ui.deleteConfirm) {
            // Deletion clears the name, then looks for the lowest slot that still reports
            // exists().
            if (profiles[pendingProfile].exists()) {
                profiles[pendingProfile].setName("");
                // Stays -1 when no profile remains.
                int index = -1;
                for (int b = 0; b < 5; b++) {
                    if (profiles[b].exists()) {
                        index = b;
                        break;
                    }
                }
                settings.profile = index;
                settings.save();
                // With no profile left, -1 is saved and the player must create a new profile in
                // slot 0; otherwise the first remaining profile becomes active.
                if (index == -1) {
                    selectedProfile = 0;
                    stateMachine.show(newProfileScreen);
                } else {
                    lives = new EffectTimers(profiles[index], timer);
                    stateMachine.show(mainMenu);
                }
            }
        } else if (source == ui.deleteCancel) {
            stateMachine.show(profileSelectScreen);
        } else if (source == ui.aboutBack) {
            stateMachine.show(mainMenu);
        } else if (source == ui.menuOptions) {
            stateMachine.show(settingsScreen);
        } else if (source == ui.menuGoals) {
            stateMachine.show(goalsScreen);
        } else if (source == ui.menuRestart) {
            // The rules restart the level and the menu closes; the transition end then resumes
            // play in screenTransitionDone.
            currentGame.rules.restart();
            stateMachine.show((Menu)null);
        } else if (source == ui.menuResume) {
            stateMachine.show((Menu)null);
        } else if (source == ui.menuMainMenu) {
            // Stats reset only when lives have run out, so returning mid-level keeps score and
            // lives.
            if (lives.stats.getLives() < 0) {
                lives.stats.reset();
            }
            Level.disposeCurrent();
            stateMachine.show(mainMenu);
        } else if (source == ui.menuQuit) {
            runLoop = false;
        } else if (source == ui.goalsPlay) {
            stateMachine.show((Menu)null);
        } else if (source == ui.goalsTutorial) {
            stateMachine.show(tutorialFirst);
        } else if (source == ui.tutorialFirstPlay) {
            stateMachine.show((Menu)null);
        } else if (source == ui.tutorialFirstNext) {
            stateMachine.show(tutorialSecond);
        } else if (source == ui.tutorialSecondPlay) {
            stateMachine.show((Menu)null);
        } else if (source == ui.tutorialSecondNext) {
            stateMachine.show(tutorialThird);
        } else if (source == ui.tutorialThirdPlay) {
            stateMachine.show((Menu)null);
        } else if (source == ui.gameOverBack) {
            // Game over always resets the stats before the level is disposed.
            lives.stats.reset();
            Level.disposeCurrent();
            stateMachine.show(mainMenu);
        } else if (source == ui.gameWonBack) {
            // Winning keeps the stats.
            Level.disposeCurrent();
            stateMachine.show(mainMenu);
        }
    }

    /**
     * Both sounds use the audio controller, which exists only once run() has created it.
     */
    public final void playScreenInSound() {
        SoundManager.INSTANCE.playWith(services.screenInSound, null);
    }

    public final void playScreenOutSound() {
        SoundManager.INSTANCE.playWith(services.screenOutSound, null);
    }
}
