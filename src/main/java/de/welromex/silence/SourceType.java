/*
 * Maps each OpenAL source type to its AL11 integer constant, which getCode returns for comparison
 * with AL query results.
 */
package de.welromex.silence;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * AL source type.
 */
public enum SourceType {
    UNDETERMINED(AL11.AL_UNDETERMINED),

    STATIC(AL11.AL_STATIC),

    STREAMING(AL11.AL_STREAMING);

    private final int code;

    SourceType(int code) {
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
