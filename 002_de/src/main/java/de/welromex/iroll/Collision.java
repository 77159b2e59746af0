package de.welromex.iroll;

import org.lwjgl.util.vector.Vector2f;

// -----------------------------------------------------------------------------
/**
 * Refers to a collision with a level object.
 */
// -----------------------------------------------------------------------------
public final class Collision {

    // -------------------------------------------------------------------------
    /**
     * Shared comparator instance.
     *
     * @see DepthComparator
     */
    public final static DepthComparator DEFAULT = new DepthComparator();

    // -------------------------------------------------------------------------
    /**
     * The current velocity of the impacting object.
     */
    public Vector2f velocity;

    // -------------------------------------------------------------------------
    /**
     * The position of the collision.
     */
    public Vector2f position;

    // -------------------------------------------------------------------------
    /**
     * The normal of the collision.
     */
    public Vector2f normal;

    // -------------------------------------------------------------------------
    /**
     * The offset where the body rests against the obstacle.
     */
    public float offset;

    // -------------------------------------------------------------------------
    /**
     * The collision time relative to the current physics step.
     */
    public float time;

    // -------------------------------------------------------------------------
    /**
     * The clock tick of the level object when the collision was created.
     */
    public long frame;

    // -------------------------------------------------------------------------
    /**
     * The collided level object.
     */
    public LevelObject gameObject;

    // -------------------------------------------------------------------------
    /**
     * The event type.
     */
    public CollisionEvent type;

    // -------------------------------------------------------------------------
    /**
     * Remember which side we hit.
     */
    public int side;

    // -------------------------------------------------------------------------
    /**
     * Create a new instance of {@link Collision}.
     */
    public Collision(LevelObject gameObject1, Vector2f point,
            Vector2f position1, Vector2f velocity1, Vector2f normal,
            float offset, float time, CollisionEvent type1, int side) {
        // gameObject1 must not be null, because its clock is read below.
        this.gameObject = gameObject1;
        // The point is copied but not kept
        new Vector2f(point);
        // The vectors are copied, so later changes to the caller's vectors do not alter this
        // record, and changes made here do not leak back.
        this.position = new Vector2f(position1);
        this.velocity = new Vector2f(velocity1);
        this.normal = new Vector2f(normal);
        this.offset = offset;
        this.time = time;
        this.type = type1;
        this.side = side;
        // Stamps the object's clock at creation, so a stored collision can be compared with the
        // object's current tick.
        this.frame = gameObject1.clock.getTicks();
    }

    @Override
    public final String toString() {
        // Shows only the object, time and type; vectors, offset, side and frame are left out.
        return "Collision [gameObject=" + gameObject + ", time=" + time
                + ", type=" + type + "]";
    }
}
