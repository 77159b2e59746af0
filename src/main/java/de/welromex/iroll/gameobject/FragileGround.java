/*
 * Implements a 64×64 ground tile that breaks after marbles pass over it and then becomes a pit.
 * Each time a marble leaves the tile's center while it is still intact, the durability counter
 * drops. Above zero this plays a crack sound. At zero it plays the destruction sound, marks the
 * tile active and records the start time. After that, update moves progress from 0 to 1 over 250
 * ms. In the stencil stage, render draws the ground quad and a centered rectangle, sized by
 * progress, into the stencil buffer. Any marble entering an active tile's center is braked, loses
 * control and is destroyed with the abyss death type.
 */
package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.Constants;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.SampleSourcePool;
import de.welromex.iroll.collisionmask.RectangleMask;
import de.welromex.silence.Sample;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

/**
 * Hohler Untergrund, bricht nach einem Treffer.
 *
 */
public class FragileGround extends GameObject
{
   
   /**
    * Time in milliseconds for progress to run from 0 to 1; update divides the elapsed time by it,
    * so 125 ms after activation progress is 0.5.
    */
   private static final float OPENING_SPEED = 250.0f;
   
   /**
    * Set once durability is used up and never cleared in this class; it switches the center-entry
    * handler to killing marbles and enables the stencil drawing.
    */
   private boolean active;
   /**
    * Set when progress reaches 1, so update stops recomputing it.
    */
   private boolean done;
   
   /**
    * OpenGL display list id from the last compileGraphics call, which deletes the old list before
    * generating a new one.
    */
   private int displayList;
   /**
    * Remaining center exits before the tile breaks.
    */
   private int durability;
   
   private float progress;
   
   private Sample sampleActivation;
   private Sample sampleDurability;
   
