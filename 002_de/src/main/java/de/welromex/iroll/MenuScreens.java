/*
 * Builds the widgets for the game's menu screens in one constructor and keeps them in
 * package-visible fields, which other code in the package reads when it shows and hides screens.
 * Most widgets come from factory methods on the IRoll instance, such as wide buttons, plain
 * buttons, plus and minus buttons, text fields and sprites, or from the static
 * IRoll.createTextBox, with their text looked up in IRoll.messages. Many of them then get an
 * in-animation delay, so that the members of one screen appear one after another instead of all at
 * once. The level buttons, the level screens and the credits image are also wired to the listener
 * passed in. Construction reads roll's fonts, styles, profiles and flags and the tiles in Assets,
 * so these must be ready before this class is instantiated.
 */
package de.welromex.iroll;

import de.zenrarix.util.DefaultClock;
import de.welromex.gui.Fade;
import de.welromex.gui.ImageButton;
import de.welromex.gui.Label;
import de.welromex.gui.Slide;
import de.welromex.gui.SmoothTween;
import de.welromex.gui.SpriteWidget;
import de.welromex.gui.TextField;
import de.welromex.iroll.logic.L150;
import de.welromex.iroll.logic.L151;
import de.welromex.iroll.logic.L152;

/**
 * Menu screen definitions
 */
