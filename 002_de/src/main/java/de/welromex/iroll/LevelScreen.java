/*
 * A 64 by 64 image button that picks a level class. All five button states show animated sprites
 * made from the same effect data, and choosing the button stores the level on the game and saves
 * through LevelStorage. A particle emitter built from the "newLevel" template is created on focus
 * changes, moved on in update and drawn in draw until it reports it is finished.
 */
package de.welromex.iroll;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.welromex.gui.ImageButton;
import de.welromex.gui.Slide;
import de.welromex.gui.SmoothTween;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.AnimatedSprite;
import de.welromex.sprite.AnimatedSpriteData;

// -----------------------------------------------------------------------------
/**
 * Button that selects a level.
 */
// -----------------------------------------------------------------------------
final class LevelScreen extends ImageButton {

    // -------------------------------------------------------------------------
    /**
     * FX emitter for newly-solved levels.
     */
    private ParticleEmitter2 sprite;

    // -------------------------------------------------------------------------
    /**
     * Emitter template for the "newLevel" effect.
     */
    private ParticleEmitter levelKey;

    // -------------------------------------------------------------------------
    /**
     * The game instance.
     */
    private IRoll game;

    // -------------------------------------------------------------------------
    /**
     * The level selected by this button.
     */
    private Class levelClass;

    // -------------------------------------------------------------------------
    /**
     * Create a new instance of {@link LevelScreen}.
     */
    public LevelScreen(IRoll game, Class levelClass1) {
        super(64, 64);

        this.game = game;
        levelClass = levelClass1;
        // The template is fetched once here; each focus change that passes the check in
        // onFocusChanged builds a new emitter from it.
        levelKey = ParticleLibrary.getEmitter("newLevel");
        sprite = null;

        AnimatedSpriteData sprite0 =
                Assets.getSprite(EffectType.PLATING_COLLECT);

        {
            // All five state sprites are created on this one clock and get the same random speed
            // value below.
            final DefaultClock clock = new DefaultClock().startClock(false);
            final AnimatedSprite sprite1 = sprite0.createSpriteWithClock(clock);
            // A random value between 0 and the sprite's frame limit, drawn once per button, so
            // different buttons differ while the states of one button match.
            final float phaseOffset =
                    Dice.getInstance().nextFloat(0, sprite1.getFrameLimit());

            sprite1.setSpeed(phaseOffset);
            // The default state is drawn faint at 0.3 alpha; pressed and hover are enlarged to
            // 1.2, while normal and disabled keep the sprite's own look.
            sprite1.setAlpha(0.3f);
            sprite1.start(false);
            setDefaultTexture(sprite1);

            final AnimatedSprite sprite2 = sprite0.createSpriteWithClock(clock);
            sprite2.setSpeed(phaseOffset);
            sprite2.setScale(1.2f);
            sprite2.start(false);
            setPressedTexture(sprite2);

            final AnimatedSprite sprite3 = sprite0.createSpriteWithClock(clock);
            sprite3.setSpeed(phaseOffset);
            sprite3.setScale(1.2f);
            sprite3.start(false);
            setHoverTexture(sprite3);

            final AnimatedSprite sprite4 = sprite0.createSpriteWithClock(clock);
            sprite4.setSpeed(phaseOffset);
            sprite4.start(false);
            setNormalTexture(sprite4);

            final AnimatedSprite sprite5 = sprite0.createSpriteWithClock(clock);
            sprite5.setSpeed(phaseOffset);
            sprite5.start(false);
            setDisabledTexture(sprite5);
        }

        setInAnimation(new Slide(180f, 256, true, false));
        setOutAnimation(new SmoothTween(true));
        // Delays the slide-in animation by 1800; the delay is set after the animation is attached.
        getInAnimation().delay = 1800;
    }

    @Override
    protected final void onChange() {
        super.onChange();

        // Stores the chosen level class on the game, then saves through LevelStorage with the
        // game's loading screen.
        game.selectedLevel = levelClass;
        LevelStorage.save(game.loadingScreen);
    }

    // -------------------------------------------------------------------------
    /**
     * Starts the level effect when the button gains focus.
     */
    @Override
    protected final void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);

        // The focus flag is not checked, so gaining and losing focus both count; the emitter is
        // made only when this button is enabled and the button at levelButtons[0][0] already has
        // an emitter.
        if (enabled && game.ui.levelButtons[0][0].sprite != null) {
            sprite = new ParticleEmitter2(game.timer, levelKey);
        }
    }

    // -------------------------------------------------------------------------
    /**
     * Draw the button and its effect.
     */
    @Override
    public final void draw(int sx, int sy) {
        // The button image is drawn 16 lower, while the emitter below uses the position without
        // that shift.
        super.draw(sx, sy + 16);

        if (sprite != null) {
            ParticleRenderer.render(sprite, x + sx, y + sy);
        }
    }

    // -------------------------------------------------------------------------
    /**
     * Update the button and drop the effect once it is finished.
     */
    @Override
    public final void update() {
        super.update();

        if (sprite != null) {
            sprite.update();

            // Once finished, the emitter is let go, so draw skips it until a later focus change
            // makes a new one.
            if (sprite.isFinished()) {
                sprite = null;
            }
        }
    }
}
