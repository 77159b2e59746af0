package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.zenrarix.util.Numbers;
import de.welromex.mithril.Alignment;
import de.welromex.mithril.IsoPanel;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.font.Font;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.WidgetListener;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.sprite.StillSprite;
import java.io.IOException;
import java.io.InputStream;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains all game logic.
 * 
 * Creates a viewport and renders a scene accordingly. Uses a game loop for
 * animation and a state machine for changing the scene. Intercepts
 * mouse/keyboard input and modifies the state/scene accordingly.
 * 
 */
public class IRoll implements Game, GUIListener, Renderer, LevelListener, LogicListener, WidgetListener {

	/**
	 * MENU and MENU_IN_GAME are the only states whose menu flag is true. The in-game menu still
	 * counts as a menu even though the level stays visible behind it.
	 */
	enum GameState {
		GAME(false), INIT(false), INTRO(false), INTRO_TO_INIT(false), MENU(true), MENU_IN_GAME(true);

		boolean menu;

		GameState(boolean menu) {
			this.menu = menu;
		}

		public boolean isMenu() {
			return this.menu;
		}
	}

	/** Logger used. */
	protected static final Logger LOG = LoggerFactory.getLogger(IRoll.class);

	/* Game References */
	/** Audio. */
	protected Audio audio;
	/** Game-wide clock. */
	protected Clock clock;

	/*
	 * Rendering-related
	 */
	/** Font style: 14pt. */
	public Font font14;
	/** Font style: 36pt. */
	public Font font36;
	/** Font style: 36pt with contour. */
	public Font font36Contour;
	/** Font style: 36pt with contour, red. */
	public Font font36ContourRed;
	/** Font style: 48pt. */
	public Font font48;
	/** Font style: 48pt with contour. */
	public Font font48Contour;
	/** Font style: 48pt with contour, red. */
	public Font font48ContourRed;
	/** State of this game. */
	private GameState gameState = GameState.INIT;
	/** GUI used for all menus. */
	protected GUI gui;
	/** Renders the initialization progress. */
	private InitProgressRenderer init;
	/** Main {@link Level}. */
	protected Level level;
	/** Main {@link Marble}. */
	protected Marble marble;
	/** OpenGL wrapper. */
	protected Mithril mithril;
	/** Main {@link Menu} providing options during the level. */
	protected Menu menuIngameMain;
	/** Contains the user preferences. */
	protected final Options options = new Options();
	/** Panel rendering the level. */
	private IsoPanel panelLevel;
	/** Either show the color-panel controls or not. */
	private boolean showColorPanel;
	/** Render the HUD or not. */
	private boolean showHUD;
	/** In-game HUD display: life-counter. */
	private StillSprite spriteHudLives;
	/** In-game HUD display: time and level counters. */
	private StillSprite spriteHudTimeAndLevel;
	/** In-game HUD display: score-counter. */
	private StillSprite spriteHudScore;
	/** Logo in the background. */
	protected StillSprite spriteLogo;
	/** Marble in the background of the menu. */
	protected StillSprite spriteWhiteMarble;
	/** Shadow of the marble in the background of the menu. */
	protected StillSprite spriteWhiteMarbleShadow;
	/** Version string drawn on screen. */
	private String stringVersion;
	/** Cheat string drawn on screen. */
	private String stringCheats;
	/** Menu title. */
	protected Stylus stylusMenuHeader;
	protected Stylus stylusMenuText;
	protected Stylus stylusMenuTextSmall;
	protected Stylus stylusMenuButton128;
	protected Stylus stylusMenuButton256;
	protected Stylus stylusMenuButton128MouseOver;
	protected Stylus stylusMenuButton256MouseOver;
	protected Stylus stylusMenuProfile;
	protected Stylus stylusMenuInput;
	protected Stylus stylusLevelWon;
	protected Stylus stylusLevelLost;
	/** Small head of a particular HUD element. */
	protected Stylus stylusHUDTitle;
	/** HUD element content: life, time, level, score numbers. */
	protected Stylus stylusHUDContent;
	protected Stylus stylusMenuButtonBold;
	protected Stylus stylusMenuButtonBoldDisabled;
	protected Stylus stylusMenuButtonBoldMouseOver;
	protected Stylus stylusMenuEvaluation;
	/** Widgets configurating GUI content. */
	protected Widgets widgets;
	/** Scrolls bonus values. */
	protected Stylus stylusScrollerBonus;
	/** Scrolls big bonus values. */
	protected Stylus stylusScrollerBigBonus;
	/** Scrolls level info. */
	protected Stylus stylusScrollerOptions;
	/** Small text indicating the version. */
	protected Stylus stylusSmallInfoText;

