package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.SampleSourcePool;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.Sprite;
import de.welromex.silence.Sample;

import org.lwjgl.util.ReadableColor;

/**
 * An abstract collectable item.
 */
public abstract class AbstractCollectable extends GameObject {
	/**
	 * Flag if the collectable has been collected.
	 */
	protected boolean collected;
	/**
	 * The optional collection emitter's blending color (used to increase
	 * recognizability by matching with the emitter color)
	 */
	protected ReadableColor colorEmitter;
	/**
	 * The collect particle emitter to be rendered colored.
	 */
	protected ParticleEmitter emitterCollectColor;
	/**
	 * The collect particle emitter data to be rendered colored.
	 */
	protected ParticleEmitterData emitterDataCollectColor;
	/**
	 * The collect particle emitter data to be rendered white. 
	 */
	protected ParticleEmitterData emitterDataCollectWhite;
	/**
	 * The collect particle emitter to be rendered white. 
	 */
	protected ParticleEmitter emitterCollectWhite;
	/**
	 * The sample to be played when collecting the item.
	 */
	protected Sample sampleOnCollect;
	/**
	 * The sprite for the object.
	 */
	protected Sprite sprite;
	/**
	 * The shadow sprite.
	 */
	protected Sprite spriteShadow;

	/**
	 * Creates a new collectable.
	 * 
	 * @param level The level
	 * @param x The x-coordinate
	 * @param y The y-coordinate
	 * @param shape The shape
	 * @param variant The variant
	 */
	protected AbstractCollectable(Level level, int x, int y, int shape,
			int variant) {
		super(level, x, y, shape, variant);
		emitterCollectColor = null;
		emitterDataCollectColor = null;
		emitterDataCollectWhite = null;
		emitterCollectWhite = null;
		sprite = null;
		// The pickup zone is a circle of radius 28 inside the 64 by 64 footprint, so the marble
		// must reach nearly to the centre before it counts as touching the item.
		this.setZoneMask(new CircleMask(this, 28));
	}

	/*
	 * (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#blocksMobs()
	 */
	@Override
	public boolean blocksMobs() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#castsShadow()
	 */
	@Override
	public boolean castsShadow() {
		return true;
	}

	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#getHeight()
	 */
	@Override
	public int getHeight() {
		return 64;
	}

	/*
	 * (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#getWidth()
	 */
	@Override
	public int getWidth() {
		return 64;
	}

	/**
	 * (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#isCollectable()
	 */
	@Override
	public boolean isCollectable() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#onMarbleEnterRim(de.welromex.iroll.Collision, de.welromex.iroll.Marble)
	 */
	@Override
	public boolean onMarbleEnterRim(final Collision collision, final Marble marble) {
		super.onMarbleEnterRim(collision, marble);
		// Collection happens once. Later rim entries return here before any sound or particles are
		// triggered again.
		if (collected) {
			return false;
		}
		collected = true;
		// Each emitter is created only when a subclass has set its data. The blending colour is
		// applied only when one is also given.
		if (emitterDataCollectColor != null) {
			emitterCollectColor = new ParticleEmitter(clock, emitterDataCollectColor);
			if (colorEmitter != null) {
				emitterCollectColor.setBlendingColor(colorEmitter);
			}
		}
		if (emitterDataCollectWhite != null) {
			emitterCollectWhite = new ParticleEmitter(clock, emitterDataCollectWhite);
		}
		// The sample is played at this object's position on the first entry only.
		SampleSourcePool.DEFAULT.play(sampleOnCollect, this);
				
		return false;
	}
	
	/**
	 * (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#render(de.welromex.iroll.GameObject.RenderStage, int, int)
	 */
	@Override
	public void render(final RenderStage stage, final int offsetX, final int offsetY) {
		super.render(stage, offsetX, offsetY);
		
		if (stage == RenderStage.SHADOW && spriteShadow != null) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			spriteShadow.setOpacity(visibility);
			spriteShadow.render(this.compiledX + offsetX, this.compiledY + offsetY);
			Mithril.getMithril().popView();
		}

		else if (stage == RenderStage.OBJECT && sprite != null) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			// Opacity and scaling are saved here and restored after drawing, so the fade does not
			// build up over frames. With visibility 0.5, opacity is halved and scaling grows by
			// 0.5. With visibility 1 the sprite is drawn unchanged.
			final float tempOpacity = sprite.getOpacity();
			final float tempScaling = sprite.getScaling();
			sprite.setOpacity(tempOpacity * visibility);
			sprite.setScaling(tempScaling + (1 - visibility));
			sprite.render(this.compiledX + offsetX, this.compiledY + offsetY);
			sprite.setOpacity(tempOpacity);
			sprite.setScaling(tempScaling);
			Mithril.getMithril().popView();
		}
		
		else if (stage == RenderStage.LAYER) {
			// Each emitter's particles are drawn while that emitter is alive, independently of the
			// other.
			if (emitterCollectColor != null || emitterCollectWhite != null) {
				Mithril.getMithril().pushView();	
				Mithril.getMithril().setView2D();
				// Both emitters are drawn 15 units above the object's compiled position on the y
				// axis.
				if (emitterCollectColor != null) {
					SimpleOpenGLRenderer.render(emitterCollectColor, this.compiledX + offsetX, this.compiledY + offsetY - 15);
				}
				if (emitterCollectWhite != null) {
					SimpleOpenGLRenderer.render(emitterCollectWhite, this.compiledX + offsetX, this.compiledY + offsetY - 15);
				}
				Mithril.getMithril().popView();
			}
		}		
	}
	
	/* (non-Javadoc)
	 * @see de.welromex.iroll.GameObject#update()
	 */
	@Override
	public void update() {
		super.update();
		// Each emitter is advanced and dropped independently once it has finished, so render stops
		// drawing it.
		if (emitterCollectColor != null) {
			emitterCollectColor.update();
			if (emitterCollectColor.isFinished()) {
				emitterCollectColor = null;
			}
		}
		if (emitterCollectWhite != null) {
			emitterCollectWhite.update();
			if (emitterCollectWhite.isFinished()) {
				emitterCollectWhite = null;
			}
		}
	}
}
