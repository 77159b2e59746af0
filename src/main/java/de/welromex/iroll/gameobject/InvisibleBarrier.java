/*
 * Provides a wall with a rectangular obstacle mask. Its size is set by the shape and variant
 * values in 32-pixel steps, with a minimum of 32 per side. It bounces marbles with the plastic
 * sound and shows up as a white proxy in the editor.
 */
package de.welromex.iroll.gameobject;

import de.welromex.iroll.Constants;
import de.welromex.iroll.Level;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.collisionmask.RectangleMask;
import de.welromex.mithril.texture.Texture2D;

import org.lwjgl.util.ReadableColor;

/**
 * Nicht-Sichtbare Wand. Nur sichtbar im Editor, nur im Spiel Kollision.
 * 
 * 
 */
public class InvisibleBarrier extends AbstractSolidWall
{
   
   protected Texture2D texture;
   private int width;
   private int height;
   
   
   public InvisibleBarrier(Level level, int x, int y, int shape, int variant)
   {
      super(level, x, y, shape, variant);
      
      // Shape 0 and 1 both give 32; shape 3 gives 96 and shape 21 gives 672. Variant sets the
      // height the same way.
      width = Math.max(shape * 32, 32);
      height = Math.max(variant * 32, 32);
      
      sampleBounce = ResourceManager.get(SampleResource.BOUNCE_PLASTIC);
      
      setObstacleMask(new RectangleMask(this));
   }
   
   
   @Override
   public ReadableColor getEditorProxyColor()
   {
      return ReadableColor.WHITE;
   }
   
   
   @Override
   public int getHeight()
   {
      return height;
   }
   
   
   @Override
   public int getLayer()
   {
      return Constants.LAYER_GROUND;
   }
   
   
   @Override
   public int getShapes()
   {
      // Allows shapes 0 to 21, so widths range from 32 to 672 pixels.
      return 22; // Breite in 32er Schritten
   }
   
   
   @Override
   public int getVariants()
   {
      return 22; // Höhe in 32er Schritten
   }
   
   
   @Override
   public int getWidth()
   {
      return width;
   }
   
}
