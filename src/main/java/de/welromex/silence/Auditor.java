/*
 * Exposes the OpenAL listener through the shared spatial API. The SilenceSpatial constructor calls
 * the alGet methods here to fill gain, position and velocity from the listener, and the setters
 * push the cached values back through the alSet methods. The listener is never generated or
 * deleted, so alCreate and alDelete do nothing and the id stays 0. Orientation is read once, at
 * construction, into a six-float buffer.
 */
package de.welromex.silence;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Auditor extends SilenceSpatial
{
	private static final Logger LOG = LoggerFactory.getLogger(Auditor.class);

	protected final FloatBuffer orientation = BufferUtils.createFloatBuffer(6);

	static
	{
		LOG.debug("Class {} loaded.", Auditor.class.getName());
	}

	Auditor(Silence silence)
	{
		super(silence);
		// Orientation is filled here and not in the superclass constructor, because this field's
		// initializer runs only after super(silence) returns.
		AL10.alGetListener(AL10.AL_ORIENTATION, orientation);
	}

	@Override
	void alCreate(IntBuffer buffer)
	{
	}

	@Override
	void alDelete(IntBuffer buffer)
	{
	}

	@Override
	void alGetGain()
	{
		gain = AL10.alGetListenerf(AL10.AL_GAIN);
	}

	@Override
	void alGetPosition()
	{
		AL10.alGetListener(AL10.AL_POSITION, position);
	}

	@Override
	void alGetVelocity()
	{
		AL10.alGetListener(AL10.AL_VELOCITY, velocity);
	}

	@Override
	void alSetGain()
	{
		AL10.alListenerf(AL10.AL_GAIN, gain);
	}

	@Override
	void alSetPosition()
	{
		AL10.alListener(AL10.AL_POSITION, position);
	}

	@Override
	void alSetVelocity()
	{
		AL10.alListener(AL10.AL_VELOCITY, velocity);
	}

	@Override
	void toStringBuilder(StringBuilder sb)
	{
		super.toStringBuilder(sb);
		sb.append(" orientation=[").append(orientation.get(0));
		for(int i = 1; i < 3; i++)
		{
			sb.append(", ").append(orientation.get(i));
		}
		// The six values print as two triples: the at-vector (indices 0 to 2), then the up-vector
		// (3 to 5).
		sb.append("][").append(orientation.get(3));
		for(int i = 4; i < 6; i++)
		{
			sb.append(", ").append(orientation.get(i));
		}
		sb.append("]");
	}
}
