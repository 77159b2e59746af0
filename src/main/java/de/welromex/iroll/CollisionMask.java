package de.welromex.iroll;

import de.zenrarix.util.IntegerShell;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Collision geometry owned by one GameObject, used as its obstacle or zone mask. GameObject calls
 * update only for movable objects, and fadeOut drops both masks.
 */
public abstract class CollisionMask {
    private static final Logger LOG = LoggerFactory.getLogger(CollisionMask.class);

    static {
        LOG.debug("Class {} loaded.", CollisionMask.class.getName());
    }

    /**
     * The owning object; public and reassignable, so nothing ties it to the object holding this
     * mask.
     */
    public GameObject gameObject;

    public CollisionMask(GameObject gameObject) {
        this.gameObject = gameObject;
    }

    /**
     * Returns the center of the circle that bounds the collision mask.
     * @return Center point coordinate
     */
    public abstract Vector2f getBoundingCircleCenter();

    /**
     * Returns the radius of the circle that bounds the whole collision mask.
     * @return Radius
     */
    public abstract float getBoundingCircleRadius();

    /**
     * Returns whether this collision mask is closed.
     * @return Whether this mask is closed
     */
    public abstract boolean isClosed();

    /**
     * Tests collision of a circle with this collision mask.
     */
    public abstract boolean testCollisionWithCircle(Vector2f r, float damping,
            float radius, Vector2f lastSafePosition, Vector2f normal,
            IntegerShell boxIndex);

    /**
     * Tests collision of a point with this collision mask.
     */
    public abstract boolean testCollisionWithPoint(Vector2f centerOfGravity);

    /**
     * Updates the collision mask.
     */
    public abstract void update();
}
