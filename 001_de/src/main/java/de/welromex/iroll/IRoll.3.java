package de.welromex.iroll;
import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.logic.L150;
import de.welromex.iroll.logic.L151;
import de.welromex.iroll.logic.L152;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.gui.FadeEffect;
import de.welromex.mithril.gui.FixedImageButton;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Icon;
import de.welromex.mithril.gui.InputBox;
import de.welromex.mithril.gui.Label;
import de.welromex.mithril.gui.MoveEffect;
import de.welromex.mithril.gui.ShrinkEffect;
import de.welromex.mithril.gui.WidgetListener;
import java.util.ResourceBundle;

public class IRoll implements Game, GUIListener, Renderer, LevelListener, LogicListener, WidgetListener {

	protected static final ResourceBundle I18N;

	/**
	 * Widgets is an inner class, so createLabel, the button and icon factories, the stylus fields,
	 * profiles and the welcome fields all refer to the enclosing IRoll. Each widget's
	 * transition-in offset is set so that the items of one screen enter in a fixed top-to-bottom
	 * order.
	 */
	class Widgets {

		LevelButton[][] adventureButtonsEnvironments;

		ShowroomButton[] adventureButtonsShowroom;

		FixedImageButton adventureButtonBack;

		Label[][] adventureLabelsNr;

		Label[] adventureLabelsShowroom;

		Label[] adventureLabelsWorldLocked;

		Label adventureLabelTitle;

		Label adventureLabelSubtitle;

		Label adventureLabelPreview;

		FixedImageButton creditsButtonBack;

		Icon creditsIcon;

		Label creditsLabelTitle;

		FixedImageButton deleteProfileButtonYes;

		FixedImageButton deleteProfileButtonNo;

		Label deleteProfileText;

		FixedImageButton ingameBriefingButtonOK;

		FixedImageButton ingameBriefingButtonNext;

		Label[] ingameBriefingLabelsGoals;

		Label ingameBriefingLabelTitle;

		FixedImageButton ingameLostButtonOK;

		Label ingameLostLabelTitle;

		Label ingameLostLabelMessage;

		Label ingameLostLabelPoints;

		Label ingameLostLabelBetterLuck;

		FixedImageButton ingameMainButtonOptions;

		FixedImageButton ingameMainButtonBriefing;

		FixedImageButton ingameMainButtonRestart;

		FixedImageButton ingameMainButtonBackToGame;

		FixedImageButton ingameMainButtonBackToMainMenu;

		FixedImageButton ingameMainButtonQuit;

		FixedImageButton ingameTut0ButtonNext;

		FixedImageButton ingameTut0ButtonOK;

		Icon[] ingameTut0Icons;

		Label[] ingameTut0Text;

		Label ingameTut0Title;

		FixedImageButton ingameTut1ButtonNext;

		FixedImageButton ingameTut1ButtonOK;

		Icon[] ingameTut1Icons;

		Label[] ingameTut1Text;

		Label ingameTut1Title;

		FixedImageButton ingameTut2ButtonOK;

		Icon[] ingameTut2Icons;

		Label[] ingameTut2Text;

		Label ingameTut2Title;

		FixedImageButton ingameWonButtonOK;

		Label ingameWonLabelTitle;

		Label ingameWonLabelMessage;

		Label ingameWonLabelPoints;

		Label ingameWonLabelMessage2;

		Icon initIconLogo;

		Icon initIconMarble;

		Icon initIconShadow;

		/**
		 * This icon is built in its field initializer, so it already exists when the constructor
		 * body runs and only gets its fades there.
		 */
		Icon introIcon00 = new Icon(ResourceManager.get(StillSpriteDataResource.INTRO_0_0).createSprite());

		Icon introIcon10;

		Icon introIcon01;

		Icon introIcon11;

		Label loadingAdventureLabel;

		Label loadingMazeLabel;

		MenuAnimation mainAnimation;

		FixedImageButton mainButtonAdventure;

		FixedImageButton mainButtonMaze;

		FixedImageButton mainButtonProfiles;

		FixedImageButton mainButtonOptions;

