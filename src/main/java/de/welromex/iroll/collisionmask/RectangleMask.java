package de.welromex.iroll.collisionmask;

import de.zenrarix.util.IntegerShell;
import de.welromex.iroll.CollisionMask;
import de.welromex.iroll.GameObject;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link CollisionMask} that represents a (non-rotated) rectangle. Its bounding circle is calculated from the
 * rectangle's width and height.
 */
public class RectangleMask extends CollisionMask {
    /** The Logger instance (one per class). */
    private static final Logger LOG = LoggerFactory.getLogger(RectangleMask.class);
    static {
        LOG.debug("Class {} loaded.", RectangleMask.class.getName());
    }
    /** Center of this mask's bounding circle. Copied from {@link #gameObject}'s position. */
    private Vector2f bcCenter;
    /** Radius of this mask's bounding circle. */
    private float bcRadius;
    /** x position offset of this mask to its corresponding object's x position. */
    private int dx;
    /** y position offset of this mask to its corresponding object's y position. */
    private int dy;
    /** Absolute x position of the rectangle's top-left point. */
    private int x;
    /** Absolute y position of the rectangle's top-left point. */
    private int y;
    /** width of rectangle, px. */
    private int w;
    /** height of rectangle, px */
    private int h;
    
    /**
     * Creates a new rectangle mask for <code>obj</code>. The dimension of the mask will be that of <code>obj</code>,
     * and the rectangle's corner points will match the formula (x, y) + +-(w/2, h/2).
     * 
     * @param obj the corresponding {@link GameObject}.
     */
    public RectangleMask(GameObject obj) {
        // The mask takes the object's full size and is centered on its position.
        this(obj, obj.getWidth(), obj.getHeight(), 0, 0);
    }
    
    /**
     * Creates a new rectangle mask for <code>obj</code> with the given dimension. The corner points of the rectangle will match
     * the formula (x, y) + +-(w/2, h/2).
     * 
     * @param obj the corresponding {@link GameObject}.
     * @param w the width of the rectangle, in px.
     * @param h the height of the rectangle, in px.
     */
    public RectangleMask(GameObject obj, int w, int h) {
        this(obj, w, h, 0, 0);
    }
    
    /**
     * Creates a new rectangle mask for <code>obj</code>. The dx, dy parameters can be used to shift the position of the mask in relation to
     * the game object's position. The corner points of the rectangle will match the formula (x, y) + +-(w/2, h/2).
     * 
     * @param obj the corresponding {@link GameObject}.
     * @param w the width of the rectangle, in px.
     * @param h the height of the rectangle, in px.
     * @param dx the mask's x position offset to the corresponding object's x position.
     * @param dy the mask's y position offset to the corresponding object's y position.
     */
    public RectangleMask(GameObject obj, int w, int h, int dx, int dy) {
        this(obj, w, h, dx, dy, false);
    }
    
    /**
     * Creates a new rectangle mask for <code>obj</code>. The dx, dy parameters can be used to shift the position of the mask in relation to
     * the game object's position. The corner points of the rectangle will match the formula (x, y) + +-(w/2, h/2).
     * 
     * @param obj the corresponding {@link GameObject}.
     * @param w the width of the rectangle, in px.
     * @param h the height of the rectangle, in px.
     * @param dx the mask's x position offset to the corresponding object's x position.
     * @param dy the mask's y position offset to the corresponding object's y position.
     * @param cornerNormalsAlignedToSides currently unused.
     */
    public RectangleMask(GameObject obj, int w, int h, int dx, int dy, boolean cornerNormalsAlignedToSides) {
        super(obj);
        this.dx = dx;
        this.dy = dy;
        this.w = w;
        this.h = h;
        bcCenter = new Vector2f();
        // Half the diagonal, so the circle encloses all four corners. For example, 30×40 gives 25.
        bcRadius = (float)(Math.sqrt(this.w * this.w + this.h * this.h) / 2d);
        // Must follow the assignment of w and h, because update() derives the corner from them.
        update();
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#getBoundingCircleCenter()
     */
    @Override
    public Vector2f getBoundingCircleCenter() {
        return bcCenter;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#getBoundingCircleRadius()
     */
    @Override
    public float getBoundingCircleRadius() {
        return bcRadius;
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
        // clamp the circle center onto the rectangle to get the closest point
        collisionPoint.set(center);
        // The normal stays zero when the center lies inside the rectangle on both axes.
        collisionNormal.set(0, 0);
        // Each axis is clamped independently. The matching normal component becomes -1 or +1 on
        // the side where the center lies outside.
        if (collisionPoint.x < x) {
            collisionPoint.x = x;
            collisionNormal.x = -1;
        }
        else if (collisionPoint.x > x + w) {
            collisionPoint.x = x + w;
            collisionNormal.x = +1;
        }
        if (collisionPoint.y < y) {
            collisionPoint.y = y;
            collisionNormal.y = -1;
        }
        else if (collisionPoint.y > y + h) {
            collisionPoint.y = y + h;
            collisionNormal.y = +1;
        }
        // corner hits get a lower priority than side hits
        if (collisionNormal.x != 0 && collisionNormal.y != 0) {
            priority.value = 1;
        }
        else {
            priority.value = 10;
        }
        // Skipped for a zero vector, which happens when the center is inside. A corner normal
        // becomes about (±0.707, ±0.707).
        if (collisionNormal.lengthSquared() != 0) collisionNormal.normalise();
        float distanceSquared = (center.x - collisionPoint.x) * (center.x - collisionPoint.x) + (center.y - collisionPoint.y) * (center.y - collisionPoint.y);
        // Strict comparison, so a circle that only touches the rectangle misses, unlike
        // CircleMask. The outputs are written even on a miss.
        return distanceSquared < radiusSquared;
    }
    
    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#testCollisionWithPoint(org.lwjgl.util.vector.Vector2f)
     */
    @Override
    public boolean testCollisionWithPoint(Vector2f point) {
        // Both edges are inclusive, so x through x + w all count.
        return point.x >= x && point.x <= x + w && point.y >= y && point.y <= y + h;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#update()
     */
    @Override
    public void update() {
        // Integer division: with w = 31 the left edge sits 15 left of the center and the right
        // edge 16 to the right.
        x = gameObject.x + dx - w / 2;
        y = gameObject.y + dy - h / 2;
        bcCenter.set(gameObject.x + dx, gameObject.y + dy);
    }
}
