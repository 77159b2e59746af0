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

/**
 * <i>I Roll</i>, a marble maze game.
 *
 */
@SuppressWarnings("PMD.TooManyMethods")
public class IRoll implements Game, GUIListener, Renderer, LevelListener, LogicListener, WidgetListener {

    /**
     * Pushes the marble diagonally, +x and -y, once at least 10 ms have passed. The push scales
     * with the elapsed time and marble.control: 20 ms at control 1 adds 8 to velocity.x and takes
     * 8 from velocity.y.
     */
    class BannerMoveAction implements TimerAction {

        @Override
        public boolean performAction(final Object sender, final float timePassedMillis) {
            if (timePassedMillis < 10) {
                return false;
            }
            marble.velocity.x += timePassedMillis * 0.4 * marble.control;
            marble.velocity.y -= timePassedMillis * 0.4 * marble.control;
            return true;
        }
    }

    /**
     * Saves a screenshot once enough time has passed.
     */
    class BannerShootAction implements TimerAction {

        @Override
        public boolean performAction(final Object sender, final float timePassedMillis) {
            // The screenshot is taken only after at least 500 ms have passed since the timer
            // started counting.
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

        String cheat;

        boolean cheatEntered;

        String input;

        /**
         * The input buffer starts as spaces of the cheat's length, so it never matches a cheat
         * until that many keys have been typed.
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
            // Sliding window of the last cheat.length() glyphs: the oldest is dropped and the new
            // one appended, so a cheat matches even after other typing.
            input = input.substring(1) + glyph;
            assert input.length() == cheat.length();
            // Fires once per widget; cheatEntered is never cleared here, so typing the cheat again
            // does nothing.
            if (!cheatEntered && input.equals(cheat)) {
                cheatEntered = true;
                if (this == widgets.mainCheatGladstone) {
                    // Marks level 11 solved in all five environments of the active profile slot,
                    // which updateLook turns into every level being enabled.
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
                updateCheatState();
            }
        }

        @Override
        public void render(final int offsetX, final int offsetY) { }
    }

    class EnvironmentButton extends FixedImageButton {

        public EnvironmentButton(final int width, final int height) {
            super(width, height);
        }

        public EnvironmentButton(final int width, final int height, final Stylus stylus, final String text) {
            super(width, height, stylus, text);
        }
    }

    /**
     * The flag tells the states that show a menu apart from the game, intro and loading states.
     */
    static enum GameState {
        GAME(false), INIT(false), INTRO(false), INTRO_TO_INIT(false), MENU(true), MENU_IN_GAME(true);

        boolean menu;

        private GameState(final boolean menu) {
            this.menu = menu;
        }

        public boolean isMenu() {
            return menu;
        }
    }

    class InitProgressRenderer implements ProgressRenderer {

        float progress;

        @Override
        public void done() {
            // Does nothing
        }

        @Override
        public void init(final String name, final int units) {
            progress = 0;
        }

        /**
         * Draws an untextured half-transparent red bar, 20 px high, along the bottom edge, with
         * progress as the fraction of the width. At progress 0.25 on an 800 px wide screen the bar
         * is 200 px long. Texturing is switched off only for the quad and back on afterwards.
         */
        @Override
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

        protected ParticleEmitter emitter;

        protected ParticleEmitterData emitterData;

        Environment environment;

        int levelNumber;

        public LevelButton(Environment environment, int levelNumber) {
            super(64, 64);
            this.environment = environment;
            this.levelNumber = levelNumber;
            this.emitterData = ParticleEffectsManager.getEmitterData("newLevel");
            this.emitter = null;

            StillSpriteData spriteData;
            // BLUE, GREEN, ORANGE and RED use one icon for all their levels. Every other
            // environment picks by levelNumber, cycling the four colours with a larger shape every
            // four levels. Numbers above 10 all get MONEY_RED_6.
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

            setSpriteDisabled(spriteData.createSprite());
            getSpriteDisabled().setOpacity(0.3f);
            setSpriteActiveUp(spriteData.createSprite());
            getSpriteActiveUp().setScaling(1.2f);
            setSpriteActiveDown(spriteData.createSprite());
            getSpriteActiveDown().setScaling(1.2f);
            setSpritePassiveUp(spriteData.createSprite());
            setSpritePassiveDown(spriteData.createSprite());
            setTransitionIn(new MoveEffect(Dice.getDice().roll(0, 360), 256, true, false));
            setTransitionOut(new ShrinkEffect(true));

            // Staggers the fly-in per environment and level. ORANGE (ordinal 2), level 3 gets 50 +
            // 600 + 150 = 800.
            getTransitionIn().setOffset(50 + environment.ordinal() * 300 + levelNumber * 50);
        }

        @Override
        protected void onActionPerformed() {
            super.onActionPerformed();
            tempLoadLevelClass = environment.getLogicClass(levelNumber);
            gui.switchMenu(menuLoadingAdventure);
        }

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
            // The button is drawn 16 px lower than its position. The emitter keeps the unshifted
            // origin.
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
                // A finished emitter is dropped, so render stops drawing it and no new one appears
                // until the next hint.
                if (emitter.isFinished()) {
                    emitter = null;
                }
            }
        }

