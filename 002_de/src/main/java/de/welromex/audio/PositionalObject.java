/*
 * Holds the gain, position and velocity of a source or the listener in Java-side fields, kept in
 * step with OpenAL through subclass fetch and push hooks. The constructor fetches all three once
 * the handle exists. Each setter writes the field first and then pushes it, so the fields hold the
 * last value set through this class.
 */
package de.welromex.audio;

import java.awt.geom.Point2D;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An audio object located in space.
 */
public abstract class PositionalObject extends AlObject {

    private static final Logger LOGGER = LoggerFactory.getLogger(PositionalObject.class);

    static {
        LOGGER.debug("Class {} loaded.", PositionalObject.class.getName());
    }

    abstract void fetchGain();

    abstract void fetchPosition();

    abstract void fetchVelocity();

    abstract void pushGain();

    abstract void pushPosition();

    /**
     * NaN only until the constructor's fetchGain replaces it; HalfGainEffect reads this field, not
     * AL.
     */
    protected float gain = Float.NaN;
    protected final FloatBuffer position = BufferUtils.createFloatBuffer(3);
    private Point2D.Float positionPoint = null;
    protected final FloatBuffer velocity = BufferUtils.createFloatBuffer(3);
    private java.awt.geom.Point2D.Float velocityPoint = null;

    /**
     * When this body runs, AlObject has already set handle and the buffers above are allocated, so
     * the fetch overrides can use both. Subclass fields are still uninitialized at this point.
     */
    PositionalObject(AudioContext context) {
        super(context);
        fetchGain();
        fetchPosition();
        fetchVelocity();
    }

    public final void setGain(float gain) {
        this.gain = gain;
        pushGain();
    }

    public final void setPosition(float x, float y, float z) {
        position.put(0, x);
        position.put(1, y);
        position.put(2, z);
        pushPosition();
    }

    public final void setX(float x) {
        position.put(0, x);
        pushPosition();
    }

    public final void setZ(float z) {
        position.put(2, z);
        pushPosition();
    }

    @Override
    void appendDetails(StringBuilder builder) {
        builder.append(" gain=");
        builder.append(gain);

        // Shows only x and z, placed in the point's x and y. Velocity is printed the same way, and
        // only when any component is non-zero.
        builder.append(" position=");
        if (positionPoint == null) {
            positionPoint = new Point2D.Float();
        }
        positionPoint.x = position.get(0);
        positionPoint.y = position.get(2);
        builder.append(positionPoint);

        if (velocity.get(0) != 0 || velocity.get(1) != 0 || velocity.get(2) != 0) {
            builder.append(" velocity=");
            if (velocityPoint == null) {
                velocityPoint = new Point2D.Float();
            }
            velocityPoint.x = velocity.get(0);
            velocityPoint.y = velocity.get(2);
            builder.append(velocityPoint);
        }
    }

}
