package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.zenrarix.util.Dice;
import de.welromex.mithril.Mithril;
import de.welromex.silence.Source;
import de.welromex.silence.SourceVisitor;

import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an object in the level.
 */
public abstract class GameObject implements Renderable, SourceVisitor {

	/**
	 * Passed to render to select which pass is drawn.
	 */
	public static enum RenderStage {
		LAYER, LEVEL, OBJECT, SHADOW, STENCIL
	}

	protected static final Logger LOG = LoggerFactory.getLogger(GameObject.class);

	static {
		LOG.debug("Class {} loaded.", GameObject.class.getName());
	}

	/**
	 * Projected bounding box on screen. Set by {@link #compilePosition()}
	 */
	public int boundingXMin;
	/**
	 * Projected bounding box on screen. Set by {@link #compilePosition()}
	 */
	public int boundingYMin;
	/**
	 * Projected bounding box on screen. Set by {@link #compilePosition()}
	 */
	public int boundingXMax;
	/**
	 * Projected bounding box on screen. Set by {@link #compilePosition()}
	 */
	public int boundingYMax;

	public Clock clock;

	/**
	 * Projected X coordinate after heightmap lookup. Set by {@link #compilePosition()}
	 */
	protected int compiledX;

	/**
	 * Projected Y coordinate after heightmap lookup. Set by {@link #compilePosition()}
	 */
	protected int compiledY;

	/**
	 * Counts how often a marble entered the center.
	 */
	public int counterEnterCenter;

	/**
	 * Counts how often a marble entered the rim.
	 */
	public int counterEnterRim;

	/**
	 * Time when fading started. Relative to {@link #clock} of level.
	 */
	private float fadingStart;

	/**
	 * Fading duration in milliseconds, -1 if not fading.
	 */
	private int fadingTime;

	/** Time to keep the object after complete fadeout, in milliseconds. */
	private int keepingTime;

	/** Reference to parent. */
	protected Level level;

	public String name;

	/**
	 * Optional mask for obstacle collisions.
	 */
	public CollisionMask obstacleMask;

	/**
	 * Optional mask for zone collisions.
	 */
	public CollisionMask zoneMask;

	/** Whether the object is a preview without level position. */
	public boolean preview;

	/** Whether to remove the object after fading out. */
	private boolean removeAfterFade;

	public int shape;

	protected Vector2f tempProjectionTarget;

	public int variant;

	/**
	 * Stores the opacity value if the object is fading out. Set by {@link #update()}.
	 */
	protected float visibility;

	/**
	 * Set by {@link GameObject#update()} when it has {@link #fadingTime} enabled and is
	 * faded out long enough.
	 */
	public boolean wantsToBeRemoved;

	/** Horizontal position in the level. */
	public int x;

	/** Vertical position in the level. */
	public int y;

	/** Ground height at the position. Set by {@link #compilePosition()}. */
	public float z;


	/**
	 * A negative shape or variant picks a random one.
	 */
	protected GameObject(Level level, int x, int y, int shape, int variant) {
		// The level and its logic must exist before objects are built; the clock reference is
		// taken once here.
		this.level = level;
		this.clock = level.logic.clock;
		this.x = x;
		this.y = y;
		// getShapes and getVariants are called from the constructor, so subclass overrides run
		// before subclass fields are initialized and must not rely on them.
		this.shape = shape > -1 ? shape : Dice.getDice().roll(0, getShapes() - 1);
		this.variant = variant > -1 ? variant : Dice.getDice().roll(0, getVariants() - 1);
		this.obstacleMask = null;
		this.zoneMask = null;
		this.name = null;
		this.counterEnterCenter = 0;
		this.counterEnterRim = 0;
		// -1 means not fading; update tests fadingTime >= 0.
		this.fadingTime = -1;
		this.keepingTime = -1;
		this.preview = false;
		this.visibility = 1.0f;
		this.wantsToBeRemoved = false;
		this.z = 0;
		// Scratch vector reused by compilePosition, so each projected value must be read before
		// the next projection overwrites it.
		tempProjectionTarget = new Vector2f();
	}

	/**
	 * @return Whether the object affects the stencil buffer
	 */
	public boolean affectsStencilBuffer() {
		return false;
	}

	/**
	 * @return Whether the object blocks the movement of mobs
	 */
	public boolean blocksMobs() {
		return true;
	}

	/**
	 * @return Whether the object casts a shadow
	 */
	public boolean castsShadow() {
		return false;
	}

	/**
	 * Projects the position to the screen; previews get zeroed coordinates.
	 */
	public void compileGraphics() {
		// Previews have no level position, so projection is skipped and all derived coordinates
		// are zeroed.
		if (!preview) compilePosition();
		else {
			z = 0;
			compiledX = 0;
			compiledY = 0;
			boundingXMin = 0;
			boundingXMax = 0;
			boundingYMin = 0;
			boundingYMax = 0;
		}
	}

