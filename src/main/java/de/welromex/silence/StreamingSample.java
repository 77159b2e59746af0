package de.welromex.silence;

import java.nio.ByteBuffer;

/**
 * Sample class to be used with {@link StreamingSource}.
 */
class StreamingSample extends Sample {

    /** PCM format of stream. */
    SampleFormat sampleFormat;

    /** Sample rate of stream. */
    int sampleRate;

    /**
     * Constructor.
     * 
     * @param silence ... the parent.
     */
    StreamingSample(Silence silence) {
        super(silence);
        // Format and rate stay unset (null and -1) until a stream assigns them.
        // alSetData(ByteBuffer) passes these fields through unchanged.
        this.sampleFormat = null;
        this.sampleRate = -1;
    }

    void alSetData(ByteBuffer data) {
        alSetData(data, sampleFormat, sampleRate);
    }
}
