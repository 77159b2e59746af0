package de.welromex.iroll;

import de.zenrarix.util.Numbers;
import de.zenrarix.util.timer.Timer;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.Widget;
import de.welromex.mithril.gui.WidgetListener;
import java.util.List;
import java.util.ResourceBundle;
import org.lwjgl.opengl.DisplayMode;

/**
 * Implements the application and game.
 */
public class IRoll implements Game, GUIListener, Renderer, LevelListener, LogicListener, WidgetListener {
  protected static final ResourceBundle I18N;
  protected Audio audio;
  protected List<DisplayMode> displayModes;
  protected GUI gui;
  private DisplayMode initiallySelectedMode;
  private boolean inititallyFullscreen;
  protected Level level;
  protected Logic logic;
  protected Menu menuWelcome;
  protected Menu menuMain;
  protected Menu menuAdventure;
  protected Menu menuMaze;
  protected Menu menuOptions;
  protected Menu menuProfiles;
  protected Menu menuCredits;
  protected Menu menuLoadingMaze;
  protected Menu menuIngameBriefing;
  protected Menu menuIngameTut0;
  protected Menu menuIngameTut1;
  protected Menu menuIngameTut2;
  protected int nextMazeSeed;
  protected final Options options = new Options();
  protected Player player;
  protected Profile[] profiles = Profile.load();
  private boolean running;
  protected DisplayMode selectedMode;
  protected Stylus stylusMenuButton256;
  protected Stylus stylusMenuProfile;
  private Timer timerNextLevel;
  private Timer timerNextMarble;
  protected Widgets widgets;

  /**
   * Only the third tutorial is shown, and only when at least three exist; otherwise the widgets
   * keep their old content. Three text lines are assumed, and no more than three images.
   */
  private void updateMenuIngameTut2() {
    Tutorial[] ts = logic.getTutorials();
    if (ts != null && ts.length >= 3) {
      Tutorial t = ts[2];
      widgets.ingameTut2Title.setText(I18N.getString("TUTORIAL_PREFIX") + " " + t.title);
      for (int i = 0; i < 3; i++) {
        widgets.ingameTut2Text[i].setText(t.text[i]);
      }
      for (int i = 0; i < t.images.length; i++) {
        widgets.ingameTut2Icons[i].setSprite(ResourceManager.get(t.images[i]).createSprite());
        widgets.ingameTut2Icons[i].setVisible(true);
        // icons are spread symmetrically around the title's x position
        int x = widgets.ingameTut2Title.getX();
        // One image keeps the title's x. Two images sit at -96 and +96. Three images sit at -192,
        // 0 and +192, because index 1 is not shifted when there are three.
        if (i == 0) {
          if (t.images.length == 2) {
            x -= 96;
          } else if (t.images.length == 3) {
            x -= 192;
          }
        } else if (i == 1) {
          if (t.images.length == 2) {
            x += 96;
          }
        } else {
          x += 192;
        }
        widgets.ingameTut2Icons[i].setX(x);
      }
      // Icon slots beyond this tutorial's image count are cleared and hidden, so sprites from an
      // earlier tutorial never stay on screen.
      for (int i = t.images.length; i < 3; i++) {
        widgets.ingameTut2Icons[i].setSprite(null);
        widgets.ingameTut2Icons[i].setVisible(false);
      }
    }
  }

  private void updateMenuIngameLost() {
    widgets.ingameLostLabelPoints.setText(I18N.getString("GUI_POINTS_BEGIN") + " "
        + String.valueOf(player.profile.getPoints()) + " " + I18N.getString("GUI_POINTS_END"));
  }

  private void updateMenuIngameMain() {
    // Restart is hidden while a next-level or next-marble timer is pending.
    widgets.ingameMainButtonRestart.setVisible(timerNextLevel == null && timerNextMarble == null);
  }

  private void updateMenuIngameWon() {
    widgets.ingameWonLabelPoints.setText(I18N.getString("GUI_POINTS_BEGIN") + " "
        + String.valueOf(player.profile.getPoints()) + " " + I18N.getString("GUI_POINTS_END"));
  }

  private void updateMenuMain() {
    widgets.mainLabelTitle.setText(I18N.getString("GUI_HELLO_BEGIN") + " " + profiles[options.slot].getName()
        + I18N.getString("GUI_HELLO_END"));
    widgets.mainAnimation.reset();
  }

  private void updateMenuMaze() {
    generateMazeSeed();
    widgets.mazeInput.setText(String.valueOf(nextMazeSeed));
  }

