/*
 * A modal component that cycles money images: each new image slides in for 500 ms, then rests
 * until a click or 3500 ms pass, after which it is collected with particles, a value label and a
 * sound, and the next image slides in. update polls an IntervalTrigger that calls test, which runs
 * the phase changes and picks random images. draw layers the resting image, the incoming image,
 * the label and the particle emitters. reset restores the starting state and is run by the
 * constructor.
 */
package de.welromex.iroll;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.zenrarix.util.Numbers;
import de.zenrarix.util.timing.IntervalTrigger;
import de.zenrarix.util.timing.TimeCondition;
import de.welromex.audio.Sample;
import de.welromex.gui.Component;
import de.welromex.iroll.entities.MoneyPickup;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.render.Anchor;
import de.welromex.sprite.Sprite;

import javolution.util.FastList;

import org.lwjgl.opengl.GL11;

/**
 * Displays the value of a collected money pickup. Contains the self-updating
 * logic for the display's animation sequence.
 */


final class ScorePopup extends Component implements TimeCondition {

    // ===============================================================================================

    private DefaultClock clock;
    /**
     * Row and column of the resting image; copied from imageRow/imageCol when the slide-in ends,
     * and used for the particle color and the collected value. They are -1 after reset.
     */
    private int prevRow;
    private int prevCol;
    /**
     * 0 while an image slides in, 1 while it rests; only test changes it.
     */
    private int phase;
    private int imageRow;
    private int imageCol;
    /**
     * Alpha factor for the resting image: it falls from 1 to 0 over 250 ms after a collect and is
     * held at 1 in phase 1.
     */
    private float fadeIn;
    /**
     * Slide-in amount from 1 (offset 500 px, invisible) down to 0 (centered, opaque) over 500 ms.
     */
    private float slide;
    private float startTime;
    private float resetTime;
    private Sprite prevFront;
    private Sprite prevBack;
    private ParticleEmitter collectColorTex;
    private ParticleEmitter collectWhiteTex;
    /**
     * Live particle emitters; update drops the finished ones through expired, and reset clears the
     * list.
     */
    private FastList particles;
    private FastList expired;
    /**
     * Set by a mouse press during phase 1 to end the wait early.
     */
    private boolean collected;
    /**
     * Flipped on each collect so successive images enter from alternating sides.
     */
    private boolean mirrored;
    private Sprite front;
    private Sprite back;
    private Sample pickupSound;
    private Sample pickupSoundBonus;
    protected TextEffectLayer label;
    private IntervalTrigger animator;
    private IRoll game;

    // ===============================================================================================

    public ScorePopup(IRoll game, DefaultClock clock, int x, int y) {
        super(800, 144);
        this.game = game;
        this.clock = clock;
        // particles must exist, and game and clock must be set, before reset runs, because reset
        // clears the list, reads the clock and uses game.textFont.
        this.particles = new FastList();

        reset();

        this.expired = new FastList();
        this.pickupSound = Assets.getSound(SoundId.PICKUP_MONEY);
        this.pickupSoundBonus = Assets.getSound(SoundId.PICKUP_MONEY_6);
        this.collectColorTex = ParticleLibrary.getEmitter("collectColor");
        this.collectWhiteTex = ParticleLibrary.getEmitter("collectWhite");
    }

    // ===============================================================================================

    @Override
    protected final boolean isModal() {
        return true;
    }

    // ===============================================================================================

    @Override
    public final void onMousePressed2(int mouseX, int mouseY, int button, int clicks, int subEvent) {
        super.onMousePressed2(mouseX, mouseY, button, clicks, subEvent);
        // Presses during the slide-in are ignored, so only a resting image can be collected.
        if (phase == 0) return;
        collected = true;
    }

    // ===============================================================================================

    public final boolean test(float elapsed) {
        // Returning false keeps waiting: phase 0 lasts 500 ms, and phase 1 lasts up to 3500 ms
        // unless a click has set collected.
        if (phase == 0 && elapsed < 500) return false;
        if (phase == 1 && !collected && elapsed < 3500) return false;
        // When the slide-in ends, the incoming image becomes the resting one, which draw then
        // shows through prevFront and prevBack.
        if (phase == 0) {
            prevRow = imageRow;
            prevCol = imageCol;
            prevFront = front;
            prevBack = back;
            phase = 1;
            return true;
        }
        // prevRow/prevCol still hold the resting image, so a new random image can be chosen before
        // the particles and the value use the old indices.
        collected = false;
        mirrored = !mirrored;
        startTime = clock.getMillisAsFloat();
        // These ranges must stay within the bounds of the MoneyPickup image tables; reset uses the
        // same ones.
        imageRow = Dice.getInstance().nextIntInRange(0, 3);
        imageCol = Dice.getInstance().nextIntInRange(0, 6);
        front = Assets.getTexture(MoneyPickup.moneyImages[imageRow][imageCol]).createSprite();
        back = Assets.getTexture(MoneyPickup.shadowMoneyImages[imageRow][imageCol]).createSprite();
        // startTime and resetTime restart together, so the old image's fade-out and the new
        // image's slide-in begin at the same moment.
        resetTime = clock.getMillisAsFloat();

        ParticleEmitter2 particle;

        particle = new ParticleEmitter2(clock, collectColorTex);
        particle.position.set(x, y, 0);
        particle.setColor(MoneyPickup.collectColors[prevRow][prevCol]);
        particles.add(particle);

        particle = new ParticleEmitter2(clock, collectWhiteTex);
        particle.position.set(x, y, 0);
        particles.add(particle);

        // The value depends only on the column, so images in the same column are worth the same.
        String message = "+" + MoneyPickup.collectValues[prevCol];
        CheatCodeField cheat = game.ui.scroogeSprite;

        Sample sound = pickupSound;
        // The bonus sound, the score and extra-life handling and the $$ framing all apply only
        // while cheat.solved is true.
        if (cheat.solved) {
            sound = pickupSoundBonus;

            int pre = game.profiles[game.settings.slot].getScore();
            int post = pre +  MoneyPickup.collectValues[prevCol];
            game.profiles[game.settings.slot].setScore(post);
            // A life is added when the score crosses a multiple of 50000: going from 49900 to
            // 50100 with a value of 200 gives 0 < 1, so one extra life.
            if (pre / 50000 < post / 50000) {
                SoundManager.INSTANCE.playWith(game.services.extraLifeSound, null);
                game.profiles[game.settings.slot].setLives(game.profiles[game.settings.slot].getLives() + 1);
                message += " (" + IRoll.messages.getString("EXTRA_LIFE") + ")";
            }
            message = "$$ " + message + " $$";
        }

        label.spawnText(x, y, message);

        // Play the pickup sound only while the game screen is active.
        if (Level2.getActiveScreen() == game.gameScreen) SoundManager.INSTANCE.playWith(sound, null);

        // Back to phase 0: draw now shows the collected image fading out while the new one slides
        // in.
        phase = 0;
        return true;
    }

