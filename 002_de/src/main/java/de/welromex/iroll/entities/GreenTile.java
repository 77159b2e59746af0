/*
 * A non-blocking tile that reports a green tint and ten horizontal variants; it adds no shape,
 * drawing or collision handling of its own.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Level;
import de.welromex.iroll.LevelObject;

import org.lwjgl.util.ReadableColor;

public class GreenTile extends LevelObject {
  public GreenTile(Level level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);
  }

  @Override
  public boolean isBlocking() {
    return false;
  }

  @Override
  public ReadableColor getTint() {
    return ReadableColor.GREEN;
  }

  @Override
  public int getVariantsX() {
    return 10;
  }
}
