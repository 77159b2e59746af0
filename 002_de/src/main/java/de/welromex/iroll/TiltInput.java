/*
 * Keeps the latest reported progress as a tilt amount, reset to zero on each start.
 */
package de.welromex.iroll;

import de.zenrarix.util.ProgressListener;

final class TiltInput implements ProgressListener {

  final Game game;

  float tilt;

  TiltInput(Game game) {
    this.game = game;
  }

  public final void onStart() {
    tilt = 0.f;

  }

  public final void onProgress(float progress) {
    this.tilt = progress;
  }
}
