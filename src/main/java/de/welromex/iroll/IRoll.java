/*
 * Runs the whole marble game: window, audio, menus, level loading, marble physics and input. The
 * constructor builds the list of display modes and opens the window. start() then plays the intro,
 * creates the audio, preloads samples behind a progress bar, creates keyboard and mouse, and
 * finally runs mainLoop until running turns false. Each frame, mainLoop calls doLogic, which
 * routes input to the GUI in menu states and to the marble in GameState.GAME. doLogic also
 * triggers the MoveMarbleAction, NextLevelAction and NextMarbleAction timers, and the renderer
 * callback rendererRender draws the scene for the current gameState. Menus are built once in
 * buildMenus from the Widgets holder. menuSwitching fills a menu with content before it appears,
 * menuSwitched loads levels once a transition ends, and widgetActionPerformed dispatches every
 * button click.
 */
package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.zenrarix.util.Dice;
import de.zenrarix.util.Numbers;
import de.zenrarix.util.ProgressRenderer;
import de.zenrarix.util.Strings;
import de.zenrarix.util.timer.Timer;
import de.zenrarix.util.timer.TimerAction;
import de.welromex.iroll.gameobject.Money;
import de.welromex.mithril.Alignment;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.gui.FixedImageButton;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.MoveEffect;
import de.welromex.mithril.gui.ShrinkEffect;
import de.welromex.mithril.gui.Widget;
import de.welromex.mithril.gui.WidgetListener;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.Sprite;
import de.welromex.mithril.sprite.StillSpriteData;
import de.welromex.silence.Auditor;
import de.welromex.silence.Sample;
import de.welromex.silence.Source;
import java.util.ResourceBundle;

import javolution.util.FastList;

import org.zennotor.silence.AudioStreamRenderer;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import de.zenrarix.util.DefaultClock;
import de.welromex.mithril.gui.Icon;
import de.welromex.mithril.gui.InputBox;
import de.welromex.mithril.gui.Label;
import de.welromex.mithril.sprite.AnimatedSprite;
import de.welromex.mithril.sprite.AnimatedSpriteData;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import de.welromex.iroll.logic.L150;
import de.welromex.iroll.logic.L151;
import de.welromex.iroll.logic.L152;
import de.welromex.mithril.gui.FadeEffect;
import de.zenrarix.util.DefaultProgressMonitor;
import de.zenrarix.util.Images;
import de.welromex.mithril.DisplayModeComparator;
import de.welromex.mithril.FPSCounter;
import de.welromex.mithril.IsoPanel;
import de.welromex.mithril.font.Font;
import de.welromex.mithril.sprite.StillSprite;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javolution.util.FastTable;
import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.LWJGLUtil;
import org.lwjgl.opengl.DisplayMode;
import de.welromex.mithril.gui.CenteredGridLayout;
import de.welromex.mithril.gui.ImageFrame;
import de.welromex.silence.SourceVisitor;
import org.lwjgl.input.Mouse;
import java.io.IOException;
import java.io.InputStream;
import org.lwjgl.util.Color;
import de.zenrarix.util.Interval;

/**
 * <i>I Roll</i>, a marble maze game.
 *
 */
/**
 * Contains all game logic.
 * 
 * Creates a viewport and renders a scene accordingly. Uses a game loop for
 * animation and a state machine for changing the scene. Intercepts
 * mouse/keyboard input and modifies the state/scene accordingly.
 * 
 */
/**
 * Implements the application and game.
 */
@SuppressWarnings("PMD.TooManyMethods")
public class IRoll implements Game, GUIListener, Renderer, LevelListener, LogicListener, WidgetListener {

    /**
     * Timer action that pushes the marble diagonally, raising velocity.x and lowering velocity.y
     * by the same amount, scaled by the marble's control factor.
     */
    class BannerMoveAction implements TimerAction {

        @Override
        public boolean performAction(final Object sender, final float timePassedMillis) {
            // Calls with less than 10 ms elapsed return false and change nothing, so very short
            // steps are never applied.
            if (timePassedMillis < 10) {
                return false;
            }
            // With 20 ms elapsed and control 1, x grows by 20 × 0.4 = 8 and y shrinks by 8; when
            // control is 0, as after a level ends, nothing changes.
            marble.velocity.x += timePassedMillis * 0.4 * marble.control;
            marble.velocity.y -= timePassedMillis * 0.4 * marble.control;
            return true;
        }
    }

    /**
     * Saves a screenshot once enough time has passed.
     */
    class BannerShootAction implements TimerAction {

        /**
         * Waits until at least 500 ms have passed, then saves one screenshot and reports success.
         */
        @Override
        public boolean performAction(final Object sender, final float timePassedMillis) {
            if (timePassedMillis < 500) {
                return false;
            }
            mithril.saveScreenshot();
            return true;
        }
    }

    /**
     * Invisible widget which listens to key events and compares the last typed characters with a cheat.
     */
    class CheatInput extends Widget {

        /**
         * The sequence of typed characters that unlocks this cheat; updateCheatState also shows it
         * on screen.
         */
        String cheat;

        /**
         * Becomes true once and stays true, so each cheat's side effects run only the first time
         * it is typed.
         */
        boolean cheatEntered;

        /**
         * Sliding window of the last typed glyphs, always exactly as long as cheat.
         */
        String input;

        /**
         * The 4×4 size keeps the widget tiny, and render draws nothing, so it only listens to
         * keys. input starts as a line of spaces as long as the cheat, so the window has full
         * length from the first key on.
         */
        public CheatInput(final String cheat) {
            super(4, 4);
            this.cheat = cheat;
            this.cheatEntered = false;
            this.input = Strings.line(' ', cheat.length());
            assert input.length() == cheat.length();
        }

        public boolean isCheatEntered() {
            return cheatEntered;
        }

        @Override
        protected boolean listensToKeyEvents() {
            return true;
        }

        @Override
        public void onKeyPressed(final int keyCode, final char glyph) {
            super.onKeyPressed(keyCode, glyph);
            // Drops the oldest glyph and appends the new one, keeping the length fixed. For the
            // cheat "abc", typing a, b, c turns "   " into "  a", then " ab", then "abc", which
            // matches.
            input = input.substring(1) + glyph;
            assert input.length() == cheat.length();
            // The equality check runs on every key, but the flag test stops a repeated cheat from
            // firing again.
            if (!cheatEntered && input.equals(cheat)) {
                cheatEntered = true;
                // Only the widget registered as mainCheatGladstone unlocks content. It marks level
                // 11 solved in each of the five environments for the profile in options.slot,
                // plays the game-won sample, and scrolls a notice over the adventure button.
                if (this == widgets.mainCheatGladstone) {
                    profiles[options.slot].setSolved(Environment.BLUE, 11);
                    profiles[options.slot].setSolved(Environment.GREEN, 11);
                    profiles[options.slot].setSolved(Environment.ORANGE, 11);
                    profiles[options.slot].setSolved(Environment.RED, 11);
                    profiles[options.slot].setSolved(Environment.VIOLET, 11);
                    SampleSourcePool.DEFAULT.play(audio.gameWon);
                    widgets.mainAnimation.scroller
                        .addText(
                            widgets.mainButtonAdventure.getX(),
                            widgets.mainButtonAdventure.getY(),
                            "*** ALL LEVELS UNLOCKED! ***");
                }
                // Rebuilds the cheat text drawn in the menu background from the current
                // cheatEntered flags.
                updateCheatState();
            }
        }

        /**
         * Draws nothing, which keeps the cheat listener invisible in the main menu.
         */
        @Override
        public void render(final int offsetX, final int offsetY) { }
    }

    /**
     * Thin FixedImageButton subclass whose constructors pass straight through to the base button.
     */
    class EnvironmentButton extends FixedImageButton {

        public EnvironmentButton(final int width, final int height) {
            super(width, height);
        }

        public EnvironmentButton(final int width, final int height, final Stylus stylus, final String text) {
            super(width, height, stylus, text);
        }
    }

	/*
	 * Defines the state the game is currently in.
	 */
	/**
	 * <b>Interner</b> Status.
	 */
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

		/**
		 * True for MENU and MENU_IN_GAME; doLogic uses it to send mouse and keyboard events to the
		 * GUI instead of to the marble.
		 */
		boolean menu;

		/**
		 * Each constant fixes its menu flag at declaration, so only the constant list decides
		 * which states count as menus.
		 */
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

        /**
         * Fraction of the work done, 0 to 1, last delivered by renderWorked.
         */
        float progress;

        @Override
        public void done() {
            // Does nothing
        }

        @Override
        public void init(final String name, final int units) {
            // Starting a new task resets the bar to empty; the name and unit count are not used.
            progress = 0;
        }

        /**
         * Draws a half-transparent red bar 20 px high along the bottom edge. Its width is screen
         * width × progress, so a 1024 px screen at 0.25 shows 256 px. Texturing is off while the
         * untextured quad is drawn and is switched back on afterwards, because later sprite
         * drawing depends on it.
         */
        public void render() {
            float firstX = mithril.getWidth() * progress;
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            Toolkit.glColor(ReadableColor.RED, 0.5f);
            GL11.glBegin(GL11.GL_QUADS);
            GL11.glVertex2f(0, mithril.getHeight());
            GL11.glVertex2f(0, mithril.getHeight() - 20);
            GL11.glVertex2f(firstX, mithril.getHeight() - 20);
            GL11.glVertex2f(firstX, mithril.getHeight());
            GL11.glEnd();
            GL11.glEnable(GL11.GL_TEXTURE_2D);
        }

        @Override
        public void renderDetail(final String detail) {
            // Does nothing
        }

        @Override
        public void renderWorked(final int units, final float progress) {
            // Only the fraction is kept; render turns it into the bar width on the next frame.
            this.progress = progress;
        }

