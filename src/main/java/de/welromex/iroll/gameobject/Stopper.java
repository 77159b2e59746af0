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
 * Solid obstacle that brakes the marble upon contact.
 */
public class Stopper extends AbstractSolidWall {
	
	/** Body texture */
	protected StillSprite spriteBody;
	/** Shadow texture */
	protected StillSprite spriteShadow;

	
	/**
	 * Creates a new Stopper object
	 * 
	 * @param level level this object belongs to
	 * @param x center X coordinate of grid cell containing this object
	 * @param y center Y coordinate of grid cell containing this object
	 * @param shape id of the shape
	 * @param variant id of the variant
	 */
	public Stopper(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);
		// Collision uses a circle of radius 26, while the reported size is 64 × 64.
		setObstacleMask(new CircleMask(this, 26f));
		
		// create sprite
		spriteBody = ResourceManager.get(StillSpriteDataResource.BUMPER_RED).createSprite();
		// The shadow sprite is drawn in the SHADOW stage and the body in the OBJECT stage, each in
		// its own pass.
		spriteShadow = ResourceManager.get(StillSpriteDataResource.BUMPER_SHADOW).createSprite();
		
		// load sound
		sampleBounce = ResourceManager.get(SampleResource.BOUNCE_SLOW);
	}

	
	@Override
	public boolean castsShadow() {
		return true;
	}

	@Override
	public int getHeight() {
		return 64;
	}
	
	@Override
	public int getWidth() {
		return 64;
	}
	
	@Override
	public void onMarbleHit(Collision collision, Marble marble) {
		// The base hit handling runs first; the brake is then applied on every hit.
		super.onMarbleHit(collision, marble);
		// brake marble
		marble.brake(50);
	}
	
	@Override
	public void render(RenderStage stage, int compiledX, int compiledY) {
		super.render(stage, compiledX, compiledY);
		if (stage == RenderStage.SHADOW) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			// Both sprites follow visibility, so the object fades as a whole.
			spriteShadow.setOpacity(visibility);
			spriteShadow.render(this.compiledX + compiledX, this.compiledY + compiledY);
			Mithril.getMithril().popView();
		}
		else if (stage == RenderStage.OBJECT) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			spriteBody.setOpacity(visibility);
			spriteBody.render(this.compiledX + compiledX, this.compiledY + compiledY);
			Mithril.getMithril().popView();
		}
	}
}
