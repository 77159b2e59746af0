/*
 * Tracks one player's timed power-ups, shield and plating, and the spawn-in timer, all measured
 * against a shared Clock. The setters record a start time, and update must be called regularly to
 * recompute the time left, the fade-in and fade-out visibility, and the expiry from that start.
 * update also plays a fading sound once per pickup as a power-up nears its end. It further holds
 * the profile, the start waypoint and the last level name for other code.
 */
package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.welromex.iroll.gameobject.WaypointStart;
import de.welromex.silence.Sample;

public class Player {

  /**
   * All durations are in milliseconds of clock time.
   */
  private static final int PLATING_MILLIS = 30000;
  private static final int SHIELD_MILLIS = 20000;
  private static final int FADE_IN_MILLIS = 1600;
  private static final int FADE_OUT_MILLIS = 1500;
  private static final int SPAWN_MILLIS = 5000;
  protected boolean fadePlating;
  private boolean plating;
  protected boolean fadeShield;
  private boolean shield;
  protected long shieldStart;
  protected long platingStart;
  private int shieldTimeLeft;
  private int platingTimeLeft;
  private long spawnStart;
  private float shieldVisibility;
  private float lastShieldVisibility;
  private float platingVisibility;
  private float lastPlatingVisibility;
  private float spawnProgressLeft;
  protected String lastLevel;
  protected WaypointStart waypoint;
  protected Clock clock;
  protected Profile profile;
  protected Sample sampleFadeOut;

  /**
   * clock is assigned before reset runs, because reset calls setSpawning, which reads the clock.
   * Every new player therefore starts in the spawning state.
   */
  public Player(Profile profile, Clock clock) {
    this.profile = profile;
    this.clock = clock;
    lastLevel = null;
    waypoint = null;
    sampleFadeOut = ResourceManager.get(SampleResource.POWERUP_FADING);
    reset();
  }

  public String getLastLevel() {
    return lastLevel;
  }

  public int getPlatingTimeLeft() {
    return platingTimeLeft;
  }

  public float getPlatingVisibility() {
    return platingVisibility;
  }

  public Profile getProfile() {
    return profile;
  }

  public int getShieldTimeLeft() {
    return shieldTimeLeft;
  }

  public float getShieldVisibility() {
    return shieldVisibility;
  }

  public float getSpawnProgressLeft() {
    return spawnProgressLeft;
  }

  public WaypointStart getWaypoint() {
    return waypoint;
  }

  public boolean hasPlating() {
    return plating;
  }

  public boolean hasShield() {
    return shield;
  }

  public boolean isSpawing() {
    // True until update finds a full SPAWN_MILLIS elapsed. The progress value keeps growing past 1
    // after that.
    return spawnProgressLeft < 1.0f;
  }

  /**
   * Clears both power-ups and their visibilities, then restarts the spawn timer.
   */
  public void reset() {
    fadePlating = false;
    fadeShield = false;
    plating = false;
    shield = false;
    platingTimeLeft = 0;
    shieldTimeLeft = 0;
    platingVisibility = 0.0f;
    shieldVisibility = 0.0f;
    lastPlatingVisibility = 0.0f;
    lastShieldVisibility = 0.0f;
    setSpawning();
  }

  public void setLastLevel(String lastLevel) {
    this.lastLevel = lastLevel;
  }

  /**
   * The current visibility is kept so a fresh pickup's fade-in starts no lower than what is
   * already shown. fadePlating re-arms the fade-out sound for this pickup.
   */
  public void setPlating(boolean plating) {
    this.plating = plating;
    lastPlatingVisibility = platingVisibility;
    if (plating) {
      platingStart = clock.getMillis();
      fadePlating = true;
    }
    else {
      // When turned off, update skips the plating branch entirely, so the start time is never
      // subtracted.
      platingStart = Long.MIN_VALUE;
    }
  }

  public void setProfile(Profile profile) {
    this.profile = profile;
  }

  public void setShield(boolean shield) {
    this.shield = shield;
    lastShieldVisibility = shieldVisibility;
    if (shield) {
      shieldStart = clock.getMillis();
      fadeShield = true;
    }
    else {
      shieldStart = Long.MIN_VALUE;
    }
  }

  public void setSpawning() {
    // Progress restarts at 0. update then raises it by elapsed/SPAWN_MILLIS, so 2500 ms gives 0.5.
    spawnStart = clock.getMillis();
    spawnProgressLeft = 0.0f;
  }

  public void setWaypoint(WaypointStart waypoint) {
    this.waypoint = waypoint;
  }

  /**
   * Each active power-up moves through fade-in, full visibility, fade-out and then loss, based on
   * the time since its start.
   */
  public void update() {
    long now = clock.getMillis();
    if (shield) {
      long diff = now - shieldStart;
      shieldTimeLeft = (int) (SHIELD_MILLIS - diff);
      // At diff 19000 the shield has 1000 ms left, which is under FADE_OUT_MILLIS, so visibility
      // becomes 1000/1500, about 0.67. At diff 800, fade-in gives max(last, 0.5). Past 20000 ms
      // the shield turns itself off.
      if (shieldTimeLeft < 0) {
        //Lost
        shield = false;
        shieldTimeLeft = 0;
        shieldVisibility = 0f;
      } else if (diff < FADE_IN_MILLIS) {
        //Fade In
        shieldVisibility = Math.max(lastShieldVisibility, (float) diff / (float) FADE_IN_MILLIS);
      } else if (SHIELD_MILLIS - diff < FADE_OUT_MILLIS) {
        //Fade out
        if (fadeShield) {
          // fadeShield is cleared right after playing, so the sound plays once per pickup rather
          // than every frame of the fade.
          SampleSourcePool.DEFAULT.play(sampleFadeOut);
          fadeShield = false;
        }
        shieldVisibility = ((float) (SHIELD_MILLIS - diff) / (float) FADE_OUT_MILLIS);
      } else {
        shieldVisibility = 1.0f;
      }
    }
    if (plating) {
      long diff = now - platingStart;
      // Same stages as the shield, but with PLATING_MILLIS, so the fade-out starts at 28500 ms.
      platingTimeLeft = (int) (PLATING_MILLIS - diff);
      if (platingTimeLeft < 0) {
        //Lost
        plating = false;
        platingTimeLeft = 0;
        platingVisibility = 0f;
      } else if (diff < FADE_IN_MILLIS) {
        //Fade In
        platingVisibility = Math.max(lastPlatingVisibility, (float) diff / (float) FADE_IN_MILLIS);
      } else if (PLATING_MILLIS - diff < FADE_OUT_MILLIS) {
        //Fade out
        if (fadePlating) {
          SampleSourcePool.DEFAULT.play(sampleFadeOut);
          fadePlating = false;
        }
        platingVisibility = ((float) (PLATING_MILLIS - diff) / (float) FADE_OUT_MILLIS);
      } else {
        platingVisibility = 1.0f;
      }
    }
    // This reads the clock again rather than reusing now. It is not clamped, so it exceeds 1 once
    // spawning is over.
    spawnProgressLeft = ((float) (clock.getMillis() - spawnStart) / (float) SPAWN_MILLIS);
  }
}
