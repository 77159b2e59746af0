/*
 * Wraps the OpenAL listener that AudioContext creates. generate writes nothing, so the handle
 * stays 0, and every fetch and push goes to alGetListener or alListener rather than to a named
 * object. Orientation is read once into six floats and is used only by toString.
 */
package de.welromex.audio;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Listener extends PositionalObject {

    private final static Logger LOGGER = LoggerFactory.getLogger(Listener.class);

    static {
        LOGGER.debug("Class {} loaded.", Listener.class.getName());
    }

    private FloatBuffer orientation = BufferUtils.createFloatBuffer(6);

    /**
     * orientation is initialized only after super returns, so it is read here. PositionalObject's
     * constructor has already fetched gain, position and velocity through the overrides below.
     */
    Listener(AudioContext context) {
        super(context);

        AL10.alGetListener(AL10.AL_ORIENTATION, orientation);
    }

    @Override
    final void appendDetails(StringBuilder builder) {
        super.appendDetails(builder);

        // Prints two bracketed triples: elements 0 to 2, then elements 3 to 5 of the
        // AL_ORIENTATION vector.
        builder.append(" orientation=[");
        builder.append(orientation.get(0));
        for (int i = 1; i < 3; i++) {
            builder.append(", ");
            builder.append(orientation.get(i));
        }
        builder.append("][");
        builder.append(orientation.get(3));
        for (int i = 4; i < 6; i++) {
            builder.append(", ");
            builder.append(orientation.get(i));
        }
        builder.append("]");
    }

    @Override
    final void generate(IntBuffer result) {
    }

    @Override
    final void fetchGain() {
        gain = AL10.alGetListenerf(AL10.AL_GAIN);
    }

    @Override
    final void fetchPosition() {
        AL10.alGetListener(AL10.AL_POSITION, position);
    }

    @Override
    final void fetchVelocity() {
        AL10.alGetListener(AL10.AL_VELOCITY, velocity);
    }

    @Override
    final void pushGain() {
        AL10.alListenerf(AL10.AL_GAIN, gain);
    }

    @Override
    final void pushPosition() {
        AL10.alListener(AL10.AL_POSITION, position);
    }

}