/*package*/ final class MenuScreens {

    /*package*/ final MoneyPickup[][] levelButtons;
    /*package*/ final LevelScreen[] levelScenes;
    /*package*/ final ImageButton worldBackButton;
    /*package*/ final Label[][] levelLabels;
    /*package*/ final Label[] previewLabels;
    /*package*/ final Label[] lockedWorldLabels;
    /*package*/ Label adventureTitle;
    /*package*/ final Label chooseLevelTitle;
    /*package*/ final Label previewTitle;

    /*package*/ final ImageButton creditsBackButton;
    /*package*/ final SpriteWidget creditsImage;
    /*package*/ final Label creditsTitle;

    /*package*/ final ImageButton yesButton;
    /*package*/ final ImageButton noButton;
    /*package*/ final Label confirmMessage;

    /*package*/ final ImageButton goButton;
    /*package*/ final ImageButton nextButton;
    /*package*/ final Label[] profileNameLabels;
    /*package*/ final Label profilesTitle;

    /*package*/ final ImageButton lostOkButton;
    /*package*/ final Label gameOverTitle;
    /*package*/ final Label lostMessage;
    /*package*/ final Label lostPoints;
    /*package*/ final Label lostBetterLuck;

    /*package*/ final ImageButton optionsButton;
    /*package*/ final ImageButton missionButton;
    /*package*/ final ImageButton restartLevelButton;
    /*package*/ final ImageButton backToGameButton;
    /*package*/ final ImageButton backToMainButton;
    /*package*/ final ImageButton quitGameButton;

    /*package*/ final ImageButton nextButton2;
    /*package*/ final ImageButton goButton2;
    /*package*/ final SpriteWidget[] selectSprites2;
    /*package*/ final Label[] selectLabels2;
    /*package*/ final Label selectTitle2;

    /*package*/ final ImageButton nextButton3;
    /*package*/ final ImageButton goButton3;
    /*package*/ final SpriteWidget[] selectSprites3;
    /*package*/ final Label[] selectLabels3;
    /*package*/ final Label selectTitle3;

    /*package*/ final ImageButton goButton4;
    /*package*/ final SpriteWidget[] selectSprites4;
    /*package*/ final Label[] selectLabels4;
    /*package*/ final Label selectTitle4;

    /*package*/ final ImageButton wonOkButton;
    /*package*/ final Label gameWonTitle;
    /*package*/ final Label wonMessage;
    /*package*/ final Label wonPoints;
    /*package*/ final Label wonMessage2;

    /*package*/ final SpriteWidget logoImage;
    /*package*/ final SpriteWidget logoMarbleImage;
    /*package*/ final SpriteWidget logoShadowImage;
    /*package*/ final SpriteWidget introImage0 = new SpriteWidget(Assets.getTile(SpriteType.INTRO_0_0).getSprite());
    /*package*/ final SpriteWidget introImage1;
    /*package*/ final SpriteWidget introImage2;
    /*package*/ final SpriteWidget introImage3;
    /*package*/ SpriteWidget introImage4;

    /*package*/ final Label loadingAdventureLabel;
    /*package*/ final Label loadingMazeLabel;

    /*package*/ final ScorePopup titleBanner;

    /*package*/ final ImageButton adventureButton;
    /*package*/ final ImageButton mazeButton;
    /*package*/ final ImageButton profilesButton;
    /*package*/ final ImageButton optionsMenuButton;
    /*package*/ final ImageButton creditsButton;
    /*package*/ final ImageButton quitMenuButton;

    /*package*/ final CheatCodeField scroogeSprite;
    /*package*/ final CheatCodeField gyroSprite;
    /*package*/ final CheatCodeField gladstoneSprite;

    /*package*/ final Label mainMenuTitle;

    /*package*/ final ImageButton goButton5;
    /*package*/ final ImageButton backButton3;
    /*package*/ final TextField codeField;
    /*package*/ final Label mazeTitle;
    /*package*/ final Label mazeChooseTitle;

    /*package*/ final ImageButton backButton4;
    /*package*/ final ImageButton mouseLeftButton;
    /*package*/ final ImageButton mouseOptionA;
    /*package*/ final ImageButton mouseOptionB;
    /*package*/ final ImageButton mainVolumeA;
    /*package*/ final ImageButton mainVolumeB;
    /*package*/ final ImageButton fxVolumeA;
    /*package*/ final ImageButton fxVolumeB;
    /*package*/ final ImageButton musicVolumeA;
    /*package*/ final ImageButton musicVolumeB;
    /*package*/ final ImageButton rollingVolumeA;
    /*package*/ final ImageButton rollingVolumeB;
    /*package*/ final ImageButton rollingOptionA;
    /*package*/ final ImageButton rollingOptionB;
    /*package*/ final Label optionsTitle;
    /*package*/ final Label optionsRestartLabel;
    /*package*/ final Label mouseOptionLabel;
    /*package*/ final Label mouseLabel;
    /*package*/ final Label fxLabel;
    /*package*/ final Label mainVolumeLabel;
    /*package*/ final Label musicLabel;
    /*package*/ final Label rollingLabel;

    /*package*/ final Label mouseValueLabel;
    /*package*/ final Label fxValueLabel;
    /*package*/ final Label mainValueLabel;
    /*package*/ final Label musicValueLabel;
    /*package*/ final Label rollingValueLabel;

    /*package*/ final ImageButton optionsBackButton;
    /*package*/ final ImageButton[] optionValueButtons;

    /*package*/ final ImageButton[] profileButtons;
    /*package*/ final Label profilesTitle2;
    /*package*/ final ImageButton profileOkButton;
    /*package*/ final ImageButton profileQuitButton;
    /*package*/ final ImageButton profileBackButton;
    /*package*/ final TextField profileNameField;
    /*package*/ final Label newProfileTitle;
    /*package*/ final Label newProfileMessage;

    /**
     * roll supplies the fonts, styles, profiles, flags and widget factories used throughout.
     * listener is handed only to setListener on the level buttons, the three level screens and the
     * credits image. No other widget built here receives it.
     */
    public MenuScreens(IRoll roll, IRoll listener) {
        // introImage0 is created by its field initializer, and Java runs that before the
        // constructor body, so it already exists when its animations are set here. The remaining
        // intro images are created in the body.
        introImage0.setInAnimation(new Fade());
        introImage0.setOutAnimation(new Fade());

        // The field numbers do not follow the tile names. introImage2 holds tile INTRO_0_1 and
        // introImage1 holds INTRO_1_0, so code that shows the intro by field order gets 0_0, 1_0,
        // 0_1, 1_1.
        introImage2 = new SpriteWidget(Assets.getTile(SpriteType.INTRO_0_1).getSprite());
        introImage2.setInAnimation(new Fade());
        introImage2.setOutAnimation(new Fade());

        introImage1 = new SpriteWidget(Assets.getTile(SpriteType.INTRO_1_0).getSprite());
        introImage1.setInAnimation(new Fade());
        introImage1.setOutAnimation(new Fade());

        introImage3 = new SpriteWidget(Assets.getTile(SpriteType.INTRO_1_1).getSprite());
        introImage3.setInAnimation(new Fade());
        introImage3.setOutAnimation(new Fade());

        // introImage4 is built only when roll.hasIntroImage is true; otherwise it stays null. That
        // is why it is not final, and any code that shows it needs the same flag or a null check.
        if (roll.hasIntroImage) {
            introImage4 = new SpriteWidget(Assets.getTile(SpriteType.INTRO_2).getSprite());
            introImage4.setInAnimation(new Fade());
            introImage4.setOutAnimation(new Fade());
        }

        // The three logo sprites share the same Slide in-animation and SmoothTween out-animation.
        // Only the marble and its shadow get their in-delay raised to 50 below, so those two start
        // together and after the logo itself.
        logoImage = new SpriteWidget(Assets.getTile(SpriteType.LOGO).getSprite());
        logoImage.setInAnimation(new Slide(180.0F, 256, true, false));
        logoImage.setOutAnimation(new SmoothTween(true));

        logoMarbleImage = new SpriteWidget(Assets.getTile(SpriteType.LOGO_MARBLE).getSprite());
        logoMarbleImage.setInAnimation(new Slide(180.0F, 256, true, false));
        logoMarbleImage.setOutAnimation(new SmoothTween(true));
        logoMarbleImage.getInAnimation().delay = 50;

        logoShadowImage = new SpriteWidget(Assets.getTile(SpriteType.LOGO_MARBLE_SHADOW).getSprite());
        logoShadowImage.setInAnimation(new Slide(180.0F, 256, true, false));
        logoShadowImage.setOutAnimation(new SmoothTween(true));
        logoShadowImage.getInAnimation().delay = 50;

        // The new-profile screen staggers in: title at the default delay, message at 50, name
        // field at 100, OK at 150, and quit and back both at 200.
        newProfileTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_NEW_PROFILE"), roll.fontWhiteLarge);

        newProfileMessage = IRoll.createTextBox(IRoll.messages.getString("GUI_NEW_PROFILE_MESSAGE"), roll.fontWhiteContour);
        newProfileMessage.getInAnimation().delay = 50;
        // roll.createLabel returns the editable TextField used for typing a profile name, and it
        // starts with empty text.
        profileNameField = roll.createLabel("");
        profileNameField.getInAnimation().delay = 100;
        profileOkButton = roll.createWideButton(IRoll.messages.getString("GUI_OK"));
        profileOkButton.getInAnimation().delay = 150;
        profileQuitButton = roll.createWideButton(IRoll.messages.getString("GUI_QUIT"));
        profileQuitButton.getInAnimation().delay = 200;
        profileBackButton = roll.createWideButton(IRoll.messages.getString("GUI_BACK"));
        profileBackButton.getInAnimation().delay = 200;

        // The main-menu buttons enter in steps: adventure and maze at 50, options at 100, profiles
        // at 150, credits at 200 and quit at 250.
        mainMenuTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_MAIN_MENU"), roll.fontWhiteLarge);
        IRoll.createTextBox("** EVALUATION COPY **", roll.styleWhite);

        adventureButton = roll.createWideButton(IRoll.messages.getString("GUI_ADVENTURE"));
        adventureButton.getInAnimation().delay = 50;
        mazeButton = roll.createWideButton(IRoll.messages.getString("GUI_MAZE"));
        mazeButton.getInAnimation().delay = 50;
        optionsMenuButton = roll.createWideButton(IRoll.messages.getString("GUI_OPTIONS"));
        optionsMenuButton.getInAnimation().delay = 100;
        profilesButton = roll.createWideButton(IRoll.messages.getString("GUI_PROFILES"));
        profilesButton.getInAnimation().delay = 150;
        creditsButton = roll.createWideButton(IRoll.messages.getString("GUI_CREDITS"));
        creditsButton.getInAnimation().delay = 200;
        quitMenuButton = roll.createWideButton(IRoll.messages.getString("GUI_QUIT"));
        quitMenuButton.getInAnimation().delay = 250;

        // Three CheatCodeField objects are built, each from roll and a fixed lowercase string. How
        // that string is matched or used is decided inside CheatCodeField.
        scroogeSprite = new CheatCodeField(roll, "scroogemcduck");
        gyroSprite = new CheatCodeField(roll, "gyrogearloose");
        gladstoneSprite = new CheatCodeField(roll, "gladstonegander");

        // The title banner gets its own DefaultClock, which is started with startClock(false)
        // before being handed to the ScorePopup. The banner fades both in and out.
        titleBanner = new ScorePopup(roll, new DefaultClock().startClock(false), 800, 144);
        titleBanner.setInAnimation(new Fade());
        titleBanner.setOutAnimation(new Fade());

        adventureTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_ADVENTURE"), roll.fontWhiteLarge);
        chooseLevelTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_CHOOSE_LEVEL"), roll.fontWhiteContour);
        chooseLevelTitle.getInAnimation().delay = 50;
        previewTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_PREVIEW"), roll.fontWhiteContour);
        // The preview title (1750) and the world back button (1800) are given delays after the
        // last locked-world label, whose delay reaches 400 + 300 * 4 = 1600, so they appear after
        // every world row has arrived.
        previewTitle.getInAnimation().delay = 1750;

        worldBackButton = roll.createWideButton(IRoll.messages.getString("GUI_BACK"));
        worldBackButton.getInAnimation().delay = 1800;

        // The level grid is five worlds by twelve levels, indexed [world][level] from zero.
        levelButtons = new MoneyPickup[5][12];
        levelLabels = new Label[5][12];
        lockedWorldLabels = new Label[4];
        for (int i = 0; i < 5; i++) {
            // World 0 never gets a locked label. Worlds 1 to 4 store theirs at index i - 1, which
            // is why the array has four entries. The delay 400 + 300 * i gives 700, 1000, 1300 and
            // 1600, so the rows slide in one world at a time.
            if (i > 0) {
                lockedWorldLabels[i - 1] = new Label(null, roll.fontWhiteContour, IRoll.messages.getString("GUI_WORLD_LOCKED"), 944, 64);
                lockedWorldLabels[i - 1].setInAnimation(new Slide(270.0F, 256, true, false));
                lockedWorldLabels[i - 1].getInAnimation().delay = 400 + 300 * i;
                lockedWorldLabels[i - 1].setOutAnimation(new SmoothTween(true));
                lockedWorldLabels[i - 1].blockHover(false);
            }

            adventureTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_ADVENTURE"), roll.fontWhiteLarge);
            levelButtons[i] = new MoneyPickup[12];

            for (int j = 0; j < 12; j++) {
                // Theme.values()[i] picks each world's theme by declaration order, so Theme must
                // declare at least five constants or this lookup throws
                // ArrayIndexOutOfBoundsException. Each button also gets its zero-based level index
                // j, from 0 to 11, and the shared listener.
                levelButtons[i][j] = new MoneyPickup(roll, Theme.values()[i], j);
                levelButtons[i][j].setListener(listener);

                // The label text is one-based world-dash-level. For example, i = 2 and j = 11
                // gives "3-12".
                levelLabels[i][j] = new Label(null, roll.fontWhiteContour, (i + 1) + "-" + (j + 1), 64, 64);
                levelLabels[i][j].setOutAnimation(new Fade());
                levelLabels[i][j].blockHover(false);
            }
        }

        // Three LevelScreen instances are built, each from roll and a different logic class, and
        // all three share the same listener.
        levelScenes = new LevelScreen[3];
        levelScenes[0] = new LevelScreen(roll, L150.class);
        levelScenes[1] = new LevelScreen(roll, L151.class);
        levelScenes[2] = new LevelScreen(roll, L152.class);
        for (int i = 0; i < 3; i++) {
            levelScenes[i].setListener(listener);
        }

        // The preview labels use fixed texts in the same world-dash-level format as levelLabels.
        // For example, "3-12" matches the text of levelLabels[2][11].
        previewLabels = new Label[3];
        previewLabels[0] = new Label(null, roll.fontWhiteContour, "3-12", 64, 64);
        previewLabels[0].blockHover(false);
        previewLabels[1] = new Label(null, roll.fontWhiteContour, "4-11", 64, 64);
        previewLabels[1].blockHover(false);
        previewLabels[2] = new Label(null, roll.fontWhiteContour, "5-8", 64, 64);
        previewLabels[2].blockHover(false);

        // The maze screen staggers as title, choose text at 50, code field at 100, go at 150 and
        // back at 200.
        mazeTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_MAZE"), roll.fontWhiteLarge);
        mazeChooseTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_MAZE_CHOOSE"), roll.fontWhiteContour);
        mazeChooseTitle.getInAnimation().delay = 50;
        codeField = roll.createLabel("");
        codeField.getInAnimation().delay = 100;
        // The code field is limited to three characters from 0 to 9. What it holds therefore
        // ranges from empty to "999" and can include leading zeros; turning it into a number is up
        // to the caller.
        codeField.setMaxLength(3);
        codeField.setAllowedChars("0123456789");
        goButton5 = roll.createWideButton(IRoll.messages.getString("GUI_GO"));
        goButton5.getInAnimation().delay = 150;
        backButton3 = roll.createWideButton(IRoll.messages.getString("GUI_BACK"));
        backButton3.getInAnimation().delay = 200;

        profilesTitle2 = IRoll.createTextBox(IRoll.messages.getString("GUI_PROFILES"), roll.fontWhiteLarge);
        // Each profile button's text is read once here from roll.profiles[i].getName(). This needs
        // roll.profiles to hold at least five non-null entries, and a later rename does not
        // relabel the button by itself. Delays run 50, 100, 150, 200, 250.
        profileButtons = new ImageButton[5];
        for (int i = 0; i < profileButtons.length; i++) {
            profileButtons[i] = roll.createWideButton(roll.profiles[i].getName());
            profileButtons[i].getInAnimation().delay = (i + 1) * 50;
        }

        // The five option value buttons start with text "X" and then get three textures set
        // explicitly: styleMenuBig on hover, styleMenuRed by default and styleMenuBigDim when
        // pressed. Their in-delays run from 50 to 250.
        optionValueButtons = new ImageButton[5];
        for (int i = 0; i < optionValueButtons.length; i++) {
            ImageButton button = roll.createButton("X");
            button.setHoverTexture(roll.styleMenuBig);
            button.setDefaultTexture(roll.styleMenuRed);
            button.setPressedTexture(roll.styleMenuBigDim);
            optionValueButtons[i] = button;
            optionValueButtons[i].getInAnimation().delay = (i + 1) * 50;
        }

        optionsBackButton = roll.createWideButton(IRoll.messages.getString("GUI_BACK"));
        optionsBackButton.getInAnimation().delay = 300;
        // The confirm dialog's message is created with empty text. Yes and no both enter at delay
        // 50, so they appear together.
        confirmMessage = IRoll.createTextBox("", roll.fontWhiteContour);
        yesButton = roll.createWideButton(IRoll.messages.getString("GUI_YES"));
        yesButton.getInAnimation().delay = 50;
        noButton = roll.createWideButton(IRoll.messages.getString("GUI_NO"));
        noButton.getInAnimation().delay = 50;

        // The options screen pairs a minus button (A) and a plus button (B) with value labels that
        // start with the placeholder "xxx". Delays rise by row, 50, 100 and 150, and the back
        // button follows at 200.
        optionsTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_OPTIONS"), roll.fontWhiteLarge);
        optionsRestartLabel = IRoll.createTextBox(IRoll.messages.getString("GUI_OPTIONS_RESTART"), roll.fontWhiteContour);
        optionsRestartLabel.getInAnimation().delay = 50;
        mouseOptionLabel = IRoll.createTextBox("xxx", roll.fontWhiteContour);
        mouseOptionLabel.getInAnimation().delay = 50;
        // The mouse row has an extra plain button, also labelled "xxx" at first, entering at delay
        // 50 together with the mouse minus and plus buttons.
        mouseLeftButton = roll.createButton("xxx");
        mouseLeftButton.getInAnimation().delay = 50;
        mouseOptionA = roll.createMinusButton();
        mouseOptionA.getInAnimation().delay = 50;
        mouseOptionB = roll.createPlusButton();
        mouseOptionB.getInAnimation().delay = 50;

        mouseLabel = IRoll.createTextBox(IRoll.messages.getString("GUI_MOUSE"), roll.fontWhiteContour);
        mouseValueLabel = IRoll.createTextBox("xxx", roll.fontWhiteContour);
        mouseValueLabel.getInAnimation().delay = 50;
        // Delays for each row follow the order in which the fields are built, not the variable
        // names. The main-volume buttons share 50 with the mouse value label, and mainValueLabel
        // enters at 100 together with the music-volume buttons.
        mainVolumeA = roll.createMinusButton();
        mainVolumeA.getInAnimation().delay = 50;
        mainVolumeB = roll.createPlusButton();
        mainVolumeB.getInAnimation().delay = 50;

        mainVolumeLabel = IRoll.createTextBox(IRoll.messages.getString("GUI_VOLUME_MAIN"), roll.fontWhiteContour);
        mainValueLabel = IRoll.createTextBox("xxx", roll.fontWhiteContour);
        mainValueLabel.getInAnimation().delay = 100;
        musicVolumeA = roll.createMinusButton();
        musicVolumeA.getInAnimation().delay = 100;
        musicVolumeB = roll.createPlusButton();
        musicVolumeB.getInAnimation().delay = 100;

        fxLabel = IRoll.createTextBox(IRoll.messages.getString("GUI_VOLUME_FX"), roll.fontWhiteContour);
        fxValueLabel = IRoll.createTextBox("xxx", roll.fontWhiteContour);
        fxValueLabel.getInAnimation().delay = 100;
        fxVolumeA = roll.createMinusButton();
        fxVolumeA.getInAnimation().delay = 100;
        fxVolumeB = roll.createPlusButton();
        fxVolumeB.getInAnimation().delay = 100;

        musicLabel = IRoll.createTextBox(IRoll.messages.getString("GUI_VOLUME_MUSIC"), roll.fontWhiteContour);
        // musicValueLabel and the rolling-volume buttons share delay 150, as do rollingValueLabel
        // and the rolling-option buttons, so the last rows arrive together.
        musicValueLabel = IRoll.createTextBox("xxx", roll.fontWhiteContour);
        musicValueLabel.getInAnimation().delay = 150;
        rollingVolumeA = roll.createMinusButton();
        rollingVolumeA.getInAnimation().delay = 150;
        rollingVolumeB = roll.createPlusButton();
        rollingVolumeB.getInAnimation().delay = 150;

        rollingLabel = IRoll.createTextBox(IRoll.messages.getString("GUI_VOLUME_ROLLING"), roll.fontWhiteContour);
        rollingValueLabel = IRoll.createTextBox("xxx", roll.fontWhiteContour);
        rollingValueLabel.getInAnimation().delay = 150;
        rollingOptionA = roll.createMinusButton();
        rollingOptionA.getInAnimation().delay = 150;
        rollingOptionB = roll.createPlusButton();
        rollingOptionB.getInAnimation().delay = 150;

        backButton4 = roll.createWideButton(IRoll.messages.getString("GUI_BACK"));
        backButton4.getInAnimation().delay = 200;

        creditsTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_CREDITS"), roll.fontWhiteLarge);
        // The credits image slides in at delay 50 and receives the listener, unlike the credits
        // title and back button. The back button follows at 100.
        creditsImage = new SpriteWidget(Assets.getTile(SpriteType.CREDITS).getSprite());
        creditsImage.setInAnimation(new Slide(180.0F, 256, true, false));
        creditsImage.getInAnimation().delay = 50;
        creditsImage.setOutAnimation(new SmoothTween(true));
        creditsImage.setListener(listener);
        creditsBackButton = roll.createWideButton(IRoll.messages.getString("GUI_BACK"));
        creditsBackButton.getInAnimation().delay = 100;

        // The two loading labels keep the default in-delay because each appears alone on its
        // screen.
        loadingAdventureLabel = IRoll.createTextBox(IRoll.messages.getString("GUI_LOADING_ADVENTURE"), roll.fontWhiteContour);
        loadingMazeLabel = IRoll.createTextBox(IRoll.messages.getString("GUI_LOADING_MAZE"), roll.fontWhiteContour);

        // The in-game menu staggers options at the default delay, mission at 50 and restart at
        // 100. Back-to-game, back-to-main and quit all share 150.
        optionsButton = roll.createWideButton(IRoll.messages.getString("GUI_OPTIONS"));
        missionButton = roll.createWideButton(IRoll.messages.getString("GUI_MISSION"));

        missionButton.getInAnimation().delay = 50;

        restartLevelButton = roll.createWideButton(IRoll.messages.getString("GUI_RESTART_LEVEL"));
        restartLevelButton.getInAnimation().delay = 100;
        backToGameButton = roll.createWideButton(IRoll.messages.getString("GUI_BACK_TO_GAME"));
        backToGameButton.getInAnimation().delay = 150;
        backToMainButton = roll.createWideButton(IRoll.messages.getString("GUI_BACK_TO_MAIN"));
        backToMainButton.getInAnimation().delay = 150;
        quitGameButton = roll.createWideButton(IRoll.messages.getString("GUI_QUIT"));
        quitGameButton.getInAnimation().delay = 150;

        // The profile overview has a title and six name labels, all starting as "xxx". The labels
        // enter at 50 to 300, so go and next at 350 come after the last one.
        profilesTitle = IRoll.createTextBox("xxx", roll.fontWhiteLarge);
        profileNameLabels = new Label[6];
        for (int i = 0; i < profileNameLabels.length; i++) {
            profileNameLabels[i] = IRoll.createTextBox("xxx", roll.fontWhiteContour);
            profileNameLabels[i].getInAnimation().delay = (i + 1) * 50;
        }

        goButton = roll.createWideButton(IRoll.messages.getString("GUI_GO"));
        goButton.getInAnimation().delay = 350;
        nextButton = roll.createWideButton(IRoll.messages.getString("GUI_NEXT"));
        nextButton.getInAnimation().delay = 350;
        // Selection screens 2 and 3 share one layout: a title, three labels at 50, 100 and 150,
        // three sprites from roll.createSprite(128, 128) at 200, and go and next at 250.
        selectTitle2 = IRoll.createTextBox("xxx", roll.fontWhiteLarge);
        selectLabels2 = new Label[3];
        for (int i = 0; i < selectLabels2.length; i++) {
            selectLabels2[i] = IRoll.createTextBox("xxx", roll.fontWhiteContour);
            selectLabels2[i].getInAnimation().delay = (i + 1) * 50;
        }
        selectSprites2 = new SpriteWidget[3];
        for (int i = 0; i < selectSprites2.length; i++) {
            selectSprites2[i] = roll.createSprite(128, 128);
            selectSprites2[i].getInAnimation().delay = 200;
        }
        goButton2 = roll.createWideButton(IRoll.messages.getString("GUI_GO"));
        goButton2.getInAnimation().delay = 250;
        nextButton2 = roll.createWideButton(IRoll.messages.getString("GUI_NEXT"));
        nextButton2.getInAnimation().delay = 250;
        selectTitle3 = IRoll.createTextBox("xxx", roll.fontWhiteLarge);
        selectLabels3 = new Label[3];
        for (int i = 0; i < selectLabels3.length; i++) {
            selectLabels3[i] = IRoll.createTextBox("xxx", roll.fontWhiteContour);
            selectLabels3[i].getInAnimation().delay = (i + 1) * 50;
        }
        selectSprites3 = new SpriteWidget[3];
        for (int i = 0; i < selectSprites3.length; i++) {
            selectSprites3[i] = roll.createSprite(128, 128);
            selectSprites3[i].getInAnimation().delay = 200;
        }
        goButton3 = roll.createWideButton(IRoll.messages.getString("GUI_GO"));
        goButton3.getInAnimation().delay = 250;
        nextButton3 = roll.createWideButton(IRoll.messages.getString("GUI_NEXT"));
        nextButton3.getInAnimation().delay = 250;
        // Selection screen 4 follows the same layout and delays but has only a go button and no
        // next button.
        selectTitle4 = IRoll.createTextBox("xxx", roll.fontWhiteLarge);
        selectLabels4 = new Label[3];
        for (int i = 0; i < selectLabels4.length; i++) {
            selectLabels4[i] = IRoll.createTextBox("xxx", roll.fontWhiteContour);
            selectLabels4[i].getInAnimation().delay = (i + 1) * 50;
        }
        selectSprites4 = new SpriteWidget[3];
        for (int i = 0; i < selectSprites4.length; i++) {
            selectSprites4[i] = roll.createSprite(128, 128);
            selectSprites4[i].getInAnimation().delay = 200;
        }
        goButton4 = roll.createWideButton(IRoll.messages.getString("GUI_GO"));
        goButton4.getInAnimation().delay = 250;
        // The game-over screen staggers title, message at 50, points at 100, encouragement at 150
        // and OK at 200. The points label starts with the literal text "<points>".
        gameOverTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_GAME_OVER"), roll.fontWhiteLarge);
        lostMessage = IRoll.createTextBox(IRoll.messages.getString("GUI_LOST_MESSAGE"), roll.fontWhiteContour);
        lostMessage.getInAnimation().delay = 50;
        lostPoints = IRoll.createTextBox("<points>", roll.fontWhiteContour);
        lostPoints.getInAnimation().delay = 100;
        lostBetterLuck = IRoll.createTextBox(IRoll.messages.getString("GUI_LOST_BETTER_LUCK"), roll.fontWhiteContour);
        lostBetterLuck.getInAnimation().delay = 150;
        lostOkButton = roll.createWideButton(IRoll.messages.getString("GUI_OK"));
        lostOkButton.getInAnimation().delay = 200;
        // The game-won screen mirrors the game-over delays step for step, 0, 50, 100, 150 and 200,
        // and its points label also starts as "<points>".
        gameWonTitle = IRoll.createTextBox(IRoll.messages.getString("GUI_GAME_WON"), roll.fontWhiteLarge);
        wonMessage = IRoll.createTextBox(IRoll.messages.getString("GUI_WON_MESSAGE"), roll.fontWhiteContour);
        wonMessage.getInAnimation().delay = 50;
        wonPoints = IRoll.createTextBox("<points>", roll.fontWhiteContour);
        wonPoints.getInAnimation().delay = 100;
        wonMessage2 = IRoll.createTextBox(IRoll.messages.getString("GUI_WON_MESSAGE_2"), roll.fontWhiteContour);
        wonMessage2.getInAnimation().delay = 150;
        wonOkButton = roll.createWideButton(IRoll.messages.getString("GUI_OK"));
        wonOkButton.getInAnimation().delay = 200;
    }
}
