package de.welromex.silence;

import java.awt.geom.Point2D;
import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps a Java-side copy of gain, position and velocity. Getters read the copy, and setters update
 * it and then push it to OpenAL.
 */
public abstract class SilenceSpatial extends SilenceObject
{
	private static final Logger LOG = LoggerFactory.getLogger(SilenceSpatial.class);

	/**
	 * NaN only until alGetGain runs in the constructor.
	 */
	protected float gain = Float.NaN;
	protected final FloatBuffer position = BufferUtils.createFloatBuffer(3);
	private Point2D.Float position2D = null;
	protected final FloatBuffer velocity = BufferUtils.createFloatBuffer(3);
	private Point2D.Float velocity2D = null;

	static
	{
		LOG.debug("Class {} loaded.", SilenceSpatial.class.getName());
	}

	SilenceSpatial(Silence silence)
	{
		super(silence);
		// By now the OpenAL object exists, so the copies start from OpenAL's current values.
		// Subclass field initialisers have not run yet.
		alGetGain();
		alGetPosition();
		alGetVelocity();
	}

	/**
	 * Gets the gain from OpenAL.
	 */
	abstract void alGetGain();

	/**
	 * Gets the position from OpenAL.
	 */
	abstract void alGetPosition();

	/**
	 * Gets the velocity from OpenAL.
	 */
	abstract void alGetVelocity();

	/*
	 * Sets a new gain to OpenAL.
	 */
	abstract void alSetGain();

	/*
	 * Send a new position to OpenAL.
	 */
	abstract void alSetPosition();

	/*
	 * Send a new velocity to OpenAL.
	 */
	abstract void alSetVelocity();

	/**
	 * Returns the gain of this object.
	 */
	public float getGain()
	{
		return gain;
	}

	/**
	 * Gets the position of this object.
	 */
	public FloatBuffer getPosition()
	{
		// A read-only view sharing the same storage, so later setters show through it.
		return position.asReadOnlyBuffer();
	}

	/**
	 * Gets the position of this object, projected to the 2D XZ-plane.
	 */
	public Point2D getPosition2D()
	{
		// One Point2D instance is reused and overwritten on every call. Callers must copy it to
		// keep a value.
		if(position2D == null)
		{
			position2D = new Point2D.Float();
		}
		position2D.x = position.get(0);
		// The 2D y takes the Z coordinate, and the Y axis is dropped.
		position2D.y = position.get(2);
		return position2D;
	}

	/**
	 * Gets the X coordinate of this object's position.
	 */
	public float getPositionX()
	{
		return position.get(0);
	}

	public float getPositionY()
	{
		return position.get(1);
	}

	public float getPositionZ()
	{
		return position.get(2);
	}

	/**
	 * Gets the velocity of this object.
	 */
	public FloatBuffer getVelocity()
	{
		return velocity.asReadOnlyBuffer();
	}

	/**
	 * Gets the velocity of this object, projected to the 2D XZ-plane.
	 */
	public Point2D.Float getVelocity2D()
	{
		if(velocity2D == null)
		{
			velocity2D = new Point2D.Float();
		}
		velocity2D.x = velocity.get(0);
		velocity2D.y = velocity.get(2);
		return velocity2D;
	}

	public float getVelocityX()
	{
		return velocity.get(0);
	}

	public float getVelocityY()
	{
		return velocity.get(1);
	}

	public float getVelocityZ()
	{
		return velocity.get(2);
	}

	/**
	 * Sets the gain (volume) of this object.
	 */
	public void setGain(float gain)
	{
		this.gain = gain;
		alSetGain();
	}

	/**
	 * Sets the position of this object on all three axes.
	 */
	public void setPosition(float x, float y, float z)
	{
		position.put(0, x);
		position.put(1, y);
		position.put(2, z);
		alSetPosition();
	}

	/**
	 * Sets the position for this object.
	 */
	public void setPosition(FloatBuffer buffer)
	{
		// Reads from the argument's position and advances it. More than 3 remaining floats throw
		// BufferOverflowException.
		position.clear();
		position.put(buffer);
		position.flip();
		alSetPosition();
	}

	public void setPositionX(float position)
	{
		this.position.put(0, position);
		alSetPosition();
	}

	public void setPositionY(float position)
	{
		this.position.put(1, position);
		alSetPosition();
	}

	public void setPositionZ(float position)
	{
		this.position.put(2, position);
		alSetPosition();
	}

	/**
	 * Sets the velocity of this object on all three axes.
	 */
	public void setVelocity(float x, float y, float z)
	{
		velocity.put(0, x);
		velocity.put(1, y);
		velocity.put(2, z);
		alSetVelocity();
	}

	/**
	 * Sets the velocity for this object.
	 */
	public void setVelocity(FloatBuffer buffer)
	{
		velocity.clear();
		velocity.put(buffer);
		velocity.flip();
		alSetVelocity();
	}

	public void setVelocityX(float value)
	{
		velocity.put(0, value);
		alSetVelocity();
	}

	public void setVelocityY(float value)
	{
		velocity.put(1, value);
		alSetVelocity();
	}

	public void setVelocityZ(float value)
	{
		velocity.put(2, value);
		alSetVelocity();
	}

	@Override
	void toStringBuilder(StringBuilder builder)
	{
		builder.append(" gain=").append(getGain());
		builder.append(" position=").append(getPosition2D());
		// Velocity is printed only when some component is non-zero.
		if(velocity.get(0)!=0 || velocity.get(1)!=0 || velocity.get(2)!=0)
		{
			builder.append(" velocity=").append(getVelocity2D());
		}
	}
}
