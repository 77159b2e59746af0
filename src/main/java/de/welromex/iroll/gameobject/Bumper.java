/*
 * Models a round 64 by 64 bumper with a circular obstacle area of radius 26. On every marble hit
 * it runs the base wall handling and awards moneyOnHit points if that is positive. It then adds a
 * fixed kick along the collision normal to the marble's velocity. render draws the shadow sprite
 * in the SHADOW stage and the body sprite in the OBJECT stage.
 */
package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.sprite.StillSprite;

import org.lwjgl.util.vector.Vector2f;

public class Bumper extends AbstractSolidWall
{
	protected StillSprite spriteBody;
	protected StillSprite spriteShadow;
	/**
	 * Starts at 0, which awards nothing; only setMoneyOnHit makes a hit pay.
	 */
	private int moneyOnHit;
	/**
	 * Scratch vector reused on every hit, so the kick needs no new allocation.
	 */
	private Vector2f temp;

	public Bumper(Level level, int column, int row, int shape, int variant)
	{
		super(level, column, row, shape, variant);

		this.moneyOnHit = 0;
		setObstacleMask(new CircleMask(this, 26f));

		this.spriteBody = ResourceManager.get(StillSpriteDataResource.BUMPER_GREEN).createSprite();
		this.spriteShadow = ResourceManager.get(StillSpriteDataResource.BUMPER_SHADOW).createSprite();

		this.sampleBounce = ResourceManager.get(SampleResource.BOUNCE_SPEED);
		this.temp = new Vector2f();
	}

	@Override
	public boolean castsShadow()
	{
		return true;
	}

	@Override
	public int getHeight()
	{
		return 64;
	}

	public int getMoneyOnHit()
	{
		return this.moneyOnHit;
	}

	@Override
	public int getWidth()
	{
		return 64;
	}

	@Override
	public void onMarbleHit(Collision collision, Marble marble)
	{
		super.onMarbleHit(collision, marble);

		if(this.moneyOnHit > 0)
			level.logic.game.addPoints(this.moneyOnHit, x, y, (int)(z + 32));

		// kick the marble away along the collision normal
		this.temp.set(collision.normal);
		// The kick is the normal times 5000, independent of the marble's incoming speed; for
		// example, a normal of (0, -1) adds (0, -5000).
		this.temp.scale(5000f);
		// The sum is written back into marble.velocity in place.
		Vector2f.add(marble.velocity, temp, marble.velocity);
	}

	@Override
	public void render(GameObject.RenderStage stage, int offsetX, int offsetY)
	{
		super.render(stage, offsetX, offsetY);

		if(stage == GameObject.RenderStage.SHADOW)
		{
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			this.spriteShadow.setOpacity(visibility);
			this.spriteShadow.render(compiledX + offsetX, compiledY + offsetY);
			Mithril.getMithril().popView();
		}

		else if(stage == GameObject.RenderStage.OBJECT)
		{
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			this.spriteBody.setOpacity(visibility);
			this.spriteBody.render(compiledX + offsetX, compiledY + offsetY);
			Mithril.getMithril().popView();
		}

	}

	public void setMoneyOnHit(int moneyOnHit)
	{
		this.moneyOnHit = moneyOnHit;
	}

}