		FixedImageButton mainButtonCredits;

		FixedImageButton mainButtonQuit;

		CheatInput mainCheatScrooge;

		CheatInput mainCheatGyro;

		CheatInput mainCheatGladstone;

		Label mainLabelTitle;

		Label mainLabelEvaluation;

		FixedImageButton mazeButtonGo;

		FixedImageButton mazeButtonBack;

		InputBox mazeInput;

		Label mazeLabelTitle;

		Label mazeLabelChoose;

		FixedImageButton optionsButtonBack;

		FixedImageButton optionsButtonDisplayModeFullscreen;

		FixedImageButton optionsButtonDisplayModeMinus;

		FixedImageButton optionsButtonDisplayModePlus;

		FixedImageButton optionsButtonMouseMinus;

		FixedImageButton optionsButtonMousePlus;

		FixedImageButton optionsButtonVolumeFXMinus;

		FixedImageButton optionsButtonVolumeFXPlus;

		FixedImageButton optionsButtonVolumeMainMinus;

		FixedImageButton optionsButtonVolumeMainPlus;

		FixedImageButton optionsButtonVolumeMusicMinus;

		FixedImageButton optionsButtonVolumeMusicPlus;

		FixedImageButton optionsButtonVolumeRollingMinus;

		FixedImageButton optionsButtonVolumeRollingPlus;

		Label optionsLabelTitle;

		Label optionsLabelRestart;

		Label optionsLabelTitleDisplayMode;

		Label optionsLabelTitleMouse;

		Label optionsLabelTitleVolumeFX;

		Label optionsLabelTitleVolumeMain;

		Label optionsLabelTitleVolumeMusic;

		Label optionsLabelTitleVolumeRolling;

		Label optionsLabelValueMouse;

		Label optionsLabelValueVolumeFX;

		Label optionsLabelValueVolumeMain;

		Label optionsLabelValueVolumeMusic;

		Label optionsLabelValueVolumeRolling;

		FixedImageButton profilesButtonBack;

		FixedImageButton[] profilesButtonsDelete;

		FixedImageButton[] profilesButtonsProfiles;