	/**
	 * z is set first because the center projection uses it. X extents come from opposite corners
	 * at height 0. YMin comes from one corner raised TILE_SIZE_DOUBLE (64) above its ground, YMax
	 * from the opposite corner at ground height. Half sizes use integer division, and the casts
	 * truncate.
	 */
	protected final void compilePosition() {
		z = level.getGroundHeight(x, y);
		Mithril.getMithril().isoMasterProject(x, y, z, tempProjectionTarget);
		compiledX = (int) tempProjectionTarget.x;
		compiledY = (int) tempProjectionTarget.y;
		Mithril.getMithril().isoMasterProject(
				x - getWidth() / 2, y + getHeight() / 2, 0, tempProjectionTarget);
		boundingXMin = (int) tempProjectionTarget.x;
		Mithril.getMithril().isoMasterProject(x + getWidth() / 2, y - getHeight() / 2, 0,
				tempProjectionTarget);
		boundingXMax = (int) tempProjectionTarget.x;
		Mithril.getMithril().isoMasterProject(
				x + getWidth() / 2, y + getHeight() / 2,
				level.getGroundHeight(x + getWidth() / 2, y + getHeight() / 2) + Constants.TILE_SIZE_DOUBLE,
				tempProjectionTarget);
		boundingYMin = (int) tempProjectionTarget.y;
		Mithril.getMithril().isoMasterProject(
				x - getWidth() / 2, y - getHeight() / 2, level.getGroundHeight(
						x - getWidth() / 2, y - getHeight() / 2), tempProjectionTarget);
		boundingYMax = (int) tempProjectionTarget.y;
	}

	/**
	 * Half-open box: with x = 100 and width 32, it covers 84..115. An odd width of 33 still gives
	 * d = 16 and the same range.
	 */
	public boolean contains(int x, int y) {
		int d = getWidth() / 2;
		if (this.x - d > x || x >= this.x + d) return false;
		d = getHeight() / 2;
		if (this.y - d > y || y >= this.y + d) return false;
		return true;
	}

	/**
	 * Afterwards level is null, so compileGraphics on a non-preview object would throw
	 * NullPointerException.
	 */
	public void disconnectFromLevel() {
		level = null;
	}

