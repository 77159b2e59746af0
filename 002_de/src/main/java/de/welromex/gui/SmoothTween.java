package de.welromex.gui;

public final class SmoothTween extends Animation {
  private boolean animate;

  public SmoothTween(boolean animate) {
    // The argument is ignored, so alpha always follows progress.
    this.animate = true;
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