  private void updateMenuOptions() {
    widgets.optionsLabelTitleDisplayMode.setText(I18N.getString("GUI_RESOLUTION") + ": " + selectedMode.getWidth()
        + " x " + selectedMode.getHeight());
    // The restart hint appears while fullscreen or the display mode differs from the values at
    // startup. The mode is compared by reference, so it must be an instance taken from
    // displayModes.
    widgets.optionsLabelRestart.setVisible(inititallyFullscreen != options.fullscreen
        || initiallySelectedMode != selectedMode);
    if (options.fullscreen) {
      widgets.optionsButtonDisplayModeFullscreen.setText(I18N.getString("GUI_FULLSCREEN"));
    } else {
      widgets.optionsButtonDisplayModeFullscreen.setText(I18N.getString("GUI_WINDOW"));
    }
    // Factors are shown as rounded percentages, for example a mouse value of 1.5 reads "150%".
    widgets.optionsLabelValueMouse.setText(Math.round(options.mouse * 100.0F) + "%");
    widgets.optionsLabelValueVolumeMain.setText(Math.round(options.volumeAudio * 100.0F) + "%");
    widgets.optionsLabelValueVolumeFX.setText(Math.round(options.volumeFX * 100.0F) + "%");
    widgets.optionsLabelValueVolumeMusic.setText(Math.round(options.volumeMusic * 100.0F) + "%");
    widgets.optionsLabelValueVolumeRolling.setText(Math.round(options.volumeRolling * 100.0F) + "%");
    // If selectedMode is not in the list, indexOf gives -1. Minus is then disabled, and plus jumps
    // to the first mode.
    widgets.optionsButtonDisplayModeMinus.setEnabled(displayModes.indexOf(selectedMode) > 0);
    widgets.optionsButtonDisplayModePlus.setEnabled(displayModes.indexOf(selectedMode) < displayModes.size() - 1);
    // These bounds match the clamp ranges used when stepping: 0.1 to 3.0 for mouse, 0 to 1 for
    // each volume.
    widgets.optionsButtonMouseMinus.setEnabled(options.mouse > 0.1F);
    widgets.optionsButtonMousePlus.setEnabled(options.mouse < 3.0F);
    widgets.optionsButtonVolumeMainMinus.setEnabled(options.volumeAudio > 0.0F);
    widgets.optionsButtonVolumeMainPlus.setEnabled(options.volumeAudio < 1.0F);
    widgets.optionsButtonVolumeFXMinus.setEnabled(options.volumeFX > 0.0F);
    widgets.optionsButtonVolumeFXPlus.setEnabled(options.volumeFX < 1.0F);
    widgets.optionsButtonVolumeMusicMinus.setEnabled(options.volumeMusic > 0.0F);
    widgets.optionsButtonVolumeMusicPlus.setEnabled(options.volumeMusic < 1.0F);
    widgets.optionsButtonVolumeRollingMinus.setEnabled(options.volumeRolling > 0.0F);
    widgets.optionsButtonVolumeRollingPlus.setEnabled(options.volumeRolling < 1.0F);
  }

  private void updateMenuProfiles() {
    // Exactly five profile slots are assumed; profiles and both button arrays need at least five
    // entries.
    for (int i = 0; i < 5; i++) {
      if (profiles[i].isAssigned()) {
        widgets.profilesButtonsProfiles[i].setText(profiles[i].getName());
        widgets.profilesButtonsProfiles[i].setStylus(stylusMenuProfile);
        widgets.profilesButtonsDelete[i].setEnabled(true);
      } else {
        widgets.profilesButtonsProfiles[i].setText(I18N.getString("GUI_NO_PROFILE"));
        widgets.profilesButtonsProfiles[i].setStylus(stylusMenuButton256);
        widgets.profilesButtonsDelete[i].setEnabled(false);
      }
    }
  }

  private void updateMenuWelcome() {
    widgets.welcomeInput.setText("");
    // with at least one existing profile the user may go back instead of quitting
    for (Profile p : profiles) {
      if (p.isAssigned()) {
        widgets.welcomeButtonBack.setVisible(true);
        widgets.welcomeButtonQuit.setVisible(false);
        // The cancel action is bound to whichever of back or quit is currently visible.
        menuWelcome.setWidgetCancel(widgets.welcomeButtonBack);
        return;
      }
    }
    widgets.welcomeButtonBack.setVisible(false);
    widgets.welcomeButtonQuit.setVisible(true);
    menuWelcome.setWidgetCancel(widgets.welcomeButtonQuit);
  }

