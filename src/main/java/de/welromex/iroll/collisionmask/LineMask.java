package de.welromex.iroll.collisionmask;

import de.zenrarix.util.IntegerShell;
import de.welromex.iroll.CollisionMask;
import de.welromex.iroll.GameObject;

import org.lwjgl.util.vector.Vector2f;

/**
 * A {@link CollisionMask} that represents a line segment. The line segment is defined by two points (dx0, dy0) and (dx1, dy1). These points
 * are relative to their corresponding game object but do not have to match up with the game object's (x, y).
 */
public class LineMask extends CollisionMask {
    /** Center of this mask's bounding circle. Copied from {@link #gameObject}'s position. */
    private Vector2f bcCenter;
    /** Radius of this mask's bounding circle. */
    private float bcRadius;
    /** x position offset of this mask to its corresponding object's x position. */
    private int dx;
    /** y position offset of this mask to its corresponding object's y position. */
    private int dy;
    /** (delta) x position of the start of the line segment. */
    private int dx0;
    /** (delta) y position of the start of the line segment. */
    private int dy0;
    /** (delta) x position of the end of the line segment. */
    private int dx1;
    /** (delta) y position of the end of the line segment. */
    private int dy1;
    /** The absolute x position of the start of the line segment. */
    private int x0;
    /** The absolute y position of the start of the line segment. */
    private int y0;
    /** The absolute x position of the end of the line segment. */
    private int x1;
    /** The absolute y position of the end of the line segment. */
    private int y1;
    
    /**
     * Creates a line mask with endpoints at (dx0, dy0) and (dx1, dy1).
     * 
     * @param obj the corresponding game object.
     * @param dx0 the x position of the first endpoint.
     * @param dy0 the y position of the first endpoint.
     * @param dx1 the x position of the second endpoint.
     * @param dy1 the y position of the second endpoint.
     */
    public LineMask(GameObject obj, int dx0, int dy0, int dx1, int dy1) {
        // The endpoints are taken relative to the object's position with no extra offset.
        this(obj, dx0, dy0, dx1, dy1, 0, 0);
    }
    
    /**
     * Creates a line mask with endpoints at (dx + dx0, dy + dy0) and (dx + dx1, dy + dy1).
     * 
     * @param obj the corresponding game object.
     * @param dx0 the x position of the first endpoint.
     * @param dy0 the y position of the first endpoint.
     * @param dx1 the x position of the second endpoint.
     * @param dy1 the y position of the second endpoint.
     * @param dx the x offset.
     * @param dy the y offset.
     */
    public LineMask(GameObject obj, int dx0, int dy0, int dx1, int dy1, int dx, int dy) {
        super(obj);
        this.dx0 = dx0;
        this.dy0 = dy0;
        this.dx1 = dx1;
        this.dy1 = dy1;
        this.dx = dx;
        this.dy = dy;
        // The bounding circle is centered at the object plus (dx, dy), and the endpoints are
        // measured from there. The farther endpoint therefore sets the radius. Endpoints (3,4) and
        // (-6,8) give 5 and 10, so the radius is 10.
        double dist0 = Math.sqrt(dx0 * dx0 + dy0 * dy0);
        double dist1 = Math.sqrt(dx1 * dx1 + dy1 * dy1);
        bcRadius = (float)Math.max(dist0, dist1);
        bcCenter = new Vector2f();
        // Must follow the allocation of bcCenter, because update() writes into it.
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
    
    /**
     * Calculates the closest point on a line segment represented by two points from a given point.
     * 
     * @param x0 x-coordinate of the start of the line segment.
     * @param y0 y-coordinate of the start of the line segment.
     * @param x1 x-coordinate of the end of the line segment.
     * @param y1 y-coordinate of the end of the line segment.
     * @param px x-coordinate of the given point.
     * @param py y-coordinate of the given point.
     * @param result the closest point.
     * @return <code>true</code> if the closest point is on the segment, <code>false</code> if it is
     *         an endpoint of the segment.
     */
    private boolean closestPointOnSegmentFromPoint(float x0, float y0, float x1, float y1, float px, float py,
                                                   Vector2f result) {
        // v is the segment's direction and w is the vector from the start to the point. Their dot
        // product c0 is the projection along v, scaled by v's length.
        float vx = x1 - x0;
        float vy = y1 - y0;
        float wx = px - x0;
        float wy = py - y0;
        float c0 = vx * wx + vy * wy;
        // The point lies at or before the start, so the start is the closest point. A zero-length
        // segment also ends here, because c0 is 0, so the division below never sees c1 = 0.
        if (c0 <= 0) {
            result.set(x0, y0);
            return false;
        }
        float c1 = vx * vx + vy * vy;
        // The projection reaches or passes the end of the segment.
        if (c1 <= c0) {
            result.set(x1, y1);
            return false;
        }
        // t lies strictly between 0 and 1. For the segment (0,0)-(10,0) and the point (4,3): c0 =
        // 40, c1 = 100, t = 0.4, which gives (4,0).
        float t = c0 / c1;
        result.set(x0 + t * vx, y0 + t * vy);
        return true;
    }
    
    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#isClosed()
     */
    @Override
    public boolean isClosed() {
        // A segment has no inside, so it is open.
        return false;
    }
    
    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#testCollisionWithCircle(org.lwjgl.util.vector.Vector2f, float, float, org.lwjgl.util.vector.Vector2f, org.lwjgl.util.vector.Vector2f, de.zenrarix.util.IntegerShell)
     */
    @Override
    public boolean testCollisionWithCircle(Vector2f center, float radius, float radiusSquared, Vector2f collisionPoint,
                                           Vector2f collisionNormal, IntegerShell priority) {

        // Hits count only where the projection falls strictly inside the segment. A circle nearest
        // to an endpoint gets no hit, even when it overlaps that endpoint.
        boolean onSegment = closestPointOnSegmentFromPoint(x0, y0, x1, y1, center.x, center.y, collisionPoint);
        if (!onSegment) return false;
        
        // here, collisionPoint holds the closest point on the segment
        float distanceSquared = (center.x - collisionPoint.x) * (center.x - collisionPoint.x) + (center.y - collisionPoint.y) * (center.y - collisionPoint.y);
        // A distance exactly equal to the radius still counts as a hit.
        if (distanceSquared > radiusSquared) return false;
        
        // we have a hit
        priority.value = 5;
        // The normal points from the segment toward the circle's center.
        Vector2f.sub(center, collisionPoint, collisionNormal);
        // A center lying on the segment uses the segment's perpendicular instead.
        if (collisionNormal.lengthSquared() == 0) collisionNormal.set(y0 - y1, x1 - x0);
        collisionNormal.normalise();
        return true;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#testCollisionWithPoint(org.lwjgl.util.vector.Vector2f)
     */
    @Override
    public boolean testCollisionWithPoint(Vector2f point) {
        // A segment has no area, so points never hit.
        return false;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#update()
     */
    @Override
    public void update() {
        // Endpoints are cached as absolute ints. This must run after the object moves.
        x0 = gameObject.x + dx + dx0;
        y0 = gameObject.y + dy + dy0;
        x1 = gameObject.x + dx + dx1;
        y1 = gameObject.y + dy + dy1;
        bcCenter.set(gameObject.x + dx, gameObject.y + dy);
    }
}
