package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.zenrarix.util.Numbers;
import de.zenrarix.util.timer.TimerAction;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.gui.FixedImageButton;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Icon;
import de.welromex.mithril.gui.InputBox;
import de.welromex.mithril.gui.Label;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.MoveEffect;
import de.welromex.mithril.gui.ShrinkEffect;
import de.welromex.mithril.gui.WidgetListener;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.AnimatedSprite;
import de.welromex.mithril.sprite.AnimatedSpriteData;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

public class IRoll implements Game, GUIListener, Renderer, LevelListener,
	LogicListener, WidgetListener {

	/*
	 * Defines the state the game is currently in.
	 */
	enum GameState {
		/**
		 * The flag marks the states in which a menu is shown, here MENU and MENU_IN_GAME.
		 */
		GAME(false), INIT(false), INTRO(false), INTRO_TO_INIT(false), MENU(true), MENU_IN_GAME(
			true);

		boolean menu;

		private GameState(boolean menu) {
			this.menu = menu;
		}

		public boolean isMenu() {
			return menu;
		}
	}

	/**
	 * Holds all widgets
	 */
	class Widgets {

		LevelButton[][] adventureButtonsEnvironments;
		ShowroomButton[] adventureButtonsShowroom;
		FixedImageButton adventureButtonTempGo;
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
		Label ingameBriefingLabelTitle;

		Label[] ingameBriefingLabelsGoals;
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

		Icon introIcon00 = new Icon(ResourceManager.get(
			StillSpriteDataResource.INTRO_0_0).createSprite());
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
		FixedImageButton profilesButtonsDelete[];
		FixedImageButton profilesButtonsProfiles[];
		Label profilesLabelTitle;

		FixedImageButton welcomeButtonOK;
		FixedImageButton welcomeButtonQuit;
		FixedImageButton welcomeButtonBack;
		InputBox welcomeInput;
		Label welcomeLabelTitle;
		Label welcomeLabelMessage;

	}

	/*
	 * Calculates the movement of the marble during the game.
	 */
	class MoveMarbleAction implements TimerAction {

		/**
		 * Must match the default case below, because floorType starts as DEFAULT and no switch
		 * happens until the floor type changes.
		 */
		private float floorGainFactor = 0.001f;
		private Marble.FloorType floorType = Marble.FloorType.DEFAULT;
		private Vector2f marble2d;
		private Vector3f normal = new Vector3f();

		public MoveMarbleAction() {
			marble2d = new Vector2f();
		}

		@Override
		public boolean performAction(Object sender, float elapsedMillis) {
			// Ticks shorter than 10 ms are skipped and report false. Every step that runs
			// therefore covers at least 10 ms of elapsed time.
			if (elapsedMillis < 10) {
				return false;
			}
			float seconds = elapsedMillis / 1000;

			/*
			 * Apply friction...
			 */
			float factor =
				1 - Numbers.clamp(marble.friction * seconds, 0.0f, 1.0f);
			// The clamp keeps the factor between 0 and 1, so friction can slow or stop the marble
			// but never reverse it. For example, friction 2 over 0.1 s gives a factor of 0.8.
			marble.velocity.scale(factor);

			/*
			 * ... and evaluate keyboard input.
			 */
			if (!clock.isPaused() && Display.isActive()) {
				// Each arrow key pushes along a diagonal of the x/y grid, and options.mouse serves
				// as the sensitivity. Up plus Right gives kx = 2 * mouse and ky = 0. Opposite keys
				// cancel each other out.
				float kx = 0;
				float ky = 0;
				if (Keyboard.isKeyDown(Keyboard.KEY_UP)) {
					kx += options.mouse;
					ky += options.mouse;
				}

				if (Keyboard.isKeyDown(Keyboard.KEY_DOWN)) {
					kx -= options.mouse;
					ky -= options.mouse;
				}

				if (Keyboard.isKeyDown(Keyboard.KEY_LEFT)) {
					kx -= options.mouse;
					ky += options.mouse;
				}

				if (Keyboard.isKeyDown(Keyboard.KEY_RIGHT)) {
					kx += options.mouse;
					ky -= options.mouse;
				}

				// Input is scaled by elapsedMillis, not seconds, and then by the marble's control
				// value.
				marble.velocity.x += kx * elapsedMillis * marble.control;
				marble.velocity.y += ky * elapsedMillis * marble.control;
			}

			normal =
				level.getNormal((int) marble.position.x, (int) marble.position.y);
			// Gravity comes from the floor normal under the marble's truncated integer position.
			// It is zeroed while the marble is too slow for collisions.
			if (marble.isToSlowForCollisions()) {
				marble.gravity.x = 0;
				marble.gravity.y = 0;
			} else {
				marble.gravity.x = normal.x * 4096.0f;
				marble.gravity.y = normal.y * 4096.0f;
			}
			marble.velocity.x += marble.gravity.x * seconds;
			marble.velocity.y += marble.gravity.y * seconds;

			/*
			 * Make sure the speed limit is met.
			 */
			// TODO CONSTANT
			float speed = marble.velocity.length();
			// Speed is capped at 4000 units per second. normalise() is only reached when the
			// length is above 4000, so it never sees a zero vector.
			if (speed > 4000.0f) {
				marble.velocity.normalise().scale(4000.0f);
			}

			marble.velocityWithoutGravity.x =
				(marble.velocity.x - marble.gravity.x);
			marble.velocityWithoutGravity.y =
				(marble.velocity.y - marble.gravity.y);

			float dx = 0;
			float dy = 0;
			// Velocity components of 4 or less are not applied. This keeps a nearly resting marble
			// from creeping.
			if (Math.abs(marble.velocity.x) > 4) {
				dx = marble.velocity.x * seconds;
			}
			if (Math.abs(marble.velocity.y) > 4) {
				dy = marble.velocity.y * seconds;
			}

			/*
			 * Calculate the final, intended position of the marble - this is
			 * _not_ necessarily the position it will actually be at!
			 */
			marble.target.set(marble.position.x + dx, marble.position.y + dy);

			/*
			 * Set the position of the listener accordingly.
			 */
			mithril.isoMasterProject(marble.getX(), marble.getY(), 0.0f, marble2d);
			audio.auditor.setPositionX(marble2d.x);
			audio.auditor.setPositionZ(marble2d.y);

			if (options.fx) {
				// The sample is only swapped when the floor type changes. The rolling source is
				// stopped before setSample and restarted afterwards.
				if (floorType != marble.floorType) {
					floorType = marble.floorType;
					audio.rolling.stop();

					switch (floorType) {
					case GLUE:
						audio.rolling.setSample(audio.rollingGlue);
						floorGainFactor = 0.01f;
						break;

					case ICE:
						audio.rolling.setSample(audio.rollingIce);
						floorGainFactor = 0.005f;
						break;

					default:
						audio.rolling.setSample(audio.rollingDefault);
						floorGainFactor = 0.001f;
						break;
					}

					audio.rolling.play();
				}

				// Gain reaches 1 at speed 1000 on the default floor, 200 on ice and 100 on glue.
				// Beyond that it is clamped, then scaled by the rolling volume.
				float gain = marble.velocity.length() * floorGainFactor;
				gain = Numbers.clamp(gain, 0.0f, 1.0f);
				audio.rolling.setGain(gain * options.volumeRolling);
			}

			return true;

		}

	}

	/*
	 * Scrolls to the next level after the level has been finished.
	 */
	class NextLevelAction implements TimerAction {

		@Override
		public boolean performAction(Object sender, float elapsedMillis) {
			// Nothing happens until 2300 ms have passed since the level was finished.
			if (elapsedMillis < 2300) {
				return false;
			}

			// The checks run in priority order. An explicitly requested level wins, then a restart
			// or a maze reload, then leaving the showroom. Only then does normal advancement
			// happen.
			if (explicitLogicClass != null) {
				loadLevel(explicitLogicClass);
				return true;
			}

			// Maze levels are always reloaded with the same logic class instead of advancing.
			if (restartLevel || logic.getClass() == Maze.class) {
				loadLevel(logic.getClass());
				setGameState(GameState.MENU_IN_GAME);
				gui.switchMenu(menuIngameBriefing);
				return true;
			}

			if (logic.isShowroom()) {
				audio.rolling.setGain(0.0f);
				gui.switchMenu(menuMain);
				setGameState(GameState.MENU);
				return true;
			}

			/*
			 * Advance to the next level.
			 */
			Environment env = level.environment;

			// The index is read before the level is marked as solved.
			int nr = env.getIndexOf(logic.getClass());
			// Solving is recorded, and the win checked, only the first time a level is solved.
			// Replaying a solved last level of VIOLET just advances.
			if (!player.profile.isSolved(env, logic.getClass())) {
				player.profile.setSolved(env, logic.getClass());

				/*
				 * Check for the end of the game.
				 */
				if (env == Environment.VIOLET
					&& env.getIndexOf(logic.getClass()) == env.size() - 1) {
					/*
					 * Won! Announce the fact to the player and flag it in the
					 * profile.
					 */
					SampleSourcePool.DEFAULT.play(audio.gameWon);
					player.profile.setWon(true);

					Profile.save(profiles);

					setGameState(GameState.MENU_IN_GAME);
					gui.switchMenu(menuIngameWon);
					return true;
				}

				Profile.save(profiles);
			}

			// An empty environment restarts at the first level of BLUE.
			if (env.size() == 0) {
				/*
				 * Restart.
				 */
				loadLevel(Environment.BLUE.getLogicClass(0));
			} else if (nr + 1 >= env.size()) {
				/*
				 * Switch to next environment.
				 */
				int index = (env.ordinal() + 1) % Environment.values().length;
				// After the last environment in declaration order, the modulo wraps back to the
				// first one.
				loadLevel(Environment.values()[index].getLogicClass(0));
			} else {
				// In this branch nr + 1 is already below env.size(), so the modulo never wraps.
				nr = (nr + 1) % env.size();
				loadLevel(env.getLogicClass(nr));
			}

			setGameState(GameState.MENU_IN_GAME);
			gui.switchMenu(menuIngameBriefing);

			return true;

		}

	}

	/*
	 * Loads the next marble after the current marble has been lost.
	 */
	class NextMarbleAction implements TimerAction {

		@Override
		public boolean performAction(Object sender, float elapsedMillis) {
			if (elapsedMillis < 2300) {
				return false;
			}

			// The game is only over when lives drop below zero. With exactly 0 lives the player
			// still gets another marble.
			if (player.getProfile().getLifes() < 0) {
				/*
				 * Game over. Tell the player.
				 */
				SampleSourcePool.DEFAULT.play(audio.gameOver);

				setGameState(GameState.MENU_IN_GAME);
				gui.switchMenu(menuIngameLost);
				return true;
			}

			reset();

			marble.reset();
			marble.brake(0);

			player.reset();

			// Only the timer is reset here, and only for timed levels that do not count as
			// complete when time runs out.
			if (logic.hasTime() && !logic.isLevelCompleteOnTimeOver()) {
				logic.resetTime();
			}

			/*
			 * Respawn at the last waypoint, or at the level's start position.
			 */
			if (player.getWaypoint() != null) {
				// The position is set after marble.reset(), so the reset cannot overwrite the
				// respawn point.
				marble.position.set(player.getWaypoint().x,
					player.getWaypoint().y);
			} else {
				marble.position.set(level.logic.startPosition);
			}

			// Must follow the position change.
			flagMarbleAsMoved();

			SampleSourcePool.DEFAULT.play(audio.begin);

			setGameState(GameState.MENU_IN_GAME);
			gui.switchMenu(menuIngameBriefing);

			return true;

		}

	}

	/*
	 * Defines the widget used to select the showroom level. Features a particle
	 * emitter.
	 */
	class ShowroomButton extends FixedImageButton {

		protected ParticleEmitter emitter;
		protected ParticleEmitterData emitterData;
		protected Class<? extends Logic> showroomClass;

		public ShowroomButton(Class<? extends Logic> showroomClass) {
			// TODO CONSTANT
			super(64, 64);

			this.showroomClass = showroomClass;
			this.emitterData = ParticleEffectsManager.getEmitterData("newLevel");
			this.emitter = null;

			/*
			 * Initialize the animated sprites representing the different
			 * button states.
			 */
			AnimatedSpriteData data =
				ResourceManager.get(AnimatedSpriteDataResource.PLATING_COLLECT);

			// All five state sprites share one clock and one random time shift. This keeps them in
			// phase with each other while different buttons start at different points of the
			// animation.
			Clock clock = new DefaultClock().start();
			AnimatedSprite sprite = data.createSprite(clock);
			float timeShift = Dice.getDice().roll(0.0f, sprite.getDuration());
			sprite.setTimeShift(timeShift);
			sprite.setOpacity(0.3f);
			sprite.start();
			setSpriteDisabled(sprite);

			sprite = data.createSprite(clock);
			sprite.setTimeShift(timeShift);
			sprite.setScaling(1.2f);
			sprite.start();
			setSpriteActiveUp(sprite);

			sprite = data.createSprite(clock);
			sprite.setTimeShift(timeShift);
			sprite.setScaling(1.2f);
			sprite.start();
			setSpriteActiveDown(sprite);

			sprite = data.createSprite(clock);
			sprite.setTimeShift(timeShift);
			sprite.start();
			setSpritePassiveUp(sprite);

			sprite = data.createSprite(clock);
			sprite.setTimeShift(timeShift);
			sprite.start();
			setSpritePassiveDown(sprite);

			setTransitionIn(new MoveEffect(180.0f, 256, true, false));
			setTransitionOut(new ShrinkEffect(true));
			getTransitionIn().setOffset(1800);

		}

		@Override
		protected void onActionPerformed() {
			super.onActionPerformed();

			// The class is only stored here; the loading menu picks it up.
			tempLoadLevelClass = showroomClass;

			gui.switchMenu(menuLoadingAdventure);
		}

		@Override
		protected void onTransitioningDone(boolean in) {
			super.onTransitioningDone(in);

			// A new emitter is only created for an enabled button, and only when the first
			// environment button currently has an emitter.
			if (enabled
				&& IRoll.this.widgets.adventureButtonsEnvironments[0][0].emitter != null) {
				emitter = new ParticleEmitter(IRoll.this.clock, emitterData);
			}
		}

		@Override
		public void render(int offsetX, int offsetY) {
			// The button image is drawn 16 pixels lower, but the emitter is drawn at the unshifted
			// position.
			super.render(offsetX, offsetY + 16);

			if (emitter != null) {
				SimpleOpenGLRenderer.render(emitter, x + offsetX, y + offsetY);
			}
		}

		@Override
		public void update() {
			super.update();

			if (emitter != null) {
				emitter.update();

				// A finished emitter is dropped, so render and update skip it from then on.
				if (emitter.isFinished()) {
					emitter = null;
				}
			}
		}

	}

	protected Audio audio;

	protected Clock clock;

	/**
	 * When set, this class is loaded after a finished level, ahead of every other rule in
	 * NextLevelAction.
	 */
	protected Class<? extends Logic> explicitLogicClass;

	protected GUI gui;

	protected Level level;

	protected Logic logic;

	protected Marble marble;

	protected Menu menuMain;

	protected Menu menuLoadingAdventure;

	protected Menu menuIngameBriefing;

	protected Menu menuIngameLost;

	protected Menu menuIngameWon;

	protected Mithril mithril;

	protected final Options options = new Options();

	protected Player player;

	protected Profile[] profiles = Profile.load();

	protected boolean restartLevel;

	protected Class<? extends Logic> tempLoadLevelClass;

	protected Widgets widgets;

}
