package de.welromex.iroll.collisionmask;

import de.zenrarix.util.IntegerShell;
import de.welromex.iroll.CollisionMask;
import de.welromex.iroll.GameObject;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

/**
 * A {@link CollisionMask} that collects several sub-masks into one single mask entity.
 */
public class CompoundMask extends CollisionMask {
    /** A list of all sub-masks. */
    private List<CollisionMask> masks;
    /** Center of this mask's bounding circle. Copied from {@link #gameObject}'s position. */
    private Vector2f bcCenter;
    /** Radius of this mask's bounding circle. */
    private float bcRadius;
    /** Flag indicating if the mask is closed. */
    private boolean closed;
    /** x position offset of this mask to its corresponding object's x position. */
    private int dx;
    /** y position offset of this mask to its corresponding object's y position. */
    private int dy;
    /** Temporary data holder. Once allocated... */
    private Vector2f temp;
    /** Temporary data holder. Once allocated... */
    private Vector2f tempCollisionPoint;
    /** Temporary data holder. Once allocated... */
    private Vector2f tempCollisionNormal;
    /** Temporary data holder. Once allocated... */
    private IntegerShell tempPriority;
    
    /**
     * Creates a new compound mask that is linked to <code>obj</code>.
     * 
     * @param obj the {@link GameObject}.
     */
    public CompoundMask(GameObject obj) {
        super(obj);
        masks = new ArrayList<CollisionMask>();
        bcCenter = new Vector2f();
        // Half the diagonal of the game object's size, independent of any sub-masks added later.
        // For example, 30×40 gives 25.
        bcRadius = (float)(Math.sqrt(obj.getWidth() * obj.getWidth() + obj.getHeight() * obj.getHeight()) / 2d);
        temp = new Vector2f();
        tempCollisionPoint = new Vector2f();
        tempCollisionNormal = new Vector2f();
        tempPriority = new IntegerShell();
        // An empty compound counts as closed. addMask can only clear this flag, never set it
        // again.
        closed = true;
        // No masks exist yet, so this only positions the bounding circle.
        update();
    }
    
    /**
     * Adds a mask. This mask stays closed only if all added masks are closed.
     * 
     * @param m the collision mask.
     */
    public void addMask(CollisionMask m) {
        masks.add(m);
        // Once any open mask is added, this mask stays open.
        closed = closed && m.isClosed();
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
        return closed;
    }
    
    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#testCollisionWithCircle(org.lwjgl.util.vector.Vector2f, float, float, org.lwjgl.util.vector.Vector2f, org.lwjgl.util.vector.Vector2f, de.zenrarix.util.IntegerShell)
     */
    @Override
    public boolean testCollisionWithCircle(Vector2f center, float radius, float radiusSquared,
                                           Vector2f collisionPoint, Vector2f collisionNormal,
                                           IntegerShell priority) {
        // MAX_VALUE marks "no hit yet" and is checked after the loop.
        float minDistanceSquared = Float.MAX_VALUE;
        // Reset on every call so a priority from an earlier call cannot win a tie.
        tempPriority.value = Integer.MIN_VALUE;
        for (CollisionMask m : masks) {
            // The caller's output objects serve as scratch for every sub-mask. Sub-masks may write
            // them even on a miss, so the winning values are copied back after the loop.
            if (m.testCollisionWithCircle(center, radius, radiusSquared,
                                          collisionPoint, collisionNormal, priority)) {
                // The closest contact point to the circle's center wins.
                Vector2f.sub(center, collisionPoint, temp);
                float d = temp.lengthSquared();
                // A tie goes to the higher priority. At equal priority, the mask added first keeps
                // the hit.
                if (d < minDistanceSquared || (d == minDistanceSquared && priority.value > tempPriority.value)) {
                    minDistanceSquared = d;
                    tempCollisionPoint.set(collisionPoint);
                    tempCollisionNormal.set(collisionNormal);
                    tempPriority.value = priority.value;
                }
            }
        }
        // When nothing hit, false is returned, but the outputs may still hold values written by
        // sub-masks that missed.
        if (minDistanceSquared < Float.MAX_VALUE) {
            collisionPoint.set(tempCollisionPoint);
            collisionNormal.set(tempCollisionNormal);
            priority.value = tempPriority.value;
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#testCollisionWithPoint(org.lwjgl.util.vector.Vector2f)
     */
    @Override
    public boolean testCollisionWithPoint(Vector2f point) {
        for (CollisionMask m : masks) {
            // Returns on the first hit. Open masks such as LineMask never report point hits.
            if (m.testCollisionWithPoint(point)) return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see de.welromex.iroll.CollisionMask#update()
     */
    @Override
    public void update() {
        // dx and dy are never assigned in this class, so the bounding circle always sits on the
        // object's position.
        bcCenter.set(gameObject.x + dx, gameObject.y + dy);
        for (int i = 0; i < masks.size(); i++) {
            CollisionMask m = masks.get(i);
            // Each sub-mask recomputes its position from its own game object.
            m.update();
        }
    }
}
