package de.welromex.iroll;

import de.zenrarix.util.Dice;
import de.welromex.gui.ImageButton;
import de.welromex.gui.Slide;
import de.welromex.gui.SmoothTween;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.StillSpriteData;

/**
 * Level selection button drawn as a money sprite, colored by kind and
 * variant.
 */
final class MoneyPickup extends ImageButton {
	/** Level clear effect. */
	protected ParticleEmitter2 effect;
	private ParticleEmitter effectKey;

	/** Kind and variant of the level. */
	Theme kind;

	int variant;

	/** The owning game instance. */
	final IRoll owner;

	/**
	 * Creates a new money button instance for use in the level selection
	 * screen.
	 * @param kind of value and appearance to create for
	 * @param variant hue and special variant of that kind to create
	 */
	public MoneyPickup(IRoll owner, Theme kind, int variant) {
		// Every money button is 64 by 64.
		super(64, 64);
		this.owner = owner;

		// Store and link data
		this.kind = kind;
		this.variant = variant;

		// Effect shown when the level becomes available for the first time
		effectKey = ParticleLibrary.getEmitter("newLevel");
		effect = null;

		// Select the sprite for this kind and variant
		StillSpriteData source;
		switch (kind) {
			case BLUE:
				source = Assets.getTile(SpriteType.MONEY_BLUE_2);
				break;
			case GREEN:
				source = Assets.getTile(SpriteType.MONEY_GREEN_4);
				break;
			case ORANGE:
				source = Assets.getTile(SpriteType.MONEY_ORANGE_5);
				break;
			case RED:
				source = Assets.getTile(SpriteType.MONEY_RED_5);
				break;
			default:
				// Kinds without a fixed sprite choose one by variant. Any variant outside 0 to 10,
				// including negative ones, falls back to MONEY_RED_6.
				switch (variant) {
					case 0:
						source = Assets.getTile(SpriteType.MONEY_BLUE_0);
						break;
					case 1:
						source = Assets.getTile(SpriteType.MONEY_GREEN_0);
						break;
					case 2:
						source = Assets.getTile(SpriteType.MONEY_ORANGE_1);
						break;
					case 3:
						source = Assets.getTile(SpriteType.MONEY_RED_1);
						break;
					case 4:
						source = Assets.getTile(SpriteType.MONEY_BLUE_3);
						break;
					case 5:
						source = Assets.getTile(SpriteType.MONEY_GREEN_3);
						break;
					case 6:
						source = Assets.getTile(SpriteType.MONEY_ORANGE_3);
						break;
					case 7:
						source = Assets.getTile(SpriteType.MONEY_RED_3);
						break;
					case 8:
						source = Assets.getTile(SpriteType.MONEY_BLUE_6);
						break;
					case 9:
						source = Assets.getTile(SpriteType.MONEY_GREEN_6);
						break;
					case 10:
						source = Assets.getTile(SpriteType.MONEY_ORANGE_6);
						break;
					default:
						source = Assets.getTile(SpriteType.MONEY_RED_6);
						break;
				}
				break;
		}
		setDefaultTexture(source.createSprite());
		// The default state is drawn at 0.3 alpha. The hover and pressed states are enlarged to
		// 1.2 times their size.
		getDefaultTexture().setAlpha(0.3f);
		setPressedTexture(source.createSprite());
		getPressedTexture().setScale(1.2f);
		setHoverTexture(source.createSprite());
		getHoverTexture().setScale(1.2f);
		setNormalTexture(source.createSprite());
		setDisabledTexture(source.createSprite());

		// Each button slides in from its own random direction.
		setInAnimation(new Slide(Dice.getInstance().nextIntInRange(0, 360), 256, true, false));
		setOutAnimation(new SmoothTween(true));

		// Create a staggered appearance
		getInAnimation().delay = 50 + kind.ordinal() * 300 + variant * 50;
	}

	@Override
	protected final void onChange() {
		super.onChange();

		// Select the logic for this variant
		owner.pendingLogic = kind.logicClassAt(variant);

		// Add the loading screen
		screen.add(owner.loadingScreen);
	}

	@Override
	protected final void onFocusChanged(boolean getFocus) {
		super.onFocusChanged(getFocus);

		// Create effect once, mark as cleared
		if (this.enabled && !owner.lives.progress.isCleared(kind.ordinal(), variant)) {
			effect = new ParticleEmitter2(owner.timer, effectKey);
			owner.lives.progress.markCleared(kind.ordinal(), variant);
		}
	}

	@Override
	public final void draw(int offsetX, int offsetY) {
		// The sprite is drawn 16 pixels below the button position, while the effect stays at the
		// unshifted position.
		super.draw(offsetX, offsetY + 16);

		// Draw an effect when newly available
		if (effect != null) {
			ParticleRenderer.render(effect, x + offsetX, y + offsetY);
		}
	}

	@Override
	public final void update() {
		super.update();

		// Animate if any
		if (effect != null) {
			effect.update();
			if (effect.isFinished()) {
				// A finished effect is dropped, so draw and update stop touching it.
				effect = null;
			}
		}
	}
}
