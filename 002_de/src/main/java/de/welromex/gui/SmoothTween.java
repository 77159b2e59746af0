package de.welromex.gui;

public final class SmoothTween extends Animation {
  private boolean animate;

  public SmoothTween(boolean animate) {
    // The argument decides whether alpha follows progress.
    this.animate = animate;
  }

  @Override
  public final void setProgress(float p) {
    super.setProgress(p);
    if (animate) {
      alpha = p;
    }
    // Scale follows progress in every case.
    scale = p;
  }
}