  /**
   * Dispatch compares widget identity; the first match wins and unknown widgets are ignored.
   */
  public void widgetActionPerformed(Widget widget) {
    if (widget == widgets.welcomeButtonOK) {
      // A name with fewer than two non-blank characters is ignored and the welcome menu stays
      // open.
      if (widgets.welcomeInput.getText().trim().length() < 2) {
        return;
      }
      doCreateProfile();
      gui.switchMenu(menuMain);
    } else if (widget == widgets.welcomeButtonBack) {
      gui.switchMenu(menuProfiles);
    } else if (widget == widgets.welcomeButtonQuit) {
      running = false;
    } else if (widget == widgets.mainButtonAdventure) {
      gui.switchMenu(menuAdventure);
    } else if (widget == widgets.mainButtonMaze) {
      gui.switchMenu(menuMaze);
    } else if (widget == widgets.mainButtonOptions) {
      gui.switchMenu(menuOptions);
    } else if (widget == widgets.mainButtonProfiles) {
      gui.switchMenu(menuProfiles);
    } else if (widget == widgets.mainButtonCredits) {
      gui.switchMenu(menuCredits);
    } else if (widget == widgets.mainButtonQuit) {
      running = false;
    } else if (widget == widgets.adventureButtonBack) {
      gui.switchMenu(menuMain);
    } else if (widget == widgets.mazeButtonBack) {
      gui.switchMenu(menuMain);
    } else if (widget == widgets.mazeButtonGo) {
      gui.switchMenu(menuLoadingMaze);
    } else if (widget == widgets.mazeInput) {
      try {
        nextMazeSeed = Integer.valueOf(widgets.mazeInput.getText());
        nextMazeSeed = Numbers.clamp(nextMazeSeed, 1, 999);
        widgets.mazeInput.setText(String.valueOf(nextMazeSeed));
      } catch (Exception e) {
        nextMazeSeed = 1;
      }
    } else if (widget == widgets.optionsButtonBack) {
      // Options are persisted before leaving. The previous menu is returned to, so the same
      // options menu serves both the main menu and in-game.
      options.store();
      gui.switchMenu(menuOptions.getPreviousMenu());
    } else if (widget == widgets.optionsButtonDisplayModeMinus) {
      int index = displayModes.indexOf(selectedMode);
      if (--index < 0) {
        index = 0;
      }
      selectedMode = displayModes.get(index);
      // The display string is width, height, bits per pixel and frequency joined by "x", for
      // example "1024x768x32x60".
      options.display = selectedMode.getWidth() + "x" + selectedMode.getHeight() + "x"
          + selectedMode.getBitsPerPixel() + "x" + selectedMode.getFrequency();
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonDisplayModePlus) {
      int index = displayModes.indexOf(selectedMode);
      index++;
      if (index > displayModes.size() - 1) {
        index = displayModes.size() - 1;
      }
      selectedMode = displayModes.get(index);
      options.display = selectedMode.getWidth() + "x" + selectedMode.getHeight() + "x"
          + selectedMode.getBitsPerPixel() + "x" + selectedMode.getFrequency();
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonDisplayModeFullscreen) {
      options.fullscreen = !options.fullscreen;
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonMouseMinus) {
      // Steps are computed in hundredths and rounded so the value stays on the 0.1 grid despite
      // float error. For example, 0.2 becomes round(20 - 10) / 100 = 0.1F, which then disables the
      // minus button because the value is no longer > 0.1F.
      options.mouse = Numbers.clamp(Math.round(options.mouse * 100.0F - 10.0F) / 100.0F, 0.1F, 3.0F);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonMousePlus) {
      options.mouse = Numbers.clamp(Math.round(options.mouse * 100.0F + 10.0F) / 100.0F, 0.1F, 3.0F);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeMainMinus) {
      audio.setVolume(Numbers.clamp(Math.round(options.volumeAudio * 100.0F - 10.0F) / 100.0F, 0.0F, 1.0F));
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeMainPlus) {
      audio.setVolume(Numbers.clamp(Math.round(options.volumeAudio * 100.0F + 10.0F) / 100.0F, 0.0F, 1.0F));
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeFXMinus) {
      options.volumeFX = Numbers.clamp(Math.round(options.volumeFX * 100.0F - 10.0F) / 100.0F, 0.0F, 1.0F);
      // The FX gain is applied to the shared pool at once, so the button's own click already
      // sounds at the new level.
      SampleSourcePool.DEFAULT.setGain(options.volumeFX);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeFXPlus) {
      options.volumeFX = Numbers.clamp(Math.round(options.volumeFX * 100.0F + 10.0F) / 100.0F, 0.0F, 1.0F);
      SampleSourcePool.DEFAULT.setGain(options.volumeFX);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeMusicMinus) {
      options.volumeMusic = Numbers.clamp(Math.round(options.volumeMusic * 100.0F - 10.0F) / 100.0F, 0.0F, 1.0F);
      audio.background.setGain(options.volumeMusic);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeMusicPlus) {
      options.volumeMusic = Numbers.clamp(Math.round(options.volumeMusic * 100.0F + 10.0F) / 100.0F, 0.0F, 1.0F);
      audio.background.setGain(options.volumeMusic);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeRollingMinus) {
      // Rolling volume is only stored; no gain is applied here.
      options.volumeRolling = Numbers.clamp(Math.round(options.volumeRolling * 100.0F - 10.0F) / 100.0F, 0.0F,
          1.0F);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeRollingPlus) {
      options.volumeRolling = Numbers.clamp(Math.round(options.volumeRolling * 100.0F + 10.0F) / 100.0F, 0.0F,
          1.0F);
      updateMenuOptions();
    } else if (widget == widgets.profilesButtonBack) {
      gui.switchMenu(menuMain);
    } else if (widget == widgets.profilesButtonsProfiles[0]) {
      doSelectProfile(0);
    } else if (widget == widgets.profilesButtonsProfiles[1]) {
      doSelectProfile(1);
    } else if (widget == widgets.profilesButtonsProfiles[2]) {
      doSelectProfile(2);
    } else if (widget == widgets.profilesButtonsProfiles[3]) {
      doSelectProfile(3);
    } else if (widget == widgets.profilesButtonsProfiles[4]) {
      doSelectProfile(4);
    } else if (widget == widgets.profilesButtonsDelete[0]) {
      doDeleteProfileConfirmation(0);
    } else if (widget == widgets.profilesButtonsDelete[1]) {
      doDeleteProfileConfirmation(1);
    } else if (widget == widgets.profilesButtonsDelete[2]) {
      doDeleteProfileConfirmation(2);
    } else if (widget == widgets.profilesButtonsDelete[3]) {
      doDeleteProfileConfirmation(3);
    } else if (widget == widgets.profilesButtonsDelete[4]) {
      doDeleteProfileConfirmation(4);
    } else if (widget == widgets.deleteProfileButtonYes) {
      doDeleteProfile();
    } else if (widget == widgets.deleteProfileButtonNo) {
      gui.switchMenu(menuProfiles);
    } else if (widget == widgets.creditsButtonBack) {
      gui.switchMenu(menuMain);
    } else if (widget == widgets.ingameMainButtonOptions) {
      gui.switchMenu(menuOptions);
    } else if (widget == widgets.ingameMainButtonBriefing) {
      gui.switchMenu(menuIngameBriefing);
    } else if (widget == widgets.ingameMainButtonRestart) {
      // Restart counts as losing the level before the menu is closed.
      level.logic.onLevelLost();
      gui.switchMenu(null);
    } else if (widget == widgets.ingameMainButtonBackToGame) {
      gui.switchMenu(null);
    } else if (widget == widgets.ingameMainButtonBackToMainMenu) {
      // A profile with negative lives is reset before the level is disposed and the main menu is
      // shown.
      if (player.profile.getLifes() < 0) {
        player.profile.reset();
      }
      logic.onLevelDispose();
      gui.switchMenu(menuMain);
    } else if (widget == widgets.ingameMainButtonQuit) {
      running = false;
    } else if (widget == widgets.ingameBriefingButtonOK) {
      gui.switchMenu(null);
    } else if (widget == widgets.ingameBriefingButtonNext) {
      gui.switchMenu(menuIngameTut0);
    } else if (widget == widgets.ingameTut0ButtonOK) {
      gui.switchMenu(null);
    } else if (widget == widgets.ingameTut0ButtonNext) {
      gui.switchMenu(menuIngameTut1);
    } else if (widget == widgets.ingameTut1ButtonOK) {
      gui.switchMenu(null);
    } else if (widget == widgets.ingameTut1ButtonNext) {
      gui.switchMenu(menuIngameTut2);
    } else if (widget == widgets.ingameTut2ButtonOK) {
      gui.switchMenu(null);
    } else if (widget == widgets.ingameLostButtonOK) {
      // After a lost game the profile is always reset.
      player.profile.reset();
      logic.onLevelDispose();
      gui.switchMenu(menuMain);
    } else if (widget == widgets.ingameWonButtonOK) {
      logic.onLevelDispose();
      gui.switchMenu(menuMain);
    }
  }

  public void widgetMouseClicked(Widget widget, int button, int x, int y, int localX, int localY) {}

  /**
   * Press plays the clack and release plays the click. Click does nothing, so one press never
   * produces a third sound.
   */
  public void widgetMousePressed(Widget widget, int button, int x, int y, int localX, int localY) {
    SampleSourcePool.DEFAULT.play(audio.menuClack);
  }

  public void widgetMouseReleased(Widget widget, int button, int x, int y, int localX, int localY) {
    SampleSourcePool.DEFAULT.play(audio.menuClick);
  }
}
