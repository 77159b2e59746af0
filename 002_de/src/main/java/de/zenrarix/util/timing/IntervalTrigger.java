package de.zenrarix.util.timing;

import de.zenrarix.util.DefaultClock;

/**
 * Trigger that tests a condition against the time elapsed since it last fired.
 *
 */
public final class IntervalTrigger {
  private final TimeCondition action;
  private final DefaultClock clock;
  private float lastTime;

  /**
   * Creates a new trigger.
   * @param clock Clock to use.
   * @param action Action to execute on update.
   * @exception NullPointerException clock or action is null.
   * @exception IllegalStateException clock not running.
   */
  public IntervalTrigger(final DefaultClock clock, final TimeCondition action) {
    if (clock == null)
      throw new NullPointerException("clock");
    // The clock must already be running because the start time is read from it at once.
    if (!clock.isRunning()) {
      throw new IllegalStateException("clock must be running");
    }
    if (action == null)
      throw new NullPointerException("action");
    this.clock = clock;
    this.action = action;
    // The first interval is measured from construction.
    lastTime = clock.getMillisAsFloat();
  }

  /**
   * Performs a heartbeat on this trigger.
   * @return True if the condition was fulfilled.
   */
  public final boolean poll() {
    final float now = clock.getMillisAsFloat();
    final float delta = now - lastTime;
    // Only a fulfilled test moves the reference time. Otherwise delta keeps growing across polls,
    // e.g. polls at 0.3 s and 0.6 s both measure from the last firing.
    final boolean triggered = action.test(delta);
    if (triggered) {
      lastTime = now;
    }
    return triggered;
  }

  /**
   * Performs a heartbeat on this trigger.
   * @param object Ignored.
   * @return True if the condition was fulfilled.
   */
  public final boolean pollWith(final Object object) {
    // Behaves exactly like poll(); the argument is never read.
    final float now = clock.getMillisAsFloat();
    final float delta = now - lastTime;
    final boolean triggered = action.test(delta);
    if (triggered) {
      lastTime = now;
    }
    return triggered;
  }
}
