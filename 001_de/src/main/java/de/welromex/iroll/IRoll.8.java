package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.DefaultProgressMonitor;
import de.zenrarix.util.Interval;
import de.zenrarix.util.ProgressRenderer;
import de.zenrarix.util.Strings;
import de.zenrarix.util.timer.Timer;
import de.welromex.mithril.Alignment;
import de.welromex.mithril.FPSCounter;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.WidgetListener;
import de.welromex.mithril.sprite.StillSprite;
import java.util.ResourceBundle;
import javolution.util.FastTable;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRoll implements Game, GUIListener, Renderer, LevelListener, LogicListener, WidgetListener {

	protected static final ResourceBundle I18N;

	protected static final Logger LOG = LoggerFactory.getLogger(IRoll.class);

	protected Level level;

	protected Class<? extends Logic> explicitLogicClass;

	protected Logic logic;

	/** Audio subsystem. Initialized in {@link #start(Class)}. */
	protected Audio audio;

	protected final Options options = new Options();

	/** The top level {@link GUI} object, handling menus. Initialized in {@link #start(Class)}. */
	protected GUI gui;

	protected Widgets widgets;

	/** Mithril library. */
	protected Mithril mithril;

	protected Clock clock;

	private boolean running;

	protected boolean restartLevel;

	protected Player player;

	protected Profile[] profiles = Profile.load();

	/** InitProgressRenderer */
	private InitProgressRenderer init;

	/** DefaultProgressMonitor object */
	protected DefaultProgressMonitor dpm;

	private TextScroller scrollerBonus;

	private TextScroller scrollerBigBonus;

	private TextScroller scrollerOptions;

	private StillSprite spriteHudLives;

	private StillSprite spriteHudTimeAndLevel;

	private StillSprite spriteHudScore;

	protected Stylus stylusHUDTitle;

	protected Stylus stylusHUDContent;

	protected Stylus stylusLevelWon;

	protected Stylus stylusLevelLost;

	protected Stylus stylusScrollerBonus;

	protected Stylus stylusScrollerBigBonus;

	protected Stylus stylusScrollerOptions;

	protected Stylus stylusSmallInfoText;

	private boolean showColorPanel;

	private boolean showFPS;

	/** FPS counter for the main loop. */
	private FPSCounter fpsMainLoop;

	/** Timer driving the {@link MoveMarbleAction}. */
	private Timer timerMoveMarble;

	private Timer timerNextMarble;

	private Timer timerNextLevel;

	private FastTable<Collision> currentCollisions;

	private boolean newCollisionDetectionRequired;

	private String stringLevelWon;

	private String stringLevelLost;

	/** Names of the entered cheats. */
	private String stringCheats;

	private Collision lastHit;

	private GameState gameState = GameState.INIT;

	private boolean suppressCollisionEvents;

	protected Menu menuIntro0;

	protected Menu menuIntro1;

	protected Menu menuInit;

	protected Menu menuWelcome;

	protected Menu menuMain;

	protected Menu menuIngameBriefing;

	protected Menu menuIngameTut0;

	protected Menu menuIngameTut1;

	private float introBackgroundStrength;

	private int tempCreateProfileSlot;

	private int tempDeleteProfileSlot;

	enum GameState {

		/** Can't be left. Shows game. */
		GAME(false),

		/** Can't be left. Shows progress bar. When done, goes to menu. */
		INIT(false),

		/** Can't be left. Shows fading intro. */
		INTRO(false),
		/** Transition to init. */
		INTRO_TO_INIT(false),

		/** Menu behind profile selection. */
		MENU(true),

		/** Menu while in game. Not for main menu. */
		MENU_IN_GAME(true);

		boolean menu;

		private GameState(boolean menu) {
			this.menu = menu;
		}

		/** Returns <code>true</code>, if this state is any kind of menu. */
		public boolean isMenu() {
			return menu;
		}
	}

	/** Special ProgessRenderer, that currently only renders progress as red bar on screen. */
	class InitProgressRenderer implements ProgressRenderer {

		float progress;

		public void done() {
		}

		public void init(String title, int expectedWorkUnits) {
			progress = 0;
		}

		public void render() {
			// Progress is multiplied by the screen width directly. For example, 0.5 on an
			// 800-pixel screen gives a 400-pixel bar along the bottom 20 pixels.
			float x = mithril.getWidth() * progress;

			// Texturing is turned off so the quad is drawn in flat colour, and it is turned back
			// on afterwards for later drawing.
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			Toolkit.glColor(ReadableColor.RED, 0.5f);
			GL11.glBegin(GL11.GL_QUADS);
			GL11.glVertex2f(0, mithril.getHeight());
			GL11.glVertex2f(0, mithril.getHeight() - 20);
			GL11.glVertex2f(x, mithril.getHeight() - 20);
			GL11.glVertex2f(x, mithril.getHeight());
			GL11.glEnd();
			GL11.glEnable(GL11.GL_TEXTURE_2D);
		}

		public void renderDetail(String detail) {
		}

		public void renderWorked(int workedUnits, float progressPercentage) {
			progress = progressPercentage;
		}

		public void reset() {
		}
	}

	private void renderHUD() {
		mithril.setView2D();

		spriteHudTimeAndLevel.render(48 * 2, 48);
		stylusHUDTitle.render(40, 28, Alignment.CENTER_LEFT, I18N.getString("HUD_LEVEL"));
		stylusHUDContent.render(48 * 2, 48, Alignment.CENTER, logic.getLevelCode());

		spriteHudLives.render(240, 48);
		stylusHUDTitle.render(240, 28, Alignment.CENTER, I18N.getString("HUD_LIVES"));
		// A lives count of -1 or below is shown as "-".
		stylusHUDContent.render(240, 48, Alignment.CENTER, (player.getProfile().getLifes() > -1 ? String.valueOf(player.getProfile().getLifes()) : "-"));

		// For example, on an 800-pixel-wide screen the score sprite sits at x=656 and its title at
		// x=554.
		spriteHudScore.render(mithril.getWidth() - (48 * 3), 48);
		stylusHUDTitle.render(mithril.getWidth() - (48 * 3 + 102), 28, Alignment.CENTER_LEFT, I18N.getString("HUD_SCORE"));
		// Only the first character of HUD_THOUSANDS is used as the thousands separator.
		stylusHUDContent.render(mithril.getWidth() - (48 * 3), 48, Alignment.CENTER, Strings.toThousands(player.getProfile().getPoints(), I18N
				.getString("HUD_THOUSANDS").charAt(0)));

		if (level.logic.hasTime()) {
			// Time left is split into minutes and seconds, each padded with '0' to two digits. For
			// example, 125 gives "02:05".
			String s = Strings.right(String.valueOf(level.logic.getTimeLeft() % 60), 2, '0');
			String m = Strings.right(String.valueOf(level.logic.getTimeLeft() / 60), 2, '0');
			String t = m + ":" + s;
			spriteHudTimeAndLevel.render(mithril.getWidth() / 2, 48);
			stylusHUDTitle.render(mithril.getWidth() / 2 - (48 + 8), 28, Alignment.CENTER_LEFT, I18N
					.getString("HUD_TIME"));
			stylusHUDContent.render(mithril.getWidth() / 2, 48, Alignment.CENTER, t);
		}

		if (timerNextLevel != null) {
			// restartLevel decides whether the pending level end shows the lost or the won
			// message.
			if (restartLevel) {
				stylusLevelLost.render(mithril.getWidth() / 2, mithril.getHeight() / 2, Alignment.CENTER,
						stringLevelLost);
			} else {
				stylusLevelWon.render(mithril.getWidth() / 2, mithril.getHeight() / 2, Alignment.CENTER, stringLevelWon);
			}
		}

		// These are colour channel readouts; each row's channels are labelled 1 to 9, and the deco
		// rows reuse the same numbers.
		if (showColorPanel) {
			stylusSmallInfoText.render(3, mithril.getHeight() - 160, Alignment.BOTTOM_LEFT,
					"Floor = R(1): " + level.environment.colorFloor.getRed() + ", " +
							"G(2): " + level.environment.colorFloor.getGreen() + ", " +
							"B(3): " + level.environment.colorFloor.getBlue());
			stylusSmallInfoText.render(3, mithril.getHeight() - 140, Alignment.BOTTOM_LEFT,
					"RampLight = R(4): " + level.environment.colorRampLight.getRed() + ", " +
							"G(5): " + level.environment.colorRampLight.getGreen() + ", " +
							"B(6): " + level.environment.colorRampLight.getBlue());
			stylusSmallInfoText.render(3, mithril.getHeight() - 120, Alignment.BOTTOM_LEFT,
					"RampDark = R(7): " + level.environment.colorRampDark.getRed() + ", " +
							"G(8): " + level.environment.colorRampDark.getGreen() + ", " +
							"B(9): " + level.environment.colorRampDark.getBlue());
			stylusSmallInfoText.render(3, mithril.getHeight() - 80, Alignment.BOTTOM_LEFT,
					"DecoFloor = R(1): " + level.environment.colorDecoFloor.getRed() + ", " +
							"G(2): " + level.environment.colorDecoFloor.getGreen() + ", " +
							"B(3): " + level.environment.colorDecoFloor.getBlue());
			stylusSmallInfoText.render(3, mithril.getHeight() - 60, Alignment.BOTTOM_LEFT,
					"DecoRampLight = R(4): " + level.environment.colorDecoRampLight.getRed() + ", " +
							"G(5): " + level.environment.colorDecoRampLight.getGreen() + ", " +
							"B(6): " + level.environment.colorDecoRampLight.getBlue());
			stylusSmallInfoText.render(3, mithril.getHeight() - 40, Alignment.BOTTOM_LEFT,
					"DecoRampDark = R(7): " + level.environment.colorDecoRampDark.getRed() + ", " +
							"G(8): " + level.environment.colorDecoRampDark.getGreen() + ", " +
							"B(9): " + level.environment.colorDecoRampDark.getBlue());
		}

		if (showFPS) {
			stylusSmallInfoText.render(3, mithril.getHeight() - 2, Alignment.BOTTOM_LEFT,
					logic.getClass().getSimpleName() + " - " + mithril.getFps().getFPSString());
		}
	}

	protected void renderIntroBackground() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_QUADS);
		// Draws a full-screen white quad whose alpha is introBackgroundStrength.
		GL11.glColor4f(1, 1, 1, introBackgroundStrength);
		GL11.glVertex2i(0, 0);
		GL11.glVertex2i(mithril.getWidth(), 0);
		GL11.glVertex2i(mithril.getWidth(), mithril.getHeight());
		GL11.glVertex2i(0, mithril.getHeight());
		GL11.glEnd();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * Rebuilds the transient per-level objects; the bonus scrollers run on the game clock.
	 */
	protected void reset() {
		this.scrollerBonus = new TextScroller(clock, stylusScrollerBonus, Alignment.CENTER, 128, 1500);
		this.scrollerBigBonus = new TextScroller(clock, stylusScrollerBigBonus, Alignment.CENTER, 512, 3000);
		// The options scroller runs on its own started clock rather than the game clock, so it
		// keeps scrolling while setGameState has the game clock paused outside GAME.
		this.scrollerOptions = new TextScroller(new DefaultClock().start(), stylusScrollerOptions, Alignment.CENTER, 128, 1500);
		// The collision state is rebuilt from scratch on the next step rather than reused from the
		// last level.
		this.newCollisionDetectionRequired = true;
		currentCollisions.clear();
		lastHit = null;
		restartLevel = false;
		suppressCollisionEvents = false;
	}

	public void setGameState(GameState gameState) {
		// Returning early on an unchanged state skips a redundant clock pause or resume and mouse
		// grab call.
		if (this.gameState == gameState) {
			return;
		}
		this.gameState = gameState;
		// Only GAME runs the game clock and grabs the mouse; every other state pauses it and
		// releases the mouse.
		if (gameState == GameState.GAME) {
			clock.resume();
			Mouse.setGrabbed(true);
		} else {
			clock.pause();
			Mouse.setGrabbed(false);
		}
	}

	public void setSuppressCollisionEvents(boolean suppressCollisionEvents) {
		this.suppressCollisionEvents = suppressCollisionEvents;
	}

	/**
	 * Start the game. If a logic class is supplied, the game will be started for this part immediately, otherwise
	 * the menu screen will be displayed.
	 */
	public void start(Class<? extends Logic> logicClass) {
		explicitLogicClass = logicClass;

		// Init Mithril.
		mithril.start();

		// Init progress monitor.
		init = new InitProgressRenderer();
		dpm = new DefaultProgressMonitor(init);
		// Expected work is three plus one unit per SampleResource; the three doInitProgress calls
		// below account for the three.
		dpm.init("", 3 + SampleResource.values().length);

		// Assigned directly rather than through setGameState, so the clock is not paused or
		// resumed and the mouse grab is untouched here.
		gameState = GameState.INTRO;
		// Init GUI and menus, and render the first frame.
		this.gui = new GUI(mithril, new DefaultClock().start());
		gui.setListener(this);
		gui.setTransitionTime(1000);
		widgets = new Widgets(this);
		buildMenus();
		mithril.render();
		Display.update();

		// Intro.
		Interval interval = new Interval(gui.getClock(), 2000L);
		// Setting the system property de.welromex.nointro to "true" skips the whole intro sequence.
		boolean showIntro = !Boolean.getBoolean("de.welromex.nointro");
		if (showIntro) {
			interval.start();
			do {
				DefaultClock.tick();
				gui.update();
				mithril.render();
				Display.update();
				interval.update();
			} while (interval.isRunning());
			gui.switchMenu(menuIntro0);
			do {
				DefaultClock.tick();
				gui.update();
				mithril.render();
				Display.update();
			} while (gui.isSwitching());
			interval.setLength(2500L);
			interval.start();
			do {
				DefaultClock.tick();
				gui.update();
				mithril.render();
				Display.update();
				interval.update();
			} while (interval.isRunning());
			gui.switchMenu(null);
			do {
				DefaultClock.tick();
				gui.update();
				mithril.render();
				Display.update();
			} while (gui.isSwitching());
			gui.switchMenu(menuIntro1);
			do {
				DefaultClock.tick();
				gui.update();
				mithril.render();
				Display.update();
			} while (gui.isSwitching());
			interval.setLength(2500L);
			interval.start();
			do {
				DefaultClock.tick();
				gui.update();
				mithril.render();
				Display.update();
				interval.update();
			} while (interval.isRunning());
			gui.switchMenu(null);
			do {
				DefaultClock.tick();
				gui.update();
				mithril.render();
				Display.update();
			} while (gui.isSwitching());
		}

		// Create audio engine and start background music.
		ResourceManager.getSilence();
		audio = new Audio();
		audio.background.play();
		audio.startBackgroundRenderThread();

		// Transition to next menu.
		gameState = GameState.INTRO_TO_INIT;
		interval.setLength(1000L);
		interval.start();
		do {
			// The white intro background fades with one minus the interval value over 1000 ms;
			// renderIntroBackground draws it with this alpha.
			introBackgroundStrength = 1.0F - interval.getValue();
			DefaultClock.tick();
			gui.update();
			mithril.render();
			Display.update();
			interval.update();
		} while (interval.isRunning());

		// Show init progress bar.
		gameState = GameState.INIT;
		// After the intro, menu transitions speed up from 1000 ms to 250 ms.
		gui.setTransitionTime(250);
		gui.switchMenu(menuInit);
		do {
			DefaultClock.tick();
			gui.update();
			mithril.render();
			Display.update();
		} while (gui.isSwitching());

		initShaders();

		// Reset transient objects.
		reset();

		// Advance init progress.
		doInitProgress();
		audio.preloadSamples();
		doInitProgress();

		timerMoveMarble = new Timer(clock, new MoveMarbleAction());
		// A null timerNextLevel means no level end is pending; renderHUD shows the won or lost
		// text only while it is set.
		timerNextLevel = null;
		timerNextMarble = null;

		try {
			Keyboard.create();
			Mouse.create();
		} catch (LWJGLException e) {
			LOG.error(e.getMessage(), e);
			// Without keyboard and mouse the game cannot run, so the failure is logged and start()
			// aborts with an Error.
			throw new Error(e);
		}

		fpsMainLoop = new FPSCounter(clock);
		fpsMainLoop.start();

		doInitProgress();

		// Wait half a second after init.
		interval.setLength(500L);
		interval.start();
		do {
			DefaultClock.tick();
			gui.update();
			mithril.render();
			Display.update();
			interval.update();
		} while (interval.isRunning());

		// Slot -1 means no profile is selected; profiles[0] is used as a placeholder and the
		// welcome menu then offers to create a profile in slot 0.
		if (options.slot == -1) {
			player = new Player(profiles[0], clock);
		} else {
			player = new Player(profiles[options.slot], clock);
		}

		// Now that all resources are loaded, load level.
		if (logicClass != null) {
			gui.switchMenu(null);
			// With an explicit logic class the menus are skipped, and setGameState resumes the
			// clock and grabs the mouse before the level loads.
			setGameState(GameState.GAME);
			loadLevel(logicClass);
		} else {
			gameState = GameState.MENU;
			if (options.slot == -1) {
				tempCreateProfileSlot = 0;
				gui.switchMenu(menuWelcome);
			} else {
				gui.switchMenu(menuMain);
			}
		}

		audio.stopBackgroundRenderThread();

		// Main loop.
		LOG.debug("Entering main loop...");
		this.running = true;
		mainLoop();

		// Dispose GUI, resources, etc.
		audio.stopBackgroundRenderThread();
		audio.rolling.stop();
		// Profiles are written only after the main loop has ended, before resources are disposed.
		Profile.save(profiles);
		dispose();
	}

	private void toggleMusic() {
		options.music = !options.music;
		float gain = 0f;
		String text = I18N.getString("MUSIC_OFF");
		if (options.music) {
			gain = options.volumeMusic;
			text = I18N.getString("MUSIC_ON");
		}
		audio.background.setGain(gain);
		if (gameState == GameState.GAME) {
			// The feedback text is shown over the marble only while in the game itself, not in
			// menus.
			addTextOverMarble(text);
		}
	}

	private void toggleSoundFX() {
		options.fx = !options.fx;
		float gain = 0f;
		String text = I18N.getString("FX_OFF");
		if (options.fx) {
			gain = options.volumeFX;
			text = I18N.getString("FX_ON");
		} else {
			// Turning effects off also mutes the rolling sound and stops both shared Logic sources
			// at once. Turning them back on only restores the pool gain here.
			audio.rolling.setGain(0f);
			Logic.SOURCE1.stop();
			Logic.SOURCE2.stop();
		}
		SampleSourcePool.DEFAULT.setGain(gain);
		if (gameState == GameState.GAME) {
			addTextOverMarble(text);
		}
	}

	protected void updateCheatState() {
		stringCheats = "";
		if (widgets.mainCheatScrooge.isCheatEntered()) {
			stringCheats += widgets.mainCheatScrooge.cheat;
		}
		if (widgets.mainCheatGyro.isCheatEntered()) {
			// Names are separated by a space, so Gyro alone produces a string with a leading
			// space.
			stringCheats += " " + widgets.mainCheatGyro.cheat;
		}
	}

	private void updateMenuAdventure() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 12; j++) {
				widgets.adventureButtonsEnvironments[i][j].updateLook();
				// A level number is shown only on environment buttons that are enabled.
				widgets.adventureLabelsNr[i][j].setVisible(widgets.adventureButtonsEnvironments[i][j].isEnabled());
			}
			if (i != 0) {
				// World 0 has no locked label, so world i uses locked label i - 1. The label shows
				// only when the world's solved value is below -1.
				widgets.adventureLabelsWorldLocked[i - 1].setVisible(player.profile.getSolved(Environment.values()[i]) < -1);
			}
		}
	}

	private void updateMenuDeleteProfile() {
		widgets.deleteProfileText.setText(I18N.getString("GUI_DELETE_PROFILE_BEGIN")
				+ profiles[tempDeleteProfileSlot].getName() + I18N.getString("GUI_DELETE_PROFILE_END"));
	}

	private void updateMenuIngameBriefing() {
		widgets.ingameBriefingLabelTitle.setText(I18N.getString("GUI_GOALS"));
		// At most six goal labels exist; goals past the sixth are not shown.
		for (int i = 0; i < Math.min(6, logic.getGoals().length); i++) {
			widgets.ingameBriefingLabelsGoals[i].setText(logic.getGoals()[i]);
			widgets.ingameBriefingLabelsGoals[i].setVisible(true);
		}
		// Labels left over from a level with more goals are hidden; with six or more goals this
		// loop does nothing.
		for (int i = logic.getGoals().length; i < 6; i++) {
			widgets.ingameBriefingLabelsGoals[i].setVisible(false);
		}
		Tutorial[] ts = logic.getTutorials();
		// When tutorials exist, confirming the briefing goes on to the tutorial instead of closing
		// it.
		if (ts != null && ts.length >= 1) {
			widgets.ingameBriefingButtonOK.setVisible(false);
			widgets.ingameBriefingButtonNext.setVisible(true);
			menuIngameBriefing.setWidgetConfirm(widgets.ingameBriefingButtonNext);
		} else {
			widgets.ingameBriefingButtonOK.setVisible(true);
			widgets.ingameBriefingButtonNext.setVisible(false);
			menuIngameBriefing.setWidgetConfirm(widgets.ingameBriefingButtonOK);
		}
	}

	private void updateMenuIngameTut0() {
		Tutorial[] ts = logic.getTutorials();
		if (ts == null || ts.length < 1) {
			return;
		}
		Tutorial t = ts[0];
		widgets.ingameTut0Title.setText(I18N.getString("TUTORIAL_PREFIX") + " " + t.title);
		// Exactly three text lines are read, so every tutorial's text array needs at least three
		// entries.
		for (int i = 0; i < 3; i++) {
			widgets.ingameTut0Text[i].setText(t.text[i]);
		}
		for (int i = 0; i < t.images.length; i++) {
			widgets.ingameTut0Icons[i].setSprite(ResourceManager.get(t.images[i]).createSprite());
			widgets.ingameTut0Icons[i].setVisible(true);
			int x = widgets.ingameTut0Title.getX();
			// Icons are centred on the title's x. With the title at x=400: one image is at 400;
			// two images are at 304 and 496; three are at 208, 400 and 592.
			if (i == 0) {
				if (t.images.length == 2) {
					x -= 48 * 2;
				} else if (t.images.length == 3) {
					x -= 96 * 2;
				}
			} else if (i == 1) {
				if (t.images.length == 2) {
					x += 48 * 2;
				}
			} else {
				x += 96 * 2;
			}
			widgets.ingameTut0Icons[i].setX(x);
		}
		// Icon widgets left over when there are fewer than three images are cleared and hidden, so
		// no sprite stays from the previous level.
		for (int i = t.images.length; i < 3; i++) {
			widgets.ingameTut0Icons[i].setSprite(null);
			widgets.ingameTut0Icons[i].setVisible(false);
		}
		// The Next button replaces OK and becomes the confirm widget only when a second tutorial
		// follows.
		if (ts.length > 1) {
			widgets.ingameTut0ButtonOK.setVisible(false);
			widgets.ingameTut0ButtonNext.setVisible(true);
			menuIngameTut0.setWidgetConfirm(widgets.ingameTut0ButtonNext);
		} else {
			widgets.ingameTut0ButtonOK.setVisible(true);
			widgets.ingameTut0ButtonNext.setVisible(false);
			menuIngameTut0.setWidgetConfirm(widgets.ingameTut0ButtonOK);
		}
	}

	private void updateMenuIngameTut1() {
		Tutorial[] ts = logic.getTutorials();
		if (ts == null || ts.length < 2) {
			return;
		}
		Tutorial t = ts[1];
		widgets.ingameTut1Title.setText(I18N.getString("TUTORIAL_PREFIX") + " " + t.title);
		for (int i = 0; i < 3; i++) {
			widgets.ingameTut1Text[i].setText(t.text[i]);
		}
		for (int i = 0; i < t.images.length; i++) {
			widgets.ingameTut1Icons[i].setSprite(ResourceManager.get(t.images[i]).createSprite());
			widgets.ingameTut1Icons[i].setVisible(true);
			int x = widgets.ingameTut1Title.getX();
			if (i == 0) {
				if (t.images.length == 2) {
					x -= 48 * 2;
				} else if (t.images.length == 3) {
					x -= 96 * 2;
				}
			} else if (i == 1) {
				if (t.images.length == 2) {
					x += 48 * 2;
				}
			} else {
				x += 96 * 2;
			}
			widgets.ingameTut1Icons[i].setX(x);
		}
		for (int i = t.images.length; i < 3; i++) {
			widgets.ingameTut1Icons[i].setSprite(null);
			widgets.ingameTut1Icons[i].setVisible(false);
		}
		// Next is offered only when a third tutorial follows this second one.
		if (ts.length > 2) {
			widgets.ingameTut1ButtonOK.setVisible(false);
			widgets.ingameTut1ButtonNext.setVisible(true);
			menuIngameTut1.setWidgetConfirm(widgets.ingameTut1ButtonNext);
		} else {
			widgets.ingameTut1ButtonOK.setVisible(true);
			widgets.ingameTut1ButtonNext.setVisible(false);
			menuIngameTut1.setWidgetConfirm(widgets.ingameTut1ButtonOK);
		}
	}
}
