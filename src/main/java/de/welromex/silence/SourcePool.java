package de.welromex.silence;

import de.zenrarix.util.DefaultClock;

/**
 * A pool of sound sound sources to play one shot samples of a {@link Silence}.
 */
public class SourcePool {
    /**
     * A pool slot.
     */
    class Slot {
        /**
         * Nanosecond timestamp of the last selection from getNextSlot; -1 until then, so
         * never-used slots count as oldest.
         */
        long since;
        Source source;
        /**
         * Number of times this slot was selected. Only incremented here; nothing in this class
         * reads it.
         */
        long times;
    }

    private float gain;
    private float referenceDistance;
    private boolean relative;

    private final Silence silence;
    private final Slot[] slots;

    /**
     * Constructor. Amount sources are created. Be aware of the limitations of
     * the underlying audio system.
     * 
     * @param silence
     *            ... the sound system to use.
     * @param amount
     *            ... the maximum number of sources to create.
     * @param relative
     *            ... play as relative source.
     * @throws IllegalArgumentException
     *             if given silence is null. If capacity is &lt;= 0.
     */
    SourcePool(Silence silence, int amount, boolean relative) {
        if (silence == null) {
            throw new IllegalArgumentException("Silence is null?!");
        }
        if (amount <= 0) {
            throw new IllegalArgumentException("Capacity must be greater than 0!");
        }
        gain = 1;
        referenceDistance = 1;
        this.relative = relative;
        this.silence = silence;
        // One source per slot is created up front and reused, so the pool never holds more than
        // amount sources.
        this.slots = new Slot[amount];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
            slots[i].since = -1;
            slots[i].source = silence.createSource();
            slots[i].times = 0;
        }
    }

    /**
     * Pool gain applied to each slot when it is selected; a visitor may change it afterwards for
     * one playback.
     */
    public float getGain() {
        return gain;
    }

    /**
     * Selects the next slot to use.
     * 
     * @return ... selected slot, <code>null</code> if all slots are busy.
     */
    private Slot getNextSlot() {
        // check for free sources
        int index = -1;
        // Any slot not PLAYING (INITIAL, PAUSED or STOPPED) is reused first, taking the lowest
        // index.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].source.getState() != SourceState.PLAYING) {
                index = i;
                break;
            }
        }
        long now = DefaultClock.getCurrentTimeNanos();
        if (index == -1) {
            // nothing free... take oldest
            index = 0;
            // All slots are busy, so the one selected longest ago is chosen. Example: since values
            // 100, 50, 70, 90 select slot #1.
            long oldest = slots[0].since;
            for (int i = 1; i < slots.length; i++) {
                if (slots[i].since < oldest) {
                    index = i;
                    oldest = slots[i].since;
                }
            }
            // small holdback period before the oldest sound is replaced
            if (now - slots[index].since < 333L * 1000000L) {
                return null;
            }
        }
        Silence.LOG.debug("Selected slot #{} in {}", index, this);
        Slot slot = slots[index];
        // A busy slot is stopped before its settings are replaced.
        if (slot.source.getState() == SourceState.PLAYING) {
            slot.source.alStop();
        }
        // Every selection resets pitch, gain, position, relativity and reference distance to the
        // pool defaults, so settings from an earlier caller or visitor never carry over.
        slot.source.setPitch(1);
        slot.source.setGain(gain);
        slot.source.setPosition(0, 0, 0);
        slot.source.setRelative(relative);
        slot.source.setReferenceDistance(referenceDistance);
        slot.times++;
        // Marks the slot as the newest, moving it last in line for the oldest-slot replacement.
        slot.since = now;
        return slot;
    }

    /**
     * Returns the amount of playing sources.
     * 
     * @return ... number of playing sources in pool
     */
    public int getPlayingSources() {
        int amount = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].source.getState() == SourceState.PLAYING) {
                amount++;
            }
        }
        return amount;
    }

    /**
     * @see Source#setReferenceDistance(float)
     * @return ...
     */
    public float getReferenceDistance() {
        return referenceDistance;
    }

    /**
     * Plays a single sample if capacity allows it.
     * 
     * @param sample
     *            ... to play.
     */
    public synchronized void play(Sample sample) {
        // A null visitor plays with the pool defaults set in getNextSlot.
        play(sample, null);
    }

    /**
     * Plays a single sample with position if capacity allows it.
     * 
     * @param sample
     *            ... to play.
     * @param x
     *            ... position.
     * @param y
     *            ... position.
     * @param z
     *            ... position.
     */
    public synchronized void play(Sample sample, float x, float y, float z) {
        // Always plays non-relative, whatever relative flag the pool was built with.
        play(sample, x, y, z, false, referenceDistance);
    }

    /**
     * Plays a single sample with position if capacity allows it.
     * 
     * @param sample
     *            ... to play.
     * @param x
     *            ... position.
     * @param y
     *            ... position.
     * @param z
     *            ... position.
     * @param relative
     *            ... position relative to listener
     */
    public synchronized void play(Sample sample, float x, float y, float z, boolean relative) {
        play(sample, x, y, z, relative, referenceDistance);
    }

    /**
     * Plays a single sample with position if capacity allows it.
     * 
     * @param sample
     *            ... to play.
     * @param x
     *            ... position.
     * @param y
     *            ... position.
     * @param z
     *            ... position.
     * @param relative
     *            ... position relative to listener
     * @param referenceDistance
     *            ... the distance in units that no attenuation occurs.
     * @see Source#getReferenceDistance()
     */
    public synchronized void play(Sample sample, float x, float y, float z, boolean relative, float referenceDistance) {
        // When getNextSlot returns null, the sample is dropped silently and nothing is queued.
        Slot slot = getNextSlot();
        if (slot == null) {
            return;
        } // pool exhausted
        Source source = slot.source;
        source.setSample(sample);
        source.setPosition(x, y, z);
        source.setRelative(relative);
        source.setReferenceDistance(referenceDistance);
        source.play();
    }

    /**
     * Plays a single sample if capacity allow it.
     * 
     * @param sample
     *            ... to play.
     * @param onPlay
     *            ... visitor that receives the source before its played.
     */
    public synchronized void play(Sample sample, SourceVisitor onPlay) {
        Slot slot = getNextSlot();
        if (slot == null) {
            return;
        } // pool exhausted
        Source source = slot.source;
        source.setSample(sample);
        if (onPlay != null) {
            onPlay.visit(source);
        }
        source.play();
    }

    /**
     * Sets gain for all sources from now on.
     * 
     * @param gain
     *            ... to apply.
     */
    public void setGain(float gain) {
        this.gain = gain;
        // Also updates sources that are already playing, not only future playbacks.
        for (Slot slot : slots) {
            slot.source.setGain(gain);
        }
    }

    /**
     * @param referenceDistance
     * @see Source#setReferenceDistance(float)
     */
    public void setReferenceDistance(float referenceDistance) {
        // Only affects slots selected afterwards; playing sources keep their distance.
        this.referenceDistance = referenceDistance;
    }

    @Override
    public String toString() {
        int traffic = getPlayingSources();
        return silence.getClass().getSimpleName() + " [playing=" + traffic + "]";
    }
}
