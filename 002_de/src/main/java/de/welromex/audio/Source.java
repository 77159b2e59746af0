/*
 * Wraps one OpenAL source, the object that plays a Sample's buffer at a position. Gain, position
 * and velocity are cached through PositionalObject; state, looping, distance, relative mode and
 * the attached buffer go straight to AL. play and stopWithSample require a sample to have been set
 * on this object first.
 */
package de.welromex.audio;

import java.nio.IntBuffer;

import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Source extends PositionalObject {

    private final static Logger LOGGER = LoggerFactory.getLogger(Source.class);

    static {
        LOGGER.debug("Class {} loaded.", Source.class.getName());
    }

    private Sample sample;

    Source(AudioContext context) {
        super(context);
    }

    @Override
    final void appendDetails(StringBuilder builder) {
        super.appendDetails(builder);

        builder.append(" state=");
        builder.append(getState());
    }

    @Override
    final void generate(IntBuffer handleBuffer) {
        AL10.alGenSources(handleBuffer);
    }

    @Override
    final void fetchGain() {
        gain = AL10.alGetSourcef(handle, AL10.AL_GAIN);
    }

    @Override
    final void fetchPosition() {
        AL10.alGetSource(handle, AL10.AL_POSITION, position);
    }

    @Override
    final void fetchVelocity() {
        AL10.alGetSource(handle, AL10.AL_VELOCITY, velocity);
    }

    @Override
    final void pushGain() {
        AL10.alSourcef(handle, AL10.AL_GAIN, gain);
        AudioContext.checkError();
    }

    @Override
    final void pushPosition() {
        AL10.alSource(handle, AL10.AL_POSITION, position);
    }

    final void stop() {
        AL10.alSourceStop(handle);
        AudioContext.checkError();
    }

    /**
     * Matches the AL_SOURCE_STATE code against each SourceState in turn. A code that none of them
     * carries throws RuntimeException, which also reaches toString through appendDetails.
     */
    public final SourceState getState() {
        final int code = AL10.alGetSourcei(handle, AL10.AL_SOURCE_STATE);
        for (SourceState state : SourceState.values()) {
            if (code == state.getCode()) {
                return state;
            }
        }
        throw new RuntimeException("Unknown state code: " + code);
    }

    /**
     * Compares the raw code directly instead of going through getState, so it never throws for an
     * unknown code.
     */
    public final boolean isPlaying() {
        final int code = AL10.alGetSourcei(handle, AL10.AL_SOURCE_STATE);
        if (code == AL10.AL_PLAYING) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The null check looks only at the Java field; alSourcePlay uses the AL buffer binding itself.
     */
    public final void play() {
        if (sample == null) {
            throw new IllegalStateException("No sample set!");
        }

        AL10.alSourcePlay(handle);
        AudioContext.checkError();
    }

    public final void setLooping(boolean looping) {
        AL10.alSourcei(handle, AL10.AL_LOOPING, looping ? AL10.AL_TRUE : AL10.AL_FALSE);
        AudioContext.checkError();
    }

    public final void setReferenceDistance(float distance) {
        AL10.alSourcef(handle, AL10.AL_REFERENCE_DISTANCE, distance);
    }

    public final void setRelative(boolean relative) {
        AL10.alSourcei(handle, AL10.AL_SOURCE_RELATIVE, relative ? 1 : 0);
    }

    /**
     * sample must be non-null, since its handle is read to bind the AL buffer.
     */
    public final void setSample(Sample sample) {
        this.sample = sample;
        AL10.alSourcei(handle, AL10.AL_BUFFER, sample.handle);
        AudioContext.checkError();
    }

    /**
     * Package code such as SourcePool calls stop directly; this public variant first requires a
     * sample.
     */
    public final void stopWithSample() {
        if (sample == null) {
            throw new IllegalStateException("No sample set!");
        }

        stop();
    }

}
