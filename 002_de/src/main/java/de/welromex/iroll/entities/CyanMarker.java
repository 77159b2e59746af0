/*
 * Non-blocking level object that overrides only its look and options: a cyan tint and ten
 * horizontal variants, with everything else inherited.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;

import org.lwjgl.util.ReadableColor;

public class CyanMarker
  extends LevelObject
{
  public CyanMarker(Level2 level, int tileX, int tileY, int variantX, int variantY)
  {
    super(level, tileX, tileY, variantX, variantY);
  }
  
  @Override
  public final ReadableColor getTint() {
    return ReadableColor.CYAN;
  }
  
  @Override
  public final int getVariantsX() {
    return 10;
  }
  
  @Override
  public final boolean isBlocking() {
    return false;
  }
}