        public void updateLook() {
            // A level is enabled when the environment's solved value is above -2, the level is at
            // most one past it, and the level exists. With solved = 2, levels 0 to 3 are open
            // (capped by size()). With solved = -1, only level 0 is open.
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

        public static final int CURRENT_FADING_TIME = 250;

        public static final int NEXT_FADING_TIME = 500;

        public static final int STEP_0_TIME = 500;

        public static final int STEP_1_TIME = 3500;

        protected Clock clock;

        protected int currentEnv;

        protected int currentShape;

        protected int step;

        protected int nextEnv;

        protected int nextShape;

        protected float currentFading;

        protected float nextFading;

        protected float currentFadingStart;

        protected float nextFadingStart;

        protected Sprite currentSprite;

        protected Sprite currentSpriteShadow;

        protected ParticleEmitterData emitterDataCollectColor;

        protected ParticleEmitterData emitterDataCollectWhite;

        protected FastList<ParticleEmitter> emitters;

        protected FastList<ParticleEmitter> emittersToBeDeleted;

        protected boolean hurry;

        protected boolean left;

        protected Sprite nextSprite;

        protected Sprite nextSpriteShadow;

        protected Sample sampleOnCollect;

        protected Sample sampleOnCollectCheat;

        protected TextScroller scroller;

        protected Timer timerSteps;

        /**
         * Clock must be assigned and emitters created before reset(), which reads the clock and
         * clears the list. stylusScrollerBonus must already be set for the scroller.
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

        @Override
        public void onMousePressed(final int button, final int x, final int y, final int localX, final int localY) {
            super.onMousePressed(button, x, y, localX, localY);
            // Clicks during the slide-in are ignored; hurry only shortens the 3500 ms display
            // step.
            if (step == 0) {
                return;
            }
            hurry = true;
        }

        @Override
        public boolean performAction(final Object sender, final float timePassedMillis) {
            // Two-step cycle. Step 0 waits 500 ms while the next coin slides in, then makes it
            // current. Step 1 shows it for 3500 ms, or until a click, then collects it and rolls
            // the next one.
            if (step == 0 && timePassedMillis < 500) {
                return false;
            } else if (step == 1 && !hurry && timePassedMillis < 3500) {
                return false;
            }
            if (step == 0) {
                currentEnv = nextEnv;
                currentShape = nextShape;
                currentSprite = nextSprite;
                currentSpriteShadow = nextSpriteShadow;
                step = 1;
            } else {
                hurry = false;
                left = !left;
                currentFadingStart = clock.getMillisAsFloat();
                // Both rolls index Money.SPRITES_OBJECT and SPRITES_SHADOW, so their ranges must
                // stay within those tables.
                nextEnv = Dice.getDice().roll(0, 3);
                nextShape = Dice.getDice().roll(0, 6);
                nextSprite = ResourceManager.get(Money.SPRITES_OBJECT[nextEnv][nextShape]).createSprite();
                nextSpriteShadow = ResourceManager.get(Money.SPRITES_SHADOW[nextEnv][nextShape]).createSprite();
                nextFadingStart = clock.getMillisAsFloat();

                // Emitters
                ParticleEmitter p = new ParticleEmitter(clock, emitterDataCollectColor);
                p.location.set(x, y, 0);
                // currentEnv and currentShape still refer to the coin being collected here; they
                // change only at the next step 0.
                p.setBlendingColor(Money.COLORS_EMITTER[currentEnv][currentShape]);
                emitters.add(p);

                p = new ParticleEmitter(clock, emitterDataCollectWhite);
                p.location.set(x, y, 0);
                emitters.add(p);

                Sample s;
                String t = "+" + Money.VALUES[currentShape];
                if (widgets.mainCheatScrooge.isCheatEntered()) {
                    s = sampleOnCollectCheat;
                    // Points and lives are granted whether or not the main menu is shown; only the
                    // sound depends on the menu.
                    int oldPoints = profiles[options.slot].getPoints();
                    int newPoints = oldPoints + Money.VALUES[currentShape];
                    profiles[options.slot].setPoints(newPoints);
                    // Integer division counts how many 50000 thresholds were crossed. 49900 + 200
                    // = 50100 gives 0 < 1, so one extra life. A single gain crossing two
                    // thresholds still grants only one.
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

                if (gui.getMenu() == menuMain) {
                    SampleSourcePool.DEFAULT.play(s);
                }
                step = 0;
            }
            return true;
        }

        @Override
        public void render(final int offsetX, final int offsetY) {
            GL11.glColor3f(1, 1, 1);
            if (currentSprite != null) {
                currentSpriteShadow.setOpacity(currentFading * opacity);
                currentSpriteShadow.render(x, y + 16);
                currentSprite.setOpacity(currentFading * opacity);
                currentSprite.render(x, y + 16);
            }

            // Slide-in: nextFading goes from 1 to 0, moving the coin from 500 px to the left or
            // right onto its spot and raising its opacity. Halfway (250 ms) it is 250 px off at
            // opacity 0.5.
            if (step == 0) {
                nextSpriteShadow.setOpacity((1 - nextFading) * opacity);
                nextSpriteShadow
                    .render((int)(x + ((left) ? -1 : 1) * nextFading * 500), y + 16);
                nextSprite.setOpacity((1 - nextFading) * opacity);
                nextSprite.render((int)(x + ((left) ? -1 : 1) * nextFading * 500), y + 16);
            }

            scroller.opacity = opacity;
            scroller.render(offsetX, offsetY);

            // head() and tail() are sentinel nodes; the loop visits only the nodes between them.
            FastList.Node<ParticleEmitter> n = emitters.head();
            FastList.Node<ParticleEmitter> end = emitters.tail();
            while ((n = n.getNext()) != end) {
                ParticleEmitter e = n.getValue();
                e.opacity = opacity;
                SimpleOpenGLRenderer.render(e, offsetX, offsetY);
            }
        }

        public void reset() {
            step = 0;
            left = true;
            currentEnv = -1;
            currentShape = -1;
            currentSprite = null;
            currentSpriteShadow = null;
            hurry = false;

            // Only the next coin is prepared. currentSprite stays null until step 0 first
            // completes, and render skips it until then.
            nextEnv = Dice.getDice().roll(0, 3);
            nextShape = Dice.getDice().roll(0, 6);
            nextSprite = ResourceManager.get(Money.SPRITES_OBJECT[nextEnv][nextShape]).createSprite();
            nextSpriteShadow = ResourceManager.get(Money.SPRITES_SHADOW[nextEnv][nextShape]).createSprite();
            nextFadingStart = clock.getMillisAsFloat();
            nextFading = 1;

            scroller = new TextScroller(clock, stylusScrollerBonus, Alignment.CENTER, 128, 1500);
            timerSteps = new Timer(clock, this);

            emitters.clear();
        }

        @Override
        public void update() {
            super.update();
            timerSteps.trigger();
            if (step == 0) {
                // The old coin fades out over 250 ms and the new one slides in over 500 ms. Both
                // are clamped to 0..1 so late frames do not overshoot.
                currentFading =
                    Numbers.clamp(1 - (clock.getMillisAsFloat() - currentFadingStart) / CURRENT_FADING_TIME, 0, 1);
                nextFading = Numbers.clamp(1 - (clock.getMillisAsFloat() - nextFadingStart) / NEXT_FADING_TIME, 0, 1);
            } else {
                currentFading = 1;
                nextFading = 1;
            }

            // Finished emitters are collected first and removed after the pass, so the list is not
            // changed while it is being walked.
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

    protected static final Logger LOG = LoggerFactory.getLogger(IRoll.class);

    protected Audio audio;

    protected Clock clock;

    protected GUI gui;

    private InitProgressRenderer init;

    protected Marble marble;

    protected Menu menuMain;

    protected Menu menuLoadingAdventure;

    protected Mithril mithril;

    protected final Options options = new Options();

    protected Player player;

    protected Profile[] profiles = Profile.load();

    protected Stylus stylusScrollerBonus;

    protected Class<? extends Logic> tempLoadLevelClass;

    protected Widgets widgets;

    protected static final ResourceBundle I18N;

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
            // setVolume clamps the stored volume to 0..1 and writes the clamped value back into
            // options.
            setVolume(options.volumeAudio);
            background = new AudioStreamRenderer("IN_YOUR_FACE", "ON_MY_WAY");
            background.setGain(options.volumeMusic);
            // The rolling source is started looping at gain 0, so it is always playing and can be
            // made audible through its gain alone.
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
            // Advances init progress by one unit per SampleResource constant.
            for (SampleResource sampleResource : SampleResource.values()) {
                ResourceManager.get(sampleResource);
                doInitProgress();
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // Keeps feeding the background music stream until interrupted
                    background.render();
                    // Only sleep throws InterruptedException. An interrupt that arrives during
                    // render() keeps the flag set, so the next sleep throws at once and the loop
                    // ends.
                    Thread.sleep(100);
                }
            } catch (InterruptedException ignored) {
                return;
            }
        }

        void setVolume(final float gain) {
            options.volumeAudio = Numbers.clamp(gain, 0, 1);
            auditor.setGain(options.volumeAudio);
            LOG.debug("Global audio gain set to {}.", options.volumeAudio);
        }

        void startBackgroundRenderThread() {
            if (thread != null) {
                return;
            }
            // Daemon thread, so a running music feeder never keeps the JVM alive. Calling this
            // while a thread is running does nothing.
            thread = new Thread(this, "AudioStreamRenderer");
            thread.setDaemon(true);
            thread.start();
        }

        void stopBackgroundRenderThread() {
            if (thread == null) {
                return;
            }
            // Does not wait for the thread to end; it exits at its next sleep. Clearing the
            // reference lets startBackgroundRenderThread create a new one.
            thread.interrupt();
            thread = null;
        }
    }
}
