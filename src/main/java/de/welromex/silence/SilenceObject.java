package de.welromex.silence;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for objects backed by one OpenAL name. The subclass's alCreate fills the name in during
 * construction.
 */
abstract class SilenceObject
{
	private static final Logger LOG = LoggerFactory.getLogger(SilenceObject.class);
	/**
	 * The unique OpenAL id of this object.
	 */
	final int id;
	/**
	 * The read-only IntBuffer wrapping the intarray containing the OpenAL id.
	 */
	private final IntBuffer idBuffer;
	/**
	 * The {@link Silence} object this object belongs to.
	 */
	final Silence silence;

	static
	{
		LOG.debug("Class {} loaded.", SilenceObject.class.getName());
	}

	SilenceObject(Silence silence)
	{
		if(silence == null)
		{
			throw new IllegalArgumentException("Silence must not be null!");
		}
		this.silence = silence;
		IntBuffer buf = BufferUtils.createIntBuffer(1);
		// Preset to 0 so that a subclass whose alCreate writes nothing ends up with id 0, which
		// delete() skips.
		buf.put(0, 0);
		// Runs from this constructor before subclass field initialisers, so alCreate may only use
		// its argument.
		alCreate(buf);
		silence.checkError();
		idBuffer = buf.asReadOnlyBuffer();
		id = buf.get(0);
		LOG.debug("{} #{} created.",getClass().getSimpleName(),id);
	}

	/**
	 * Creates a new resource of this type with OpenAL.
	 */
	abstract void alCreate(IntBuffer buf);

	/**
	 * Deletes the resource of this type from OpenAL.
	 */
	abstract void alDelete(IntBuffer buf);

	/**
	 * Deletes this object.
	 */
	public void delete()
	{
		if(id!=0)
		{
			// Reset so that the delete call sees exactly the one id, even after an earlier call.
			idBuffer.position(0).limit(1);
			alDelete(idBuffer);
			LOG.debug("Deleted {} #{}.",getClass().getSimpleName(),id);
		}
	}

	/**
	 * Returns a string-representation of this object.
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append(" [");
		sb.append("id=").append(id);
		toStringBuilder(sb);
		sb.append("]");
		return sb.toString();
	}

	abstract void toStringBuilder(StringBuilder sb);
}
