/*
 * Base for wrappers around an OpenAL object name. The constructor has the subclass generate one
 * name into a one-int buffer, turns any AL error into an Error, and keeps the result as handle.
 * toString prints handle, followed by the subclass's appendDetails output.
 */
package de.welromex.audio;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AlObject {

    private final static Logger LOGGER = LoggerFactory.getLogger(AlObject.class);

    static {
        LOGGER.debug("Class {} loaded.", AlObject.class.getName());
    }

    final int handle;

    final AudioContext context;

    abstract void appendDetails(StringBuilder builder);

    /**
     * Runs before any subclass field initializer, so generate must not rely on subclass fields.
     * The slot is zeroed first, so a generate that writes nothing leaves handle at 0.
     */
    AlObject(AudioContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Silence must not be null!");
        }
        this.context = context;

        final IntBuffer handleBuffer = BufferUtils.createIntBuffer(1).put(0, 0);
        generate(handleBuffer);
        AudioContext.checkError();

        handleBuffer.asReadOnlyBuffer();
        this.handle = handleBuffer.get(0);

        LOGGER.debug("{} #{} created.", getClass().getSimpleName(), handle);
    }

    abstract void generate(IntBuffer result);

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append(" [");
        builder.append("id=");
        builder.append(handle);

        appendDetails(builder);

        builder.append("]");
        return builder.toString();
    }

}
