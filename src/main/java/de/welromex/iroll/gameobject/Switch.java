package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.sprite.StillSprite;

/**
 * Triggers one or more doors that have the matching color.
 */
public class Switch extends AbstractSolidWall {
	
	/** Sprite for switch in inactive state */
	protected StillSprite spriteOff;
	/** Sprite for switch in active state */
	protected StillSprite spriteOn;
	/** Shadow sprite texture */
	protected StillSprite spriteShadow;
	/** Glow sprite in the color of the switch */
	protected StillSprite spriteGlow;
	
	/** Keeps the state: switch is on or off */
	protected boolean on;
	
	
	/**
	 * Creates a new Switch object
	 * 
	 * @param level level this object belongs to
	 * @param x X coordinate of grid cell
	 * @param y Y coordinate of grid cell
	 * @param shape id of the shape
	 * @param variant id of the variant
	 */
	public Switch(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
		
		// create sprites
		spriteOff = ResourceManager.get(StillSpriteDataResource.SWITCH_OFF).createSprite();
		spriteShadow = ResourceManager.get(StillSpriteDataResource.SWITCH_SHADOW).createSprite();
		spriteGlow = ResourceManager.get(StillSpriteDataResource.SWITCH_GLOW).createSprite();

		// create sprite & color according to variant
		switch (variant) {
			// variant must be 0 to 5, matching getVariants. It also indexes the level logic's door
			// arrays in render, and spriteOn is set only by these cases.
			case 0:
				spriteOn = ResourceManager.get(StillSpriteDataResource.SWITCH_GREEN).createSprite();
				// The glow tint matches the colour of the "on" sprite.
				spriteGlow.getBlendingColor().set(32, 255, 32);
				break;
				
			case 1:
				spriteOn = ResourceManager.get(StillSpriteDataResource.SWITCH_RED).createSprite();
				spriteGlow.getBlendingColor().set(255, 32, 32);
				break;
				
			case 2:
				spriteOn = ResourceManager.get(StillSpriteDataResource.SWITCH_BLUE).createSprite();
				spriteGlow.getBlendingColor().set(0, 64, 255);
				break;
				
			case 3:
				spriteOn = ResourceManager.get(StillSpriteDataResource.SWITCH_YELLOW).createSprite();
				spriteGlow.getBlendingColor().set(224, 224, 32);
				break;
				
			case 4:
				spriteOn = ResourceManager.get(StillSpriteDataResource.SWITCH_CYAN).createSprite();
				spriteGlow.getBlendingColor().set(32, 224, 224);
				break;
				
			case 5:
				spriteOn = ResourceManager.get(StillSpriteDataResource.SWITCH_PURPLE).createSprite();
				spriteGlow.getBlendingColor().set(224, 32, 224);
				break;
		}

		// load sound
		sampleBounce = ResourceManager.get(SampleResource.BOUNCE_GLASS);
		
		// create collision mask
		setObstacleMask(new CircleMask(this, 12f));
		
		// always start in on state
		on = true;
	}

	
	@Override
	public boolean castsShadow() {
		return true;
	}
	
	@Override
	public int getVariants() {
		// Must match the six cases in the constructor and the size of the door arrays indexed by
		// variant.
		return 6; // color variants
	}
	
	/**
	 * @return whether this switch is on or off
	 */
	public boolean isOn() {
		return on;
	}
	
	@Override
	public void onMarbleHit(Collision collision, Marble marble) {
		// The base hit handling runs on every hit. Only the first hit switches off and notifies
		// the level, so the logic hears once per switch.
		super.onMarbleHit(collision, marble);
		// catch already off state
		if (!on) return;
		
		// switch off
		on = false;
		// notify level that switch got triggered
		level.logic.onSwitchTriggered(this);
	}
	
	@Override
	public void render(RenderStage stage, int compiledX, int compiledY) {
		super.render(stage, compiledX, compiledY);
		if (stage == RenderStage.SHADOW) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			spriteShadow.setOpacity(visibility);
			spriteShadow.render(this.compiledX + compiledX, this.compiledY + compiledY);
			Mithril.getMithril().popView();
		}
		else if (stage == RenderStage.OBJECT) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			// While doors of this colour open, "on" and glow fade out as doorsAnimation goes from
			// 0 to 1 and "off" fades in. For example, at 0.25 with full visibility, "on" is at
			// 0.75 and "off" is at 0.25.
			if (level.logic.doorsOpening[variant]) {
				spriteOn.setOpacity(visibility * (1f - level.logic.doorsAnimation[variant]));
				spriteOn.render(this.compiledX + compiledX, this.compiledY + compiledY);
				spriteOff.setOpacity(visibility * level.logic.doorsAnimation[variant]);
				spriteOff.render(this.compiledX + compiledX, this.compiledY + compiledY);
				spriteGlow.setOpacity(visibility * (1f - level.logic.doorsAnimation[variant]));
				spriteGlow.render(this.compiledX + compiledX, this.compiledY + compiledY);
			}
			else if (on) {
				spriteOn.setOpacity(visibility);
				spriteOn.render(this.compiledX + compiledX, this.compiledY + compiledY);
				spriteGlow.setOpacity(visibility);
				spriteGlow.render(this.compiledX + compiledX, this.compiledY + compiledY);
			}
			else {
				spriteOff.setOpacity(visibility);
				spriteOff.render(this.compiledX + compiledX, this.compiledY + compiledY);
			}
			Mithril.getMithril().popView();
		}
	}
}