        @Override
        public void reset() {
            // Does nothing
        }
    }

    /**
     * A button that starts one level of an environment.
     */
    class LevelButton extends FixedImageButton {

        /**
         * Particle effect that highlights a newly reachable level; null when no highlight is
         * playing.
         */
        protected ParticleEmitter emitter;

        protected ParticleEmitterData emitterData;

        /**
         * World this button belongs to; used for the unlock check and to pick the level class.
         */
        Environment environment;

        /**
         * Zero-based level index inside the environment; 0 is the first level.
         */
        int levelNumber;

        /**
         * Builds a 64×64 button for one level. BLUE, GREEN, ORANGE and RED each use one fixed
         * money sprite. Any other environment falls to the default branch, which picks a sprite by
         * level number and cycles through four colours in three rounds; numbers 11 and up share
         * the last sprite.
         */
        public LevelButton(Environment environment, int levelNumber) {
            super(64, 64);
            this.environment = environment;
            this.levelNumber = levelNumber;
            this.emitterData = ParticleEffectsManager.getEmitterData("newLevel");
            this.emitter = null;

            StillSpriteData spriteData;
            switch (environment) {
            case BLUE:
                spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_BLUE_2);
                break;
            case GREEN:
                spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_GREEN_4);
                break;
            case ORANGE:
                spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_ORANGE_5);
                break;
            case RED:
                spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_RED_5);
                break;
            default:
                switch (levelNumber) {

                case 0:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_BLUE_0);
                    break;
                case 1:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_GREEN_0);
                    break;
                case 2:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_ORANGE_1);
                    break;
                case 3:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_RED_1);
                    break;

                case 4:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_BLUE_3);
                    break;
                case 5:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_GREEN_3);
                    break;
                case 6:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_ORANGE_3);
                    break;
                case 7:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_RED_3);
                    break;

                case 8:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_BLUE_6);
                    break;
                case 9:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_GREEN_6);
                    break;
                case 10:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_ORANGE_6);
                    break;
                default:
                    spriteData = ResourceManager.get(StillSpriteDataResource.MONEY_RED_6);
                    break;
                }
            }

            // All five button states come from the same sprite data. Disabled is drawn at 30%
            // opacity, and both active states are scaled by 1.2 so the hovered level grows.
            setSpriteDisabled(spriteData.createSprite());
            getSpriteDisabled().setOpacity(0.3f);
            setSpriteActiveUp(spriteData.createSprite());
            getSpriteActiveUp().setScaling(1.2f);
            setSpriteActiveDown(spriteData.createSprite());
            getSpriteActiveDown().setScaling(1.2f);
            setSpritePassiveUp(spriteData.createSprite());
            setSpritePassiveDown(spriteData.createSprite());
            // Each button flies in from a random angle between 0 and 360, so the grid assembles
            // from all sides.
            setTransitionIn(new MoveEffect(Dice.getDice().roll(0, 360), 256, true, false));
            setTransitionOut(new ShrinkEffect(true));

            // Staggers entry by world and level. An environment with ordinal 1 at level 3 gets 50
            // + 300 + 150 = 500, so rows arrive one after another and each row fills from left to
            // right.
            getTransitionIn().setOffset(50 + environment.ordinal() * 300 + levelNumber * 50);
        }

        /**
         * Stores the level class in tempLoadLevelClass, then switches to the loading menu.
         * menuSwitched sees the change from the adventure menu to the loading menu and calls
         * loadLevel with that class.
         */
        @Override
        protected void onActionPerformed() {
            super.onActionPerformed();
            tempLoadLevelClass = environment.getLogicClass(levelNumber);
            gui.switchMenu(menuLoadingAdventure);
        }

        /**
         * Once the fly-in finishes, starts the highlight for an enabled level that this profile
         * has not yet been hinted about. setHinted records it, so each level is highlighted only
         * once per profile.
         */
        @Override
        protected void onTransitioningDone(final boolean in) {
            super.onTransitioningDone(in);
            // Highlight a playable level once, the first time it is shown
            if (enabled && !player.profile.isHinted(environment.ordinal(), levelNumber)) {
                emitter = new ParticleEmitter(clock, emitterData);
                player.profile.setHinted(environment.ordinal(), levelNumber);
            }
        }

        @Override
        public void render(final int offsetX, final int offsetY) {
            // The sprite is drawn 16 px lower than the widget origin, while the emitter stays at
            // the unshifted origin.
            super.render(offsetX, offsetY + 16);
            if (emitter != null) {
                SimpleOpenGLRenderer.render(emitter, x + offsetX, y + offsetY);
            }
        }

        /**
         * Advances the highlight each frame and drops it once finished, so render stops drawing it
         * and the showroom check sees null.
         */
        @Override
        public void update() {
            super.update();
            if (emitter != null) {
                emitter.update();
                if (emitter.isFinished()) {
                    emitter = null;
                }
            }
        }

        /**
         * A level is enabled when its world is not locked (solved above -2), at most one level
         * past the last solved one, and inside the environment's size. With solved = 3, levels 0
         * to 4 are enabled. With solved = -1, only level 0 is enabled. With solved = -2, none are,
         * and updateMenuAdventure then shows the locked label.
         */
        public void updateLook() {
            setEnabled(
                player.profile.getSolved(environment) > -2
                    && levelNumber - 1 <= player.profile.getSolved(environment)
                    && levelNumber < environment.size());
        }
    }

    /**
     * A fading animation playing on the main menu. Shows random money icons one after another and
     * pops up a point bonus in between.
     */
    class MenuAnimation extends Widget implements TimerAction {

        /**
         * Milliseconds over which the collected icon fades out after a collect.
         */
        public static final int CURRENT_FADING_TIME = 250;

        /**
         * Milliseconds over which the next icon slides in and becomes opaque.
         */
        public static final int NEXT_FADING_TIME = 500;

        /**
         * Time in step 0 before the icon that slid in becomes the current one.
         */
        public static final int STEP_0_TIME = 500;

        /**
         * How long the current icon rests before it is collected, unless a click sets hurry.
         */
        public static final int STEP_1_TIME = 3500;

        /**
         * Clock all fading times are measured against; the constructor receives one that is
         * separate from the game clock.
         */
        protected Clock clock;

        /**
         * Environment index of the resting icon, used for the emitter colour; -1 before the first
         * collect.
         */
        protected int currentEnv;

        /**
         * Shape index of the resting icon, used for its point value and emitter colour.
         */
        protected int currentShape;

        /**
         * Two-step cycle: 0 while the next icon slides in, 1 while the current icon rests.
         */
        protected int step;

        /**
         * Environment and shape of the incoming icon are rolled at random and promoted to current
         * when step 0 ends.
         */
        protected int nextEnv;

        protected int nextShape;

        /**
         * Opacity factor of the outgoing icon, 1 when fully visible.
         */
        protected float currentFading;

        /**
         * Progress of the incoming slide, from 1 (far away, invisible) down to 0 (arrived,
         * opaque).
         */
        protected float nextFading;

        protected float currentFadingStart;

        protected float nextFadingStart;

        protected Sprite currentSprite;

        protected Sprite currentSpriteShadow;

        protected ParticleEmitterData emitterDataCollectColor;

        protected ParticleEmitterData emitterDataCollectWhite;

        /**
         * Live collect particle effects; finished ones are removed in update.
         */
        protected FastList<ParticleEmitter> emitters;

        /**
         * Scratch list reused every update, so finished emitters can be removed after the walk
         * over emitters is complete.
         */
        protected FastList<ParticleEmitter> emittersToBeDeleted;

        /**
         * Set by a click in step 1; it ends the rest time at once and is cleared on the next
         * collect.
         */
        protected boolean hurry;

        /**
         * Slide direction; it flips on each collect so icons come in alternately from the left and
         * from the right.
         */
        protected boolean left;

        protected Sprite nextSprite;

        protected Sprite nextSpriteShadow;

        protected Sample sampleOnCollect;

        protected Sample sampleOnCollectCheat;

        /**
         * Scrolls the "+points" texts; it is rebuilt on each reset.
         */
        protected TextScroller scroller;

        /**
         * Drives performAction; it is recreated in reset so timing restarts when the main menu
         * reappears.
         */
        protected Timer timerSteps;

        /**
         * emitters must exist before reset() runs, because reset clears it. emittersToBeDeleted is
         * only used in update, so it can be created afterwards.
         */
        public MenuAnimation(final Clock clock, final int width, final int height) {
            super(width, height);
            this.clock = clock;
            emitters = new FastList<>();
            reset();
            emittersToBeDeleted = new FastList<>();

            sampleOnCollect = ResourceManager.get(SampleResource.PICKUP_MONEY);
            sampleOnCollectCheat = ResourceManager.get(SampleResource.PICKUP_MONEY_6);

            emitterDataCollectColor = ParticleEffectsManager.getEmitterData("collectColor");
            emitterDataCollectWhite = ParticleEffectsManager.getEmitterData("collectWhite");
        }

        @Override
        protected boolean listensToMouseEvents() {
            return true;
        }

        /**
         * Clicks while an icon is still sliding in (step 0) are ignored; only a resting icon can
         * be hurried.
         */
        @Override
        public void onMousePressed(final int button, final int x, final int y, final int localX, final int localY) {
            super.onMousePressed(button, x, y, localX, localY);
            if (step == 0) {
                return;
            }
            hurry = true;
        }

        /**
         * Step 0 ends after 500 ms and promotes next to current. Step 1 ends after 3500 ms, or
         * earlier when hurried, and collects the current icon. The collect rolls a new next icon,
         * spawns a coloured and a white particle burst at the widget, and scrolls the point value.
         * Returning false keeps the current step running.
         */
        @Override
        public boolean performAction(final Object sender, final float timePassedMillis) {
            if (step == 0 && timePassedMillis < STEP_0_TIME) {
                return false;
            } else if (step == 1 && !hurry && timePassedMillis < STEP_1_TIME) {
                return false;
            }
            // Promotion copies indices and sprites, so the sprite that just slid in keeps being
            // drawn as the current one.
            if (step == 0) {
                currentEnv = nextEnv;
                currentShape = nextShape;
                currentSprite = nextSprite;
                currentSpriteShadow = nextSpriteShadow;
                step = 1;
            } else {
                hurry = false;
                left = !left;
                // Starting both fade clocks now makes the old icon fade over 250 ms while the new
                // one slides in over 500 ms.
                currentFadingStart = clock.getMillisAsFloat();
                nextEnv = Dice.getDice().roll(0, 3);
                nextShape = Dice.getDice().roll(0, 6);
                nextSprite = ResourceManager.get(Money.SPRITES_OBJECT[nextEnv][nextShape]).createSprite();
                nextSpriteShadow = ResourceManager.get(Money.SPRITES_SHADOW[nextEnv][nextShape]).createSprite();
                nextFadingStart = clock.getMillisAsFloat();

                // Emitters
                ParticleEmitter p = new ParticleEmitter(clock, emitterDataCollectColor);
                p.location.set(x, y, 0);
                p.setBlendingColor(Money.COLORS_EMITTER[currentEnv][currentShape]);
                emitters.add(p);

                p = new ParticleEmitter(clock, emitterDataCollectWhite);
                p.location.set(x, y, 0);
                emitters.add(p);

                Sample s;
                // The displayed text is the point value of the collected shape, for example "+"
                // followed by that value.
                String t = "+" + Money.VALUES[currentShape];
                // With the point cheat active, each collect really adds points to the selected
                // profile. Crossing a multiple of 50000 grants one life: 49,900 + 200 = 50,100
                // gives 0 < 1, so a life is added. The text is then wrapped in "$$".
                if (widgets.mainCheatScrooge.isCheatEntered()) {
                    s = sampleOnCollectCheat;
                    int oldPoints = profiles[options.slot].getPoints();
                    int newPoints = oldPoints + Money.VALUES[currentShape];
                    profiles[options.slot].setPoints(newPoints);
                    if (oldPoints / 50000 < newPoints / 50000) {
                        SampleSourcePool.DEFAULT.play(audio.extraLife);
                        profiles[options.slot].setLifes(profiles[options.slot].getLifes() + 1);
                        t += " (" + I18N.getString("EXTRA_LIFE") + ")";
                    }
                    t = "$$ " + t + " $$";
                } else {
                    s = sampleOnCollect;
                }

                scroller.addText(x, y, t);

                // The sample only plays while the main menu is the active menu, so the animation
                // makes no sound in other menus.
                if (gui.getMenu() == menuMain) {
                    SampleSourcePool.DEFAULT.play(s);
                }
                // Returning to step 0 starts the slide-in of the icon rolled above.
                step = 0;
            }
            return true;
        }

        /**
         * Shadows are drawn before their sprites so each sprite sits on top of its shadow, both 16
         * px below the widget origin and faded by the widget's own transition opacity.
         */
        @Override
        public void render(final int offsetX, final int offsetY) {
            GL11.glColor3f(1, 1, 1);
            if (currentSprite != null) {
                currentSpriteShadow.setOpacity(currentFading * opacity);
                currentSpriteShadow.render(x, y + 16);
                currentSprite.setOpacity(currentFading * opacity);
                currentSprite.render(x, y + 16);
            }

            // During step 0 the incoming icon is shifted by nextFading × 500 px to the chosen
            // side. Halfway through the slide, nextFading is 0.5, so the icon sits 250 px away at
            // half opacity.
            if (step == 0) {
                nextSpriteShadow.setOpacity((1 - nextFading) * opacity);
                nextSpriteShadow
                    .render((int)(x + ((left) ? -1 : 1) * nextFading * 500), y + 16);
                nextSprite.setOpacity((1 - nextFading) * opacity);
                nextSprite.render((int)(x + ((left) ? -1 : 1) * nextFading * 500), y + 16);
            }

            scroller.opacity = opacity;
            scroller.render(offsetX, offsetY);

            // FastList's head and tail are sentinel nodes, so the walk starts at head's successor
            // and stops on reaching tail.
            FastList.Node<ParticleEmitter> n = emitters.head();
            FastList.Node<ParticleEmitter> end = emitters.tail();
            while ((n = n.getNext()) != end) {
                ParticleEmitter e = n.getValue();
                e.opacity = opacity;
                SimpleOpenGLRenderer.render(e, offsetX, offsetY);
            }
        }

        /**
         * Restarts the animation from an empty stage with a freshly rolled next icon. It is called
         * whenever the main menu is about to show, so each visit starts with a slide-in.
         */
        public void reset() {
            // Step 0 with no current sprite makes render draw only the incoming icon.
            step = 0;
            left = true;
            currentEnv = -1;
            currentShape = -1;
            currentSprite = null;
            currentSpriteShadow = null;
            hurry = false;

            nextEnv = Dice.getDice().roll(0, 3);
            nextShape = Dice.getDice().roll(0, 6);
            nextSprite = ResourceManager.get(Money.SPRITES_OBJECT[nextEnv][nextShape]).createSprite();
            nextSpriteShadow = ResourceManager.get(Money.SPRITES_SHADOW[nextEnv][nextShape]).createSprite();
            nextFadingStart = clock.getMillisAsFloat();
            // nextFading 1 means the icon starts 500 px away and fully transparent.
            nextFading = 1;

            // New scroller per reset, so texts from an earlier visit do not reappear.
            scroller = new TextScroller(clock, stylusScrollerBonus, Alignment.CENTER, 128, 1500);
            timerSteps = new Timer(clock, this);

            emitters.clear();
        }

        /**
         * Triggers the step timer, then derives both fade factors from the clock. 125 ms after a
         * collect, currentFading = 1 − 125/250 = 0.5, and nextFading = 1 − 125/500 = 0.75. Both
         * are clamped to 0..1. In step 1 both are pinned at 1.
         */
        @Override
        public void update() {
            super.update();
            timerSteps.trigger();
            if (step == 0) {
                currentFading =
                    Numbers.clamp(1 - (clock.getMillisAsFloat() - currentFadingStart) / CURRENT_FADING_TIME, 0, 1);
                nextFading = Numbers.clamp(1 - (clock.getMillisAsFloat() - nextFadingStart) / NEXT_FADING_TIME, 0, 1);
            } else {
                currentFading = 1;
                nextFading = 1;
            }

            // Finished emitters are only gathered during the walk and removed afterwards, so the
            // list being walked is never changed mid-walk.
            emittersToBeDeleted.clear();

            FastList.Node<ParticleEmitter> n = emitters.head();
            FastList.Node<ParticleEmitter> end = emitters.tail();
            while ((n = n.getNext()) != end) {
                ParticleEmitter e = n.getValue();
                e.update();
                if (e.isFinished()) {
                    emittersToBeDeleted.add(e);
                }
            }

            FastList.Node<ParticleEmitter> n2 = emittersToBeDeleted.head();
            FastList.Node<ParticleEmitter> end2 = emittersToBeDeleted.tail();
            while ((n2 = n2.getNext()) != end2) {
                emitters.remove(n2.getValue());
            }
        }
    }

	/** Logger used. */
	protected static final Logger LOG = LoggerFactory.getLogger(IRoll.class);

	/* Game References */
	/** Audio. */
	/** Audio subsystem. Initialized in {@link #start(Class)}. */
	protected Audio audio;

	/** Clock for GUI. */
	/** Game-wide clock. */
	protected Clock clock;

	/** The GUI manager. */
	/** GUI used for all menus. */
	/** The top level {@link GUI} object, handling menus. Initialized in {@link #start(Class)}. */
	protected GUI gui;

	/** Renders the initialization progress. */
	/** InitProgressRenderer */
	private InitProgressRenderer init;

	/** Main {@link Marble}. */
	protected Marble marble;

	/** The Main Menu. */
	protected Menu menuMain;

	/** Menu displayed while loading a new adventure. */
	protected Menu menuLoadingAdventure;

	/** The actual mithril instance. */
	/** OpenGL wrapper. */
	/** Mithril library. */
	protected Mithril mithril;

	/** Contains the user preferences. */
	protected final Options options = new Options();

    /**
     * Current player wrapping the selected profile; it is replaced whenever a profile is chosen,
     * created or deleted.
     */
    protected Player player;

    /**
     * All profile slots, loaded once at construction; the code indexes slots 0 to 4.
     */
    protected Profile[] profiles = Profile.load();

	/** Scrolls bonus values. */
	protected Stylus stylusScrollerBonus;

    /**
     * Level class chosen by a level or showroom button, kept until menuSwitched loads it.
     */
    protected Class<? extends Logic> tempLoadLevelClass;

	/** All widgets. */
	/** Widgets configurating GUI content. */
	protected Widgets widgets;

	/** ResourceBundle to get Localized Strings from. */
	protected static final ResourceBundle I18N = ResourceBundle.getBundle("I18N");

    /**
     * Owns every sound: the samples, the listener (auditor), the streamed background music and the
     * looping rolling source. It can also run a daemon thread that keeps the music stream fed
     * while the main loop is blocked.
     */
    class Audio implements Runnable {

        Auditor auditor;

        AudioStreamRenderer background;

        Sample begin;

        Sample deathEnergized;

        Sample deathFallen;

        Sample deathGlassBreak;

        Sample deathImplode;

        Sample end;

        Sample extraLife;

        Sample gameOver;

        Sample gameWon;

        Sample lost;

        Sample menuClack;

        Sample menuClick;

        Source rolling;

        Sample rollingDefault;

        Sample rollingGlue;

        Sample rollingIce;

        Thread thread;

        /**
         * Samples are fetched first. The auditor must be set before setVolume, which writes its
         * gain. Music and effect gains are 0 when their options are off.
         */
        Audio() {
            begin = ResourceManager.get(SampleResource.LEVEL_START);
            deathEnergized = ResourceManager.get(SampleResource.DEATH_ENERGIZED);
            deathFallen = ResourceManager.get(SampleResource.DEATH_FALLEN);
            deathGlassBreak = ResourceManager.get(SampleResource.BREAK_GLASS);
            deathImplode = ResourceManager.get(SampleResource.BREAK_STONE);
            end = ResourceManager.get(SampleResource.LEVEL_COMPLETE);
            extraLife = ResourceManager.get(SampleResource.PICKUP_EXTRALIFE);
            gameOver = ResourceManager.get(SampleResource.GAME_OVER);
            gameWon = ResourceManager.get(SampleResource.GAME_WON);
            lost = ResourceManager.get(SampleResource.LEVEL_LOST);
            menuClack = ResourceManager.get(SampleResource.MENU_CLACK);
            menuClick = ResourceManager.get(SampleResource.MENU_CLICK);
            rollingDefault = ResourceManager.get(SampleResource.ROLLING_DARK);
            rollingGlue = ResourceManager.get(SampleResource.ROLLING_GLUE);
            rollingIce = ResourceManager.get(SampleResource.ROLLING_ICE);

            auditor = ResourceManager.getSilence().getAuditor();
            setVolume(options.volumeAudio);
            background = new AudioStreamRenderer("IN_YOUR_FACE", "ON_MY_WAY");
            background.setGain(options.music ? options.volumeMusic : 0f);
            SampleSourcePool.DEFAULT.setGain(options.fx ? options.volumeFX : 0f);
            // The rolling source loops from the start at gain 0, relative to the listener.
            // MoveMarbleAction only swaps its sample and raises its gain with the marble's speed.
            rolling = ResourceManager.getSilence().createSource();
            rolling.setSample(rollingDefault);
            rolling.setRelative(true);
            rolling.setLooping(true);
            rolling.setGain(0);
            rolling.play();
        }

        /**
         * Loads every sample once, advancing the init progress for each.
         */
        void preloadSamples() {
            // Fetches every sample resource once and advances the progress bar per sample. This
            // matches the unit count in start: 3 + number of samples, with the other three units
            // from the doInitProgress calls there.
            for (SampleResource sampleResource : SampleResource.values()) {
                ResourceManager.get(sampleResource);
                doInitProgress();
            }
        }

        @Override
        public void run() {
            // Feeds the music stream every 100 ms until interrupted. An interrupt that arrives
            // during render sets the flag, and the next sleep then throws at once, so the loop
            // still ends.
            try {
                while (true) {
                    // Keeps feeding the background music stream until interrupted
                    background.render();
                    Thread.sleep(100);
                }
            } catch (InterruptedException ignored) {
                return;
            }
        }

        /**
         * Clamps the master gain into 0..1 before storing and applying it; 1.3 becomes 1.0 and
         * -0.2 becomes 0.
         */
        void setVolume(final float gain) {
            options.volumeAudio = Numbers.clamp(gain, 0, 1);
            auditor.setGain(options.volumeAudio);
            LOG.debug("Global audio gain set to {}.", options.volumeAudio);
        }

        /**
         * Does nothing while a thread is already running. The daemon flag lets the JVM exit even
         * if the thread is still alive.
         */
        void startBackgroundRenderThread() {
            if (thread != null) {
                return;
            }
            thread = new Thread(this, "AudioStreamRenderer");
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Interrupts the feeder and forgets it, so a later start creates a fresh thread. loadLevel
         * and start bracket their blocking work between start and stop this way.
         */
        void stopBackgroundRenderThread() {
            if (thread == null) {
                return;
            }
            thread.interrupt();
            thread = null;
        }
    }

	/**
	 * Holds all widgets
	 */
	class Widgets {

		/**
		 * Level buttons per world and level, 5 × 12, with adventureLabelsNr in the same layout.
		 */
		LevelButton[][] adventureButtonsEnvironments;
		ShowroomButton[] adventureButtonsShowroom;
		FixedImageButton adventureButtonTempGo;
		FixedImageButton adventureButtonBack;
		Label[][] adventureLabelsNr;
		Label[] adventureLabelsShowroom;
		/**
		 * One "world locked" label per world except the first; index i − 1 belongs to world i.
		 */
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

		/**
		 * A field initializer, so it runs before the constructor body that sets this icon's
		 * transitions.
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
		FixedImageButton profilesButtonsDelete[];
		FixedImageButton profilesButtonsProfiles[];
		Label profilesLabelTitle;

		FixedImageButton welcomeButtonOK;
		FixedImageButton welcomeButtonQuit;
		FixedImageButton welcomeButtonBack;
		InputBox welcomeInput;
		Label welcomeLabelTitle;
		Label welcomeLabelMessage;

		/**
		 * Creates every widget once. Transition-in offsets stagger the fly-in, and larger offsets
		 * enter later. The stylus fields must already exist, because the create helpers pass them
		 * on.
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
			initIconMarble.getTransitionIn().setOffset(50);

			initIconShadow = new Icon(ResourceManager.get(StillSpriteDataResource.LOGO_MARBLE_SHADOW).createSprite());
			initIconShadow.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
			initIconShadow.setTransitionOut(new ShrinkEffect(true));
			initIconShadow.getTransitionIn().setOffset(50);

			welcomeLabelTitle = createLabel(I18N.getString("GUI_NEW_PROFILE"), stylusMenuHeader);
			welcomeLabelMessage = createLabel(I18N.getString("GUI_NEW_PROFILE_MESSAGE"), stylusMenuText);
			welcomeLabelMessage.getTransitionIn().setOffset(50);
			welcomeInput = createInputBox("");
			welcomeInput.getTransitionIn().setOffset(100);

			welcomeButtonOK = createButton256(I18N.getString("GUI_OK"));
			welcomeButtonOK.getTransitionIn().setOffset(150);
			welcomeButtonQuit = createButton256(I18N.getString("GUI_QUIT"));
			welcomeButtonQuit.getTransitionIn().setOffset(200);

			welcomeButtonBack = createButton256(I18N.getString("GUI_BACK"));
			welcomeButtonBack.getTransitionIn().setOffset(200);

			mainLabelTitle = createLabel(I18N.getString("GUI_MAIN_MENU"), stylusMenuHeader);
			mainLabelEvaluation = createLabel("** EVALUATION COPY **", stylusMenuEvaluation);
			mainButtonAdventure = createButton256(I18N.getString("GUI_ADVENTURE"));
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

			// Three invisible key listeners for the main menu; each watches for its own string.
			mainCheatScrooge = new CheatInput("scroogemcduck");
			mainCheatGyro = new CheatInput("gyrogearloose");
			mainCheatGladstone = new CheatInput("gladstonegander");

			// The menu animation gets its own started clock. setGameState pauses the game clock
			// outside play, and the animation must keep running.
			mainAnimation = new MenuAnimation(new DefaultClock().start(), 800, 144);
			mainAnimation.setTransitionIn(new FadeEffect());
			mainAnimation.setTransitionOut(new FadeEffect());

			adventureLabelTitle = createLabel(I18N.getString("GUI_ADVENTURE"), stylusMenuHeader);
			adventureLabelSubtitle = createLabel(I18N.getString("GUI_CHOOSE_LEVEL"), stylusMenuText);
			adventureLabelSubtitle.getTransitionIn().setOffset(50);
			adventureLabelPreview = createLabel(I18N.getString("GUI_PREVIEW"), stylusMenuText);
			adventureLabelPreview.getTransitionIn().setOffset(1750);
			adventureButtonBack = createButton256(I18N.getString("GUI_BACK"));
			adventureButtonBack.getTransitionIn().setOffset(1800);

			adventureButtonsEnvironments = new LevelButton[5][12];
			adventureLabelsNr = new Label[5][12];
			adventureLabelsWorldLocked = new Label[4];

			// Builds five worlds of twelve level buttons each, with a number label per button and
			// a locked label for worlds 1 to 4.
			for(int i = 0; i < 5;++i) {

				// every world but the first gets a "locked" label
				if(i > 0) {

					adventureLabelsWorldLocked[i - 1] = new Label(null, stylusMenuText, I18N.getString("GUI_WORLD_LOCKED"), 944, 64);
					adventureLabelsWorldLocked[i - 1].setTransitionIn(new MoveEffect(270.0f, 256, true, false));
					// Locked labels enter after their row; for world 1 the offset is 400 + 300 =
					// 700.
					adventureLabelsWorldLocked[i - 1].getTransitionIn().setOffset(400 + i * 300);
					adventureLabelsWorldLocked[i - 1].setTransitionOut(new ShrinkEffect(true));
				}

				adventureLabelTitle = createLabel(I18N.getString("GUI_ADVENTURE"), stylusMenuHeader);
				adventureButtonsEnvironments[i] = new LevelButton[12];

				for(int j = 0; j < 12; ++j) {

					adventureButtonsEnvironments[i][j] = new LevelButton(Environment.values()[i], j);
					// The game receives the widget callbacks, so a pressed level button plays the
					// menu click samples.
					adventureButtonsEnvironments[i][j].setListener(irollInstance);

					// One-based label text: world index 2, level index 11 reads "3-12".
					adventureLabelsNr[i][j] = new Label(null, stylusMenuText, "" + (i + 1) + "-" + (j + 1), 64, 64);
					adventureLabelsNr[i][j].setTransitionOut(new FadeEffect());
				}
			}

			adventureButtonsShowroom = new ShowroomButton[3];

			// The three showroom buttons each carry a fixed logic class, which is loaded when the
			// button is pressed.
			adventureButtonsShowroom[0] = new ShowroomButton(L150.class);
			adventureButtonsShowroom[1] = new ShowroomButton(L151.class);
			adventureButtonsShowroom[2] = new ShowroomButton(L152.class);

			for(int i = 0; i < 3; ++i) {

				adventureButtonsShowroom[i].setListener(irollInstance);
			}

			adventureLabelsShowroom = new Label[3];

			adventureLabelsShowroom[0] = new Label(null, stylusMenuText, "3-12", 64, 64);
			adventureLabelsShowroom[1] = new Label(null, stylusMenuText, "4-11", 64, 64);
			adventureLabelsShowroom[2] = new Label(null, stylusMenuText, "5-8", 64, 64);

			mazeLabelTitle = createLabel(I18N.getString("GUI_MAZE"), stylusMenuHeader);
			mazeLabelChoose = createLabel(I18N.getString("GUI_MAZE_CHOOSE"), stylusMenuText);
			mazeLabelChoose.getTransitionIn().setOffset(50);
			mazeInput = createInputBox("");
			mazeInput.getTransitionIn().setOffset(100);
			// At most three digits, digits only, which fits the 1..999 seed range used by
			// widgetActionPerformed.
			mazeInput.setMaxLength(3);
			mazeInput.setAllowedCharset("0123456789");
			mazeButtonGo = createButton256(I18N.getString("GUI_GO"));
			mazeButtonGo.getTransitionIn().setOffset(150);
			mazeButtonBack = createButton256(I18N.getString("GUI_BACK"));
			mazeButtonBack.getTransitionIn().setOffset(200);

			profilesLabelTitle = createLabel(I18N.getString("GUI_PROFILES"), stylusMenuHeader);
			profilesButtonsProfiles = new FixedImageButton[5];

			for(int i = 0; i < 5; ++i) {

				// Profile buttons start with the stored names; updateMenuProfiles rewrites them
				// each time that menu opens. Offsets 50 to 250 make them enter one by one.
				profilesButtonsProfiles[i] = createButton256(profiles[i].getName());
				profilesButtonsProfiles[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			profilesButtonsDelete = new FixedImageButton[5];

			for(int i = 0; i < 5; ++i) {

				// One delete button per profile slot, staggered like the profile buttons beside
				// them.
				profilesButtonsDelete[i] = createButtonDelete();
				profilesButtonsDelete[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			profilesButtonBack = createButton256(I18N.getString("GUI_BACK"));
			profilesButtonBack.getTransitionIn().setOffset(300);

			deleteProfileText = createLabel("", stylusMenuText);

			deleteProfileButtonYes = createButton256(I18N.getString("GUI_YES"));
			deleteProfileButtonYes.getTransitionIn().setOffset(50);
			deleteProfileButtonNo = createButton256(I18N.getString("GUI_NO"));
			deleteProfileButtonNo.getTransitionIn().setOffset(50);

			optionsLabelTitle = createLabel(I18N.getString("GUI_OPTIONS"), stylusMenuHeader);
			optionsLabelRestart = createLabel(I18N.getString("GUI_OPTIONS_RESTART"), stylusMenuText);
			optionsLabelRestart.getTransitionIn().setOffset(50);
			optionsLabelTitleDisplayMode = createLabel("xxx", stylusMenuText);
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
			creditsIcon.getTransitionIn().setOffset(50);
			creditsIcon.setTransitionOut(new ShrinkEffect(true));
			creditsIcon.setListener(irollInstance);
			creditsButtonBack = createButton256(I18N.getString("GUI_BACK"));
			creditsButtonBack.getTransitionIn().setOffset(100);

			loadingAdventureLabel = createLabel(I18N.getString("GUI_LOADING_ADVENTURE"), stylusMenuText);
			loadingMazeLabel = createLabel(I18N.getString("GUI_LOADING_MAZE"), stylusMenuText);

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
			// Six goal lines, the most the briefing can show; updateMenuIngameBriefing hides
			// unused ones.
			ingameBriefingLabelsGoals = new Label[6];

			for(int i = 0; i < 6; ++i) {

				ingameBriefingLabelsGoals[i] = createLabel("xxx", stylusMenuText);
				ingameBriefingLabelsGoals[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			ingameBriefingButtonOK = createButton256(I18N.getString("GUI_GO"));
			ingameBriefingButtonOK.getTransitionIn().setOffset(350);
			ingameBriefingButtonNext = createButton256(I18N.getString("GUI_NEXT"));
			ingameBriefingButtonNext.getTransitionIn().setOffset(350);

			ingameTut0Title = createLabel("xxx", stylusMenuHeader);
			ingameTut0Text = new Label[3];

			for(int i = 0; i < 3; ++i) {

				ingameTut0Text[i] = createLabel("xxx", stylusMenuText);
				ingameTut0Text[i].getTransitionIn().setOffset((i + 1) * 50);
			}

			ingameTut0Icons = new Icon[3];

			for(int i = 0; i < 3; ++i) {

				// Tutorial icons have no sprite yet; updateMenuIngameTut0 assigns sprites and x
				// positions per tutorial.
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

			ingameTut2ButtonOK = createButton256(I18N.getString("GUI_GO"));
			ingameTut2ButtonOK.getTransitionIn().setOffset(250);

			ingameLostLabelTitle = createLabel(I18N.getString("GUI_GAME_OVER"), stylusMenuHeader);
			ingameLostLabelMessage = createLabel(I18N.getString("GUI_LOST_MESSAGE"), stylusMenuText);
			ingameLostLabelMessage.getTransitionIn().setOffset(50);
			ingameLostLabelPoints = createLabel("<points>", stylusMenuText);
			ingameLostLabelPoints.getTransitionIn().setOffset(100);
			ingameLostLabelBetterLuck = createLabel(I18N.getString("GUI_LOST_BETTER_LUCK"), stylusMenuText);
			ingameLostLabelBetterLuck.getTransitionIn().setOffset(150);
			ingameLostButtonOK = createButton256(I18N.getString("GUI_OK"));
			ingameLostButtonOK.getTransitionIn().setOffset(200);

			ingameWonLabelTitle = createLabel(I18N.getString("GUI_GAME_WON"), stylusMenuHeader);
			ingameWonLabelMessage = createLabel(I18N.getString("GUI_WON_MESSAGE"), stylusMenuText);
			ingameWonLabelMessage.getTransitionIn().setOffset(50);
			ingameWonLabelPoints = createLabel("<points>", stylusMenuText);
			ingameWonLabelPoints.getTransitionIn().setOffset(100);
			ingameWonLabelMessage2 = createLabel(I18N.getString("GUI_WON_MESSAGE_2"), stylusMenuText);
			ingameWonLabelMessage2.getTransitionIn().setOffset(150);
			ingameWonButtonOK = createButton256(I18N.getString("GUI_OK"));
			ingameWonButtonOK.getTransitionIn().setOffset(200);
		}

	}

	/*
	 * Calculates the movement of the marble during the game.
	 */
	class MoveMarbleAction implements TimerAction {

		/**
		 * Converts marble speed into rolling-sound gain; it changes with the floor type.
		 */
		private float floorGainFactor = 0.001f;
		/**
		 * Floor type whose rolling sample is currently loaded. It starts as DEFAULT to match the
		 * sample set in the Audio constructor, so the first frame does not restart the sound.
		 */
		private Marble.FloorType floorType = Marble.FloorType.DEFAULT;
		private Vector2f marble2d;
		/**
		 * Slope normal under the marble, refreshed each step from the level.
		 */
		private Vector3f normal = new Vector3f();

		public MoveMarbleAction() {
			marble2d = new Vector2f();
		}

		@Override
		public boolean performAction(Object sender, float elapsedMillis) {
			if (elapsedMillis < 10) {
				return false;
			}
			float seconds = elapsedMillis / 1000;

			/*
			 * Apply friction...
			 */
			float factor =
				1 - Numbers.clamp(marble.friction * seconds, 0.0f, 1.0f);
			marble.velocity.scale(factor);

			/*
			 * ... and evaluate keyboard input.
			 */
			if (!clock.isPaused() && Display.isActive()) {
				float kx = 0;
				float ky = 0;
				// Arrow keys map onto the iso diagonals: UP adds to both x and y, RIGHT adds to x
				// and subtracts from y. Holding UP and RIGHT together gives kx = 2 × sensitivity
				// and ky = 0.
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

				// The thrust grows with the step length. With sensitivity 1, control 1 and 20 ms,
				// UP adds 20 to both components.
				marble.velocity.x += kx * elapsedMillis * marble.control;
				marble.velocity.y += ky * elapsedMillis * marble.control;
			}

			// The surface normal is sampled at the marble's integer cell position.
			normal =
				level.getNormal((int) marble.position.x, (int) marble.position.y);
			// A marble that isToSlowForCollisions gets no slope pull at all, so it stays where it
			// is.
			if (marble.isToSlowForCollisions()) {
				marble.gravity.x = 0;
				marble.gravity.y = 0;
			} else {
				// Slope pull is the normal's horizontal part × 4096 per second; a normal.x of 0.1
				// gives 409.6 per second.
				marble.gravity.x = normal.x * 4096.0f;
				marble.gravity.y = normal.y * 4096.0f;
			}
			marble.velocity.x += marble.gravity.x * seconds;
			marble.velocity.y += marble.gravity.y * seconds;

			/*
			 * Make sure the speed limit is met.
			 */
			float speed = marble.velocity.length();
			if (speed > Constants.SPEED_LIMIT_MARBLE) {
				marble.velocity.normalise().scale(Constants.SPEED_LIMIT_MARBLE);
			}

			marble.velocityWithoutGravity.x =
				(marble.velocity.x - marble.gravity.x);
			marble.velocityWithoutGravity.y =
				(marble.velocity.y - marble.gravity.y);

			// Axes whose speed is 4 or less move by zero this step, while faster axes move by
			// velocity × seconds.
			float dx = 0;
			float dy = 0;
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

			// The rolling sound is updated only while effects are on. The sample is swapped only
			// when the floor type changes, by stopping, replacing and replaying the source.
			if (options.fx) {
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

				// The gain rises with speed. Speed 300 on the default floor gives 0.3; on glue 300
				// × 0.01 = 3, which is clamped to 1. The result is then scaled by the rolling
				// volume option.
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

		/**
		 * Runs 2300 ms after a level ends, then chooses the next level. An explicitly started
		 * class comes first, then restart or maze, then showroom, then normal progression. Each
		 * branch returns true, so the timer reports completion to doLogic.
		 */
		@Override
		public boolean performAction(Object sender, float elapsedMillis) {
			if (elapsedMillis < 2300) {
				return false;
			}

			// When the game was started with a fixed logic class, that class is simply reloaded.
			if (explicitLogicClass != null) {
				loadLevel(explicitLogicClass);
				return true;
			}

			// A lost level (restartLevel) and every maze reload the same class and open the
			// briefing again.
			if (restartLevel || logic.getClass() == Maze.class) {
				loadLevel(logic.getClass());
				setGameState(GameState.MENU_IN_GAME);
				gui.switchMenu(menuIngameBriefing);
				return true;
			}

			// Showroom levels lead back to the main menu instead of advancing; the rolling sound
			// is muted first.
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

			// The level's index in its environment drives progression; solving is saved only the
			// first time.
			int nr = env.getIndexOf(logic.getClass());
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

			// After the last level of an environment, play continues at level 0 of the environment
			// with the next ordinal, wrapping from the last one back to the first. At index 11 of
			// a 12-level world, 11 + 1 >= 12 selects the next world.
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
				loadLevel(Environment.values()[index].getLogicClass(0));
			} else {
				// Here nr + 1 is always below the size, so the modulo never wraps.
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

		/**
		 * Runs 2300 ms after the marble is destroyed. It either shows the game-over menu or
		 * respawns the marble and reopens the briefing.
		 */
		@Override
		public boolean performAction(Object sender, float elapsedMillis) {
			if (elapsedMillis < 2300) {
				return false;
			}

			// Lives were already reduced in logicMarbleDestroyed, so a player with 0 lives left
			// still gets one more marble; only -1 ends the game.
			if (player.getProfile().getLifes() < 0) {
				/*
				 * Game over. Tell the player.
				 */
				SampleSourcePool.DEFAULT.play(audio.gameOver);

				setGameState(GameState.MENU_IN_GAME);
				gui.switchMenu(menuIngameLost);
				return true;
			}

			// Resets the scrollers and collision state, the marble and the player before
			// respawning.
			reset();

			marble.reset();
			marble.brake(0);

			player.reset();

			// The level clock restarts only for timed levels that do not count running out of time
			// as completion.
			if (logic.hasTime() && !logic.isLevelCompleteOnTimeOver()) {
				logic.resetTime();
			}

			/*
			 * Respawn at the last waypoint, or at the level's start position.
			 */
			if (player.getWaypoint() != null) {
				marble.position.set(player.getWaypoint().x,
					player.getWaypoint().y);
			} else {
				marble.position.set(level.logic.startPosition);
			}

			// Marks the jump as external, so moveMarble does not overwrite it and the floor sound
			// returns to default.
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

		/**
		 * All five state sprites share one clock and one random time shift, so they animate in
		 * step with each other. The random shift puts the three showroom buttons out of phase with
		 * one another.
		 */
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
			// A fixed offset of 1800 makes the showroom buttons arrive after the level grid.
			getTransitionIn().setOffset(1800);

		}

		@Override
		protected void onActionPerformed() {
			super.onActionPerformed();

			// Same path as a level button: remember the class, switch to the loading menu, and let
			// menuSwitched load it.
			tempLoadLevelClass = showroomClass;

			gui.switchMenu(menuLoadingAdventure);
		}

		@Override
		protected void onTransitioningDone(boolean in) {
			super.onTransitioningDone(in);

			// The showroom highlight starts only when level 1-1's button is highlighting at that
			// moment, which ties both to the same first visit.
			if (enabled
				&& IRoll.this.widgets.adventureButtonsEnvironments[0][0].emitter != null) {
				emitter = new ParticleEmitter(IRoll.this.clock, emitterData);
			}
		}

		@Override
		public void render(int offsetX, int offsetY) {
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

				if (emitter.isFinished()) {
					emitter = null;
				}
			}
		}

	}

	/** Explicitly requested Logic class. */
	protected Class<? extends Logic> explicitLogicClass;

	/** Main {@link Level}. */
	protected Level level;

	/**
	 * Logic instance of the loaded level; null until the first loadLevel.
	 */
	protected Logic logic;

	/** Ingame: The briefing menu. */
	protected Menu menuIngameBriefing;

	/** Ingame: The lost menu. */
	protected Menu menuIngameLost;

	/** Ingame: The won menu. */
	protected Menu menuIngameWon;

	/**
	 * Set when a level is lost; NextLevelAction then reloads the same level, and renderHUD shows
	 * the lost banner.
	 */
	protected boolean restartLevel;

	static {
		// Logs once when the class is loaded.
		LOG.debug("Class {} loaded.", IRoll.class.getName());
	}

	/**
	 * Collisions found this frame, sorted by COLLISION_COMPARATOR before moveMarble handles them
	 * in order.
	 */
	private FastTable<Collision> currentCollisions;
	/**
	 * Usable display modes after filtering, sorted; the options menu steps through this list.
	 */
	protected List<DisplayMode> displayModes;
	/** DefaultProgressMonitor object */
	protected DefaultProgressMonitor dpm;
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

	/** FPS counter for the main loop. */
	private FPSCounter fpsMainLoop;
	/** State of this game. */
	private GameState gameState = GameState.INIT;
	/**
	 * Mode chosen at startup; updateMenuOptions shows the restart hint when the selection differs
	 * from it.
	 */
	private DisplayMode initiallySelectedMode;

	/**
	 * Fullscreen flag at startup, compared the same way as the initially selected mode.
	 */
	private boolean inititallyFullscreen;
	/**
	 * Alpha of the white intro overlay, faded from 1 to 0 during INTRO_TO_INIT.
	 */
	private float introBackgroundStrength;
	/**
	 * Last collision that caused a bounce; used to skip repeated hit events and to push the marble
	 * out of the same object.
	 */
	private Collision lastHit;

	/**
	 * Marble position before collision handling, used to measure the distance moved.
	 */
	private Vector2f lastPosition;
	private Vector2f temp0;

	/**
	 * Set when a bounce or an outside call has already placed the marble, so moveMarble keeps that
	 * position.
	 */
	private boolean marblePositionAltered;
	/** The two intro screens. */
	protected Menu menuIntro0, menuIntro1;
	/** The menu for loading resources while starting. */
	protected Menu menuInit;
	/** The menu asking for a user name. */
	protected Menu menuWelcome;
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

	/** Menu displayed while loading a new maze. */
	protected Menu menuLoadingMaze;

	/** Ingame: The main menu. */
	/** Main {@link Menu} providing options during the level. */
	protected Menu menuIngameMain;

	/** Ingame: The tutorial menus. */
	protected Menu menuIngameTut0, menuIngameTut1, menuIngameTut2;
	/** 
	 * Flag signalling that a new collision detection is required.
	 * It is re-set after usage.
	 */
	private boolean newCollisionDetectionRequired;
	/**
	 * Seed for the next maze, kept in 1..999 by the maze input handler.
	 */
	protected int nextMazeSeed;
	/** Panel rendering the level. */
	private IsoPanel panelLevel;
	/**
	 * Main loop condition; quit buttons and the window close request set it to false.
	 */
	private boolean running;
	/**
	 * Scrollers for small bonuses, big bonuses and option messages; reset() rebuilds all three.
	 */
	private TextScroller scrollerBonus;
	private TextScroller scrollerBigBonus;
	private TextScroller scrollerOptions;
	protected DisplayMode selectedMode;
	/** Either show the color-panel controls or not. */
	private boolean showColorPanel;
	/** Render the HUD or not. */
	private boolean showHUD;
	private boolean showFPS;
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
	private String stringLevelWon;
	private String stringLevelLost;
	/** Version string drawn on screen. */
	private String stringVersion;
	/** Cheat string drawn on screen. */
	/** Names of the entered cheats. */
	private String stringCheats;
	/** Menu title. */
	protected Stylus stylusMenuHeader;
	protected Stylus stylusMenuText;
	protected Stylus stylusMenuTextSmall;
	/** Larger menu button style. */
	protected Stylus stylusMenuButton128, stylusMenuButton256,
		stylusMenuButton128MouseOver, stylusMenuButton256MouseOver;
	protected Stylus stylusMenuProfile;
	/** Text input style. */
	protected Stylus stylusMenuInput;
	protected Stylus stylusLevelWon;
	protected Stylus stylusLevelLost;
	/** Small head of a particular HUD element. */
	protected Stylus stylusHUDTitle;
	/** HUD element content: life, time, level, score numbers. */
	protected Stylus stylusHUDContent;
	/** A bold stylus for menu buttons. */
	protected Stylus stylusMenuButtonBold;
	/** A disabled bold stylus for menu buttons. */
	protected Stylus stylusMenuButtonBoldDisabled;
	/** A mouse-over bold stylus for menu buttons. */
	protected Stylus stylusMenuButtonBoldMouseOver;
	protected Stylus stylusMenuEvaluation;
	/** Scrolls big bonus values. */
	protected Stylus stylusScrollerBigBonus;
	/** Scrolls level info. */
	protected Stylus stylusScrollerOptions;
	/** Small text indicating the version. */
	protected Stylus stylusSmallInfoText;
	/**
	 * While true, rim, center and hit events are not sent to game objects or logic; set at level
	 * end or death, cleared by reset().
	 */
	private boolean suppressCollisionEvents;
	/**
	 * Slot a new profile will fill when the welcome menu confirms.
	 */
	private int tempCreateProfileSlot;
	/**
	 * Slot awaiting confirmation in the delete dialog.
	 */
	private int tempDeleteProfileSlot;
	private Vector2f tempProjectionTarget;
	/**
	 * Filled by level.getCollisions with the marble's final target for this frame.
	 */
	private Vector2f tempTarget;
	/**
	 * Optional timers triggered only in GameState.GAME.
	 */
	private Timer timerBannerMove;
	private Timer timerBannerShoot;
	/** Timer driving the {@link MoveMarbleAction}. */
	private Timer timerMoveMarble;
	/**
	 * Pending level-end and respawn timers; non-null means a transition is already scheduled, and
	 * new requests are ignored.
	 */
	private Timer timerNextLevel;
	private Timer timerNextMarble;

	/**
	 * Sets the window icons, filters and sorts the display modes, picks the mode stored in the
	 * options, then creates the window and the game clock.
	 */
	IRoll() throws LWJGLException {
		Display.setIcon(buildIcons());

		DisplayMode[] availableDMs = Display.getAvailableDisplayModes();
		Toolkit.logAvailableDisplayModes(availableDMs);

		displayModes = new ArrayList<DisplayMode>();

		// Degrade "lowres"
		for (DisplayMode dm : availableDMs) {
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

		// Without any mode of at least 1024×768, the game cannot start.
		if (displayModes.isEmpty())
			throw new Error("No display modes found!");

		Collections.sort(displayModes, new DisplayModeComparator());

		// Falls back to the first sorted mode unless one matches the stored "width x height x bpp
		// x frequency" string, such as "1024x768x32x60".
		selectedMode = displayModes.get(0);
		for (DisplayMode d : displayModes) {
			if (options.display.equals(d.getWidth() + "x" + d.getHeight() + "x"
					+ d.getBitsPerPixel() + "x" + d.getFrequency())) {
				selectedMode = d;
				break;
			}
		}

		initiallySelectedMode = selectedMode;
		inititallyFullscreen = options.fullscreen;

		// The window opens with the mode looked up from the option string among all available
		// modes, not among the filtered list.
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
		// Room for 100 collisions up front; sorting uses the collision comparator.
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
		// Version text drawn in the bottom-left corner of the menu background.
		stringVersion = I18N.getString("GUI_VERSION") + ": " + "1.0";
		stringCheats = "";
	}

	/**
	 * Adds one life and scrolls a big text at the source's screen position. A pickup shows the
	 * extra-life label. A points reward shows "50", the localized thousands mark and "000 = ",
	 * followed by the label.
	 */
	public void addExtraLife(boolean pickedUp, int sourceX, int sourceY, int sourceZ) {
		player.profile.setLifes(player.profile.getLifes() + 1);
		Mithril.getMithril().isoMasterProject(sourceX, sourceY, sourceZ, tempProjectionTarget);
		if (pickedUp) {
			scrollerBigBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y, I18N
					.getString("EXTRA_LIFE"));
		}
		else {
			scrollerBigBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y,
					"50" + I18N.getString("HUD_THOUSANDS") + "000 = " + I18N.getString("EXTRA_LIFE"));
		}
	}

	/**
	 * Enables plating on the player, reached through the level's logic, and announces it above the
	 * source.
	 */
	public void addPlating(int sourceX, int sourceY, int sourceZ) {
		level.logic.game.getPlayer().setPlating(true);
		Mithril.getMithril().isoMasterProject(sourceX, sourceY, sourceZ, tempProjectionTarget);
		scrollerBigBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y,
				I18N.getString("PLATING"));
	}

	/**
	 * Adds points, granting one life whenever the total crosses a multiple of 50000. 49,800 + 500
	 * = 50,300 gives 0 < 1, so a life is granted. A gain that crosses two multiples at once still
	 * yields one life. Negative amounts show without a plus, such as "-100".
	 */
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

	/**
	 * Enables the shield on the player and announces it above the source.
	 */
	public void addShield(int sourceX, int sourceY, int sourceZ) {
		level.logic.game.getPlayer().setShield(true);
		Mithril.getMithril().isoMasterProject(sourceX, sourceY, sourceZ, tempProjectionTarget);
		scrollerBigBonus.addText((int) tempProjectionTarget.x, (int) tempProjectionTarget.y, I18N.getString("SHIELD"));
	}

	/**
	 * Projects a point 32 units above the ground under the marble and scrolls the text there,
	 * using the options scroller, which has its own clock.
	 */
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
		if (LWJGLUtil.getPlatform() == LWJGLUtil.PLATFORM_MACOSX) {
			icons = new ByteBuffer[1];
			BufferedImage icon = Images.loadBufferedImage("resources/icon128.png");
			byte[] data = (byte[]) icon.getRaster().getDataElements(0, 0, 128, 128, null);
			ByteBuffer buffer128 = BufferUtils.createByteBuffer(128 * 128 * 4);
			buffer128.put(data, 0, data.length);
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

	/**
	 * Build all GUI menus.
	 */
	private void buildMenus() {
		int x, dy;
		CenteredGridLayout l, l2; 

		/*
		 * Main menu.
		 */

		// First intro screen
		menuIntro0 = new Menu(gui);
		// Centers on a 1024×768 area. x is the screen's horizontal middle, and dy is the top
		// margin of that area; 1280×1024 gives x = 640 and dy = 128.
		x = (mithril.getWidth() - 1024) / 2 + 512;
		dy = (mithril.getHeight() - 768) / 2;
		menuIntro0.add(widgets.introIcon00, x, dy + 256 + 128);
		menuIntro0.add(widgets.introIcon01, x, dy + 768 - 100);

		// Second intro screen
		menuIntro1 = new Menu(gui);
		menuIntro1.add(widgets.introIcon10, x, dy + 256 + 96);
		menuIntro1.add(widgets.introIcon11, x, dy + 768 - 100);

		// Init menu
		menuInit = new Menu(gui);
		// One column and two rows; logo on top, marble and shadow below, sharing a cell.
		l = new CenteredGridLayout(menuInit, 1, 2, 512, 256, 0, 0);
		l.add(widgets.initIconShadow, 0, 1);
		// After layout, the shadow is moved 112 px down so it lies under the marble.
		widgets.initIconShadow.move(widgets.initIconShadow.getX(), widgets.initIconShadow.getY() + 112);
		l.add(widgets.initIconMarble, 0, 1);
		l.add(widgets.initIconLogo, 0, 0);

		// Welcome screen
		menuWelcome = new Menu(gui);
		// Three columns by nine rows of 256×64 cells, judged by the cells used. Back and quit
		// share the last row, and updateMenuWelcome shows only one of them.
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
		// Cheat listeners sit at fixed points near the corner; being invisible, they only need to
		// be in the menu to receive keys.
		menuMain.add(widgets.mainCheatScrooge, 0, 0);
		menuMain.add(widgets.mainCheatGyro, 4, 0);
		menuMain.add(widgets.mainCheatGladstone, 8, 0);
		l = new CenteredGridLayout(menuMain, 3, 9, 256, 64, 16, 16);
		l.add(widgets.mainLabelTitle, 1, 0);
		l.add(widgets.mainButtonAdventure, 0, 2, 2, 1);
		l.add(widgets.mainButtonMaze, 1, 2, 2, 1);
		l.add(widgets.mainButtonOptions, 1, 5);
		l.add(widgets.mainButtonProfiles, 1, 6);
		l.add(widgets.mainButtonCredits, 1, 7);
		l.add(widgets.mainButtonQuit, 2, 8);
		// The animation spans all three columns and rows 3 and 4, between the play buttons and the
		// lower buttons.
		l.add(widgets.mainAnimation, 0, 3, 3, 2);
		menuMain.setWidgetCancel(widgets.mainButtonQuit);

		// Adventure menu.
		menuAdventure = new Menu(gui);
		l = new CenteredGridLayout(menuAdventure, 3, 9, 256, 64, 16, 16);
		// Twelve columns by five rows hold the level grid; each number label shares its button's
		// cell.
		l2 = new CenteredGridLayout(menuAdventure, 12, 5, 64, 64, 16, 16);
		l.add(widgets.adventureLabelTitle, 1, 0);
		l.add(widgets.adventureLabelSubtitle, 1, 1);
		l.add(widgets.adventureLabelPreview, 2, 7, Alignment.BOTTOM_CENTER);
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 12; j++) {
				l2.add(widgets.adventureButtonsEnvironments[i][j], j, i);
				l2.add(widgets.adventureLabelsNr[i][j], j, i);
			}
			if (i > 0) {
				// A world's locked label covers its whole row; updateMenuAdventure shows it only
				// for locked worlds.
				l2.add(widgets.adventureLabelsWorldLocked[i - 1], 0, i, 12, 1);
			}
		}
		// All three showroom buttons and their labels share cell (2, 8) and are told apart by
		// alignment.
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
		// Seven narrow columns hold two option groups: columns 0 to 2 on the left and 4 to 6 on
		// the right, each a minus button, a value and a plus button.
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
		// A directly started level offers quit instead of a way back to the main menu.
		if (explicitLogicClass != null) {
			l.add(widgets.ingameMainButtonQuit, 2, 6);
		} else {
			l.add(widgets.ingameMainButtonBackToMainMenu, 2, 6);
		}
		menuIngameMain.setWidgetCancel(widgets.ingameMainButtonBackToGame);

		// Briefing menu.
		menuIngameBriefing = new Menu(gui);
		l = new CenteredGridLayout(menuIngameBriefing, 3, 7, 256, 64, 16, 16);
		l2 = new CenteredGridLayout(menuIngameBriefing, 1, 6, 32, 32, 0, 16);
		l.add(widgets.ingameBriefingLabelTitle, 1, 0);
		for (int i = 0; i < 6; i++) {
			l2.add(widgets.ingameBriefingLabelsGoals[i], 0, i);
		}
		l.add(widgets.ingameBriefingButtonOK, 1, 6);
		// OK and Next share one cell; updateMenuIngameBriefing makes exactly one visible.
		l.add(widgets.ingameBriefingButtonNext, 1, 6);
		menuIngameBriefing.setWidgetConfirm(widgets.ingameBriefingButtonOK);

		// Tutorial menu 0.
		menuIngameTut0 = new Menu(gui);
		l = new CenteredGridLayout(menuIngameTut0, 3, 7, 256, 64, 16, 16);
		l2 = new CenteredGridLayout(menuIngameTut0, 1, 7, 32, 32, 0, 16);
		l.add(widgets.ingameTut0Title, 1, 0);
		for (int i = 0; i < 3; i++) {
			l2.add(widgets.ingameTut0Text[i], 0, i);
			// All three tutorial icons span rows 3 to 6 of the same cell; the update methods then
			// spread them horizontally.
			l2.add(widgets.ingameTut0Icons[i], 0, 3, 1, 4);
		}
		l.add(widgets.ingameTut0ButtonOK, 1, 6);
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
		// 128×64 button with aqua sprites. The game is its listener, so clicks reach
		// widgetActionPerformed and presses play the menu samples.
		FixedImageButton button = new FixedImageButton(128, 64, stylusMenuButton128, text);

		button.setStylusMouseOver(stylusMenuButton128MouseOver);
		button.setSpriteActiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_ACTIVE).createSprite());
		button.setSpriteActiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_ACTIVE).createSprite());
		button.setSpritePassiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_PASSIVE).createSprite());
		button.setSpritePassiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_PASSIVE).createSprite());
		button.setSpriteDisabled(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_128_PASSIVE).createSprite());
		button.getSpriteDisabled().setOpacity(0.25f);

		button.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
		button.setTransitionOut(new ShrinkEffect(true));

		button.setListener(this);
		button.setTextOffsetY(-2);
		return button;
	}

	/**
	 * Create a new game button.
	 * @param text Label text of the button
	 * @return New button
	 */
	protected FixedImageButton createButton256(String text) {
		// Same as the 128 version at 256×64. No disabled sprite is set here.
		FixedImageButton button = new FixedImageButton(256, 64, stylusMenuButton256, text);

		button.setStylusMouseOver(stylusMenuButton256MouseOver);
		button.setSpriteActiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_ACTIVE).createSprite());
		button.setSpriteActiveDown(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_ACTIVE).createSprite());
		button.setSpritePassiveUp(ResourceManager.get(StillSpriteDataResource.BUTTON_AQUA_256_PASSIVE).createSprite());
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
		// Delete, minus and plus all reuse the 128 button with a bold large text in three stylus
		// states.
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
		// 480×16 input inside a frame whose borders are 24 px on each side. Typing is limited to
		// the localized charset; the maze input later narrows this to digits.
		int w = 480, h = 16;
		InputBox input = new InputBox(w, h, stylusMenuInput, ReadableColor.WHITE, clock);
		ImageFrame i = new ImageFrame(w, h, ResourceManager.get(TextureResource.FRAME_24), 24, 24, 24, 24);

		input.setFrame(i);
		input.setText(text);
		input.setCaretOpacity(0.5f);
		input.setAllowedCharset(I18N.getString("CHARSET"));

		input.setTransitionIn(new MoveEffect(180.0f, 256, true, false));
		input.setTransitionOut(new ShrinkEffect(true));
		input.setListener(this);
		return input;
	}

	/**
	 * Labels get transitions but no listener, so they do not react to clicks.
	 */
	protected Label createLabel(String text, Stylus stylus) {
		Label label = new Label(stylus, text);
		label.setTransitionIn(new MoveEffect(180, 256, true, false));
		label.setTransitionOut(new ShrinkEffect(true));
		return label;
	}

	private void dispose() {
		mithril.dispose();
	}

	/**
	 * Replaces the slot with a fresh profile named by the trimmed input. It makes it the player,
	 * saves all profiles and remembers the slot in the options.
	 */
	private void doCreateProfile() {
		profiles[tempCreateProfileSlot] = new Profile();
		profiles[tempCreateProfileSlot].setName(widgets.welcomeInput.getText().trim());
		player = new Player(profiles[tempCreateProfileSlot], clock);
		Profile.save(profiles);
		options.slot = tempCreateProfileSlot;
		options.store();
	}

	/**
	 * Loesche das aktuelle selektierte Profil.
	 */
	private void doDeleteProfile() {
		// Deleting clears the name, then selects the lowest slot still assigned. With none left,
		// the welcome menu creates a new profile in slot 0; otherwise the main menu opens for the
		// found profile.
		if (!profiles[tempDeleteProfileSlot].isAssigned()) {
			return;
		}

		profiles[tempDeleteProfileSlot].setName("");

		// Suche nun ein anderes Profil
		int slot = -1;
		for (int i = 0; i < 5; i++) {
			if (profiles[i].isAssigned()) {
				slot = i;
				break;
			}
		}

		options.slot = slot;
		options.store();

		if (slot == -1) {
			// Gehe zum Willkommensmenue, wenn man kein Hauptmenue
			// ansteuern kann
			tempCreateProfileSlot = 0;
			gui.switchMenu(menuWelcome);
		} else {
			// Gehe ins Hauptmenue
			player = new Player(profiles[slot], clock);
			gui.switchMenu(menuMain);
		}
	}


	/**
	 * An empty slot opens no dialog; otherwise the slot is remembered for the yes button.
	 */
	private void doDeleteProfileConfirmation(int slot) {
		// Wenn kein Profil in diesem Slot exisitert, ist dieser
		// trivialerweise auch nicht loeschbar.
		if (!profiles[slot].isAssigned()) {
			return;
		}

		tempDeleteProfileSlot = slot;
		gui.switchMenu(menuDeleteProfile);
	}

	/**
	 * Executes an update and render cycle while initializing.
	 */
	protected void doInitProgress() {
		DefaultClock.tick();
		dpm.worked(1);
		gui.update();
		mithril.render();
		Display.update();
	}

	/**
	 * 
	 * @return <code>true</code> wenn die naechste Runde sofort durchlaufen
	 *         werden soll, <code>false</code> wenn normal gerendert werden
	 *         soll.
	 */
	private boolean doLogic() {
		while (Mouse.next()) {
			if (gameState.isMenu()) {
				gui.processMouseEvent();
			} else if (gameState == GameState.GAME) {
				processMouseInput();
			}
		}
		// Menu keys: code 1 fires the menu's cancel widget, codes 28 and 156 its confirm widget,
		// and any other key goes to the GUI. Key releases are ignored in menus.
		while (Keyboard.next()) {
			if (gameState.isMenu()) {
				// Tastatureingaben
				// Verarbeite Tastatureingabe nur bei gedrueckter Taste
				if (!Keyboard.getEventKeyState()) {
					continue;
				}
				if (Keyboard.getEventKey() == 1) {
					if (gui.getMenu() != null) {
						gui.getMenu().fireWidgetCancelAction();
					}
				} else if ((Keyboard.getEventKey() == 28)
						|| (Keyboard.getEventKey() == 156)) {
					if (gui.getMenu() != null) {
						gui.getMenu().fireWidgetConfirmAction();
					}
				} else {
					gui.processKeyboardEvent();
				}
			} else if (gameState == GameState.GAME) {
				processKeyboardInput(Keyboard.getEventKey(),
						Keyboard.getEventKeyState());
			}
		}
		gui.update();

		if (gameState == GameState.GAME) {
			// Triggere den Timer, der die Banderolen verschiebt.
			if (timerBannerMove != null) {
				timerBannerMove.trigger();
			}

			// Triggere den Banderolen-Shoot-Timer.
			if (timerBannerShoot != null) {
				timerBannerShoot.trigger();
			}

			// Abarbeitung des Timers fuer den naechsten Level.
			if ((timerNextLevel != null) && timerNextLevel.trigger()) {
				timerNextLevel = null;
				return true;
			}

			// Abarbeitung des Timers fuer die naechste Marble.
			if ((timerNextMarble != null)
					&& (timerNextMarble.trigger())) {
				timerNextMarble = null;
				return true;
			}

			// Update order matters: player, then logic, then the move timer, which sets velocity
			// and target. moveMarble resolves collisions against that target, and marble.update
			// comes last. A paused clock skips all of them.
			if (!clock.isPaused()) {
				// Aktualisiere den Spieler
				player.update();

				// Executes the logic update cycle.
				level.logic.update();

				// Triggere den Timer zum Bewegen der Murmel.
				timerMoveMarble.trigger();

				// Bewege Murmel
				moveMarble();

				// Aktualisiere Murmel
				marble.update(this);
			}
		}

		// The level keeps updating in menus and while paused, as long as one is loaded.
		if (level != null) {
			level.update();
		}

		return false;
	}

	/**
	 * Waehle das gewuenschte Profil aus.
	 * 
	 * @param slot
	 *            Der Slot.
	 */
	private void doSelectProfile(int slot) {
		if (profiles[slot].isAssigned()) {
			options.slot = slot;
			options.store();
			player = new Player(profiles[slot], clock);
			gui.switchMenu(menuMain);
		} else {
			tempCreateProfileSlot = slot;
			gui.switchMenu(menuWelcome);
		}
	}

	/**
	 * Markiert die Position der Murmel als von aussen geaendert.
	 */
	public void flagMarbleAsMoved() {
		marblePositionAltered = true;
		marble.floorType = Marble.FloorType.DEFAULT;
	}

	/**
	 * Generiere einen (zufaelligen) Seed fuer den naechsten Maze.
	 */
	public void generateMazeSeed() {
		nextMazeSeed = Dice.getDice().roll(1, 999);
	}

	/**
	 * Returns the game's clock.
	 */
	public Clock getClock() {
		return clock;
	}

	public ResourceBundle getI18N() {
		return I18N;
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * Returns the seed for the maze.
	 * 
	 * @return The seed.
	 */
	public int getMazeSeed() {
		return nextMazeSeed;
	}

	public Options getOptions() {
		return options;
	}

	/**
	 * Returns the player.
	 * 
	 * @return The player.
	 */
	public Player getPlayer() {
		return player;
	}

	private void initShaders() {

	}

	public void levelLayerRendered(Level level, int layer, int offsetX,
			int offsetY) {
	}

	/**
	 * After the iso level pass, switches to 2D and draws the three scrollers over the level.
	 */
	public void levelRendered(Level level, int offsetX, int offsetY) {
		mithril.setView2D();
		scrollerBonus.render(offsetX, offsetY);
		scrollerOptions.render(offsetX, offsetY);
		scrollerBigBonus.render(offsetX, offsetY);
	}

	/**
	 * Loads the selected level.
	 * 
	 * @param logicClass
	 *            The class to be loaded.
	 */
	protected void loadLevel(Class<? extends Logic> logicClass) {
		if (this.logic != null) {
			this.logic.onLevelDispose();
		}

		// Enable background notes
		audio.startBackgroundRenderThread();

		// Reset game
		reset();

		// Erstelle nun eine neue Instanz der Logikklasse
		Logic newLogic = null;
		try {
			newLogic = logicClass.newInstance();
			newLogic.init(this, false);
		} catch (Exception e) {
			throw new Error(e);
		}
		assert (newLogic != null);
		this.logic = newLogic;
		this.level = newLogic.level;
		assert level.marble != null;
		// The marble comes from the new level, so the physics code works on that level's marble
		// from here on.
		this.marble = level.getMarble();

		// Erstelle Panel zum Zeichnen des Levels.
		this.panelLevel = level.compileGraphics();

		// Setze Level Listener
		level.listener = this;

		// Setze Logic Listener
		this.logic.setListener(this);

		// Reset player status
		player.reset();

		// Beende Timer
		timerNextMarble = null;
		timerNextLevel = null;

		// Spiele Begin Sound
		SampleSourcePool.DEFAULT.play(audio.begin);

		// Collects garbage left by the old level before play starts.
		System.gc();
		Thread.yield();

		// Disable background notes
		audio.stopBackgroundRenderThread();
	}

	/**
	 * The first completion wins; later calls are ignored while a level timer is pending. Control
	 * drops to 0 and the marble brakes, so input stops moving it. Collision events stop until
	 * reset() clears the flag.
	 */
	public void logicLevelComplete(Logic logic) {
		// Wenn bereits ein timer auf den naechsten Level wartet, ignoriere
		// den Aufruf.
		if (timerNextLevel != null) {
			return;
		}

		// Bremse die Murmel ab.
		marble.control = 0.0F;
		marble.brake(50);
		suppressCollisionEvents = true;

		// Spiele entprechenden Sound ab
		SampleSourcePool.DEFAULT.play(audio.end);
		// Starte den Timer fuer den naechsten Level.
		timerNextLevel = new Timer(clock, new NextLevelAction());
	}

	/**
	 * Same as completion, but restartLevel makes NextLevelAction reload this level and renderHUD
	 * show the lost banner.
	 */
	public void logicLevelLost(Logic logic) {
		// Wenn bereits ein timer auf den naechsten Level wartet, ignoriere
		// den Aufruf.
		if (timerNextLevel != null) {
			return;
		}

		// Bremse die Murmel ab.
		marble.control = 0.0F;
		marble.brake(50);
		suppressCollisionEvents = true;

		restartLevel = true;

		// Spiele entprechenden Sound ab
		SampleSourcePool.DEFAULT.play(audio.lost);
		// Starte den Timer fuer den naechsten Level.
		timerNextLevel = new Timer(clock, new NextLevelAction());
	}

	/**
	 * Braking and event suppression happen even for a repeated call; only the sounds, the life
	 * loss and the respawn timer are guarded by the pending timer. ABYSS, HIT and SHOCK each pick
	 * their own sample and explosion style.
	 */
	public void logicMarbleDestroyed(Logic logic, Marble.DeathType deathType,
			Collision collision) {
		// Bremse die Murmel ab.

		marble.control = 0.0F;
		marble.brake(50);
		suppressCollisionEvents = true;

		// Wenn bereits ein timer auf die naechste Runde wartet, ignoriere
		// den Aufruf.
		if (timerNextMarble != null) {
			return;
		}

		// Pruefe Art des Todes
		switch (deathType) {
		case ABYSS:
			// Spiele entprechenden Sound ab
			SampleSourcePool.DEFAULT.play(audio.deathFallen);
			marble.explode(true);
			break;

		case HIT:
			SampleSourcePool.DEFAULT.play(audio.deathGlassBreak);
			marble.explode(false);
			break;

		case SHOCK:
			SampleSourcePool.DEFAULT.play(audio.deathGlassBreak, SourceVisitor.HALF_GAIN);
			SampleSourcePool.DEFAULT.play(audio.deathEnergized);
			marble.explode(false);
			break;

		default:
			break;
		}

		// Verringere Leben
		player.getProfile().setLifes(player.getProfile().getLifes() - 1);

		// Spiele entprechenden Sound ab
		SampleSourcePool.DEFAULT.play(audio.lost);

		// Starte den Timer fuer die naechste Murmel.
		timerNextMarble = new Timer(clock, new NextMarbleAction());
	}

	/**
	 * The main loop of the game.
	 */
	private void mainLoop() {
		int sync = options.sync;
		if (sync == -1) {
			sync = mithril.getDisplayMode().getFrequency();
		}

		while (running) {
			DefaultClock.tick();
			Display.update();
			fpsMainLoop.countFrame();

			if (Display.isCloseRequested()) {
				running = false;
				break;
			} else if (Display.isActive()) {
				// 'ACTIVE STATE'

				// Do logic
				if (doLogic()) {
					continue;
				}

				// Update and render background music
				audio.background.render();

				// Render mithril
				mithril.render();

				// Synchronize screen
				if (sync > 0) {
					Display.sync(sync);
				}
			} else {
				// "IDLE STATE"

				// Sleep on a regular basis.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// Trigger logic layer.
				if (doLogic()) {
					continue;
				}

				// Render only if the display is visible or needs to be
				// redrawn.
				if (Display.isVisible() || Display.isDirty()) {
					// Update and render background music
					audio.background.render();

					mithril.render();
				}
			}
		}
	}

	/**
	 * Called after a switch ends. From the adventure or maze menu into a loading menu, the level
	 * is loaded while the loading label is shown, and the briefing opens. Leaving an in-game menu
	 * for no menu resumes play.
	 */
	public void menuSwitched(Menu oldMenu, Menu newMenu) {
		if ((oldMenu == menuAdventure) && (newMenu == menuLoadingAdventure)) {
			// Lade ein neues Adventure Level
			loadLevel(tempLoadLevelClass);
			setGameState(GameState.MENU_IN_GAME);
			gui.switchMenu(menuIngameBriefing);
		} else if ((oldMenu == menuMaze) && (newMenu == menuLoadingMaze)) {
			loadLevel(Maze.class);
			setGameState(GameState.MENU_IN_GAME);
			gui.switchMenu(menuIngameBriefing);
		} else if ((oldMenu == menuIngameBriefing)
				|| (oldMenu == menuIngameMain) || (oldMenu == menuOptions)
				|| (oldMenu == menuIngameTut0) || (oldMenu == menuIngameTut1)
				|| (oldMenu == menuIngameTut2)) {
			if (newMenu == null) {
				setGameState(GameState.GAME);
			}
		}
	}

	/**
	 * Called before a switch starts, so each menu gets fresh texts and visibility before it
	 * becomes visible.
	 */
	public void menuSwitching(Menu oldMenu, Menu newMenu) {
		if (newMenu == menuWelcome) {
			updateMenuWelcome();
		} else if (newMenu == menuMain) {
			// Wenn das Hauptmenue aus dem Spiel heraus aufgerufen wird, ...
			if (gameState == GameState.MENU_IN_GAME) {
				setGameState(GameState.MENU);
			}

			clock.resume();
			updateMenuMain();
		} else if (newMenu == menuAdventure) {
			updateMenuAdventure();
		} else if (newMenu == menuMaze) {
			updateMenuMaze();
		} else if (newMenu == menuOptions) {
			updateMenuOptions();
		} else if (newMenu == menuProfiles) {
			updateMenuProfiles();
		} else if (newMenu == menuDeleteProfile) {
			updateMenuDeleteProfile();
		} else if (newMenu == menuIngameBriefing) {
			updateMenuIngameBriefing();
		} else if (newMenu == menuIngameTut0) {
			updateMenuIngameTut0();
		} else if (newMenu == menuIngameTut1) {
			updateMenuIngameTut1();
		} else if (newMenu == menuIngameTut2) {
			updateMenuIngameTut2();
		} else if (newMenu == menuIngameMain) {
			updateMenuIngameMain();
		} else if (newMenu == menuIngameLost) {
			updateMenuIngameLost();
		} else if (newMenu == menuIngameWon) {
			updateMenuIngameWon();
		}
	}

	/**
	 * Bewegt die Marble anhand der Kollisionen.
	 */
	private void moveMarble() {
		// Wenn eine neue Kollision erkannt werden soll, dann lass alles
		// liegen und stehen und fange neu an.
		if (checkIfNewCollisionDetectionRequired()) {
			// Right after reset() the flag is set, so the first frame after a load or respawn does
			// no collision work.
			return;
		}

		lastPosition.set(marble.position);
		marble.calculateCollisionPath();
		level.getCollisions(currentCollisions, tempTarget);

		if (!currentCollisions.isEmpty()) {
			float allowedTime = 1.0F;
			marblePositionAltered = false;
			Collision breakingCollision = null;

			currentCollisions.sort();
			for (int i = 0, size = currentCollisions.size(); i < size; i++) {
				Collision c = currentCollisions.get(i);

				assert c.time <= 1.0F;

				// If a handler asked for a new detection, the marble returns to this collision's
				// last safe position and the frame ends.
				if (checkIfNewCollisionDetectionRequired()) {
					// Positioniere Murmel an letzte sichere Stelle
					marble.position.set(c.lastSafePosition);
					return;
				}

				// Zeit ueberschritten -> keine weiteren Kollisionen behandeln
				if (c.time > allowedTime) {
					break;
				}

				// Hitbox collision (standing on the edge)
				// ENTER RIM
				if (!suppressCollisionEvents && (c.type == Collision.Type.ENTER_RIM)) {
					boolean breaking = false;
					breaking |= c.gameObject.onMarbleEnterRim(c, this.marble);
					breaking |= this.level.logic.onMarbleEnterRim(c, this.marble);

					if (breaking) {
						breakingCollision = c;
						break;
					}
					continue;
				}

				if (!suppressCollisionEvents && (c.type == Collision.Type.ENTER_CENTER)) {
					boolean breaking = false;
					breaking |= c.gameObject.onMarbleEnterCenter(c, this.marble);
					breaking |= this.level.logic.onMarbleEnterCenter(c, this.marble);

					if (breaking) {
						breakingCollision = c;
						break;
					}
					continue;
				}

				if (!suppressCollisionEvents && (c.type == Collision.Type.EXIT_CENTER)) {
					boolean breaking = false;
					breaking |= c.gameObject.onMarbleExitCenter(c, this.marble);
					breaking |= this.level.logic.onMarbleExitCenter(c, this.marble);

					if (breaking) {
						breakingCollision = c;
						break;
					}
					continue;
				}

				if (!suppressCollisionEvents && (c.type == Collision.Type.EXIT_RIM)) {
					boolean breaking = false;
					breaking |= c.gameObject.onMarbleExitRim(c, this.marble);
					breaking |= this.level.logic.onMarbleExitRim(c, this.marble);

					if (breaking) {
						breakingCollision = c;
						break;
					}
					continue;
				}


				// Weapon collision (bounce)
				if (c.type != Collision.Type.HIT) {
					continue;
				}

				// Falls Marble nicht zu langsam ist, triggere das Kollisionsevent
				if (!(marble.isToSlowForCollisions() || suppressCollisionEvents)) {

					// Bevor wir das Kollisions Event feuern, versichere
					// uns, dass nicht die naechste Kollision mit dem
					// gleichen Objekt nur 1/10 Sekunde (nanoseconds) her
					// ist.
					if ((lastHit == null) || (lastHit.gameObject != c.gameObject) || (c.ticks - lastHit.ticks > Constants.COLLISION_EVENT_THRESHOLD_NANOS)) {
						c.gameObject.onMarbleHit(c, marble);
						level.logic.onMarbleHit(c, marble);
					}

				}

				// Fuehre Bounce der Murmel aus und beende die Behandlung.
				performBounce(c);
				break;
			}

			// A new detection requested during the walk sends the marble straight to the target.
			if (checkIfNewCollisionDetectionRequired()) {
				// Positioniere Murmel auf das eigentliche Ziel
				marble.position.set(tempTarget);
				return;
			}

			// If a bounce or a handler already placed the marble, that position stands.
			if (!marblePositionAltered) {
				if (breakingCollision != null) {
					marble.position.set(breakingCollision.marblePosition);
				} else {
					marble.position.set(tempTarget);
				}
			}
		} else {
			marble.position.set(tempTarget);
		}

		// way is the step just moved. From (10, 0) to (13, 4), way is (3, 4), and totalWay grows
		// by 5.
		Vector2f.sub(marble.position, lastPosition, marble.way);
		marble.lastWay = marble.totalWay;
		marble.totalWay += marble.way.length();
	}

	/**
	 * Fuehre den Bounce aus.
	 * 
	 * @param c
	 *            Die Kollision.
	 */
	public void performBounce(Collision c) {
		if (marble.isToSlowForCollisions()) {
			// Setze die Geschwindigkeit auf 0, wenn sie schon so langsam ist,
			// dass sie keine Kollision mehr macht.

			marble.velocity.set(0.0F, 0);
			marble.position.set(c.lastSafePosition);
		} else {
			// The angle between normal and velocity, as a fraction of 90°, is folded above 1, so
			// 135° and 45° both give 0.5. The result is 1 − that, clamped to 0.1..1. A head-on
			// 180° hit gives 2, which folds to 0, for factor 1. A grazing 90° hit gives factor
			// 0.1. An undefined angle, such as zero velocity, counts as 1.
			float factor = Vector2f.angle(c.normal, marble.velocity);
			if (Float.isNaN(factor)) {
				factor = 1;
			} else {
				factor /= Math.PI / 2;
				if (factor > 1.0F) {
					factor = 2.0F - factor;
				}

				factor = Numbers.clamp(1.0F - factor, 0.1F, 1.0F);
			}

			// temp0 is the wall tangent scaled by the velocity's tangential part.
			temp0.set(-c.normal.y, c.normal.x);
			temp0.scale(Vector2f.dot(marble.velocity, temp0));

			// Negating and then adding the tangent twice mirrors the velocity. With v = t + n: −t
			// − n + 2t = t − n, so the tangential part keeps its sign and the normal part flips.
			marble.velocity.negate();
			Vector2f.add(marble.velocity, temp0, marble.velocity);

			Vector2f.add(marble.velocity, temp0, marble.velocity);

			// With bounce 0.5 and factor 1, speed halves; a grazing hit with factor 0.1 keeps 95%.
			marble.velocity.scale(1f - marble.bounce * factor);

			marble.position.set(c.lastSafePosition);

			// On a second hit of the same object, the marble is pushed one normal vector away from
			// it.
			if ((lastHit != null) && (lastHit.gameObject == c.gameObject)) {
				Vector2f.add(marble.position, c.normal, marble.position);
			}
		}

		// Speichere Referenz auf die aktuelle Kollision
		lastHit = c;
		marblePositionAltered = true;
	}

	/**
	 * Handles key presses during play. ESC opens the in-game menu; M and S toggle music and
	 * effects; F12 and F13 save a screenshot. With the matching cheat, End completes the level and
	 * Insert adds a life. With the colour panel shown, further keys edit the environment colours.
	 */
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

			// Q to T swap the level's environment; the level is then recompiled so the new colours
			// show.
			if (keyCode == Keyboard.KEY_Q) {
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
				// Keys 1 to 9 change one colour component by 4: holding Shift lowers it, holding
				// Ctrl edits the deco colour instead of the base one. Values stay in 0..255, so
				// 253 + 4 becomes 255.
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
	 * Mouse movement during play adds to the marble's velocity, scaled by its control factor and
	 * the sensitivity option. Nothing happens while the clock is paused or the window lacks focus.
	 */
	public void processMouseInput() {

		// During game-loop
		if ((this.clock.isPaused() == false) && Display.isActive()) {
			// Set marble velocity according to mouse movement
			this.marble.velocity.x += Mouse.getEventDX()
					* this.marble.control
					* this.options.mouse;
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
		// Removes the object from the level's object list.
		this.level.gameObjects.remove(gameObject);
	}

	@Override
	public void rendererAfterScreenshot() {
		// Pausing around a screenshot keeps game time from advancing while the image is saved.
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
	 * Loads particle effects, fonts, styluses and HUD sprites, then switches to the iso view.
	 * Widgets and menus use these styluses, so this must run before they are built. A failed
	 * particle load is logged and startup goes on.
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
			LOG.error(e1.getMessage());
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		// Menu and HUD text styles built from the fonts, each with two colours. Some fields share
		// the same stylus object.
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
		this.stylusMenuButtonBoldDisabled = new Stylus(this.font48, new Color(0, 18, 92, 64), new Color(166, 181, 255, 64));
		this.stylusMenuButtonBoldMouseOver = new Stylus(this.font48, new Color(255, 0, 0), new Color(255, 160, 160));
		this.stylusMenuInput = this.stylusMenuButton256;
		this.stylusMenuProfile = this.stylusMenuButton256;
		this.stylusLevelWon = this.stylusScrollerOptions;
		this.stylusLevelLost = this.stylusScrollerOptions;
		this.stylusHUDTitle = new Stylus(this.font14, new Color(0, 0, 0), new Color(192, 192, 192));
		this.stylusHUDContent = new Stylus(this.font36, new Color(224, 0, 0), new Color(255, 0, 0));

		// HUD backgrounds and the menu logo sprites, created once here and reused every frame.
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
	 * Draws the frame for the current state. Intro states draw the white overlay, init also draws
	 * the progress bar, and the menu draws the gradient. GAME and MENU_IN_GAME draw the level
	 * centered 20 units above the marble, then the HUD. In-game menus add a 50% black veil under
	 * the GUI.
	 */
	@Override
	public void rendererRender() {
		this.mithril.setView2D();

		/* Render state-particular contents */

		if (this.gameState == GameState.INTRO) {
			this.renderIntroBackground();
			this.gui.render(0, 0);
		} else if (this.gameState == GameState.INTRO_TO_INIT) {
			this.renderGUIBackground();
			this.renderIntroBackground();
			this.gui.render(0, 0);
		} else if (this.gameState == GameState.INIT) {
			this.renderGUIBackground();
			this.gui.render(0, 0);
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
			this.stylusSmallInfoText.render(this.mithril.getWidth() - 2, this.mithril.getHeight() - 2, Alignment.BOTTOM_RIGHT,
					this.stringCheats);
		}
	}

	/**
	 * Draws level code, lives, score and the optional timer. Lives below 0 show as "-". While a
	 * level timer is pending, it shows the won or lost banner. Debug colour values and FPS are
	 * added when enabled.
	 */
	private void renderHUD() {
		mithril.setView2D();

		spriteHudTimeAndLevel.render(48 * 2, 48);
		stylusHUDTitle.render(40, 28, Alignment.CENTER_LEFT, I18N.getString("HUD_LEVEL"));
		stylusHUDContent.render(48 * 2, 48, Alignment.CENTER, logic.getLevelCode());

		spriteHudLives.render(240, 48);
		stylusHUDTitle.render(240, 28, Alignment.CENTER, I18N.getString("HUD_LIVES"));
		stylusHUDContent.render(240, 48, Alignment.CENTER, (player.getProfile().getLifes() > -1 ? String.valueOf(player.getProfile().getLifes()) : "-"));

		spriteHudScore.render(mithril.getWidth() - (48 * 3), 48);
		stylusHUDTitle.render(mithril.getWidth() - (48 * 3 + 102), 28, Alignment.CENTER_LEFT, I18N.getString("HUD_SCORE"));
		stylusHUDContent.render(mithril.getWidth() - (48 * 3), 48, Alignment.CENTER, Strings.toThousands(player.getProfile().getPoints(), I18N
				.getString("HUD_THOUSANDS").charAt(0)));

		if (level.logic.hasTime()) {
			// Seconds left become mm:ss with leading zeros: 125 s shows as "02:05".
			String s = Strings.right(String.valueOf(level.logic.getTimeLeft() % 60), 2, '0');
			String m = Strings.right(String.valueOf(level.logic.getTimeLeft() / 60), 2, '0');
			String t = m + ":" + s;
			spriteHudTimeAndLevel.render(mithril.getWidth() / 2, 48);
			stylusHUDTitle.render(mithril.getWidth() / 2 - (48 + 8), 28, Alignment.CENTER_LEFT, I18N
					.getString("HUD_TIME"));
			stylusHUDContent.render(mithril.getWidth() / 2, 48, Alignment.CENTER, t);
		}

		if (timerNextLevel != null) {
			if (restartLevel) {
				stylusLevelLost.render(mithril.getWidth() / 2, mithril.getHeight() / 2, Alignment.CENTER,
						stringLevelLost);
			} else {
				stylusLevelWon.render(mithril.getWidth() / 2, mithril.getHeight() / 2, Alignment.CENTER, stringLevelWon);
			}
		}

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

	/**
	 * Full-screen white quad whose alpha is introBackgroundStrength, used to fade from the white
	 * intro to the menu background.
	 */
	protected void renderIntroBackground() {
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glBegin(GL11.GL_QUADS);
		GL11.glColor4f(1, 1, 1, introBackgroundStrength);
		GL11.glVertex2i(0, 0);
		GL11.glVertex2i(mithril.getWidth(), 0);
		GL11.glVertex2i(mithril.getWidth(), mithril.getHeight());
		GL11.glVertex2i(0, mithril.getHeight());
		GL11.glEnd();
		GL11.glEnable(GL11.GL_TEXTURE_2D);
	}

	/**
	 * New scrollers drop texts from an earlier level; the options scroller gets its own clock.
	 * Requesting a new collision detection skips collision work for one frame. The other flags
	 * return to normal play.
	 */
	protected void reset() {
		this.scrollerBonus = new TextScroller(clock, stylusScrollerBonus, Alignment.CENTER, 128, 1500);
		this.scrollerBigBonus = new TextScroller(clock, stylusScrollerBigBonus, Alignment.CENTER, 512, 3000);
		this.scrollerOptions = new TextScroller(new DefaultClock().start(), stylusScrollerOptions, Alignment.CENTER, 128, 1500);
		this.newCollisionDetectionRequired = true;
		currentCollisions.clear();
		lastHit = null;
		restartLevel = false;
		suppressCollisionEvents = false;
	}

	/**
	 * Setting the current state again does nothing. GAME resumes the clock and grabs the mouse;
	 * every other state pauses the clock and releases it.
	 */
	public void setGameState(GameState gameState) {
		if (this.gameState == gameState) {
			return;
		}
		this.gameState = gameState;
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
		// Units: three doInitProgress calls plus one per sample in preloadSamples.
		dpm.init("", 3 + SampleResource.values().length);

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
		// Audio starts only after the intro. The feeder thread keeps music going through the
		// blocking init steps.
		audio = new Audio();
		audio.background.play();
		audio.startBackgroundRenderThread();

		// Transition to next menu.
		gameState = GameState.INTRO_TO_INIT;
		interval.setLength(1000L);
		interval.start();
		do {
			introBackgroundStrength = 1.0F - interval.getValue();
			DefaultClock.tick();
			gui.update();
			mithril.render();
			Display.update();
			interval.update();
		} while (interval.isRunning());

		// Show init progress bar.
		gameState = GameState.INIT;
		// Shorter transitions from here on: 250 ms instead of 1000 ms.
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

		// The marble timer is made once and reused for every level; level and respawn timers start
		// empty.
		timerMoveMarble = new Timer(clock, new MoveMarbleAction());
		timerNextLevel = null;
		timerNextMarble = null;

		try {
			// Keyboard and mouse exist only from here on; failing to create them stops the game.
			Keyboard.create();
			Mouse.create();
		} catch (LWJGLException e) {
			LOG.error(e.getMessage(), e);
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

		// Without a selected profile, slot 0 backs the player until the welcome menu creates a
		// profile.
		if (options.slot == -1) {
			player = new Player(profiles[0], clock);
		} else {
			player = new Player(profiles[options.slot], clock);
		}

		// Now that all resources are loaded, load level.
		if (logicClass != null) {
			gui.switchMenu(null);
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

		// mainLoop feeds the music itself, so the thread is stopped before entering it.
		audio.stopBackgroundRenderThread();

		// Main loop.
		LOG.debug("Entering main loop...");
		this.running = true;
		mainLoop();

		// Dispose GUI, resources, etc.
		audio.stopBackgroundRenderThread();
		audio.rolling.stop();
		Profile.save(profiles);
		dispose();
	}

	/**
	 * Toggles music; off sets the stream gain to 0, on restores the music volume option. During
	 * play the new state is shown above the marble.
	 */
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
			addTextOverMarble(text);
		}
	}

	/**
	 * Turning effects off also mutes the rolling loop and stops the two shared logic sources; the
	 * effect pool gain follows the option.
	 */
	private void toggleSoundFX() {
		options.fx = !options.fx;
		float gain = 0f;
		String text = I18N.getString("FX_OFF");
		if (options.fx) {
			gain = options.volumeFX;
			text = I18N.getString("FX_ON");
		} else {
			audio.rolling.setGain(0f);
			Logic.SOURCE1.stop();
			Logic.SOURCE2.stop();
		}
		SampleSourcePool.DEFAULT.setGain(gain);
		if (gameState == GameState.GAME) {
			addTextOverMarble(text);
		}
	}

	/**
	 * Joins the names of the active point and level cheats into the text drawn in the menu corner.
	 */
	protected void updateCheatState() {
		stringCheats = "";
		if (widgets.mainCheatScrooge.isCheatEntered()) {
			stringCheats += widgets.mainCheatScrooge.cheat;
		}
		if (widgets.mainCheatGyro.isCheatEntered()) {
			stringCheats += " " + widgets.mainCheatGyro.cheat;
		}
	}

	/**
	 * Refreshes each button's enabled state and shows number labels only on playable levels. A
	 * world's locked label shows when its solved value is below -1, the same case in which
	 * updateLook disables all its buttons.
	 */
	private void updateMenuAdventure() {
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 12; j++) {
				widgets.adventureButtonsEnvironments[i][j].updateLook();
				widgets.adventureLabelsNr[i][j].setVisible(widgets.adventureButtonsEnvironments[i][j].isEnabled());
			}
			if (i != 0) {
				widgets.adventureLabelsWorldLocked[i - 1].setVisible(player.profile.getSolved(Environment.values()[i]) < -1);
			}
		}
	}

	private void updateMenuDeleteProfile() {
		widgets.deleteProfileText.setText(I18N.getString("GUI_DELETE_PROFILE_BEGIN")
				+ profiles[tempDeleteProfileSlot].getName() + I18N.getString("GUI_DELETE_PROFILE_END"));
	}

	/**
	 * Fills up to six goal lines and hides the rest. If the logic has tutorials, Next replaces OK
	 * and becomes the confirm widget, so Enter leads into the first tutorial.
	 */
	private void updateMenuIngameBriefing() {
		widgets.ingameBriefingLabelTitle.setText(I18N.getString("GUI_GOALS"));
		for (int i = 0; i < Math.min(6, logic.getGoals().length); i++) {
			widgets.ingameBriefingLabelsGoals[i].setText(logic.getGoals()[i]);
			widgets.ingameBriefingLabelsGoals[i].setVisible(true);
		}
		for (int i = logic.getGoals().length; i < 6; i++) {
			widgets.ingameBriefingLabelsGoals[i].setVisible(false);
		}
		Tutorial[] ts = logic.getTutorials();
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

	/**
	 * Shows the first tutorial. Icons spread around the title's x: one image stays at center, two
	 * go to −96 and +96, three to −192, 0 and +192. Icons left over are emptied and hidden. Next
	 * appears only when a second tutorial exists.
	 */
	private void updateMenuIngameTut0() {
		Tutorial[] ts = logic.getTutorials();
		if (ts == null || ts.length < 1) {
			return;
		}
		Tutorial t = ts[0];
		widgets.ingameTut0Title.setText(I18N.getString("TUTORIAL_PREFIX") + " " + t.title);
		for (int i = 0; i < 3; i++) {
			widgets.ingameTut0Text[i].setText(t.text[i]);
		}
		for (int i = 0; i < t.images.length; i++) {
			widgets.ingameTut0Icons[i].setSprite(ResourceManager.get(t.images[i]).createSprite());
			widgets.ingameTut0Icons[i].setVisible(true);
			int x = widgets.ingameTut0Title.getX();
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
		for (int i = t.images.length; i < 3; i++) {
			widgets.ingameTut0Icons[i].setSprite(null);
			widgets.ingameTut0Icons[i].setVisible(false);
		}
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

	/**
	 * Same as the first tutorial page, for tutorial index 1; Next appears when a third tutorial
	 * exists.
	 */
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

  /**
   * Last tutorial page, for index 2; it only has OK, which is always its confirm widget.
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
      for (int i = t.images.length; i < 3; i++) {
        widgets.ingameTut2Icons[i].setSprite(null);
        widgets.ingameTut2Icons[i].setVisible(false);
      }
    }
  }

  /**
   * Shows the final score between the localized prefix and suffix.
   */
  private void updateMenuIngameLost() {
    widgets.ingameLostLabelPoints.setText(I18N.getString("GUI_POINTS_BEGIN") + " "
        + String.valueOf(player.profile.getPoints()) + " " + I18N.getString("GUI_POINTS_END"));
  }

  /**
   * Restart is hidden while a level end or a respawn is already scheduled.
   */
  private void updateMenuIngameMain() {
    widgets.ingameMainButtonRestart.setVisible(timerNextLevel == null && timerNextMarble == null);
  }

  private void updateMenuIngameWon() {
    widgets.ingameWonLabelPoints.setText(I18N.getString("GUI_POINTS_BEGIN") + " "
        + String.valueOf(player.profile.getPoints()) + " " + I18N.getString("GUI_POINTS_END"));
  }

  /**
   * Greets the selected profile by name and restarts the menu animation.
   */
  private void updateMenuMain() {
    widgets.mainLabelTitle.setText(I18N.getString("GUI_HELLO_BEGIN") + " " + profiles[options.slot].getName()
        + I18N.getString("GUI_HELLO_END"));
    widgets.mainAnimation.reset();
  }

  /**
   * Every visit proposes a new random seed in the input.
   */
  private void updateMenuMaze() {
    generateMazeSeed();
    widgets.mazeInput.setText(String.valueOf(nextMazeSeed));
  }

  /**
   * Shows the current settings. The restart hint appears when mode or fullscreen differ from
   * startup. Minus and plus are disabled at the limits: mode list ends, sensitivity 0.1 and 3.0,
   * volumes 0 and 1.
   */
  private void updateMenuOptions() {
    widgets.optionsLabelTitleDisplayMode.setText(I18N.getString("GUI_RESOLUTION") + ": " + selectedMode.getWidth()
        + " x " + selectedMode.getHeight());
    widgets.optionsLabelRestart.setVisible(inititallyFullscreen != options.fullscreen
        || initiallySelectedMode != selectedMode);
    if (options.fullscreen) {
      widgets.optionsButtonDisplayModeFullscreen.setText(I18N.getString("GUI_FULLSCREEN"));
    } else {
      widgets.optionsButtonDisplayModeFullscreen.setText(I18N.getString("GUI_WINDOW"));
    }
    widgets.optionsLabelValueMouse.setText(Math.round(options.mouse * 100.0F) + "%");
    widgets.optionsLabelValueVolumeMain.setText(Math.round(options.volumeAudio * 100.0F) + "%");
    widgets.optionsLabelValueVolumeFX.setText(Math.round(options.volumeFX * 100.0F) + "%");
    widgets.optionsLabelValueVolumeMusic.setText(Math.round(options.volumeMusic * 100.0F) + "%");
    widgets.optionsLabelValueVolumeRolling.setText(Math.round(options.volumeRolling * 100.0F) + "%");
    widgets.optionsButtonDisplayModeMinus.setEnabled(displayModes.indexOf(selectedMode) > 0);
    widgets.optionsButtonDisplayModePlus.setEnabled(displayModes.indexOf(selectedMode) < displayModes.size() - 1);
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

  /**
   * Assigned slots show their name and an active delete button; empty slots show the localized
   * empty text with deletion disabled.
   */
  private void updateMenuProfiles() {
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

  /**
   * With at least one existing profile, Back replaces Quit and becomes the cancel widget;
   * otherwise Quit is the only way out.
   */
  private void updateMenuWelcome() {
    widgets.welcomeInput.setText("");
    // with at least one existing profile the user may go back instead of quitting
    for (Profile p : profiles) {
      if (p.isAssigned()) {
        widgets.welcomeButtonBack.setVisible(true);
        widgets.welcomeButtonQuit.setVisible(false);
        menuWelcome.setWidgetCancel(widgets.welcomeButtonBack);
        return;
      }
    }
    widgets.welcomeButtonBack.setVisible(false);
    widgets.welcomeButtonQuit.setVisible(true);
    menuWelcome.setWidgetCancel(widgets.welcomeButtonQuit);
  }

  /**
   * Central click dispatcher that compares the widget against each known one in turn. Menu changes
   * go through gui.switchMenu, so menuSwitching and menuSwitched fire their hooks.
   */
  public void widgetActionPerformed(Widget widget) {
    if (widget == widgets.welcomeButtonOK) {
      // Names shorter than two characters after trimming are rejected silently.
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
        // Input is parsed and clamped to 1..999, then written back. Any parse failure leaves the
        // seed at 1.
        nextMazeSeed = Integer.valueOf(widgets.mazeInput.getText());
        nextMazeSeed = Numbers.clamp(nextMazeSeed, 1, 999);
        widgets.mazeInput.setText(String.valueOf(nextMazeSeed));
      } catch (Exception e) {
        nextMazeSeed = 1;
      }
    } else if (widget == widgets.optionsButtonBack) {
      // Settings are stored when leaving, and the previous menu returns, which is the main or the
      // in-game menu.
      options.store();
      gui.switchMenu(menuOptions.getPreviousMenu());
    } else if (widget == widgets.optionsButtonDisplayModeMinus) {
      // Steps through the sorted mode list without leaving its bounds and stores the mode string
      // in "width x height x bpp x frequency" form.
      int index = displayModes.indexOf(selectedMode);
      if (--index < 0) {
        index = 0;
      }
      selectedMode = displayModes.get(index);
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
      // Steps are rounded to whole percents first. 0.35 becomes 35 − 10 = 25, so 0.25. 0.05 − 0.10
      // gives −0.05, which clamps to 0.1 for sensitivity and to 0 for volumes.
      options.mouse = Numbers.clamp(Math.round(options.mouse * 100.0F - 10.0F) / 100.0F, 0.1F, 3.0F);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonMousePlus) {
      options.mouse = Numbers.clamp(Math.round(options.mouse * 100.0F + 10.0F) / 100.0F, 0.1F, 3.0F);
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeMainMinus) {
      // Main volume goes through setVolume, which clamps again and applies it to the listener.
      audio.setVolume(Numbers.clamp(Math.round(options.volumeAudio * 100.0F - 10.0F) / 100.0F, 0.0F, 1.0F));
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeMainPlus) {
      audio.setVolume(Numbers.clamp(Math.round(options.volumeAudio * 100.0F + 10.0F) / 100.0F, 0.0F, 1.0F));
      updateMenuOptions();
    } else if (widget == widgets.optionsButtonVolumeFXMinus) {
      options.volumeFX = Numbers.clamp(Math.round(options.volumeFX * 100.0F - 10.0F) / 100.0F, 0.0F, 1.0F);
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
      // Restart asks the logic to count the level as lost and returns to play.
      level.logic.onLevelLost();
      gui.switchMenu(null);
    } else if (widget == widgets.ingameMainButtonBackToGame) {
      gui.switchMenu(null);
    } else if (widget == widgets.ingameMainButtonBackToMainMenu) {
      // Leaving with no lives left resets the profile before the main menu.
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
      // After a lost game the profile is always reset. A level started straight, before any
      // profile exists, goes on to the welcome menu, as the start does.
      player.profile.reset();
      logic.onLevelDispose();
      gui.switchMenu(options.slot == -1 ? menuWelcome : menuMain);
    } else if (widget == widgets.ingameWonButtonOK) {
      logic.onLevelDispose();
      gui.switchMenu(menuMain);
    }
  }

  public void widgetMouseClicked(Widget widget, int button, int x, int y, int localX, int localY) {}

  /**
   * Every widget press plays the clack sample and every release the click sample; clicks
   * themselves make no sound.
   */
  public void widgetMousePressed(Widget widget, int button, int x, int y, int localX, int localY) {
    SampleSourcePool.DEFAULT.play(audio.menuClack);
  }

  public void widgetMouseReleased(Widget widget, int button, int x, int y, int localX, int localY) {
    SampleSourcePool.DEFAULT.play(audio.menuClick);
  }
}
