/*
 * Owns the process-wide OpenAL context and builds the other audio objects from it. Construction
 * creates AL once and then the Listener, which reads its state from AL and so must come after
 * AL.create. Samples, sources and source pools are built against this context. Samples can also be
 * loaded from class-path WAV resources through the class loader captured at construction.
 */
package de.welromex.audio;

import java.net.URL;

import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Facade around LWJGL's AL framework.
 * 
 * It creates the necessary resources (source, listener), and wraps convenient
 * methods for playing/looping samples.
 */
public class AudioContext {

    final static Logger LOGGER = LoggerFactory.getLogger(AudioContext.class);

    static {
        LOGGER.debug("Class {} loaded.", AudioContext.class.getName());
    }

    /**
     * alGetError returns the pending AL error code and clears it, so each call reports only errors
     * raised since the last check. Any error becomes a java.lang.Error carrying AL's text for that
     * code.
     */
    public static void checkError() {
        final int error = AL10.alGetError();
        if (error == AL10.AL_NO_ERROR) {
            return;
        }
        else {
            throw new Error(AL10.alGetString(error));
        }
    }

    private ClassLoader classLoader;

    private final Listener listener;

    public AudioContext() {
        this(null, 44100, 60, false);
    }

    /**
     * Creates the AL context. The settings are not passed to AL.
     * 
     * @param deviceArguments
     *            Device arguments
     * @param contextFrequency
     *            Context frequency
     * @param contextRefresh
     *            Context refresh
     * @param contextSynchronized
     *            Context sync
     */
    private AudioContext(String deviceArguments, int contextFrequency, int contextRefresh, boolean contextSynchronized)
    {
        // Only one context can exist per process: if LWJGL's static AL is already created, a
        // second constructor call throws instead of calling AL.create again.
        if (AL.isCreated()) {
            LOGGER.error("Already created AL context! ({})", AL.getContext());
            throw new RuntimeException("AL's already created!");
        }

        try {
            LOGGER.debug("Creating...");
            AL.create();
        }
        catch (Exception e) {
            throw new Error(e);
        }

        listener = new Listener(this);

        classLoader = getClass().getClassLoader();

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("{}", AL10.alGetString(AL10.AL_VERSION));
        }
        LOGGER.debug("Created.");
    }

    public final Sample createSample() {
        return new Sample(this);
    }

    /**
     * The path is resolved by ClassLoader.getResource, so it takes no leading slash. A missing
     * resource yields a null URL and a NullPointerException below.
     */
    public final Sample loadSample(String classPath) {
        return loadSampleFromUrl(classLoader.getResource(classPath));
    }

    private Sample loadSampleFromUrl(URL url) {
        if (url == null) {
            throw new NullPointerException("Can't load sample from null URL.");
        }

        Sample sample = new Sample(this);
        try {
            sample.load(url);
        }
        catch (Exception e) {
            // The cause appears only in the printed stack trace; the thrown RuntimeException names
            // the URL alone.
            e.printStackTrace();
            throw new RuntimeException("Loading " + url + " failed.");
        }

        return sample;
    }

    public final Source createSource() {
        return new Source(this);
    }

    public final Source createSourceWith(Sample sample) {
        Source source = createSource();
        source.setSample(sample);

        return source;
    }

    public final SourcePool createSourcePool(int maxStreams, boolean relative)
    {
        return new SourcePool(this, maxStreams, relative);
    }

    public final Listener getListener() {
        return listener;
    }

    @Override
    public String toString() {
        return "Silence on " + AL10.alGetString(AL10.AL_VERSION);
    }

}
