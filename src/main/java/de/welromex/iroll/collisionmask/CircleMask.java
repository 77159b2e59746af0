package de.welromex.iroll.collisionmask;

import de.zenrarix.util.IntegerShell;
import de.welromex.iroll.CollisionMask;
import de.welromex.iroll.GameObject;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link CollisionMask} that represents a circle. The circle is positioned at the position of the corresponding {@link GameObject}
 * plus an optional offset.
 */
public class CircleMask extends CollisionMask {
    /** The Logger instance (one per class). */
    private static final Logger LOG = LoggerFactory.getLogger(CircleMask.class);
    static {
        LOG.debug("Class {} loaded.", CircleMask.class.getName());
    }
    /** The absolute center of the circle: ({@link GameObject#x} + {@link #dx}, {@link GameObject#y} + {@link #dy}). */
    private Vector2f center;
    /** The offset of the x value of the center of the circle. */
    private int dx;
    /** The offset of the y value of the center of the circle. */
    private int dy;
    /** The radius of the circle. */
    private float radius;
    /** The precalculated value of radius * radius. */
    private float radiusSquared;
    /** Pre-allocated temporary variable for intermediate results. */
    private Vector2f temp;
    
    /**
     * Creates a circle whose radius is derived from the width of <code>obj</code> (its radius is w / 2 - 1, using integer division).
     * The circle is centered at the position of <code>obj</code>.
     * 
     * @param obj the relative {@link GameObject}.
     */
    public CircleMask(GameObject obj) {
        // Integer division runs first, so widths 32 and 33 both give a radius of 15.
        this(obj, obj.getWidth() / 2 - 1, 0, 0);
    }
    
    /**
     * Creates a circle with radius <code>radius</code>. The circle is centered at the position of <code>obj</code>.
     * 
     * @param obj the relative {@link GameObject}.
     * @param radius the circle's radius.
     */
    public CircleMask(GameObject obj, float radius) {
        this(obj, radius, 0, 0);
    }
    
    /**
     * Creates a circle with radius <code>radius</code>. The circle is centered at the position of <code>obj</code> plus <code>(dx, dy)</code>.
     * 
     * @param obj the relative {@link GameObject}.
     * @param radius the circle's radius.
     * @param dx the circle's center x-offset (to {@link GameObject#x}).
     * @param dy the circle's center y-offset (to {@link GameObject#y}).
     */
    public CircleMask(GameObject obj, float radius, int dx, int dy) {
        // The offsets and the center vector must be set before update() runs, since update()
        // writes into center using dx and dy.
        super(obj);
        this.radius = radius;
        this.dx = dx;
        this.dy = dy;
        center = new Vector2f();
        // Cached so the point test can compare squared lengths without a square root. It must be
        // recomputed whenever radius changes.
        radiusSquared = radius * radius;
        temp = new Vector2f();
        update();
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#getBoundingCircleCenter()
     */
    @Override
    public Vector2f getBoundingCircleCenter() {
        // Returns the live vector that update() overwrites, so a caller that modifies it moves
        // this mask's center.
        return center;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#getBoundingCircleRadius()
     */
    @Override
    public float getBoundingCircleRadius() {
        return radius;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#isClosed()
     */
    @Override
    public boolean isClosed() {
        return true;
    }
    
    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#testCollisionWithCircle(org.lwjgl.util.vector.Vector2f, float, float, org.lwjgl.util.vector.Vector2f, org.lwjgl.util.vector.Vector2f, de.zenrarix.util.IntegerShell)
     */
    @Override
    public boolean testCollisionWithCircle(Vector2f center, float radius, float radiusSquared, Vector2f collisionPoint, Vector2f collisionNormal, IntegerShell priority) {
        // temp holds the vector from this circle's center to the other circle's center.
        Vector2f.sub(center, this.center, temp);
        // Touching circles count as a hit. With radii 3 and 4, centers exactly 7 apart collide.
        boolean hit = temp.length() <= radius + this.radius;
        if (!hit) return false;
        // The normal points from this circle toward the other circle's center.
        collisionNormal.set(temp);
        if (collisionNormal.lengthSquared() != 0) collisionNormal.normalise();
        // The collision point lies on the line between the two centers, reached from this center
        // along the normal.
        collisionPoint.set(collisionNormal);
        collisionPoint.scale(this.radius);
        Vector2f.add(this.center, collisionPoint, collisionPoint);
        // CompoundMask uses this priority to break ties between hits at equal distance, and the
        // higher value wins. RectangleMask gives 10 for sides and 1 for corners.
        priority.value = 5;
        return true;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#testCollisionWithPoint(org.lwjgl.util.vector.Vector2f)
     */
    @Override
    public boolean testCollisionWithPoint(Vector2f point) {
        Vector2f.sub(point, center, temp);
        // A point exactly on the circle's edge counts as inside.
        return temp.lengthSquared() <= radiusSquared;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#update()
     */
    @Override
    public void update() {
        // Must run after the game object moves, or the center lags one position behind.
        center.set(gameObject.x + dx, gameObject.y + dy);
    }
}
