package de.welromex.silence;

/**
 * A helper interface used in {@link SourcePool#play(Sample, SourceVisitor)}.
 * The {@link #visit(Source)} method is called before the sample is played. The
 * {@link Source} to play is passed.
 */
public interface SourceVisitor {

    /** Implementation that sets gain = gain / 2 before sample is played. */
    public static final SourceVisitor HALF_GAIN = new HalfGainVisitor();

    /**
     * Called before sample attached to sources is played.
     * 
     * @param source
     *            ... to apply settings to.
     */
    public void visit(Source source);

    /**
     * Sets value specified by {@link Source#setGain(float)} to
     * {@link Source#getGain()} / 2. Allows to play two sounds at once without
     * sound clipping.
     */
    public static class HalfGainVisitor implements SourceVisitor {

        @Override
        public void visit(Source source) {
            // getNextSlot has just set the pool gain, so this halves it. Example: pool gain 0.8
            // plays at 0.4.
            source.setGain(source.getGain() / 2);
        }
    }
}
