/*
 * Maps the four PCM layouts to their OpenAL format codes, which Sample hands to alBufferData and
 * matches against decoded WAV formats.
 */
package de.welromex.audio;

import org.lwjgl.openal.AL10;

public enum AudioFormat {

    MONO_8(AL10.AL_FORMAT_MONO8, 1, 8),
    MONO_16(AL10.AL_FORMAT_MONO16, 1, 16),
    STEREO_8(AL10.AL_FORMAT_STEREO8, 2, 8),
    STEREO_16(AL10.AL_FORMAT_STEREO16, 2, 16);

    private final int code;

    private AudioFormat(int code, int channels, int bits) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

}