	/**
	 * Compares position, shape, variant and name, but not class or subclass state. Name is checked
	 * null-safely in both directions, so two null names match.
	 */
	public boolean equalPropertiesAs(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof GameObject)) return false;
		GameObject other = (GameObject) obj;

		if (x != other.x) return false;
		if (y != other.y) return false;
		if (shape != other.shape) return false;
		if (variant != other.variant) return false;
		if (name != null && !name.equals(other.name)) return false;
		if (other.name != null && !other.name.equals(name)) return false;

		return true;
	}

	/**
	 * Fade out by {@code fadingTime} ms.
	 * @param fadingTime In ms
	 * @param removeAfterFade
	 */
	public void fadeOut(int fadingTime, boolean removeAfterFade) {
		// Masks are dropped at once, so a fading object no longer collides.
		obstacleMask = null;
		zoneMask = null;
		fadingStart = clock.getMillisAsFloat();
		this.fadingTime = fadingTime;
		// With keepingTime -1, removal is requested on the first update where the fade completes.
		this.keepingTime = -1;
		this.removeAfterFade = removeAfterFade;
	}

	/**
	 * Fade out by {@code fadingTime} ms, then wait another {@code keepingTime} ms before
	 * the object wants to be removed.
	 * @param fadingTime In ms
	 * @param keepingTime In ms
	 */
	public void fadeOut(int fadingTime, int keepingTime) {
		obstacleMask = null;
		zoneMask = null;
		fadingStart = clock.getMillisAsFloat();
		this.fadingTime = fadingTime;
		this.keepingTime = keepingTime;
		this.removeAfterFade = true;
	}

	/**
	 * @return The proxy color in the editor, or {@code null}
	 */
	public ReadableColor getEditorProxyColor() {
		return null;
	}

	public int getHeight() {
		return Constants.TILE_SIZE;
	}

	/**
	 * @return Level layer: {@link Constants#LAYER_GROUND},
	 * {@link Constants#LAYER_SHADOWS} or {@link Constants#LAYER_OBJECTS}
	 */
	public int getLayer() {
		return Constants.LAYER_OBJECTS;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return Level layer of the shadow
	 */
	public int getShadowLayer() {
		return Constants.LAYER_SHADOWS;
	}

	public int getShape() {
		return shape;
	}

	/**
	 * @see #shape
	 * @see #setShape(int)
	 * @see #variant
	 */
	public int getShapes() {
		return 1;
	}

	public int getVariant() {
		return variant;
	}

	public int getVariants() {
		return 1;
	}

	public int getWidth() {
		return Constants.TILE_SIZE;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public boolean intersects(GameObject other) {
		return intersects(other, 0);
	}

	/**
	 * Converts the other object's centered box to top-left corner form.
	 */
	public boolean intersects(GameObject other, int inset) {
		return intersects(other.x - other.getWidth() / 2, other.y - other.getHeight() / 2,
				other.getWidth(), other.getHeight(), inset);
	}

	public boolean intersects(int x, int y, int width, int height) {
		return intersects(x, y, width, height, 0);
	}

	/**
	 * Edges are exclusive, and inset shrinks this box on every side. With x = 100 and width 32,
	 * the box spans 84..116; a rectangle starting at 116 does not touch it, and inset 4 narrows
	 * the box to 88..112. A negative inset grows it.
	 */
	public boolean intersects(int x, int y, int width, int height, int inset) {
		int d = getWidth() / 2;
		if (this.x + d - inset <= x) return false;
		if (this.x - d + inset >= x + width) return false;
		d = getHeight() / 2;
		if (this.y + d - inset <= y) return false;
		if (this.y - d + inset >= y + height) return false;
		return true;
	}

	/**
	 * @return Whether this object can be collected
	 */
	public boolean isCollectable() {
		return false;
	}

	/**
	 * @return Whether this object moves, so its collision masks need updates
	 */
	public boolean isMovable() {
		return false;
	}

	/**
	 * @return Whether the zone mask changes at runtime
	 */
	public boolean isZoneMaskDynamic() {
		return false;
	}

	/**
	 * @return Whether {@link #update()} is also needed in the editor
	 */
	public boolean needsUpdateInEditor() {
		return false;
	}

	public void onLevelLoaded() {
	}

	/**
	 * Counts the entry of a marble into the center.
	 */
	public boolean onMarbleEnterCenter(Collision collision, Marble marble) {
		// A null marble is not counted.
		if (marble != null) {
			counterEnterCenter++;
		}
		return false;
	}

	public boolean onMarbleEnterRim(Collision collision, Marble marble) {
		if (marble != null) {
			counterEnterRim++;
		}
		return false;
	}

	public boolean onMarbleExitCenter(Collision collision, Marble marble) {
		return false;
	}

	public boolean onMarbleExitRim(Collision collision, Marble marble) {
		return false;
	}

	public void onMarbleHit(Collision collision, Marble marble) {
	}

	public void render(RenderStage stage, int offsetX, int offsetY) {
	}

	/**
	 * @param name {@code null} or blank sets the name to {@code null}
	 */
	public void setName(String name) {
		// Blank names become null, so equalPropertiesAs treats them as unnamed.
		if (name != null) {
			name = name.trim();
			if (name.length() < 1) name = null;
		}
		this.name = name;
	}

	public void setObstacleMask(CollisionMask obstacleMask) {
		this.obstacleMask = obstacleMask;
	}

	public void setShape(int shape) {
		this.shape = shape;
	}

	public void setVariant(int variant) {
		this.variant = variant;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	public void setZoneMask(CollisionMask zoneMask) {
		this.zoneMask = zoneMask;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + x + ", " + y + ")";
	}

	/**
	 * Updates the fading state and {@link #visibility}.
	 */
	public void update() {
		// Visibility falls linearly: fadingTime 400 and 100 ms elapsed give 0.75. fadingTime 0
		// jumps straight to 0 without dividing. Without removeAfterFade the object stays at
		// visibility 0 and fadingTime is never reset.
		if (fadingTime >= 0) {
			float diff = clock.getMillisAsFloat() - fadingStart;
			if (diff >= fadingTime) {
				visibility = 0.0f;
				// With removeAfterFade, removal is requested once fadingTime + keepingTime ms have
				// passed, e.g. 500 + 1000 = 1500 ms.
				if (removeAfterFade && diff >= fadingTime + keepingTime) {
					fadingTime = -1;
					wantsToBeRemoved = true;
				}
			} else {
				visibility = 1.0f - diff / fadingTime;
			}
		} else {
			visibility = 1.0f;
		}
	}

	/**
	 * Updates the collision masks of movable objects.
	 */
	public void updateCollisionMasks() {
		// Only movable objects refresh their masks; static masks keep the geometry they were built
		// with.
		if (obstacleMask != null && isMovable()) obstacleMask.update();
		if (zoneMask != null && isMovable()) zoneMask.update();
	}

	@Override
	public void visit(Source source) {
	}
}
