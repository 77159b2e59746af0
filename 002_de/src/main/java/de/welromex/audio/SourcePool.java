/*
 * Spreads short sounds over a fixed set of sources so that several can overlap. Each play claims a
 * slot through findFreeSlot, which prefers a source that is not playing and otherwise steals the
 * one started longest ago. It then resets that source to the pool's settings and stamps its start
 * time. The caller sets sample and placement and starts it. Both play entry points are
 * synchronized on the pool, so two plays never interleave.
 */
package de.welromex.audio;

import org.lwjgl.openal.AL10;

import de.zenrarix.util.DefaultClock;

/**
 * Represents a pool of sources.
 */
public final class SourcePool {

    private float referenceDistance;

    private final Slot[] slots;

    private boolean relative;

    private final AudioContext context;

    private float gain;

    /**
     * Creates a new source pool.
     * 
     * @param capacity
     *            Count of available slots.
     */
    SourcePool(AudioContext silence, int capacity, boolean relative) {
        this.gain = 1;
        this.referenceDistance = 1;

        if (silence == null) {
            throw new IllegalArgumentException("Silence is null?!");
        }
        if (capacity <= 0) {
            throw new IllegalArgumentException("Capacity must be greater than 0!");
        }

        this.relative = relative;
        this.context = silence;
        // Each slot owns one source for the pool's lifetime; a lastStartTime of -1 marks a slot
        // never claimed.
        this.slots = new Slot[capacity];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot(this);
            slots[i].lastStartTime = -1;
            slots[i].source = context.createSource();
            slots[i].startCount = 0;
        }
    }

    /**
     * @return The free slot to use.
     */
    private Slot findFreeSlot() {
        // 333 * 1,000,000 = 333,000,000 in DefaultClock.getNow units: the minimum age before a
        // playing slot may be stolen.
        final long gap = 333L * 1000000L;

        // Find inactive source:
        int freedIndex = -1;
        for (int i = 0; i < slots.length; i++) {
            SourceState state = slots[i].source.getState();
            // INITIAL, PAUSED and STOPPED all count as free, and the lowest such index wins.
            if (state != SourceState.PLAYING) {
                freedIndex = i;
                break;
            }
        }
        // Still nothing found:
        final long now = DefaultClock.getNow();
        if (freedIndex == -1) {
            // take the slot started longest ago
            freedIndex = 0;
            long timeOfDeath = slots[0].lastStartTime;
            for (int i = 1; i < slots.length; i++) {
                if (slots[i].lastStartTime < timeOfDeath) {
                    freedIndex = i;
                    timeOfDeath = slots[i].lastStartTime;
                }
            }

            // For example, if the oldest slot started 200 ms ago, that is below the 333 ms gap, so
            // null is returned.
            if (now - slots[freedIndex].lastStartTime < gap) {
                return null;
            }
        }

        AudioContext.LOGGER.debug("Selected slot #{} in {}", freedIndex, this);

        // Stop source if necessary:
        Slot slot = slots[freedIndex];
        if (slot.source.getState() == SourceState.PLAYING) {
            slot.source.stop();
        }

        // This reset undoes whatever the last user or an effect changed, so every claim starts
        // from the pool defaults.
        AL10.alSourcef(slot.source.handle, AL10.AL_PITCH, 1);
        AudioContext.checkError();
        slot.source.setGain(gain);
        slot.source.setPosition(0, 0, 0);
        slot.source.setRelative(relative);
        slot.source.setReferenceDistance(referenceDistance);
        slot.startCount += 1;

        slot.lastStartTime = now;
        return slot;
    }

    public final synchronized void play(Sample sample, float x, float y, float z, boolean relative) {
        playInternal(sample, x, y, z, relative, referenceDistance);
    }

    private synchronized void playInternal(Sample sample, float x, float y, float z, boolean relative,
            float minDistance) {
        // A null slot means every source is playing and even the oldest is too recent, so the
        // request is dropped without error.
        Slot slot = findFreeSlot();

        if (slot == null) {
            return;
        }

        slot.source.setSample(sample);
        slot.source.setPosition(x, y, z);
        slot.source.setRelative(relative);
        slot.source.setReferenceDistance(minDistance);
        slot.source.play();
    }

    /**
     * Position stays at the origin set by findFreeSlot, and relative mode follows the pool. The
     * effect runs after that reset, so HALVE_GAIN on a pool gain of 0.8 plays at 0.4.
     */
    public final synchronized void playWithEffect(Sample sample, SourceEffect effect) {
        final Slot slot = findFreeSlot();
        if (slot == null) {
            return;
        }

        final Source source = slot.source;
        source.setSample(sample);
        if (effect != null) {
            effect.apply(source);
        }
        source.play();
    }

    /**
     * Stores the gain for later claims and also pushes it right away to every source, including
     * ones already playing.
     */
    public final void setGain(float gain) {
        this.gain = gain;
        for (Slot slot : slots) {
            slot.source.setGain(gain);
        }
    }

    /**
     * Only stored here, so it affects slots claimed from now on, not sources already playing.
     */
    public final void setReferenceDistance(float distance) {
        referenceDistance = distance;
    }

    @Override
    public final String toString() {
        int playingSlots = 0;
        for (int i = 0; i < slots.length; i++) {
            if (slots[i].source.getState() == SourceState.PLAYING) {
                playingSlots += 1;
            }
        }

        // Queries AL for each slot's state and prints, for example, 'AudioContext [playing=2]'.
        return context.getClass().getSimpleName() + " [playing=" + playingSlots + "]";
    }

}
