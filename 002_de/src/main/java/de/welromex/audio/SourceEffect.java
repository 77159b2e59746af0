package de.welromex.audio;

/**
 * Effect to be applied to a source.
 */
public interface SourceEffect {

    /**
     * Shared instance; HalfGainEffect keeps no state, so one instance serves every caller.
     */
    final SourceEffect HALVE_GAIN = new HalfGainEffect();

    public void apply(Source source);

}
