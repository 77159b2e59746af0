/*
 * Models a 32 by 32 coin worth 5 points that casts no shadow. The constructor sets the collect
 * sound, the particle effects and a circular zone of radius 20. compileGraphics builds a spinning
 * sprite. The first rim entry by a marble runs the base collect handling, reports the coin to the
 * level logic, adds the points, halves the scale of both collect emitters and fades the coin out.
 */
package de.welromex.iroll.gameobject;

import de.zenrarix.util.Dice;
import de.welromex.iroll.AnimatedSpriteDataResource;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.sprite.AnimatedSprite;

import org.lwjgl.util.ReadableColor;

public class Coin extends AbstractCollectable
{
	public Coin(Level level, int column, int row, int shape, int variant)
	{
		super(level, column, row, shape, variant);

		this.sampleOnCollect = ResourceManager.get(SampleResource.MONEY);
		this.emitterDataCollectColor = ParticleEffectsManager.getEmitterData("collectColor");
		this.emitterDataCollectWhite = ParticleEffectsManager.getEmitterData("collectWhite");
		setZoneMask(new CircleMask(this, 20f));
	}

	@Override
	public boolean castsShadow()
	{
		return false;
	}

	@Override
	public void compileGraphics()
	{
		super.compileGraphics();

		// random time shift so that coins don't spin in sync
		final AnimatedSprite animatedSprite = ResourceManager.get(AnimatedSpriteDataResource.COIN).createSprite();
		// The shift is a random time between 0 and one full animation duration, so neighbouring
		// coins show different frames.
		animatedSprite.setTimeShift(Dice.getDice().roll(0f, animatedSprite.getDuration()));
		animatedSprite.start();
		this.sprite = animatedSprite;

		// The colour emitter is tinted orange for coins.
		this.colorEmitter = ReadableColor.ORANGE;
	}

	@Override
	public int getHeight()
	{
		return 32;
	}

	public int getValue()
	{
		return 5;
	}

	@Override
	public int getWidth()
	{
		return 32;
	}

	@Override
	public boolean onMarbleEnterRim(Collision collision, Marble marble)
	{
		// Once the coin is collected, later rim entries return false and award nothing more.
		if(collected)
			return false;
		
		super.onMarbleEnterRim(collision, marble);
		level.logic.onCoinCollected(this);
		level.logic.game.addPoints(getValue(), x, y, (int)(z + 32));
		// Both collect emitters run at half scale for this coin.
		this.emitterCollectColor.scaling = 0.5f;
		this.emitterCollectWhite.scaling = 0.5f;
		
		fadeOut(250, 750);
		return true;
	}

}
