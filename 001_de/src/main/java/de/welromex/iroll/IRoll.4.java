package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.DefaultProgressMonitor;
import de.zenrarix.util.Images;
import de.zenrarix.util.ProgressRenderer;
import de.zenrarix.util.timer.Timer;
import de.welromex.mithril.DisplayModeComparator;
import de.welromex.mithril.FPSCounter;
import de.welromex.mithril.IsoPanel;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.font.Font;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.WidgetListener;
import de.welromex.mithril.sprite.StillSprite;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import javolution.util.FastTable;
import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.LWJGLUtil;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IRoll implements Game, GUIListener, Renderer, LevelListener, LogicListener, WidgetListener {

	/**
	 * <b>Interner</b> Status.
	 */
	enum GameState {
		GAME(false), //
		INIT(false), //
		INTRO(false), //
		INTRO_TO_INIT(false), //
		MENU(true), //
		MENU_IN_GAME(true);
		boolean menu;

		private GameState(boolean menu) {
			this.menu = menu;
		}

		/**
		 * True only for MENU and MENU_IN_GAME.
		 */
		public boolean isMenu() {
			return menu;
		}
	}

	class InitProgressRenderer implements ProgressRenderer {
		float progress;

		public void done() {
		}

		public void init(String title, int expectedWorkUnits) {
			progress = 0;
		}

		public void render() {
			// progress is used as a fraction of the width: 0.5 at width 1024 gives x = 512.
			float x = mithril.getWidth() * progress;
			// Texturing is off so the bar is drawn in plain colour, and it is switched back on
			// afterwards for the following draws.
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			Toolkit.glColor(ReadableColor.RED, 0.5f);
			GL11.glBegin(GL11.GL_QUADS);
			// A 20-pixel-high bar along the bottom edge of the screen.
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

	protected static final ResourceBundle I18N = ResourceBundle.getBundle("I18N");

	protected static final Logger LOG = LoggerFactory.getLogger(IRoll.class);

	static {
		LOG.debug("Class {} loaded.", IRoll.class.getName());
	}

	protected Audio audio;
	protected Clock clock;

	private FastTable<Collision> currentCollisions;
	protected List<DisplayMode> displayModes;
	protected DefaultProgressMonitor dpm;

	protected Class<? extends Logic> explicitLogicClass;
	public Font font14, //
			font36, //
			font36Contour, //
			font36ContourRed, //
			font48, //
			font48Contour, //
			font48ContourRed;

	private FPSCounter fpsMainLoop;
	private GameState gameState = GameState.INIT;
	protected GUI gui;
	private InitProgressRenderer init;
	private DisplayMode initiallySelectedMode;

	private boolean inititallyFullscreen;
	private float introBackgroundStrength;
	private Collision lastHit;

	private Vector2f lastPosition;
	private Vector2f temp0;

	protected Level level;
	protected Logic logic;

	protected Marble marble;

	private boolean marblePositionAltered;
	protected Menu menuIntro0, menuIntro1, menuInit, menuWelcome, menuMain, menuAdventure, menuMaze;

	protected Menu menuOptions, menuProfiles, menuDeleteProfile, menuCredits, menuLoadingAdventure,
			menuLoadingMaze;

	protected Menu menuIngameMain, menuIngameBriefing, menuIngameLost, menuIngameWon, menuIngameTut0,
			menuIngameTut1, menuIngameTut2;

	protected Mithril mithril;
	private boolean newCollisionDetectionRequired;
	protected int nextMazeSeed;
	protected final Options options = new Options();
	private IsoPanel panelLevel;

	protected Player player;
	protected Profile[] profiles = Profile.load();
	protected boolean restartLevel;
	private boolean running;
	private TextScroller scrollerBonus,scrollerBigBonus, scrollerOptions;
	protected DisplayMode selectedMode;
	private boolean showColorPanel, showHUD, showFPS;
	private StillSprite spriteHudLives, spriteHudTimeAndLevel, spriteHudScore;
	protected StillSprite spriteLogo,  spriteWhiteMarble, spriteWhiteMarbleShadow;
	private String stringLevelWon, stringLevelLost, stringVersion, stringCheats;
	protected Stylus
        stylusMenuHeader,
        stylusMenuText,
        stylusMenuTextSmall,
        stylusMenuButton128,
        stylusMenuButton256,
        stylusMenuButton128MouseOver,
        stylusMenuButton256MouseOver,
        stylusMenuProfile,
        stylusMenuInput,
        stylusLevelWon,
        stylusLevelLost,
        stylusHUDTitle,
        stylusHUDContent,
        stylusMenuButtonBold,
        stylusMenuButtonBoldDisabled,
        stylusMenuButtonBoldMouseOver,
        stylusMenuEvaluation,
        stylusScrollerBonus,
        stylusScrollerBigBonus,
        stylusScrollerOptions,
        stylusSmallInfoText;
	private boolean suppressCollisionEvents;
	private int tempCreateProfileSlot, tempDeleteProfileSlot;
	protected Class<? extends Logic> tempLoadLevelClass;
	private Vector2f tempProjectionTarget;
	private Vector2f tempTarget;
	private Timer timerBannerMove, timerBannerShoot, timerMoveMarble, timerNextLevel, timerNextMarble;

	protected Widgets widgets;

	IRoll() throws LWJGLException {
		Display.setIcon(buildIcons());

		DisplayMode[] availableDMs = Display.getAvailableDisplayModes();
		Toolkit.logAvailableDisplayModes(availableDMs);

		displayModes = new ArrayList<DisplayMode>();

		// Degrade "lowres"
		for (DisplayMode dm : availableDMs) {
			// Modes below 1024x768 are never offered. Of several modes with the same resolution
			// only one is kept: a later mode replaces the kept one if it has more bits per pixel,
			// or else a higher frequency; otherwise the later mode is dropped.
			if (dm.getWidth() < 1024 || dm.getHeight() < 768)
				continue;
			boolean add = true;
			DisplayMode remove = null;
			// Sort out "lower" sameres
			for (DisplayMode dm2 : displayModes) {
				if (dm2.getWidth() == dm.getWidth()
						&& dm2.getHeight() == dm.getHeight()) {
					// Same res found, so remove the lower-bpp or lower-frequency one
					if (dm2.getBitsPerPixel() < dm.getBitsPerPixel()) {
						remove = dm2;
						break;
					} else if (dm2.getFrequency() < dm.getFrequency()) {
						remove = dm2;
						break;
					} else {
						add = false;
					}
				}
			}
			if (remove != null)
				displayModes.remove(remove);
			if (add)
				displayModes.add(dm);
		}

		// Fails hard when no mode reaches 1024x768, so the list is never empty below and get(0) is
		// valid.
		if (displayModes.isEmpty())
			throw new Error("No display modes found!");

		Collections.sort(displayModes, new DisplayModeComparator());

		// Falls back to the first mode after sorting when the stored option matches none of the
		// filtered modes.
		selectedMode = displayModes.get(0);
		for (DisplayMode d : displayModes) {
			// The option must have the form width x height x bpp x frequency, e.g.
			// "1024x768x32x60".
			if (options.display.equals(d.getWidth() + "x" + d.getHeight() + "x"
					+ d.getBitsPerPixel() + "x" + d.getFrequency())) {
				selectedMode = d;
				break;
			}
		}

		// Recorded before any option changes, so the start-up mode and fullscreen flag stay
		// available after the user picks others.
		initiallySelectedMode = selectedMode;
		inititallyFullscreen = options.fullscreen;

		// Looked up among all available modes, not only the filtered list.
		DisplayMode requestedDM = Toolkit.getDisplayMode(options.display, availableDMs);
		LOG.debug("Selected display mode: {}", requestedDM);
		mithril = Mithril.create(this, requestedDM, options.fullscreen, "iRoll");
		// Boolean.getBoolean is true only when the system property equals "true" (case ignored),
		// so vsync stays on unless -Dde.welromex.novsync=true is given.
		boolean vsync = !Boolean.getBoolean("de.welromex.novsync");
		mithril.setVSyncEnabled(vsync);
		mithril.setScreenshotDirectory(new File("."));

		clock = new DefaultClock();
		clock.start();

		running = false;

		logic = null;
		level = null;
		introBackgroundStrength = 1;
		// Initial capacity 100; the comparator defines how collisions are compared within the
		// table.
		currentCollisions = new FastTable<Collision>(100);
		currentCollisions.setValueComparator(Collision.COLLISION_COMPARATOR);
		lastPosition = new Vector2f();

		showHUD = true;
		showFPS = false;
		showColorPanel = false;

		temp0 = new Vector2f();
		tempProjectionTarget = new Vector2f();
		tempTarget = new Vector2f();

		stringLevelWon = I18N.getString("LEVEL_DONE");
		stringLevelLost = I18N.getString("LEVEL_LOST");
		stringVersion = I18N.getString("GUI_VERSION") + ": " + "1.0";
		stringCheats = "";
	}

	public void addExtraLife(boolean pickedUp, int sourceX, int sourceY, int sourceZ) {
		player.profile.setLifes(player.profile.getLifes() + 1);
		// tempProjectionTarget is shared scratch space, overwritten by every projection call.
		Mithril.getMithril().isoMasterProject(sourceX, sourceY, sourceZ, tempProjectionTarget);
		if (pickedUp) {
			scrollerBigBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y, I18N
					.getString("EXTRA_LIFE"));
		}
		else {
			// Built from "50", HUD_THOUSANDS and "000" to name the 50000-point threshold that
			// addPoints awards a life for.
			scrollerBigBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y,
					"50" + I18N.getString("HUD_THOUSANDS") + "000 = " + I18N.getString("EXTRA_LIFE"));
		}
	}

	public void addPlating(int sourceX, int sourceY, int sourceZ) {
		level.logic.game.getPlayer().setPlating(true);
		Mithril.getMithril().isoMasterProject(sourceX, sourceY, sourceZ, tempProjectionTarget);
		scrollerBigBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y,
				I18N.getString("PLATING"));
	}

	public void addPoints(int points, int sourceX, int sourceY, int sourceZ) {
		int oldPoints = player.profile.getPoints();
		int newPoints = oldPoints + points;
		player.profile.setPoints(newPoints);

		// Alle 50000 Punkte gibt es ein Extraleben
		if (oldPoints / 50000 < newPoints / 50000) {
			SampleSourcePool.DEFAULT.play(audio.extraLife);
			level.logic.game.addExtraLife(false, sourceX, sourceY, sourceZ);
		}
		Mithril.getMithril().isoMasterProject(sourceX, sourceY, sourceZ, tempProjectionTarget);
		scrollerBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y,
				points < 0 ? String.valueOf(points) : "+" + points);
	}

	public void addShield(int sourceX, int sourceY, int sourceZ) {
		level.logic.game.getPlayer().setShield(true);
		Mithril.getMithril().isoMasterProject(sourceX, sourceY, sourceZ, tempProjectionTarget);
		scrollerBigBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y, I18N.getString("SHIELD"));
	}

	public void addTextOverMarble(String text) {
		Mithril.getMithril().isoMasterProject(marble.position.x, marble.position.y,
				level.getGroundHeight((int) marble.position.x, (int) marble.position.y) + 32, tempProjectionTarget);
		scrollerOptions.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y, text);
	}

	/**
	 * Erzeugt die Fenster-Icons (Mac OS X: 128px, sonst 16px und 32px).
	 */
	private ByteBuffer[] buildIcons() {
		ByteBuffer[] icons;
		// Mac OS X gets one 128px icon; other platforms get 16px and 32px icons in that order.
		if (LWJGLUtil.getPlatform() == LWJGLUtil.PLATFORM_MACOSX) {
			icons = new ByteBuffer[1];
			BufferedImage icon = Images.loadBufferedImage("resources/icon128.png");
			// The cast requires a byte-backed raster; 4 bytes per pixel are reserved, so 128x128
			// needs 65536 bytes.
			byte[] data = (byte[]) icon.getRaster().getDataElements(0, 0, 128, 128, null);
			ByteBuffer buffer128 = BufferUtils.createByteBuffer(128 * 128 * 4);
			buffer128.put(data, 0, data.length);
			// flip() sets the limit to the written length and rewinds to 0 so the buffer can be
			// read from the start.
			buffer128.flip();
			icons[0] = buffer128;
		} else {
			icons = new ByteBuffer[2];
			BufferedImage icon = Images.loadBufferedImage("resources/icon16.png");
			byte[] data = (byte[]) icon.getRaster().getDataElements(0, 0, 16, 16, null);
			ByteBuffer buffer16 = BufferUtils.createByteBuffer(16 * 16 * 4);
			buffer16.put(data, 0, data.length);
			buffer16.flip();
			icon = Images.loadBufferedImage("resources/icon32.png");
			data = (byte[]) icon.getRaster().getDataElements(0, 0, 32, 32, null);
			ByteBuffer buffer32 = BufferUtils.createByteBuffer(32 * 32 * 4);
			buffer32.put(data, 0, data.length);
			buffer32.flip();
			icons[0] = buffer16;
			icons[1] = buffer32;
		}
		return icons;
	}

}
