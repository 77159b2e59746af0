/*
 * Wraps one OpenAL buffer holding decoded PCM audio that sources play. Data arrives either raw
 * through setData, with an AudioFormat and sample rate, or from a WAV URL through load. load
 * decodes with LWJGL's WaveData and maps its format code back to an AudioFormat before calling
 * setData.
 */
package de.welromex.audio;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.lwjgl.util.WaveData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A pre-decoded sound, ready to be used in sources.
 */
public class Sample extends AlObject {

    private final static Logger LOGGER = LoggerFactory.getLogger(Sample.class);

    static {
        LOGGER.debug("Class {} loaded.", Sample.class.getName());
    }

    private static ByteBuffer scratchBuffer = BufferUtils.createByteBuffer(1024 * 1024);

    Sample(AudioContext context) {
        super(context);
    }

    /**
     * Queries AL for the buffer's channel count and bit depth on each call rather than caching
     * them.
     */
    @Override
    final void appendDetails(StringBuilder builder) {
        builder.append(" channels=");
        builder.append(AL10.alGetBufferi(handle, AL10.AL_CHANNELS));

        builder.append(" bits=");
        builder.append(AL10.alGetBufferi(handle, AL10.AL_BITS));
    }

    @Override
    final void generate(IntBuffer handleBuffer) {
        AL10.alGenBuffers(handleBuffer);
    }

    /**
     * Any AL error raised by alBufferData surfaces here as an Error from checkError, so a failed
     * upload does not pass silently.
     */
    public final void setData(ByteBuffer buffer, AudioFormat format, int sampleRate) {
        LOGGER.debug("Set buffer data: {}, {}Hz, {}", new Object[]{format, sampleRate, buffer});
        AL10.alBufferData(handle, format.getCode(), buffer, sampleRate);
        AudioContext.checkError();
    }

    public final void load(URL url) throws IOException, UnsupportedAudioFileException {
        // The check is on the URL text and is case-sensitive. 'x.wav' passes, while 'x.WAV' or
        // 'x.ogg' reaches the else branch and throws UnsupportedAudioFileException.
        if (url.toString().endsWith("wav")) {
            WaveData waveFile = WaveData.create(url);
            ByteBuffer dataBuffer = waveFile.data;
            AudioFormat format;
            switch(waveFile.format) {
                case AL10.AL_FORMAT_MONO8:
                    format = AudioFormat.MONO_8;
                    break;
                case AL10.AL_FORMAT_MONO16:
                    format = AudioFormat.MONO_16;
                    break;
                case AL10.AL_FORMAT_STEREO8:
                    format = AudioFormat.STEREO_8;
                    break;
                case AL10.AL_FORMAT_STEREO16:
                    format = AudioFormat.STEREO_16;
                    break;
                // Any code other than the four listed stops the load before setData, leaving the
                // buffer unchanged.
                default:
                    throw new IllegalArgumentException("Unknown format: " + waveFile.format);
            }
            setData(dataBuffer, format, waveFile.samplerate);
            LOGGER.debug("Loading complete. {}", this);
        }
        else {
            throw new UnsupportedAudioFileException(url.toString());
        }
    }

}
