/*
 * Halves a source's cached gain and pushes it to OpenAL.
 */
package de.welromex.audio;

public final class HalfGainEffect implements SourceEffect {

    @Override
    public final void apply(Source source) {
        source.setGain(source.gain / 2);
    }

}
