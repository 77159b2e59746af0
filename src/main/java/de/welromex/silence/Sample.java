package de.welromex.silence;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.util.WaveData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A Sample defines a sound to be played.
 * <p/>
 * For the Sample to be able to play, it needs to be bound to a {@link Source}
 * --- which means: the sample is the source's sound.
 * <p/>
 * Samples are static in memory. They resemble whole (small) sound files. Sample
 * objects can be used by multiple sources at the same time.
 * <p/>
 * Supported formats are 8 bit or 16 bit PCM samples with either 1 or 2
 * channels (mono|stereo), loaded from WAV files.
 *
 * @see Source
 * @see StreamingSource
 */
public class Sample extends SilenceObject
{
	private static final Logger LOG = LoggerFactory.getLogger(Sample.class);

	/**
	 * The default buffer handed to {@link #load(URL, ByteBuffer)}.
	 */
	private static ByteBuffer BUFFER = BufferUtils.createByteBuffer(1024 * 1024);

	static
	{
		LOG.debug("Class {} loaded.", Sample.class.getName());
	}

	Sample(Silence silence)
	{
		super(silence);
	}

	@Override
	final void alCreate(IntBuffer buf)
	{
		// The generated buffer name is written into buf and becomes this object's id in the
		// SilenceObject constructor.
		AL10.alGenBuffers(buf);
	}

	@Override
	final void alDelete(IntBuffer buf)
	{
		AL10.alDeleteBuffers(buf);
	}

	public void alSetData(ByteBuffer buf, SampleFormat format, int freq)
	{
		LOG.debug("Set buffer data: {}, {}Hz, {}", new Object[]{format, freq, buf});
		AL10.alBufferData(id, format.getCode(), buf, freq);
		// Throws an Error if OpenAL rejected the upload, for example when the format does not fit
		// the data.
		silence.checkError();
	}

	void alSetData(IntBuffer buf, SampleFormat format, int freq)
	{
		AL10.alBufferData(id, format.getCode(), buf, freq);
		silence.checkError();
	}

	void alSetData(ShortBuffer buf, SampleFormat format, int freq)
	{
		AL10.alBufferData(id, format.getCode(), buf, freq);
		silence.checkError();
	}

	public final int getBitsPerSample()
	{
		return AL10.alGetBufferi(id, AL10.AL_BITS);
	}

	public final int getChannels()
	{
		return AL10.alGetBufferi(id, AL10.AL_CHANNELS);
	}

	public final int getFrequeny()
	{
		return AL10.alGetBufferi(id, AL10.AL_FREQUENCY);
	}

	public final int getSize()
	{
		return AL10.alGetBufferi(id, AL10.AL_SIZE);
	}

	/**
	 * Loads a sample from the given URL.
	 *
	 * @param url
	 *            the URL of the sample
	 * @throws UnsupportedAudioFileException
	 *             if the URL does not point to a WAV file
	 */
	public void load(URL url) throws IOException, UnsupportedAudioFileException
	{
		load(url, BUFFER);
	}

	/**
	 * Loads a sample from the given URL.
	 *
	 * @param url
	 *            the URL of the sample
	 * @param buf
	 *            not used
	 * @throws UnsupportedAudioFileException
	 *             if the URL does not point to a WAV file
	 */
	public void load(URL url, ByteBuffer buf) throws IOException,
			UnsupportedAudioFileException
	{
		// Only the URL text is checked, case-sensitively, so "clip.WAV" or a URL ending in a query
		// string is rejected before any I/O.
		if(url.toString().endsWith("wav"))
		{
			// WaveData reports an OpenAL format code, so the int overload of parse applies. It
			// throws IllegalArgumentException for anything but 8 or 16 bit mono or stereo.
			WaveData data = WaveData.create(url);
			alSetData(data.data, SampleFormat.parse(data.format), data.samplerate);
			LOG.debug("Loading complete. {}", this);
		}
		else
		{
			throw new UnsupportedAudioFileException(url.toString());
		}
	}

	@Override
	void toStringBuilder(StringBuilder builder)
	{
		// Queries OpenAL on each call, so toString needs a live context and a valid id.
		builder.append(" channels=").append(AL10.alGetBufferi(id,AL10.AL_CHANNELS));
		builder.append(" bits=").append(AL10.alGetBufferi(id,AL10.AL_BITS));
	}
}