    // ===============================================================================================

    @Override
    public final void draw(int originX, int originY) {
        // A white base color lets sprite alpha alone drive the fades; the component's alpha is
        // multiplied into every layer.
        GL11.glColor3f(1.0f, 1.0f, 1.0f);
        if (prevFront != null) {
            prevBack.setAlpha(fadeIn * alpha);
            prevBack.draw(x, y + 16, true);
            prevFront.setAlpha(fadeIn * alpha);
            prevFront.draw(x, y + 16, true);
        }

        // The incoming image is offset by slide * 500 px, to the left when mirrored; at slide 0.5
        // it is drawn 250 px from its resting spot at half alpha.
        if (phase == 0) {
            back.setAlpha((1f - slide) * alpha);
            back.draw((int)(x + slide * 500 * (mirrored ? -1 : 1)), y + 16, true);
            front.setAlpha((1f - slide) * alpha);
            front.draw((int)(x + slide * 500 * (mirrored ? -1 : 1)), y + 16, true);
        }

        label.scale = alpha;
        label.draw(originX, originY);

        FastList.Node node = particles.head();
        FastList.Node end = particles.tail();

        // head and tail are sentinel nodes, so the loop visits exactly the nodes between them.
        while ((node = node.getNext()) != end) {
            ParticleEmitter2 particle = (ParticleEmitter2)node.getValue();
            particle.scale = alpha;
            ParticleRenderer.render(particle, originX, originY);
        }
    }

    // ===============================================================================================

    public final void reset() {
        // After reset there is no resting image (prevFront is null and the prev indices are -1),
        // and slide at 1 keeps the first incoming image hidden until update recomputes it.
        phase = 0;
        mirrored = true;
        prevRow = -1;
        prevCol = -1;
        prevFront = null;
        prevBack = null;
        collected = false;
        imageRow = Dice.getInstance().nextIntInRange(0, 3);
        imageCol = Dice.getInstance().nextIntInRange(0, 6);
        front = Assets.getTexture(MoneyPickup.moneyImages[imageRow][imageCol]).createSprite();
        back = Assets.getTexture(MoneyPickup.shadowMoneyImages[imageRow][imageCol]).createSprite();
        resetTime = clock.getMillisAsFloat();
        slide = 1.0f;
        // A new label and a new trigger replace the old ones, so text and timing from before the
        // reset are dropped.
        label = new TextEffectLayer(clock, game.textFont, Anchor.CENTER, 128, 1500);
        animator = new IntervalTrigger(clock, this);
        particles.clear();
    }

    // ===============================================================================================

    @Override
    public final void update() {
        super.update();
        // Polling the trigger is what calls test; it runs before the fade values are computed, so
        // a phase change is reflected in the same frame.
        animator.pollWith(null);

        if (phase == 0) {
            // For example, 100 ms after a collect fadeIn is 1 - 100/250 = 0.6 and slide is 1 -
            // 100/500 = 0.8; both stop at 0 because of the clamp.
            fadeIn = Numbers.clamp(1f - (clock.getMillisAsFloat() - startTime) / 250f, 0f, 1f);
            slide = Numbers.clamp(1f - (clock.getMillisAsFloat() - resetTime) / 500f, 0f, 1f);
        } else {
            // In phase 1 the resting image is drawn at full alpha, and the incoming image is not
            // drawn.
            fadeIn = 1f;
            slide = 1f;
        }

        // Finished emitters are gathered first and removed afterwards, so the list is not changed
        // while its nodes are walked.
        expired.clear();

        FastList.Node node = particles.head();
        FastList.Node end = particles.tail();

        while ((node = node.getNext()) != end) {
            ParticleEmitter2 particle = (ParticleEmitter2)node.getValue();
            particle.update();
            if (particle.isFinished()) expired.add(particle);
        }

        node = expired.head();
        end = expired.tail();

        while ((node = node.getNext()) != end) particles.remove(node.getValue());
    }
}
