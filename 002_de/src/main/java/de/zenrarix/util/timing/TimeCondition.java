package de.zenrarix.util.timing;

/**
 * Condition tested against the seconds elapsed since a trigger last fired.
 */
public interface TimeCondition {
    /**
     * Tests if this test is fulfilled.
     * @param delta Time elapsed since last poll.
     * @return true If this test is fulfilled.
     */
    abstract boolean test(float delta);
  }
