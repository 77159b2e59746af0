package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.welromex.mithril.Alignment;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.gui.CenteredGridLayout;
import de.welromex.mithril.gui.FixedImageButton;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Icon;
import de.welromex.mithril.gui.ImageFrame;
import de.welromex.mithril.gui.InputBox;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.MoveEffect;
import de.welromex.mithril.gui.ShrinkEffect;
import de.welromex.mithril.gui.WidgetListener;
import java.util.ResourceBundle;
import org.lwjgl.util.ReadableColor;

/**
 * Every widget created by the factory methods below registers this object as its listener, so
 * events from all menus arrive here.
 */
public class IRoll implements Game, GUIListener, Renderer,
		LevelListener, LogicListener, WidgetListener {

	/** ResourceBundle to get Localized Strings from. */
	protected static final ResourceBundle I18N;
	/** Clock for GUI. */
	protected Clock clock;
	/** Explicitly requested Logic class. */
	protected Class<? extends Logic> explicitLogicClass;
	/** The GUI manager. */
	protected GUI gui;
	/** The two intro screens. */
	protected Menu menuIntro0, menuIntro1;
	/** The menu for loading resources while starting. */
	protected Menu menuInit;
	/** The menu asking for a user name. */
	protected Menu menuWelcome;
	/** The Main Menu. */
	protected Menu menuMain;
	/** The menu for adventure specific stuff. */
	protected Menu menuAdventure;
	/** The menu for maze specific stuff. */
	protected Menu menuMaze;
	/** The options menu. */
	protected Menu menuOptions;
	/** The player profiles menu. */
	protected Menu menuProfiles;
	/** The menu asking for yes/no when deleting a profile. */
	protected Menu menuDeleteProfile;
	/** The credits menu. */
	protected Menu menuCredits;
	/** Menu displayed while loading a new adventure. */
	protected Menu menuLoadingAdventure;
	/** Menu displayed while loading a new maze. */
	protected Menu menuLoadingMaze;
	/** Ingame: The main menu. */
	protected Menu menuIngameMain;
	/** Ingame: The briefing menu. */
	protected Menu menuIngameBriefing;
	/** Ingame: The lost menu. */
	protected Menu menuIngameLost;
	/** Ingame: The won menu. */
	protected Menu menuIngameWon;
	/** Ingame: The tutorial menus. */
	protected Menu menuIngameTut0, menuIngameTut1, menuIngameTut2;

	/** The actual mithril instance. */
	protected Mithril mithril;
	/** 
	 * Flag signalling that a new collision detection is required.
	 * It is re-set after usage.
	 */
	private boolean newCollisionDetectionRequired;

	/** Larger menu button style. */
	protected Stylus stylusMenuButton128, stylusMenuButton256,
		stylusMenuButton128MouseOver, stylusMenuButton256MouseOver;
	/** Text input style. */
	protected Stylus stylusMenuInput;
	/** A bold stylus for menu buttons. */
	protected Stylus stylusMenuButtonBold;
	/** A disabled bold stylus for menu buttons. */
	protected Stylus stylusMenuButtonBoldDisabled;
	/** A mouse-over bold stylus for menu buttons. */
	protected Stylus stylusMenuButtonBoldMouseOver;
	/** All widgets. */
	protected Widgets widgets;

	/**
	 * Build all GUI menus.
	 */
	private void buildMenus() {
		// x and dy are shared by both intro screens, so both place their icons against the same
		// 1024x768 frame.
		int x, dy;
		CenteredGridLayout l, l2; 

		/*
		 * Main menu.
		 */

		// First intro screen
		menuIntro0 = new Menu(gui);
		// Horizontal centre of a 1024x768 area centred on the screen, which works out to half the
		// width. For example, at 1280x1024, x = 128 + 512 = 640 and dy = 128.
		x = (mithril.getWidth() - 1024) / 2 + 512;
		// Top edge of that 768-high area. It is negative when the screen is shorter than 768,
		// which pushes the intro icons upward.
		dy = (mithril.getHeight() - 768) / 2;
		menuIntro0.add(widgets.introIcon00, x, dy + 256 + 128);
		menuIntro0.add(widgets.introIcon01, x, dy + 768 - 100);

		// Second intro screen
		menuIntro1 = new Menu(gui);
		menuIntro1.add(widgets.introIcon10, x, dy + 256 + 96);
		menuIntro1.add(widgets.introIcon11, x, dy + 768 - 100);

		// Init menu
		menuInit = new Menu(gui);
		l = new CenteredGridLayout(menuInit, 1, 2, 512, 256, 0, 0);
		l.add(widgets.initIconShadow, 0, 1);
		// This reads the position the layout has just assigned and shifts the shadow 112 px down
		// from it. It must therefore stay after the add of the shadow to the layout.
		widgets.initIconShadow.move(widgets.initIconShadow.getX(), widgets.initIconShadow.getY() + 112);
		// The marble shares cell (0,1) with the shadow, which now sits 112 px lower.
		l.add(widgets.initIconMarble, 0, 1);
		l.add(widgets.initIconLogo, 0, 0);

		// Welcome screen
		menuWelcome = new Menu(gui);
		l = new CenteredGridLayout(menuWelcome, 3, 9, 256, 64, 16, 16);
		l.add(widgets.welcomeLabelTitle, 1, 0);
		l.add(widgets.welcomeLabelMessage, 1, 2);
		l.add(widgets.welcomeInput, 1, 3);
		l.add(widgets.welcomeButtonOK, 1, 5);
		l.add(widgets.welcomeButtonBack, 0, 8);
		l.add(widgets.welcomeButtonQuit, 2, 8);
		menuWelcome.setWidgetConfirm(widgets.welcomeButtonOK);

		// The Main Menu itself:
		menuMain = new Menu(gui);
		// These are placed at absolute pixel positions (0,0), (4,0) and (8,0), not in grid cells,
		// so the layout below does not move them.
		menuMain.add(widgets.mainCheatScrooge, 0, 0);
		menuMain.add(widgets.mainCheatGyro, 4, 0);
		menuMain.add(widgets.mainCheatGladstone, 8, 0);
		l = new CenteredGridLayout(menuMain, 3, 9, 256, 64, 16, 16);
		l.add(widgets.mainLabelTitle, 1, 0);
		// The last two arguments are column and row span. The Adventure and Maze spans overlap in
		// column 1.
		l.add(widgets.mainButtonAdventure, 0, 2, 2, 1);
		l.add(widgets.mainButtonMaze, 1, 2, 2, 1);
		l.add(widgets.mainButtonOptions, 1, 5);
		l.add(widgets.mainButtonProfiles, 1, 6);
		l.add(widgets.mainButtonCredits, 1, 7);
		l.add(widgets.mainButtonQuit, 2, 8);
		// The animation spans all three columns across rows 3 and 4, between the mode buttons and
		// the options buttons.
		l.add(widgets.mainAnimation, 0, 3, 3, 2);
		menuMain.setWidgetCancel(widgets.mainButtonQuit);

		// Adventure menu.
		menuAdventure = new Menu(gui);
		l = new CenteredGridLayout(menuAdventure, 3, 9, 256, 64, 16, 16);
		l2 = new CenteredGridLayout(menuAdventure, 12, 5, 64, 64, 16, 16);
		l.add(widgets.adventureLabelTitle, 1, 0);
		l.add(widgets.adventureLabelSubtitle, 1, 1);
		l.add(widgets.adventureLabelPreview, 2, 7, Alignment.BOTTOM_CENTER);
		// Walks 5 rows by 12 columns, so both environment arrays must be at least [5][12], indexed
		// [row][column].
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 12; j++) {
				l2.add(widgets.adventureButtonsEnvironments[i][j], j, i);
				l2.add(widgets.adventureLabelsNr[i][j], j, i);
			}
			// Row 0 has no locked label, so row i uses entry i - 1. adventureLabelsWorldLocked
			// needs 4 entries, each spanning all 12 columns of its row.
			if (i > 0) {
				l2.add(widgets.adventureLabelsWorldLocked[i - 1], 0, i, 12, 1);
			}
		}
		// All three showroom buttons share cell (2,8), told apart only by alignment. The labels
		// below overlay the same three spots.
		l.add(widgets.adventureButtonsShowroom[0], 2, 8, Alignment.CENTER_LEFT);
		l.add(widgets.adventureButtonsShowroom[1], 2, 8, Alignment.CENTER);
		l.add(widgets.adventureButtonsShowroom[2], 2, 8, Alignment.CENTER_RIGHT);
		l.add(widgets.adventureLabelsShowroom[0], 2, 8, Alignment.CENTER_LEFT);
		l.add(widgets.adventureLabelsShowroom[1], 2, 8, Alignment.CENTER);
		l.add(widgets.adventureLabelsShowroom[2], 2, 8, Alignment.CENTER_RIGHT);
		l.add(widgets.adventureButtonBack, 0, 8);
		menuAdventure.setWidgetCancel(widgets.adventureButtonBack);

		// Maze menu.
		menuMaze = new Menu(gui);
		l = new CenteredGridLayout(menuMaze, 3, 9, 256, 64, 16, 16);
		l.add(widgets.mazeLabelTitle, 1, 0);
		l.add(widgets.mazeLabelChoose, 1, 2);
		l.add(widgets.mazeInput, 1, 3);
		l.add(widgets.mazeButtonGo, 1, 5);
		l.add(widgets.mazeButtonBack, 0, 8);
		menuMaze.setWidgetConfirm(widgets.mazeButtonGo);
		menuMaze.setWidgetCancel(widgets.mazeButtonBack);

		// Options menu.
		menuOptions = new Menu(gui);
		l = new CenteredGridLayout(menuOptions, 3, 9, 256, 64, 16, 16);
		// Column 3 is never used, which leaves a gap between the left settings (columns 0-2) and
		// the right ones (columns 4-6). Each setting puts its title in one row and minus, value
		// and plus in the row below.
		l2 = new CenteredGridLayout(menuOptions, 7, 6, 128, 64, 4, 16);
		l.add(widgets.optionsLabelTitle, 1, 0);
		l.add(widgets.optionsLabelRestart, 1, 1);
		l2.add(widgets.optionsLabelTitleDisplayMode, 1, 0, Alignment.BOTTOM_CENTER);
		l2.add(widgets.optionsButtonDisplayModeMinus, 0, 1, Alignment.CENTER_LEFT);
		l2.add(widgets.optionsButtonDisplayModeFullscreen, 1, 1);
		l2.add(widgets.optionsButtonDisplayModePlus, 2, 1, Alignment.CENTER_RIGHT);
		l2.add(widgets.optionsLabelTitleMouse, 5, 0, Alignment.BOTTOM_CENTER);
		l2.add(widgets.optionsButtonMouseMinus, 4, 1, Alignment.CENTER_LEFT);
		l2.add(widgets.optionsLabelValueMouse, 5, 1);
		l2.add(widgets.optionsButtonMousePlus, 6, 1, Alignment.CENTER_RIGHT);
		l2.add(widgets.optionsLabelTitleVolumeMain, 1, 2, Alignment.BOTTOM_CENTER);
		l2.add(widgets.optionsButtonVolumeMainMinus, 0, 3, Alignment.CENTER_LEFT);
		l2.add(widgets.optionsLabelValueVolumeMain, 1, 3);
		l2.add(widgets.optionsButtonVolumeMainPlus, 2, 3, Alignment.CENTER_RIGHT);
		l2.add(widgets.optionsLabelTitleVolumeFX, 5, 2, Alignment.BOTTOM_CENTER);
		l2.add(widgets.optionsButtonVolumeFXMinus, 4, 3, Alignment.CENTER_LEFT);
		l2.add(widgets.optionsLabelValueVolumeFX, 5, 3);
		l2.add(widgets.optionsButtonVolumeFXPlus, 6, 3, Alignment.CENTER_RIGHT);
		l2.add(widgets.optionsLabelTitleVolumeMusic, 1, 4, Alignment.BOTTOM_CENTER);
		l2.add(widgets.optionsButtonVolumeMusicMinus, 0, 5, Alignment.CENTER_LEFT);
		l2.add(widgets.optionsLabelValueVolumeMusic, 1, 5);
		l2.add(widgets.optionsButtonVolumeMusicPlus, 2, 5, Alignment.CENTER_RIGHT);
		l2.add(widgets.optionsLabelTitleVolumeRolling, 5, 4, Alignment.BOTTOM_CENTER);
		l2.add(widgets.optionsButtonVolumeRollingMinus, 4, 5, Alignment.CENTER_LEFT);
		l2.add(widgets.optionsLabelValueVolumeRolling, 5, 5);
		l2.add(widgets.optionsButtonVolumeRollingPlus, 6, 5, Alignment.CENTER_RIGHT);
		l.add(widgets.optionsButtonBack, 0, 8);
		menuOptions.setWidgetCancel(widgets.optionsButtonBack);

		// Profiles menu.
		menuProfiles = new Menu(gui);
		l = new CenteredGridLayout(menuProfiles, 3, 9, 256, 64, 16, 16);
		l.add(widgets.profilesLabelTitle, 0, 0, 3, 1);
		// Five profile slots fill rows 2 to 6. Both profile button arrays therefore need at least
		// 5 entries.
		for (int i = 0; i < 5; i++) {
			l.add(widgets.profilesButtonsProfiles[i], 1, 2 + i);
			l.add(widgets.profilesButtonsDelete[i], 2, 2 + i, Alignment.CENTER_LEFT);
		}
		l.add(widgets.profilesButtonBack, 0, 8);
		menuProfiles.setWidgetCancel(widgets.profilesButtonBack);

		// Menu for deleting a profile.
		menuDeleteProfile = new Menu(gui);
		l = new CenteredGridLayout(menuDeleteProfile, 3, 9, 256, 64, 16, 16);
		l.add(widgets.deleteProfileText, 0, 3, 3, 1);
		// Yes and No each span two columns, overlapping in column 1 like the main menu's mode
		// buttons.
		l.add(widgets.deleteProfileButtonYes, 0, 5, 2, 1);
		l.add(widgets.deleteProfileButtonNo, 1, 5, 2, 1);
		menuDeleteProfile.setWidgetCancel(widgets.deleteProfileButtonNo);
		menuDeleteProfile.setWidgetConfirm(widgets.deleteProfileButtonYes);

		// Credits menu.
		menuCredits = new Menu(gui);
		l = new CenteredGridLayout(menuCredits, 3, 9, 256, 64, 16, 16);
		l.add(widgets.creditsLabelTitle, 1, 0);
		l.add(widgets.creditsIcon, 1, 4);
		l.add(widgets.creditsButtonBack, 0, 8);
		menuCredits.setWidgetCancel(widgets.creditsButtonBack);

		// Loading adventure.
		menuLoadingAdventure = new Menu(gui);
		// The label is placed directly at the screen centre, without a layout.
		menuLoadingAdventure.add(widgets.loadingAdventureLabel, mithril.getWidth() / 2, mithril.getHeight() / 2);

		// Loading maze.
		menuLoadingMaze = new Menu(gui);
		menuLoadingMaze.add(widgets.loadingMazeLabel, mithril.getWidth() / 2, mithril.getHeight() / 2);

		/*
		 * In-game menus.
		 */

		// Ingame main menu.
		menuIngameMain = new Menu(gui);
		l = new CenteredGridLayout(menuIngameMain, 3, 9, 256, 64, 16, 16);
		l.add(widgets.ingameMainButtonOptions, 1, 2);
		l.add(widgets.ingameMainButtonBriefing, 1, 3);
		l.add(widgets.ingameMainButtonRestart, 1, 4);
		l.add(widgets.ingameMainButtonBackToGame, 0, 6);
		// The layout is decided only here, so explicitLogicClass must already be set before menus
		// are built. With an explicit Logic class, cell (2,6) offers Quit instead of Back to Main
		// Menu.
		if (explicitLogicClass != null) {
			l.add(widgets.ingameMainButtonQuit, 2, 6);
		} else {
			l.add(widgets.ingameMainButtonBackToMainMenu, 2, 6);
		}
		menuIngameMain.setWidgetCancel(widgets.ingameMainButtonBackToGame);

		// Briefing menu.
		menuIngameBriefing = new Menu(gui);
		// The in-game briefing and tutorial menus use a 7-row grid, so row 6 is the bottom row
		// here.
		l = new CenteredGridLayout(menuIngameBriefing, 3, 7, 256, 64, 16, 16);
		l2 = new CenteredGridLayout(menuIngameBriefing, 1, 6, 32, 32, 0, 16);
		l.add(widgets.ingameBriefingLabelTitle, 1, 0);
		for (int i = 0; i < 6; i++) {
			l2.add(widgets.ingameBriefingLabelsGoals[i], 0, i);
		}
		// OK and Next occupy the same cell (1,6). Only OK is bound as the confirm widget.
		l.add(widgets.ingameBriefingButtonOK, 1, 6);
		l.add(widgets.ingameBriefingButtonNext, 1, 6);
		menuIngameBriefing.setWidgetConfirm(widgets.ingameBriefingButtonOK);

		// Tutorial menu 0.
		menuIngameTut0 = new Menu(gui);
		l = new CenteredGridLayout(menuIngameTut0, 3, 7, 256, 64, 16, 16);
		l2 = new CenteredGridLayout(menuIngameTut0, 1, 7, 32, 32, 0, 16);
		l.add(widgets.ingameTut0Title, 1, 0);
		for (int i = 0; i < 3; i++) {
			l2.add(widgets.ingameTut0Text[i], 0, i);
			// All three icons share one region: column 0, rows 3 to 6. The text lines take rows 0
			// to 2.
			l2.add(widgets.ingameTut0Icons[i], 0, 3, 1, 4);
		}
		l.add(widgets.ingameTut0ButtonOK, 1, 6);
		// Unlike tutorial 2, neither tutorial 0 nor tutorial 1 sets a confirm or cancel widget.
		l.add(widgets.ingameTut0ButtonNext, 1, 6);

		// Tutorial menu 1.
		menuIngameTut1 = new Menu(gui);
		l = new CenteredGridLayout(menuIngameTut1, 3, 7, 256, 64, 16, 16);
		l2 = new CenteredGridLayout(menuIngameTut1, 1, 7, 32, 32, 0, 16);
		l.add(widgets.ingameTut1Title, 1, 0);
		for (int i = 0; i < 3; i++) {
			l2.add(widgets.ingameTut1Text[i], 0, i);
			l2.add(widgets.ingameTut1Icons[i], 0, 3, 1, 4);
		}
		l.add(widgets.ingameTut1ButtonOK, 1, 6);
		l.add(widgets.ingameTut1ButtonNext, 1, 6);

		// Tutorial menu 2.
		menuIngameTut2 = new Menu(gui);
		l = new CenteredGridLayout(menuIngameTut2, 3, 7, 256, 64, 16, 16);
		l2 = new CenteredGridLayout(menuIngameTut2, 1, 7, 32, 32, 0, 16);
		l.add(widgets.ingameTut2Title, 1, 0);
		for (int i = 0; i < 3; i++) {
			l2.add(widgets.ingameTut2Text[i], 0, i);
			l2.add(widgets.ingameTut2Icons[i], 0, 3, 1, 4);
		}
		l.add(widgets.ingameTut2ButtonOK, 1, 6);
		menuIngameTut2.setWidgetConfirm(widgets.ingameTut2ButtonOK);

		// Ingame lost menu.
		menuIngameLost = new Menu(gui);
		l = new CenteredGridLayout(menuIngameLost, 3, 9, 256, 64, 16, 16);
		l.add(widgets.ingameLostLabelTitle, 1, 0);
		l.add(widgets.ingameLostLabelMessage, 1, 3);
		l.add(widgets.ingameLostLabelPoints, 1, 4);
		l.add(widgets.ingameLostLabelBetterLuck, 1, 5);
		l.add(widgets.ingameLostButtonOK, 1, 8);
		menuIngameLost.setWidgetConfirm(widgets.ingameLostButtonOK);

		// Ingame won menu.
		menuIngameWon = new Menu(gui);
		l = new CenteredGridLayout(menuIngameWon, 3, 9, 256, 64, 16, 16);
		l.add(widgets.ingameWonLabelTitle, 1, 0);
		l.add(widgets.ingameWonLabelMessage, 1, 3);
		l.add(widgets.ingameWonLabelPoints, 1, 4);
		l.add(widgets.ingameWonLabelMessage2, 1, 5);
		l.add(widgets.ingameWonButtonOK, 1, 8);
		menuIngameWon.setWidgetConfirm(widgets.ingameWonButtonOK);
	}

	/**
	 * Check whether a new collision detection is required and re-set the flag.
	 * @return true if a new collision detection is required
	 */
	private boolean checkIfNewCollisionDetectionRequired() {
		// This is a read-and-clear check: once it has returned true, further calls return false
		// until the flag is set again.
		if (newCollisionDetectionRequired) {
			newCollisionDetectionRequired = false;
			return true;
		}
		return false;
	}

	/**
	 * Create a new game button.
	 * @param text Label text of the button
	 * @return New button
	 */
	protected FixedImageButton createButton128(String text) {
		FixedImageButton button = new FixedImageButton(128, 64, stylusMenuButton128, text);

		button.setStylusMouseOver(stylusMenuButton128MouseOver);
		button.setSpriteActiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_ACTIVE).createSprite());
		button.setSpriteActiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_ACTIVE).createSprite());
		button.setSpritePassiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_PASSIVE).createSprite());
		button.setSpritePassiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_PASSIVE).createSprite());
		// The disabled state takes its own createSprite call, so setting its opacity to 0.25
		// leaves the passive sprites at full opacity.
		button.setSpriteDisabled(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_PASSIVE).createSprite());
		button.getSpriteDisabled().setOpacity(0.25f);

		// Every widget made by these factories shares the same move-in and shrink-out transitions.
		button.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
		button.setTransitionOut(new ShrinkEffect(true));

		button.setListener(this);
		// Shifts the label 2 px on the Y axis relative to the button image.
		button.setTextOffsetY(-2);
		return button;
	}

	/**
	 * Create a new game button.
	 * @param text Label text of the button
	 * @return New button
	 */
	protected FixedImageButton createButton256(String text) {
		FixedImageButton button = new FixedImageButton(256, 64, stylusMenuButton256, text);

		button.setStylusMouseOver(stylusMenuButton256MouseOver);
		button.setSpriteActiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_ACTIVE).createSprite());
		button.setSpriteActiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_ACTIVE).createSprite());
		button.setSpritePassiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_PASSIVE).createSprite());
		// No disabled sprite is set for the 256 variant, unlike createButton128.
		button.setSpritePassiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_PASSIVE).createSprite());

		button.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
		button.setTransitionOut(new ShrinkEffect(true));

		button.setListener(this);
		button.setTextOffsetY(-2);
		return button;
	}

	/**
	 * Create a new delete button.
	 * @return New button
	 */
	protected FixedImageButton createButtonDelete() {
		// This replaces all three styluses set by createButton128 with the bold ones, mouse-over
		// included.
		FixedImageButton btn = createButton128("X");

		btn.setStylus(stylusMenuButtonBold);
		btn.setStylusMouseOver(stylusMenuButtonBoldMouseOver);
		btn.setStylusDisabled(stylusMenuButtonBoldDisabled);
		return btn;
	}

	/**
	 * Create a new minus button.
	 * @return New button
	 */
	protected FixedImageButton createButtonMinus() {
		FixedImageButton btn = createButton128("-");

		btn.setStylus(stylusMenuButtonBold);
		btn.setStylusMouseOver(stylusMenuButtonBoldMouseOver);
		btn.setStylusDisabled(stylusMenuButtonBoldDisabled);
		return btn;
	}

	/**
	 * Create a new plus button.
	 * @return New button
	 */
	protected FixedImageButton createButtonPlus() {
		FixedImageButton btn = createButton128("+");

		btn.setStylus(stylusMenuButtonBold);
		btn.setStylusMouseOver(stylusMenuButtonBoldMouseOver);
		btn.setStylusDisabled(stylusMenuButtonBoldDisabled);
		return btn;
	}

	/**
	 * Create a new icon.
	 * @param width Width of the icon
	 * @param height Height of the icon
	 * @return New icon
	 */
	protected Icon createIcon(int width, int height) {
		Icon icon = new Icon(width, height);

		icon.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
		icon.setTransitionOut(new ShrinkEffect(true));

		icon.setListener(this);
		return icon;
	}

	/**
	 * Create a new icon.
	 * @param spriteData Static sprite data resource of the icon
	 * @return New icon
	 */
	protected Icon createIcon(StillSpriteDataResource spriteData) {
		Icon icon = new Icon(ResourceManager.get(spriteData).createSprite());

		icon.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
		icon.setTransitionOut(new ShrinkEffect(true));

		icon.setListener(this);
		return icon;
	}

	/**
	 * Create a new input box.
	 * @param text Initial text
	 * @return New input box
	 */
	protected InputBox createInputBox(String text) {
		// The input box is 480 x 16 px. The frame below uses the same size.
		int w = 480, h = 16;
		InputBox input = new InputBox(w, h, stylusMenuInput, ReadableColor.WHITE, clock);
		// The frame texture has 24 px borders on every edge.
		ImageFrame i = new ImageFrame(w, h, ResourceManager.get(TextureResource.FRAME_24), 24, 24, 24, 24);

		input.setFrame(i);
		input.setText(text);
		input.setCaretOpacity(0.5f);
		// Input is limited to the characters in the localized CHARSET string.
		// ResourceBundle.getString throws MissingResourceException if that key is absent.
		input.setAllowedCharset(I18N.getString("CHARSET"));

		input.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
		input.setTransitionOut(new ShrinkEffect(true));
		input.setListener(this);
		return input;
	}

}