	/**
	 * Only key-down events are handled. The branches form one else-if chain, so each press
	 * triggers at most one action, and the earlier branches win.
	 */
	@Override
	public void processKeyboardInput(int keyCode, boolean down) {

		// Consider pressed keys only
		if (down == false) {
			return;
		}

		// ESC: switch to in-game menu
		if (keyCode == Keyboard.KEY_ESCAPE) {
			// Mute the rolling audio
			this.audio.rolling.setGain(0f);

			// Show in-game menu
			this.gui.switchMenu(this.menuIngameMain);
			// The menu is switched before the state changes, so the next frame already renders the
			// in-game menu over the dimmed level.
			this.setGameState(GameState.MENU_IN_GAME);
		} else if (keyCode == Keyboard.KEY_M) {
			this.toggleMusic();
		} else if (keyCode == Keyboard.KEY_S) {
			this.toggleSoundFX();
		}

		// Screenshot
		else if (keyCode == Keyboard.KEY_F12 || keyCode == Keyboard.KEY_F13) {
			this.mithril.saveScreenshot();
		}

		/* === Cheats === */
		// Only works once the cheat has been entered
		else if (this.widgets.mainCheatGyro.isCheatEntered() && (keyCode == Keyboard.KEY_END)) {
			// Complete level
			this.level.logic.onLevelComplete();
		} else if (this.widgets.mainCheatGyro.isCheatEntered() && (keyCode == Keyboard.KEY_INSERT)) {
			// Add one life
			this.addExtraLife(true, (int) this.marble.position.x, (int) this.marble.position.y,
					(int) this.level.getGroundHeight((int) this.marble.position.x, (int) this.marble.position.y));
		}

		// Allow to change the color scheme on the fly
		else if (this.showColorPanel == true) {

			// This branch is reached only if no earlier key matched. With cheats entered, only END
			// and INSERT are taken away from it.
			if (keyCode == Keyboard.KEY_Q) {
				// Assigning an environment alone changes nothing on screen. compileGraphics has to
				// rebuild the level graphics afterwards, and every branch here does so.
				this.level.environment = Environment.BLUE;
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_W) {
				this.level.environment = Environment.GREEN;
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_E) {
				this.level.environment = Environment.ORANGE;
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_R) {
				this.level.environment = Environment.RED;
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_T) {
				this.level.environment = Environment.VIOLET;
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_1) {
				// Ctrl picks the deco colour instead of the base colour. Shift lowers the channel
				// by 4, otherwise it rises by 4, clamped to 0..255. For example, red 253 plus 4
				// stays at 255, and red 2 with Shift drops to 0. The Color is changed in place
				// inside the current environment, so that environment object keeps the new value.
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoFloor : this.level.environment.colorFloor;
				c.setRed(Numbers.clamp(c.getRed()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_2) {
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoFloor : this.level.environment.colorFloor;
				c.setGreen(Numbers.clamp(c.getGreen()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_3) {
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoFloor : this.level.environment.colorFloor;
				c.setBlue(Numbers.clamp(c.getBlue()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_4) {
				// Keys 4-6 adjust the light ramp colour, with the same Ctrl/Shift rules as keys
				// 1-3.
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoRampLight : this.level.environment.colorRampLight;
				c.setRed(Numbers.clamp(c.getRed()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_5) {
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoRampLight : this.level.environment.colorRampLight;
				c.setGreen(Numbers.clamp(c.getGreen()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_6) {
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoRampLight : this.level.environment.colorRampLight;
				c.setBlue(Numbers.clamp(c.getBlue()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_7) {
				// Keys 7-9 adjust the dark ramp colour, with the same Ctrl/Shift rules.
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoRampDark : this.level.environment.colorRampDark;
				c.setRed(Numbers.clamp(c.getRed()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_8) {
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoRampDark : this.level.environment.colorRampDark;
				c.setGreen(Numbers.clamp(c.getGreen()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			} else if (keyCode == Keyboard.KEY_9) {
				Color c = (Keyboard.isKeyDown(Keyboard.KEY_LCONTROL) || Keyboard.isKeyDown(Keyboard.KEY_RCONTROL)) ? this.level.environment.colorDecoRampDark : this.level.environment.colorRampDark;
				c.setBlue(Numbers.clamp(c.getBlue()
						+ (((Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) || Keyboard.isKeyDown(Keyboard.KEY_RSHIFT)) ? -1 : 1) * 4), 0, 255));
				this.level.compileGraphics();
			}
		}
	}

	/**
	 * Mouse motion steers only while the clock runs and the window has focus, so menus,
	 * screenshots and background windows never move the marble.
	 */
	@Override
	public void processMouseInput() {

		// During game-loop
		if ((this.clock.isPaused() == false) && Display.isActive()) {
			// Set marble velocity according to mouse movement
			this.marble.velocity.x += Mouse.getEventDX()
					* this.marble.control
					* this.options.mouse;
			// DX and DY are mapped onto the diagonal level axes. DX adds to x and subtracts from
			// y, while DY adds to both. For example, with DX=10, DY=0, control=1 and mouse=0.5, x
			// rises by 5 and y falls by 5.
			this.marble.velocity.x += Mouse.getEventDY()
					* this.marble.control
					* this.options.mouse;
			this.marble.velocity.y -= Mouse.getEventDX()
					* this.marble.control
					* this.options.mouse;
			this.marble.velocity.y += Mouse.getEventDY()
					* this.marble.control
					* this.options.mouse;
		}
	}

	@Override
	public void removeGameObject(GameObject gameObject) {
		this.level.gameObjects.remove(gameObject);
	}

	/**
	 * This pairs with rendererBeforeScreenshot, so game time does not advance while a screenshot
	 * is being saved.
	 */
	@Override
	public void rendererAfterScreenshot() {
		this.clock.resume();
	}

	@Override
	public void rendererBeforeScreenshot() {
		this.clock.pause();
	}

	@Override
	public void rendererDispose() {
	}

	/**
	 * A failure to load particle effects is only logged, and start-up continues without them.
	 */
	@Override
	public void rendererInit(Mithril mithril) {
		this.mithril = mithril;

		// Background color
		this.mithril.setBackgroundColor(ReadableColor.DKGREY);

		// Init particle effects
		try {
			ParticleEffectsManager.loadEffectsResource("/resources/particles/particles.xml");
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
		}

		// Temporary container for font data
		InputStream in = null;
		// Make sure the TextScroller class is loaded
		TextScroller.class.getName();
		// Fonts
		try {
			in = this.getClass().getResourceAsStream("/resources/fonts/cooperBlack14.tab");
			// Each font needs its own fresh stream, because the one before it has already been
			// read and closed. The contour variants reuse the table of their plain size but take a
			// different texture.
			this.font14 = new Font(ResourceManager.get(TextureResource.FONT_COOPER_BLACK_14), in);
			in.close();
			in = this.getClass().getResourceAsStream("/resources/fonts/cooperBlack36.tab");
			this.font36 = new Font(ResourceManager.get(TextureResource.FONT_COOPER_BLACK_36), in);
			in.close();
			in = this.getClass().getResourceAsStream("/resources/fonts/cooperBlack36.tab");
			this.font36Contour = new Font(ResourceManager.get(TextureResource.FONT_COOPER_BLACK_36_CONTOUR), in, 2, 0);
			in.close();
			in = this.getClass().getResourceAsStream("/resources/fonts/cooperBlack36.tab");
			this.font36ContourRed = new Font(ResourceManager.get(TextureResource.FONT_COOPER_BLACK_36_CONTOUR_RED), in, 2, 0);
			in.close();
			in = this.getClass().getResourceAsStream("/resources/fonts/cooperBlack48.tab");
			this.font48 = new Font(ResourceManager.get(TextureResource.FONT_COOPER_BLACK_48), in);
			in.close();
			in = this.getClass().getResourceAsStream("/resources/fonts/cooperBlack48.tab");
			this.font48Contour = new Font(ResourceManager.get(TextureResource.FONT_COOPER_BLACK_48_CONTOUR), in, 3, 1);
			in.close();
			in = this.getClass().getResourceAsStream("/resources/fonts/cooperBlack48.tab");
			this.font48ContourRed = new Font(ResourceManager.get(TextureResource.FONT_COOPER_BLACK_48_CONTOUR_RED), in, 3, 1);
			in.close();
		} catch (IOException e1) {
			// Fonts after the one that failed are left unassigned. The open stream is still
			// closed, and any error from closing it is ignored.
			LOG.error(e1.getMessage());
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// An alpha of 64 out of 255 draws the version and cheat text at about a quarter opacity.
		this.stylusSmallInfoText = new Stylus(this.font14, new Color(0, 0, 0, 64), new Color(0, 0, 0, 64));
		this.stylusScrollerBonus = new Stylus(this.font36ContourRed, ReadableColor.YELLOW, ReadableColor.YELLOW);
		this.stylusScrollerBigBonus = new Stylus(this.font48ContourRed, ReadableColor.YELLOW, ReadableColor.YELLOW);
		this.stylusScrollerOptions = this.stylusScrollerBonus;
		this.stylusScrollerOptions = new Stylus(this.font48ContourRed, ReadableColor.YELLOW, ReadableColor.YELLOW);
		this.stylusMenuHeader = new Stylus(this.font48ContourRed, ReadableColor.WHITE, ReadableColor.WHITE);
		this.stylusMenuEvaluation = new Stylus(this.font48ContourRed, ReadableColor.YELLOW, ReadableColor.YELLOW);
		this.stylusMenuText = new Stylus(this.font36Contour, ReadableColor.WHITE, ReadableColor.WHITE);
		this.stylusMenuTextSmall = new Stylus(this.font14, ReadableColor.WHITE, ReadableColor.WHITE);
		this.stylusMenuButton128 = new Stylus(this.font14, new Color(0, 18, 92), new Color(166, 181, 255));
		this.stylusMenuButton128MouseOver = new Stylus(this.font14, new Color(255, 0, 0), new Color(255, 160, 160));
		this.stylusMenuButton256 = new Stylus(this.font36, new Color(0, 18, 92), new Color(166, 181, 255));
		this.stylusMenuButton256MouseOver = new Stylus(this.font36, new Color(255, 0, 0), new Color(255, 160, 160));
		this.stylusMenuButtonBold = new Stylus(this.font48, new Color(0, 18, 92), new Color(166, 181, 255));
		// This uses the same colours as stylusMenuButtonBold, at alpha 64, to mark a disabled
		// button.
		this.stylusMenuButtonBoldDisabled = new Stylus(this.font48, new Color(0, 18, 92, 64), new Color(166, 181, 255, 64));
		this.stylusMenuButtonBoldMouseOver = new Stylus(this.font48, new Color(255, 0, 0), new Color(255, 160, 160));
		// These styles share instances rather than copying them, so changing one of a pair changes
		// the other too.
		this.stylusMenuInput = this.stylusMenuButton256;
		this.stylusMenuProfile = this.stylusMenuButton256;
		this.stylusLevelWon = this.stylusScrollerOptions;
		this.stylusLevelLost = this.stylusScrollerOptions;
		this.stylusHUDTitle = new Stylus(this.font14, new Color(0, 0, 0), new Color(192, 192, 192));
		this.stylusHUDContent = new Stylus(this.font36, new Color(224, 0, 0), new Color(255, 0, 0));

		// The HUD and logo sprites are created here, where the renderer is available. Render code
		// expects them to be set once this method has run.
		this.spriteHudLives = ResourceManager.get(StillSpriteDataResource.HUD_LIVES).createSprite();
		this.spriteHudTimeAndLevel = ResourceManager.get(StillSpriteDataResource.HUD_TIME).createSprite();
		this.spriteHudScore = ResourceManager.get(StillSpriteDataResource.HUD_SCORE).createSprite();
		this.spriteLogo = ResourceManager.get(StillSpriteDataResource.LOGO).createSprite();
		this.spriteWhiteMarble = ResourceManager.get(StillSpriteDataResource.LOGO_MARBLE).createSprite();
		this.spriteWhiteMarbleShadow = ResourceManager.get(StillSpriteDataResource.LOGO_MARBLE_SHADOW).createSprite();

		// Iso-view for level
		this.mithril.setViewIso();
	}

	/**
	 * Every frame starts in the 2D view. GAME and MENU_IN_GAME both fall through to the final
	 * branch, which draws the level, the HUD, the optional dimming and then the GUI.
	 */
	@Override
	public void rendererRender() {
		this.mithril.setView2D();

		/* Render state-particular contents */

		if (this.gameState == GameState.INTRO) {
			this.renderIntroBackground();
			this.gui.render(0, 0);
		} else if (this.gameState == GameState.INTRO_TO_INIT) {
			// The drawing order matters here. The intro background is painted over the standard
			// background, so the intro fades toward the GUI look.
			this.renderGUIBackground();
			this.renderIntroBackground();
			this.gui.render(0, 0);
		} else if (this.gameState == GameState.INIT) {
			this.renderGUIBackground();
			this.gui.render(0, 0);
			// The progress display is drawn last, so it appears on top of the GUI.
			this.init.render();
		} else if (this.gameState == GameState.MENU) {
			this.renderGUIBackground();
			this.gui.render(0, 0);
		} else {
			// Center on focus
			this.panelLevel.setFocus(this.marble.position.x, this.marble.position.y,
					this.level.getGroundHeight((int) this.marble.position.x, (int) this.marble.position.y) + 20f);

			// Level
			this.panelLevel.render(0, 0);

			// HUD
			if (this.showHUD) {
				this.renderHUD();
			}

			// Darker-tone
			if (this.gameState == GameState.MENU_IN_GAME) {
				// Texturing is turned off so the quad is plain half-transparent black that darkens
				// the level. It is turned back on because the GUI drawn next relies on textures.
				GL11.glDisable(GL11.GL_TEXTURE_2D);
				GL11.glBegin(GL11.GL_QUADS);
				GL11.glColor4f(0, 0, 0, 0.5f);
				GL11.glVertex2i(0, 0);
				GL11.glVertex2i(this.mithril.getWidth(), 0);
				GL11.glVertex2i(this.mithril.getWidth(), this.mithril.getHeight());
				GL11.glVertex2i(0, this.mithril.getHeight());
				GL11.glEnd();
				GL11.glEnable(GL11.GL_TEXTURE_2D);
			}

			// GUI
			this.gui.render(0, 0);
		}
	}

	/**
	 * Render the background in a standard-style.
	 */
	protected void renderGUIBackground() {
		/* Gradient rectangle */
		GL11.glShadeModel(GL11.GL_SMOOTH);
		// Smooth shading lets the colours blend from the light top edge to the darker bottom edge.
		// It is reset to flat and texturing is restored afterwards, so later drawing is
		// unaffected.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glColor3f(0.8f, 0.9f, 1f);
		GL11.glVertex2i(0, 0);
		GL11.glVertex2i(this.mithril.getWidth(), 0);
		GL11.glColor3f(0.5f, 0.6f, 0.8f);
		GL11.glVertex2i(this.mithril.getWidth(), this.mithril.getHeight());
		GL11.glVertex2i(0, this.mithril.getHeight());
		GL11.glEnd();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		GL11.glShadeModel(GL11.GL_FLAT);

		/* Text */
		// Version
		this.stylusSmallInfoText.render(3, this.mithril.getHeight() - 2, Alignment.BOTTOM_LEFT, this.stringVersion);
		// Cheats
		if (this.stringCheats.length() > 0) {
			// stringCheats must not be null here. Cheat text appears only when it is non-empty,
			// inset 2 pixels from the bottom-right corner.
			this.stylusSmallInfoText.render(this.mithril.getWidth() - 2, this.mithril.getHeight() - 2, Alignment.BOTTOM_RIGHT,
					this.stringCheats);
		}
	}
}
