package de.welromex.silence;

import java.net.URL;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * => New <code>Silence</code> instances create a new OpenAL audio context.
 * <p/>
 * => <code>Silence</code> must be destroyed to free resources like OpenAL
 * context and library.
 */
public class Silence
{
	static final Logger LOG = LoggerFactory.getLogger(Silence.class);

	private final Auditor auditor;

	/**
	 * The classloader to use when loading samples from their String
	 * representations (resource paths).
	 */
	private ClassLoader loader;

	static
	{
		LOG.debug("Class {} loaded.", Silence.class.getName());
	}

	/**
	 * Creates a new audio context using default settings.
	 */
	public Silence()
	{
		this(null, 44100, 60, false);
	}

	/**
	 * Create a new audio context. The device, frequency, refresh and sync
	 * arguments are currently ignored.
	 */
	public Silence(String device, int freq, int refresh, boolean sync)
	{
		// LOG and AL hold global state, so only one context may exist at a time. A second Silence
		// throws instead of replacing the first.
		if(AL.isCreated())
		{
			LOG.error("Already created AL context! ({})",AL.getContext());
			throw new RuntimeException("AL's already created!");
		}
		try
		{
			LOG.debug("Creating...");
			AL.create();
		}
		catch(Exception e)
		{
			// A failure to open the device surfaces as an Error, which catch(Exception) blocks do
			// not intercept.
			throw new Error(e);
		}
		// The Auditor reads listener state from OpenAL, so it must be built after AL.create().
		auditor = new Auditor(this);
		loader = getClass().getClassLoader();
		if(LOG.isDebugEnabled())
		{
			LOG.debug("{}",AL10.alGetString(AL10.AL_VERSION));
		}
		LOG.debug("Created.");
	}

	/**
	 * Checks for errors.
	 */
	public void checkError()
	{
		int code = AL10.alGetError();
		if(code != AL10.AL_NO_ERROR)
		{
			throw new Error(AL10.alGetString(code));
		}
	}

	/**
	 * Returns a yet empty {@link Sample} (remember to
	 * {@link Sample#alSetData(java.nio.ByteBuffer, SampleFormat, int) fill} it!).
	 */
	public Sample createSample()
	{
		return new Sample(this);
	}

	/**
	 * Loads a sample, using the given String representation.
	 */
	public Sample createSample(String resource)
	{
		// getResource returns null for a missing resource, and the URL overload turns that into a
		// NullPointerException.
		return createSample(loader.getResource(resource));
	}

	/**
	 * Loads a sample, using the given URL.
	 */
	public Sample createSample(URL url)
	{
		if(url == null)
		{
			throw new NullPointerException("Can't load sample from null URL.");
		}
		Sample sample = new Sample(this);
		try
		{
			sample.load(url);
		}
		catch(Exception e)
		{
			// The cause only goes to stderr. The thrown exception carries just the URL.
			e.printStackTrace();
			throw new RuntimeException("Loading " + url + " failed.");
		}
		return sample;
	}

	public Sample createSample(WaveForm waveForm)
	{
		// Defaults are 440 Hz, phase 0 and 1 s at 44100 Hz, which gives 44100 samples.
		return createSample(waveForm, 440.0, 0.0, 1.0, 44100);
	}

	public Sample createSample(WaveGenerator waveGenerator, double freq, double phase, double duration,
			int samplerate)
	{
		// Rounds the duration to whole periods. For 440 Hz and 1.01 s, 444.4 periods round to 444,
		// so the duration is about 1.009 s and there are 44500 samples.
		duration = Math.floor(0.5 + freq * duration) / freq;
		int samples = (int)(duration * samplerate);
		ShortBuffer data = BufferUtils.createShortBuffer(samples);
		// Phase is divided by 180, so an input of 90 becomes half a cycle.
		phase /= 180;
		// p0 is the phase one sample before the first. This way the generator always receives the
		// previous and the current phase, both in [0, 1).
		double p0 = phase - freq / samplerate;
		p0 -= Math.floor(p0);
		for(int i = 0; i<samples; i++)
		{
			double p1 = phase + freq * i / samplerate;
			p1 -= Math.floor(p1);
			double value = waveGenerator.generate(p0, p1);
			// Expects generator output in [-1, 1] so the scaled value fits a signed 16-bit sample.
			data.put((short)(value * 32767));
			p0 = p1;
		}
		// Sets the limit to the samples written, so exactly those are uploaded.
		data.flip();
		Sample sample = new Sample(this);
		sample.alSetData(data, SampleFormat.MONO_16, samplerate);
		return sample;
	}

	/**
	 * Creates a new source.
	 */
	public Source createSource()
	{
		return new Source(this);
	}

	/**
	 * Creates a new source playing the given {@link Sample}.
	 */
	public Source createSource(Sample sample)
	{
		Source source = createSource();
		source.setSample(sample);
		return source;
	}

	/**
	 * Creates a new streaming source.
	 */
	public StreamingSource createStreamingSource()
	{
		return new StreamingSource(this);
	}

	/**
	 * Creates a new source pool for the given capacity and a relative pool.
	 */
	public SourcePool createSourcePool(int size)
	{
		return createSourcePool(size, true);
	}

	/**
	 * Creates a new source pool for the given capacity.
	 */
	public SourcePool createSourcePool(int size, boolean relative)
	{
		return new SourcePool(this, size, relative);
	}

	/**
	 * Destroys OpenAL context and library.
	 * <p/>
	 * => No instance of Silence can be used after destroy().
	 */
	public void destroy()
	{
		// AL.destroy is static, so the ids of every object created from this context become
		// invalid.
		AL.destroy();
		LOG.debug("Destroyed.");
	}

	/**
	 * Returns the Auditor of this audio context.
	 */
	public Auditor getAuditor()
	{
		return auditor;
	}

	/**
	 * Returns the loader to use for retrieving resources using String
	 * representations (usually classpath strings).
	 */
	public ClassLoader getClassLoader()
	{
		return loader;
	}

	/**
	 * Returns the current global distance model.
	 */
	public DistanceModel getDistanceModel()
	{
		int code = AL10.alGetInteger(AL10.AL_DISTANCE_MODEL);
		return DistanceModel.parse(code);
	}

	/**
	 * Plays some sources in synchronism.
	 */
	public void play(Source... sources)
	{
		// A single source goes through Source.play, which checks for a sample. Several sources are
		// started by one alSourcePlay call so they begin together, without that check.
		if(sources.length == 0)
		{
			return;
		}
		else if(sources.length == 1)
		{
			sources[0].play();
		}
		else
		{
			IntBuffer sourceIds = BufferUtils.createIntBuffer(sources.length);
			sourceIds.clear();
			for(Source source: sources)
			{
				sourceIds.put(source.id);
			}
			sourceIds.flip();
			AL10.alSourcePlay(sourceIds);
		}
	}

	/**
	 * Sets the classloader to use when loading samples from their String
	 * representations (resource paths).
	 */
	public void setClassLoader(ClassLoader loader)
	{
		this.loader = loader;
	}

	/**
	 * Sets the current global distance model.
	 */
	public void setDistanceModel(DistanceModel model)
	{
		AL10.alDistanceModel(model.getCode());
	}

	/**
	 * Returns a string-representation of this Audio context.
	 */
	@Override
	public String toString()
	{
		return "Silence on " + AL10.alGetString(AL10.AL_VERSION);
	}
}
