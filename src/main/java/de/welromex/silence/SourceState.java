/*
 * Maps each OpenAL source state to its AL10 integer constant, which getCode returns for comparison
 * with states queried from AL.
 */
package de.welromex.silence;

import org.lwjgl.openal.AL10;

/**
 * AL source states.
 */
public enum SourceState {

    INITIAL(AL10.AL_INITIAL),

    PLAYING(AL10.AL_PLAYING),

    PAUSED(AL10.AL_PAUSED),

    STOPPED(AL10.AL_STOPPED);

    private final int code;

    SourceState(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
