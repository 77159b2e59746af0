package de.welromex.iroll.entities;

import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;

import org.lwjgl.util.ReadableColor;

/**
 * A non-blocking level object with a fixed cyan tint and ten variants. Everything else comes from
 * LevelObject.
 */
public class CyanMarker
  extends LevelObject
{
  public CyanMarker(Level2 paramLevel2, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    super(paramLevel2, paramInt1, paramInt2, paramInt3, paramInt4);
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