   /**
    * Clock time of activation, the zero point for progress.
    */
   private long startMillis;
   
   
   public FragileGround(Level level, int x, int y, int shape, int variant)
   {
      super(level, x, y, shape, variant);
      
      setZoneMask(new RectangleMask(this));
      
      sampleDurability = ResourceManager.get(SampleResource.GROUND_BREAK);
      sampleActivation = ResourceManager.get(SampleResource.GROUND_DESTROYED);
      
      // With the default of 1, the first center exit brings it to 0 and breaks the tile at once;
      // after setDurability(3), two exits crack it and the third breaks it.
      durability = 1;
      
      active = false;
      done = false;
      progress = 0.0f;
   }
   
   
   /**
    * Schreibt Daten in den Schablonenspeicher.
    */
   @Override
   public boolean affectsStencilBuffer()
   {
      return true;
   }
   
   
   @Override
   public void compileGraphics()
   {
      super.compileGraphics();
      
      // Hintergrundeffektliste erzeugen
      GL11.glDeleteLists(displayList, 1);
      displayList = GL11.glGenLists(1);
      GL11.glNewList(displayList, GL11.GL_COMPILE);
      {
         float h00, h01, h10, h11;
         int x0, y0, x1, y1;
         
         GL11.glDisable(GL11.GL_TEXTURE_2D);
         
         // Samples the level's ground height at the four tile corners so the quad follows sloped
         // ground; preview mode uses a flat height of 0.
         h00 = preview ? 0.0f : level.getGroundHeight(this.x - this.getWidth() / 2, this.y - this.getHeight() / 2);
         h01 = preview ? 0.0f : level.getGroundHeight(this.x - this.getWidth() / 2, this.y + this.getHeight() / 2);
         h10 = preview ? 0.0f : level.getGroundHeight(this.x + this.getWidth() / 2, this.y - this.getHeight() / 2);
         h11 = preview ? 0.0f : level.getGroundHeight(this.x + this.getWidth() / 2, this.y + this.getHeight() / 2);
         
         x0 = x - getWidth() / 2;
         y0 = y - getHeight() / 2;
         x1 = x + getWidth() / 2;
         y1 = y + getHeight() / 2;
         
         // Das Effektrechteck
         GL11.glBegin(GL11.GL_QUADS);
         {
            // The quad is untextured and covers the whole 64×64 tile.
            GL11.glColor3f(1, 1, 1);
            
            GL11.glVertex3f(x0, y0, h00);
            GL11.glVertex3f(x1, y0, h10);
            GL11.glVertex3f(x1, y1, h11);
            GL11.glVertex3f(x0, y1, h01);
         }
         GL11.glEnd();
         
         GL11.glEnable(GL11.GL_TEXTURE_2D);
      }
      GL11.glEndList();
   }
   
   
   public int getDurability()
   {
      return durability;
   }
   
   
   @Override
   public ReadableColor getEditorProxyColor()
   {
      return ReadableColor.RED;
   }
   
   
   @Override
   public int getHeight()
   {
      return 64;
   }
   
   
   @Override
   public int getLayer()
   {
      return Constants.LAYER_GROUND;
   }
   
   
   @Override
   public int getWidth()
   {
      return 64;
   }
   
   
   @Override
   public boolean onMarbleEnterCenter(Collision collision, Marble marble)
   {
      super.onMarbleEnterCenter(collision, marble);
      
      // Only a broken tile kills, and only this branch returns true.
      if (active)
      {
         marble.brake(50);
         marble.control = 0.0f;
         level.logic.onMarbleDestroyed(collision, marble, Marble.DeathType.ABYSS);
         
         return true;
      }
      else
      {
         return false;
      }
   }
   
   
   @Override
   public boolean onMarbleExitCenter(Collision collision, Marble marble)
   {
      super.onMarbleExitCenter(collision, marble);
      
      if (active)
      {
         return false;
      }
      else
      {
         // A durability already at 0 or below still breaks the tile on the first exit, because the
         // check is only for values above zero.
         --durability;
         
         if (durability > 0)
         {
            SampleSourcePool.DEFAULT.play(sampleDurability, compiledX, compiledY);
         }
         else
         {
            SampleSourcePool.DEFAULT.play(sampleActivation, compiledX, compiledY);
            active = true;
            // Progress in update is measured from this moment.
            startMillis = clock.getMillis();
         }
         
         return false;
      }
   }
   
   
   @Override
   public void render(RenderStage stage, int offsetX, int offsetY)
   {
      // Nothing is drawn here before the tile breaks or in any other render stage.
      if (active && (stage == RenderStage.STENCIL))
      {
         // Unterlayer
         GL11.glCallList(displayList);
         
         GL11.glDisable(GL11.GL_TEXTURE_2D);
         GL11.glPushMatrix();
         GL11.glTranslatef(x, y, 0);
         
         // Half extents shrink as progress grows: 32 at progress 0, 16 at 0.5 and 0 at 1.
         float halfW = getWidth() / 2.0f * (1.0f - progress);
         float halfH = getHeight() / 2.0f * (1.0f - progress);
         
         // Das innere "Loch"
         GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 1); // Loch in den Schablonenspeicher schreiben
         GL11.glBegin(GL11.GL_QUADS);
         {
            GL11.glVertex3f(-halfW, -halfH, this.z);
            GL11.glVertex3f(halfW, -halfH, this.z);
            GL11.glVertex3f(halfW, halfH, this.z);
            GL11.glVertex3f(-halfW, halfH, this.z);
         }
         GL11.glEnd();
         
         GL11.glStencilFunc(GL11.GL_ALWAYS, 0, 0); // Wieder normal
         
         GL11.glPopMatrix();
         GL11.glEnable(GL11.GL_TEXTURE_2D);
      }
   }
   
   
   public void setDurability(int durability)
   {
      this.durability = durability;
   }
   
   
   @Override
   public void update()
   {
      super.update();
      
      if (!done)
      {
         if (active)
         {
            // For example, 100 ms after activation this gives 100 / 250 = 0.4.
            progress = (clock.getMillis() - startMillis) / OPENING_SPEED;
            
            // Clamps the overshoot from a late frame and ends the animation.
            if (progress >= 1.0f)
            {
               progress = 1.0f;
               done = true;
            }
         }
      }
   }
}
