package de.welromex.iroll.gameobject;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.StillSprite;

/**
 * The marble is teleported to a teleporter exit. The marble stays
 * inside the teleporter for a short time before the jump.
 */
public class Teleporter extends GameObject {

	/** Number of supported shapes */
	public static final int SHAPES = 10;
	
	/** Time in milliseconds the marble stays in the teleporter before the jump */
	public static final int TELEPORT_DELAY = 2000;
	
	/** This emitter renders around the base */
	private ParticleEmitter emitterBase;
	/** This emitter renders the field */
	private ParticleEmitter emitterField;
	/** Emitter data for base effect */
	private ParticleEmitterData emitterDataBase;
	/** Emitter data used for field data */
	private ParticleEmitterData emitterDataField;
	
	/** Sprite for base layer */
	protected StillSprite spriteBase;
	
	/** Shows whether the marble is currently inside this teleporter */
	private boolean teleporting;
	/** Absolute time of start time of teleport */
	private long teleportStart;


	/**
	 * Creates a new Teleporter object
	 * 
	 * @param level level this object belongs to
	 * @param x X coordinate of grid cell
	 * @param y Y coordinate of grid cell
	 * @param shape id of the shape
	 * @param variant id of the variant
	 */
	public Teleporter(Level level, int x, int y, int shape, int variant) {
		super(level, x, y, shape, variant);

		spriteBase = ResourceManager.get(StillSpriteDataResource.TELEPORTER_BASE).createSprite();

		// Both emitters stay null until compileGraphics. update and render use them, so
		// compileGraphics must run first.
		emitterBase = null;
		emitterDataBase = ParticleEffectsManager.getEmitterData("teleporterBase");

		emitterField = null;
		emitterDataField = ParticleEffectsManager.getEmitterData("teleporterField");
		
		// create collision mask
		setZoneMask(new CircleMask(this, 26f));
	}
	

	@Override
	public boolean castsShadow() {
		return true;
	}
	
	@Override
	public void compileGraphics() {
		super.compileGraphics();

		// One clock is shared by both emitters.
		Clock clock = new DefaultClock().start();

		// setup emitters for 3D position in level
		emitterBase = new ParticleEmitter(clock, emitterDataBase);
		// The base emitter lives in level coordinates (x, y, z). It is therefore rendered outside
		// the 2D view with offset 0, 0.
		emitterBase.location.set(x, y, z);

		// setup emitter for 2D position in screen
		emitterField = new ParticleEmitter(clock, emitterDataField);
		// The field emitter sits 16 px above the object's screen position. It is rendered inside
		// the 2D view, shifted by the render offsets.
		emitterField.location.set(compiledX, compiledY - 16);
	}

	@Override
	public int getShapes() {
		return SHAPES;
	}

	@Override
	public boolean onMarbleEnterCenter(Collision collision, Marble marble) {
		super.onMarbleEnterCenter(collision, marble);
		
		// Entering again while a teleport runs neither restarts the timer nor notifies the logic a
		// second time.
		if (!teleporting) {
			// start teleporting
			teleporting = true;
			// The timer uses the game clock, the same one update compares against.
			teleportStart = level.logic.getGame().getClock().getMillis();
			
			// notify level logic
			level.logic.onTeleporting(this);
		}
		
		return true;
	}
	
	@Override
	public void render(RenderStage stage, int compiledX, int compiledY) {
		super.render(stage, compiledX, compiledY);
		if (stage == RenderStage.SHADOW) {
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			spriteBase.setOpacity(visibility);
			spriteBase.render(this.compiledX + compiledX, this.compiledY + compiledY);
			Mithril.getMithril().popView();
			// Drawn after popView, so this emitter uses the 3D view.
			SimpleOpenGLRenderer.render(emitterBase, 0, 0);
		}
		else if (stage == RenderStage.OBJECT) {
			// particles
			Mithril.getMithril().pushView();
			Mithril.getMithril().setView2D();
			SimpleOpenGLRenderer.render(emitterField, compiledX, compiledY);
			Mithril.getMithril().popView();
		}
	}
	
	@Override
	public void update() {
		super.update();
		emitterBase.update();
		emitterField.update();
		// The teleport finishes on the first update strictly after TELEPORT_DELAY. A start at
		// 10000 ms is still running at 12000 and ends at 12001.
		if (teleporting) {
			// still teleporting ?
			if (level.logic.getGame().getClock().getMillis() - teleportStart > TELEPORT_DELAY) {
				// notify level logic that teleport has finished
				level.logic.onTeleported(this);
				// Clearing the flag after notifying lets the next entry start a new teleport.
				teleporting = false;
			}
		}
	}
}