		/**
		 * irollInstance is registered as listener on every level button, every showroom button and
		 * the credits icon, so their events arrive at that IRoll.
		 */
		public Widgets(final IRoll irollInstance) {

			introIcon00.setTransitionIn(new FadeEffect());
			introIcon00.setTransitionOut(new FadeEffect());

			introIcon01 = new Icon(ResourceManager.get(StillSpriteDataResource.INTRO_0_1).createSprite());
			introIcon01.setTransitionIn(new FadeEffect());
			introIcon01.setTransitionOut(new FadeEffect());

			introIcon10 = new Icon(ResourceManager.get(StillSpriteDataResource.INTRO_1_0).createSprite());
			introIcon10.setTransitionIn(new FadeEffect());
			introIcon10.setTransitionOut(new FadeEffect());

			introIcon11 = new Icon(ResourceManager.get(StillSpriteDataResource.INTRO_1_1).createSprite());
			introIcon11.setTransitionIn(new FadeEffect());
			introIcon11.setTransitionOut(new FadeEffect());

			initIconLogo = new Icon(ResourceManager.get(StillSpriteDataResource.LOGO).createSprite());
			initIconLogo.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
			initIconLogo.setTransitionOut(new ShrinkEffect(true));

			initIconMarble = new Icon(ResourceManager.get(StillSpriteDataResource.LOGO_MARBLE).createSprite());
			initIconMarble.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
			initIconMarble.setTransitionOut(new ShrinkEffect(true));
			// Marble and shadow share the logo's move-in but start 50 later, so the two enter
			// together and after the logo.
			initIconMarble.getTransitionIn().setOffset(50);

			initIconShadow = new Icon(ResourceManager.get(StillSpriteDataResource.LOGO_MARBLE_SHADOW).createSprite());
			initIconShadow.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
			initIconShadow.setTransitionOut(new ShrinkEffect(true));
			initIconShadow.getTransitionIn().setOffset(50);

			welcomeLabelTitle = createLabel(I18N.getString("GUI_NEW_PROFILE"), stylusMenuHeader);
			welcomeLabelMessage = createLabel(I18N.getString("GUI_NEW_PROFILE_MESSAGE"), stylusMenuText);
			welcomeLabelMessage.getTransitionIn().setOffset(50);
			welcomeInput = createInputBox("");
			// Welcome screen order: title at 0, message at 50, input at 100, OK at 150. Quit and
			// Back both use 200 and enter together.
			welcomeInput.getTransitionIn().setOffset(100);

			welcomeButtonOK = createButton256(I18N.getString("GUI_OK"));
			welcomeButtonOK.getTransitionIn().setOffset(150);
			welcomeButtonQuit = createButton256(I18N.getString("GUI_QUIT"));
			welcomeButtonQuit.getTransitionIn().setOffset(200);

			welcomeButtonBack = createButton256(I18N.getString("GUI_BACK"));
			welcomeButtonBack.getTransitionIn().setOffset(200);

			mainLabelTitle = createLabel(I18N.getString("GUI_MAIN_MENU"), stylusMenuHeader);
			// This label gets no offset, so it enters together with the title.
			mainLabelEvaluation = createLabel("** EVALUATION COPY **", stylusMenuEvaluation);
			mainButtonAdventure = createButton256(I18N.getString("GUI_ADVENTURE"));
			// Adventure and Maze share offset 50 and enter together. Options, Profiles, Credits
			// and Quit then follow at steps of 50, up to 250.
			mainButtonAdventure.getTransitionIn().setOffset(50);
			mainButtonMaze = createButton256(I18N.getString("GUI_MAZE"));
			mainButtonMaze.getTransitionIn().setOffset(50);
			mainButtonOptions = createButton256(I18N.getString("GUI_OPTIONS"));
			mainButtonOptions.getTransitionIn().setOffset(100);
			mainButtonProfiles = createButton256(I18N.getString("GUI_PROFILES"));
			mainButtonProfiles.getTransitionIn().setOffset(150);
			mainButtonCredits = createButton256(I18N.getString("GUI_CREDITS"));
			mainButtonCredits.getTransitionIn().setOffset(200);
			mainButtonQuit = createButton256(I18N.getString("GUI_QUIT"));
			mainButtonQuit.getTransitionIn().setOffset(250);

			mainCheatScrooge = new CheatInput("scroogemcduck");
			mainCheatGyro = new CheatInput("gyrogearloose");
			mainCheatGladstone = new CheatInput("gladstonegander");

			mainAnimation = new MenuAnimation(new DefaultClock().start(), 800, 144);
			mainAnimation.setTransitionIn(new FadeEffect());
			mainAnimation.setTransitionOut(new FadeEffect());

			adventureLabelTitle = createLabel(I18N.getString("GUI_ADVENTURE"), stylusMenuHeader);
			adventureLabelSubtitle = createLabel(I18N.getString("GUI_CHOOSE_LEVEL"), stylusMenuText);
			adventureLabelSubtitle.getTransitionIn().setOffset(50);
			adventureLabelPreview = createLabel(I18N.getString("GUI_PREVIEW"), stylusMenuText);
			// Preview and Back start at 1750 and 1800, after the last world-locked label at 1600,
			// so they come last on the adventure screen.
			adventureLabelPreview.getTransitionIn().setOffset(1750);
			adventureButtonBack = createButton256(I18N.getString("GUI_BACK"));
			adventureButtonBack.getTransitionIn().setOffset(1800);

			// The grid is 5 worlds by 12 levels. Environment.values() is indexed with the world
			// number below, so it needs at least 5 constants, and their declaration order decides
			// which environment each row gets.
			adventureButtonsEnvironments = new LevelButton[5][12];
			adventureLabelsNr = new Label[5][12];
			// Only worlds 1 to 4 can carry a locked label, so this array has 4 slots and world i
			// uses slot i - 1.
			adventureLabelsWorldLocked = new Label[4];

			for(int i = 0; i < 5;++i) {

				// every world but the first gets a "locked" label
				if(i > 0) {

					adventureLabelsWorldLocked[i - 1] = new Label(null, stylusMenuText, I18N.getString("GUI_WORLD_LOCKED"), 944, 64);
					adventureLabelsWorldLocked[i - 1].setTransitionIn(new MoveEffect(270.0f, 256, true, false));
					// Each later world's label starts 300 after the one before: i = 1 gives 700
					// and i = 4 gives 1600.
					adventureLabelsWorldLocked[i - 1].getTransitionIn().setOffset(400 + i * 300);
					adventureLabelsWorldLocked[i - 1].setTransitionOut(new ShrinkEffect(true));
				}

				adventureLabelTitle = createLabel(I18N.getString("GUI_ADVENTURE"), stylusMenuHeader);
				adventureButtonsEnvironments[i] = new LevelButton[12];

				for(int j = 0; j < 12; ++j) {

					// Each button is told its environment and a zero-based level index j from 0 to
					// 11.
					adventureButtonsEnvironments[i][j] = new LevelButton(Environment.values()[i], j);
					adventureButtonsEnvironments[i][j].setListener(irollInstance);

					// The caption is one-based for both numbers: i = 2, j = 11 gives "3-12".
					adventureLabelsNr[i][j] = new Label(null, stylusMenuText, "" + (i + 1) + "-" + (j + 1), 64, 64);
					adventureLabelsNr[i][j].setTransitionOut(new FadeEffect());
				}
			}

			adventureButtonsShowroom = new ShowroomButton[3];

			// Showroom buttons and adventureLabelsShowroom are parallel arrays, so button k is
			// captioned by label k. Reordering one array without the other mismatches them.
			adventureButtonsShowroom[0] = new ShowroomButton(L150.class);
			adventureButtonsShowroom[1] = new ShowroomButton(L151.class);
			adventureButtonsShowroom[2] = new ShowroomButton(L152.class);

			for(int i = 0; i < 3; ++i) {

				adventureButtonsShowroom[i].setListener(irollInstance);
			}

			adventureLabelsShowroom = new Label[3];

			// These captions follow the same "world-level" form as the grid labels.
			adventureLabelsShowroom[0] = new Label(null, stylusMenuText, "3-12", 64, 64);
			adventureLabelsShowroom[1] = new Label(null, stylusMenuText, "4-11", 64, 64);
			adventureLabelsShowroom[2] = new Label(null, stylusMenuText, "5-8", 64, 64);

			mazeLabelTitle = createLabel(I18N.getString("GUI_MAZE"), stylusMenuHeader);
			mazeLabelChoose = createLabel(I18N.getString("GUI_MAZE_CHOOSE"), stylusMenuText);
			mazeLabelChoose.getTransitionIn().setOffset(50);
			mazeInput = createInputBox("");
			mazeInput.getTransitionIn().setOffset(100);
			// At most three characters, all digits, so any entered text stands for a number from 0
			// to 999. The box can still be left empty.
			mazeInput.setMaxLength(3);
			mazeInput.setAllowedCharset("0123456789");
			mazeButtonGo = createButton256(I18N.getString("GUI_GO"));
			mazeButtonGo.getTransitionIn().setOffset(150);
			mazeButtonBack = createButton256(I18N.getString("GUI_BACK"));
			mazeButtonBack.getTransitionIn().setOffset(200);

			profilesLabelTitle = createLabel(I18N.getString("GUI_PROFILES"), stylusMenuHeader);
			profilesButtonsProfiles = new FixedImageButton[5];

			for(int i = 0; i < 5; ++i) {

				// profiles must hold at least five entries here, or indexing throws. The button
				// captions are the profile names taken at construction time.
				profilesButtonsProfiles[i] = createButton256(profiles[i].getName());
				// Profile rows enter at 50, 100, ..., 250, and Back follows at 300.
				profilesButtonsProfiles[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			profilesButtonsDelete = new FixedImageButton[5];

			for(int i = 0; i < 5; ++i) {

				profilesButtonsDelete[i] = createButtonDelete();
				// Each delete button uses the same offset as the profile button in its row, so the
				// pair enters together.
				profilesButtonsDelete[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			profilesButtonBack = createButton256(I18N.getString("GUI_BACK"));
			profilesButtonBack.getTransitionIn().setOffset(300);

			deleteProfileText = createLabel("", stylusMenuText);

			deleteProfileButtonYes = createButton256(I18N.getString("GUI_YES"));
			deleteProfileButtonYes.getTransitionIn().setOffset(50);
			deleteProfileButtonNo = createButton256(I18N.getString("GUI_NO"));
			// Yes and No share an offset and enter together, right after the question text.
			deleteProfileButtonNo.getTransitionIn().setOffset(50);

			optionsLabelTitle = createLabel(I18N.getString("GUI_OPTIONS"), stylusMenuHeader);
			optionsLabelRestart = createLabel(I18N.getString("GUI_OPTIONS_RESTART"), stylusMenuText);
			optionsLabelRestart.getTransitionIn().setOffset(50);
			optionsLabelTitleDisplayMode = createLabel("xxx", stylusMenuText);
			// The display-mode title, the fullscreen toggle and the minus and plus buttons all
			// share offset 50, so that option row enters as one unit. The mouse row uses the same
			// offset.
			optionsLabelTitleDisplayMode.getTransitionIn().setOffset(50);
			optionsButtonDisplayModeFullscreen = createButton128("xxx");
			optionsButtonDisplayModeFullscreen.getTransitionIn().setOffset(50);
			optionsButtonDisplayModeMinus = createButtonMinus();
			optionsButtonDisplayModeMinus.getTransitionIn().setOffset(50);
			optionsButtonDisplayModePlus = createButtonPlus();
			optionsButtonDisplayModePlus.getTransitionIn().setOffset(50);
			optionsLabelTitleMouse = createLabel(I18N.getString("GUI_MOUSE"), stylusMenuText);
			optionsLabelValueMouse = createLabel("xxx", stylusMenuText);
			optionsLabelValueMouse.getTransitionIn().setOffset(50);
			optionsButtonMouseMinus = createButtonMinus();
			optionsButtonMouseMinus.getTransitionIn().setOffset(50);
			optionsButtonMousePlus = createButtonPlus();
			optionsButtonMousePlus.getTransitionIn().setOffset(50);

			optionsLabelTitleVolumeMain = createLabel(I18N.getString("GUI_VOLUME_MAIN"), stylusMenuText);
			optionsLabelValueVolumeMain = createLabel("xxx", stylusMenuText);
			// Main and FX volume rows share offset 100, and Music and Rolling share 150. Two
			// option rows enter at each step, and Back follows at 200.
			optionsLabelValueVolumeMain.getTransitionIn().setOffset(100);
			optionsButtonVolumeMainMinus = createButtonMinus();
			optionsButtonVolumeMainMinus.getTransitionIn().setOffset(100);
			optionsButtonVolumeMainPlus = createButtonPlus();
			optionsButtonVolumeMainPlus.getTransitionIn().setOffset(100);

			optionsLabelTitleVolumeFX = createLabel(I18N.getString("GUI_VOLUME_FX"), stylusMenuText);
			optionsLabelValueVolumeFX = createLabel("xxx", stylusMenuText);
			optionsLabelValueVolumeFX.getTransitionIn().setOffset(100);
			optionsButtonVolumeFXMinus = createButtonMinus();
			optionsButtonVolumeFXMinus.getTransitionIn().setOffset(100);
			optionsButtonVolumeFXPlus = createButtonPlus();
			optionsButtonVolumeFXPlus.getTransitionIn().setOffset(100);

			optionsLabelTitleVolumeMusic = createLabel(I18N.getString("GUI_VOLUME_MUSIC"), stylusMenuText);
			optionsLabelValueVolumeMusic = createLabel("xxx", stylusMenuText);
			optionsLabelValueVolumeMusic.getTransitionIn().setOffset(150);
			optionsButtonVolumeMusicMinus = createButtonMinus();
			optionsButtonVolumeMusicMinus.getTransitionIn().setOffset(150);
			optionsButtonVolumeMusicPlus = createButtonPlus();
			optionsButtonVolumeMusicPlus.getTransitionIn().setOffset(150);

			optionsLabelTitleVolumeRolling = createLabel(I18N.getString("GUI_VOLUME_ROLLING"), stylusMenuText);
			optionsLabelValueVolumeRolling = createLabel("xxx", stylusMenuText);
			optionsLabelValueVolumeRolling.getTransitionIn().setOffset(150);
			optionsButtonVolumeRollingMinus = createButtonMinus();
			optionsButtonVolumeRollingMinus.getTransitionIn().setOffset(150);
			optionsButtonVolumeRollingPlus = createButtonPlus();
			optionsButtonVolumeRollingPlus.getTransitionIn().setOffset(150);

			optionsButtonBack = createButton256(I18N.getString("GUI_BACK"));
			optionsButtonBack.getTransitionIn().setOffset(200);

			creditsLabelTitle = createLabel(I18N.getString("GUI_CREDITS"), stylusMenuHeader);
			creditsIcon = new Icon(ResourceManager.get(StillSpriteDataResource.CREDITS).createSprite());
			creditsIcon.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
			// The credits icon moves in from the same direction as the logo icons, and it also
			// takes clicks through irollInstance.
			creditsIcon.getTransitionIn().setOffset(50);
			creditsIcon.setTransitionOut(new ShrinkEffect(true));
			creditsIcon.setListener(irollInstance);
			creditsButtonBack = createButton256(I18N.getString("GUI_BACK"));
			creditsButtonBack.getTransitionIn().setOffset(100);

			loadingAdventureLabel = createLabel(I18N.getString("GUI_LOADING_ADVENTURE"), stylusMenuText);
			loadingMazeLabel = createLabel(I18N.getString("GUI_LOADING_MAZE"), stylusMenuText);

			// Options has no offset set, so it enters first. BackToGame, BackToMainMenu and Quit
			// all share 150.
			ingameMainButtonOptions = createButton256(I18N.getString("GUI_OPTIONS"));
			ingameMainButtonBriefing = createButton256(I18N.getString("GUI_MISSION"));
			ingameMainButtonBriefing.getTransitionIn().setOffset(50);
			ingameMainButtonRestart = createButton256(I18N.getString("GUI_RESTART_LEVEL"));
			ingameMainButtonRestart.getTransitionIn().setOffset(100);
			ingameMainButtonBackToGame = createButton256(I18N.getString("GUI_BACK_TO_GAME"));
			ingameMainButtonBackToGame.getTransitionIn().setOffset(150);
			ingameMainButtonBackToMainMenu = createButton256(I18N.getString("GUI_BACK_TO_MAIN"));
			ingameMainButtonBackToMainMenu.getTransitionIn().setOffset(150);
			ingameMainButtonQuit = createButton256(I18N.getString("GUI_QUIT"));
			ingameMainButtonQuit.getTransitionIn().setOffset(150);

			ingameBriefingLabelTitle = createLabel("xxx", stylusMenuHeader);
			ingameBriefingLabelsGoals = new Label[6];

			// Six goal lines enter at 50 through 300, so OK and Next at 350 come after the last
			// goal.
			for(int i = 0; i < 6; ++i) {

				ingameBriefingLabelsGoals[i] = createLabel("xxx", stylusMenuText);
				ingameBriefingLabelsGoals[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			ingameBriefingButtonOK = createButton256(I18N.getString("GUI_GO"));
			ingameBriefingButtonOK.getTransitionIn().setOffset(350);
			ingameBriefingButtonNext = createButton256(I18N.getString("GUI_NEXT"));
			// OK and Next share one offset and enter together.
			ingameBriefingButtonNext.getTransitionIn().setOffset(350);

			ingameTut0Title = createLabel("xxx", stylusMenuHeader);
			ingameTut0Text = new Label[3];

			// Tutorial pages share one layout: title at 0, text lines at 50, 100 and 150, all
			// icons together at 200, buttons at 250.
			for(int i = 0; i < 3; ++i) {

				ingameTut0Text[i] = createLabel("xxx", stylusMenuText);
				ingameTut0Text[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			ingameTut0Icons = new Icon[3];

			for(int i = 0; i < 3; ++i) {

				ingameTut0Icons[i] = createIcon(128, 128);
				ingameTut0Icons[i].getTransitionIn().setOffset(200);
			}

			ingameTut0ButtonOK = createButton256(I18N.getString("GUI_GO"));
			ingameTut0ButtonOK.getTransitionIn().setOffset(250);
			ingameTut0ButtonNext = createButton256(I18N.getString("GUI_NEXT"));
			ingameTut0ButtonNext.getTransitionIn().setOffset(250);

			ingameTut1Title = createLabel("xxx", stylusMenuHeader);
			ingameTut1Text = new Label[3];

			for(int i = 0; i < 3; ++i) {

				ingameTut1Text[i] = createLabel("xxx", stylusMenuText);
				ingameTut1Text[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			ingameTut1Icons = new Icon[3];

			for(int i = 0; i < 3; ++i) {

				ingameTut1Icons[i] = createIcon(128, 128);
				ingameTut1Icons[i].getTransitionIn().setOffset(200);
			}

			ingameTut1ButtonOK = createButton256(I18N.getString("GUI_GO"));
			ingameTut1ButtonOK.getTransitionIn().setOffset(250);
			ingameTut1ButtonNext = createButton256(I18N.getString("GUI_NEXT"));
			ingameTut1ButtonNext.getTransitionIn().setOffset(250);

			ingameTut2Title = createLabel("xxx", stylusMenuHeader);
			ingameTut2Text = new Label[3];

			for(int i = 0; i < 3; ++i) {

				ingameTut2Text[i] = createLabel("xxx", stylusMenuText);
				ingameTut2Text[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			ingameTut2Icons = new Icon[3];

			for(int i = 0; i < 3; ++i) {

				ingameTut2Icons[i] = createIcon(128, 128);
				ingameTut2Icons[i].getTransitionIn().setOffset(200);
			}

			// The third tutorial page only gets an OK button and no Next.
			ingameTut2ButtonOK = createButton256(I18N.getString("GUI_GO"));
			ingameTut2ButtonOK.getTransitionIn().setOffset(250);

			ingameLostLabelTitle = createLabel(I18N.getString("GUI_GAME_OVER"), stylusMenuHeader);
			ingameLostLabelMessage = createLabel(I18N.getString("GUI_LOST_MESSAGE"), stylusMenuText);
			ingameLostLabelMessage.getTransitionIn().setOffset(50);
			// The lost screen enters as title, message at 50, points at 100, encouragement at 150,
			// OK at 200.
			ingameLostLabelPoints = createLabel("<points>", stylusMenuText);
			ingameLostLabelPoints.getTransitionIn().setOffset(100);
			ingameLostLabelBetterLuck = createLabel(I18N.getString("GUI_LOST_BETTER_LUCK"), stylusMenuText);
			ingameLostLabelBetterLuck.getTransitionIn().setOffset(150);
			ingameLostButtonOK = createButton256(I18N.getString("GUI_OK"));
			ingameLostButtonOK.getTransitionIn().setOffset(200);

			ingameWonLabelTitle = createLabel(I18N.getString("GUI_GAME_WON"), stylusMenuHeader);
			ingameWonLabelMessage = createLabel(I18N.getString("GUI_WON_MESSAGE"), stylusMenuText);
			ingameWonLabelMessage.getTransitionIn().setOffset(50);
			// The won screen uses the same sequence as the lost screen, so the two appear
			// identically.
			ingameWonLabelPoints = createLabel("<points>", stylusMenuText);
			ingameWonLabelPoints.getTransitionIn().setOffset(100);
			ingameWonLabelMessage2 = createLabel(I18N.getString("GUI_WON_MESSAGE_2"), stylusMenuText);
			ingameWonLabelMessage2.getTransitionIn().setOffset(150);
			ingameWonButtonOK = createButton256(I18N.getString("GUI_OK"));
			ingameWonButtonOK.getTransitionIn().setOffset(200);
		}
	}
}
