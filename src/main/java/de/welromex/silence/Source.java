package de.welromex.silence;

import java.nio.IntBuffer;

import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An object to play a {@link Sample}.
 * <p>
 * A Source can either be {@link #setRelative(boolean) relative} or (default)
 * absolute. Source objects in relative mode are attached to the listener and
 * will always be played at the same relative coordinates.
 * @see SourcePool
 */
public class Source extends SilenceSpatial
{
	private static final Logger LOG = LoggerFactory.getLogger(Source.class);

	/**
	 * The sample to play.
	 */
	private Sample sample;

	static
	{
		LOG.debug("Class {} loaded.", Source.class.getName());
	}

	/**
	 * Creates a new source with the given context.
	 */
	Source(Silence audio)
	{
		super(audio);
	}

	@Override
	final void alCreate(IntBuffer buf)
	{
		AL10.alGenSources(buf);
	}

	@Override
	final void alDelete(IntBuffer buf)
	{
		AL10.alDeleteSources(buf);
	}

	@Override
	void alGetGain()
	{
		gain = AL10.alGetSourcef(id,AL10.AL_GAIN);
	}

	@Override
	void alGetPosition()
	{
		AL10.alGetSource(id,AL10.AL_POSITION, position);
	}

	@Override
	void alGetVelocity()
	{
		AL10.alGetSource(id,AL10.AL_VELOCITY, velocity);
	}

	void alPlay()
	{
		AL10.alSourcePlay(id);
		silence.checkError();
	}

	@Override
	void alSetGain()
	{
		AL10.alSourcef(id, AL10.AL_GAIN, gain);
		silence.checkError();
	}

	@Override
	void alSetPosition()
	{
		AL10.alSource(id, AL10.AL_POSITION, position);
	}

	@Override
	void alSetVelocity()
	{
		AL10.alSource(id, AL10.AL_VELOCITY, velocity);
	}

	void alStop()
	{
		AL10.alSourceStop(id);
		silence.checkError();
	}

	/**
	 * Returns the currently set sample.
	 */
	public Sample getSample()
	{
		return sample;
	}

	/**
	 * Returns the current state of this source, like playing, paused, stopped
	 * and initialized.
	 */
	public SourceState getState()
	{
		// Any code not matched by a SourceState throws a RuntimeException.
		int code = AL10.alGetSourcei(id,AL10.AL_SOURCE_STATE);
		for(SourceState state: SourceState.values())
		{
			if(code == state.getCode())
				return state;
		}
		throw new RuntimeException("Unknown state code: " + code);
	}

	/**
	 * Returns the type of this source.
	 *
	 * @see SourceType
	 */
	public SourceType getType()
	{
		int code = AL10.alGetSourcei(id,AL10.AL_SOURCE_TYPE);
		for(SourceType type: SourceType.values())
		{
			if(code == type.getCode())
				return type;
		}
		throw new RuntimeException("Unknown type code: " + code);
	}

	/**
	 * Returns whether this source is looping or not.
	 *
	 * @see #setLooping(boolean)
	 */
	public boolean isLooping()
	{
		// OpenAL reports booleans as 1 or 0, the same values setLooping writes.
		return AL10.alGetSourcei(id,AL10.AL_LOOPING)==1;
	}

	/**
	 * Returns whether this source is currently playing or not.
	 *
	 * @see #play()
	 * @see SourceState#PLAYING
	 */
	public boolean isPlaying()
	{
		return AL10.alGetSourcei(id,AL10.AL_SOURCE_STATE)==AL10.AL_PLAYING;
	}

	/**
	 * Returns the pitch value for this source.
	 */
	public float getPitch()
	{
		return AL10.alGetSourcef(id,AL10.AL_PITCH);
	}

	/**
	 * Returns whether this source is relative or not.
	 *
	 * @see #setRelative(boolean)
	 */
	public boolean isRelative()
	{
		return AL10.alGetSourcei(id,AL10.AL_SOURCE_RELATIVE)==1;
	}

	/**
	 * Pauses playing; {@link #play()} resumes.
	 */
	public void pause()
	{
		AL10.alSourcePause(id);
		silence.checkError();
	}

	public void play()
	{
		// play and stop require a sample set through setSample.
		if(sample==null)
			throw new IllegalStateException("No sample set!");
		alPlay();
	}

	public void playBlocking()
	{
		play();
		LOG.debug("Awaiting stop...");
		// Polls every 100 ms and returns once OpenAL reports STOPPED. A looping source stays
		// PLAYING.
		while(!Thread.currentThread().isInterrupted())
		{
			try
			{
				Thread.sleep(100);
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				Thread.currentThread().interrupt();
			}
			if(getState() == SourceState.STOPPED)
			{
				LOG.debug("Stopped.");
				break;
			}
		}
	}

	/**
	 * Sets whether this source should loop continuously or not.
	 */
	public void setLooping(boolean looping)
	{
		AL10.alSourcei(id,AL10.AL_LOOPING,looping?1:0);
		silence.checkError();
	}

	/**
	 * Sets the pitch value for this source.
	 */
	public void setPitch(float pitch)
	{
		AL10.alSourcef(id,AL10.AL_PITCH,pitch);
		silence.checkError();
	}

	/**
	 * Sets the source's reference distance.
	 */
	public void setReferenceDistance(float distance)
	{
		AL10.alSourcef(id,AL10.AL_REFERENCE_DISTANCE,distance);
	}

	/**
	 * Sets this source to be relative or absolute.
	 * <p/>
	 * If set to true, the source is attached to the listener and will always be
	 * played at the same relative coordinates.
	 */
	public void setRelative(boolean relative)
	{
		AL10.alSourcei(id,AL10.AL_SOURCE_RELATIVE,relative?1:0);
	}

	/**
	 * Sets the sample for this source.
	 */
	public void setSample(Sample sample)
	{
		// sample must not be null, since sample.id is read unconditionally.
		this.sample = sample;
		AL10.alSourcei(id,AL10.AL_BUFFER,sample.id);
		silence.checkError();
	}

	/**
	 * Stops playing.
	 */
	public void stop()
	{
		if(sample==null)
			throw new IllegalStateException("No sample set!");
		alStop();
	}

	@Override
	void toStringBuilder(StringBuilder builder)
	{
		super.toStringBuilder(builder);
		// Queries OpenAL, so toString needs a live context and a valid id.
		builder.append(" state=").append(getState());
	}
}
