/*
 * Mirrors the four OpenAL source states; Source.getState turns an AL_SOURCE_STATE code into one by
 * matching getCode.
 */
package de.welromex.audio;

import org.lwjgl.openal.AL10;

public enum SourceState {

    INITIAL(AL10.AL_INITIAL),
    PLAYING(AL10.AL_PLAYING),
    PAUSED(AL10.AL_PAUSED),
    STOPPED(AL10.AL_STOPPED);

    private final int code;

    private SourceState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }

}
