/*
 * Common base for bumpers: each gets a rectangular collision shape by default, and every impact
 * runs the inherited impact handling before playing whatever bumperSkin sound the subclass
 * assigned, at the object's screen position.
 */
package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.shape.RectShape;

public abstract class BaseBumper extends LevelObject {
  protected Sample bumperSkin;

  public BaseBumper(Level2 hostLevel, int x, int y, int type, int variant) {
    super(hostLevel, x, y, type, variant);

    primaryBehavior = new RectShape(this);
  }

  @Override
  public void onImpact(Collision impact, Marble marble) {
    super.onImpact(impact, marble);

    SoundManager.INSTANCE.playWith(bumperSkin, screenX, screenY);
  }
}
