/*
 * Implements a 128×128 round memory wall. Each marble hit toggles it between open and closed and
 * reports the change to the level logic. A toggle records the start time and sets active; while
 * active, further hits only play the bounce sound. update moves factorOpen from 0 to 1 over 500 ms
 * when opening and from 1 to 0 when closing, then clears active. render uses factorOpen to fade
 * the colored inner tint and the symbol. Once setSolved(true) is called, render also blends the
 * base into a gold version and draws two particle emitters until update finds them finished and
 * drops them. A solved wall ignores hits except for the sound.
 */
package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.SampleSourcePool;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.StillSprite;
import de.welromex.silence.Sample;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Memory Wand
 * 
 * shape     = Nummer der Farbe und des Symbols
 */
public class Memory extends GameObject
{
   
   /**
    * Length of one open or close animation; 250 ms into an opening, factorOpen is 250 / 500 = 0.5.
    */
   public final static long CHANGE_TIME = 500L; // Millisekunden
   /**
    * Indexed by shape in the constructor, so shape must lie in 0 to 7, matching getShapes; a
    * larger value throws ArrayIndexOutOfBoundsException there.
    */
   public final static StillSpriteDataResource[] SYMBOLS =
   {
      StillSpriteDataResource.MEMORY_SYMBOL_0,
      StillSpriteDataResource.MEMORY_SYMBOL_1,
      StillSpriteDataResource.MEMORY_SYMBOL_2,
      StillSpriteDataResource.MEMORY_SYMBOL_3,
      StillSpriteDataResource.MEMORY_SYMBOL_4,
      StillSpriteDataResource.MEMORY_SYMBOL_5,
      StillSpriteDataResource.MEMORY_SYMBOL_6,
      StillSpriteDataResource.MEMORY_SYMBOL_7,
   };
   
   
   /**
    * True while an open or close animation runs; onMarbleHit ignores toggles during that time.
    */
   private boolean active = false;
   /**
    * Target state of the last toggle, reported by isOpen; during the closing animation it is
    * already false.
    */
   private boolean open;
   private boolean solved = false;
   
   
   /**
    * Clock time at which the current animation started.
    */
   private long begin;
   
   
   /**
    * Set to white in the constructor and applied as the tint of the colored collection emitter.
    */
   private ReadableColor colorEmitter;
   private ParticleEmitter emitterCollectColor;
   private ParticleEmitter emitterCollectWhite;
   private ParticleEmitterData emitterDataCollectColor;
   private ParticleEmitterData emitterDataCollectWhite;
   /**
    * 0 means fully closed and 1 fully open; values in between occur only during an animation.
    */
   private float factorOpen;
   
   private Sample sampleCollision;
   private Sample sampleOpen;
   private Sample sampleClose;
   
   
   private StillSprite spriteShadow;
   private StillSprite spriteBase;
   private StillSprite spriteInner;
   private StillSprite spriteSymbol;
   private StillSprite spriteBaseGold;
   
   
   public Memory(Level level, int x, int y, int shape, int variant)
   {
      super(level, x, y, shape, variant);
      
      open = false;
      factorOpen = 0.0f;
      
      spriteShadow = ResourceManager.get(StillSpriteDataResource.MEMORY_SHADOW).createSprite();
      spriteBase = ResourceManager.get(StillSpriteDataResource.MEMORY_BASE).createSprite();
      spriteInner = ResourceManager.get(StillSpriteDataResource.MEMORY_INNER).createSprite();
      spriteSymbol = ResourceManager.get(SYMBOLS[shape]).createSprite();
      spriteBaseGold = ResourceManager.get(StillSpriteDataResource.MEMORY_BASE_GOLD).createSprite();
      
      emitterDataCollectColor = ParticleEffectsManager.getEmitterData("collectColor");
      emitterDataCollectWhite = ParticleEffectsManager.getEmitterData("collectWhite");
      
      colorEmitter = ReadableColor.WHITE;
      
      // The collision circle has radius 44, smaller than the 64-pixel half size of the sprite.
      setObstacleMask(new CircleMask(this, 44.0f));
      
      // No default case is needed, because a shape outside 0 to 7 has already failed at the
      // SYMBOLS lookup.
      Color color = new Color();
      
      switch (shape)
      {
      case 0: // rot
         color.set(255, 0, 0);
         break;
      
      case 1: // grün
         color.set(0, 255, 0);
         break;
      
      case 2: // blau
         color.set(0, 127, 255);
         break;
      
      case 3: // orange
         color.set(255, 127, 0);
         break;
      
      case 4: // pink
         color.set(255, 0, 255);
         break;
      
      case 5: // türkis
         color.set(0, 255, 255);
         break;
      
      case 6: // gelb
         color.set(255, 255, 0);
         break;
      
      case 7: // rosa
         color.set(255, 127, 127);
         break;
      }
      
      spriteInner.setBlendingColor(color);
      // Only an initial value; render overwrites the strength with factorOpen every frame.
      spriteInner.setBlendingStrength(0.75f);
      
      sampleCollision = ResourceManager.get(SampleResource.BOUNCE_PLASTIC);
      sampleOpen = ResourceManager.get(SampleResource.SWITCH_ON);
      sampleClose = ResourceManager.get(SampleResource.SWITCH_OFF);
   }
   
   
   @Override
   public boolean castsShadow()
   {
      return true;
   }
   
   
   /**
    * Starts the closing animation: update counts factorOpen down from 1 to 0 from this moment.
    */
   public void close(Collision collision)
   {
      open = false;
      active = true;
      begin = clock.getMillis();
      
      SampleSourcePool.DEFAULT.play(sampleClose, compiledX, compiledY);
      
      // The logic is notified after the state change, so it already sees isOpen as false.
      level.logic.onMemoryClose(this, collision);
   }
   
   
   @Override
   public int getHeight()
   {
      return 128;
   }
   
   
   @Override
   public int getShapes()
   {
      return 8; // Farben
   }
   
   
   @Override
   public int getWidth()
   {
      return 128;
   }
   
   
   /**
    * Liefert, ob die Memory-Wand geöffnet ist.
    * 
    */
   public boolean isOpen()
   {
      return open;
   }
   
   
   /**
    * Liefert, ob diese Memory-Wand bereits gelöst wurde.
    * 
    */
   public boolean isSolved()
   {
      return solved;
   }
   
   
   /**
    * Kollision mit Kugel.
    * 
    */
   @Override
   public void onMarbleHit(Collision collision, Marble marble)
   {
      super.onMarbleHit(collision, marble);
      
      SampleSourcePool.DEFAULT.play(sampleCollision, compiledX, compiledY);
      
      // Toggles only when the wall is neither solved nor mid-animation; the bounce sound above
      // plays on every hit.
      if (!solved && !active)
      {
         if (!open)
         {
            open(collision);
         }
         else
         {
            close(collision);
         }
      }
   }
   
   
   /**
    * Starts the opening animation: update counts factorOpen up from 0 to 1 from this moment.
    */
   public void open(Collision collision)
   {
      open = true;
      active = true;
      begin = clock.getMillis();
      
      SampleSourcePool.DEFAULT.play(sampleOpen, compiledX, compiledY);
      
      level.logic.onMemoryOpen(this, collision);
   }
   
   
   @Override
   public void render(RenderStage stage, int offsetX, int offsetY)
   {
      super.render(stage, offsetX, offsetY);
      
      if (stage == RenderStage.SHADOW)
      {
         // Each draw is wrapped in pushView and popView, so switching to a 2D view does not change
         // the view for later objects.
         Mithril.getMithril().pushView();
         Mithril.getMithril().setView2D();
         
         spriteShadow.setOpacity(visibility);
         spriteShadow.render(compiledX + offsetX, compiledY + offsetY);
         
         Mithril.getMithril().popView();
      }
      else if (stage == RenderStage.OBJECT)
      {
         Mithril.getMithril().pushView();
         Mithril.getMithril().setView2D();
         
         // Blends from the plain base to the gold base: at factorOpen 0.25 the base gets 0.75 and
         // the gold 0.25 of visibility; at 1 the plain base is skipped.
         if (solved)
         {
            if (factorOpen < 1.0f)
            {
               spriteBase.setOpacity(visibility * (1 - factorOpen));
               spriteBase.render(compiledX + offsetX, compiledY + offsetY);
            }
            
            spriteBaseGold.setOpacity(visibility * factorOpen);
            spriteBaseGold.render(compiledX + offsetX, compiledY + offsetY);
         }
         else
         {
            spriteBase.setOpacity(visibility);
            spriteBase.render(compiledX + offsetX, compiledY + offsetY);
         }
         
         // The color tint follows the open state, so a closed wall shows the inner sprite
         // untinted.
         spriteInner.setBlendingStrength(factorOpen);
         spriteInner.setOpacity(visibility);
         spriteInner.render(compiledX + offsetX, compiledY + offsetY);
         
         // The symbol is invisible when closed and fully shown when open.
         spriteSymbol.setOpacity(visibility * factorOpen);
         spriteSymbol.render(compiledX + offsetX, compiledY + offsetY);
         
         // Emitters are drawn only while they exist; update sets them to null once they finish.
         if (solved)
         {
            if (emitterCollectColor != null)
            {
               SimpleOpenGLRenderer.render(emitterCollectColor, offsetX, offsetY);
            }
            if (emitterCollectWhite != null)
            {
               SimpleOpenGLRenderer.render(emitterCollectWhite, offsetX, offsetY);
            }
         }
         
         Mithril.getMithril().popView();
      }
   }
   
   
   /**
    * Each call with true creates two new emitters 12 pixels above the center and replaces any
    * running ones.
    */
   public void setSolved(boolean solved)
   {
      this.solved = solved;
      
      if (solved)
      {
         emitterCollectColor = new ParticleEmitter(clock, emitterDataCollectColor);
         emitterCollectColor.location.set(compiledX, compiledY - 12);
         emitterCollectColor.setBlendingColor(colorEmitter);
         
         emitterCollectWhite = new ParticleEmitter(clock, emitterDataCollectWhite);
         emitterCollectWhite.location.set(compiledX, compiledY - 12);
      }
   }
   
   
   @Override
   public void update()
   {
      super.update();
      
      if (active)
      {
         long now = clock.getMillis();
         // When closing, 200 ms after begin this gives 0.4, which the inversion below turns into
         // 0.6.
         factorOpen = (now - begin) / ((float) CHANGE_TIME);
         
         // Clamping also ends the animation, so the inversion then leaves a closed wall at exactly
         // 0.
         if (factorOpen > 1.0f)
         {
            factorOpen = 1.0f;
            active = false;
         }
         
         if (!open)
         {
            factorOpen = 1.0f - factorOpen;
         }
      }
      
      // Each emitter is advanced every frame and released when finished, which also stops render
      // from drawing it.
      if (emitterCollectColor != null)
      {
         emitterCollectColor.update();
         
         if (emitterCollectColor.isFinished())
         {
            emitterCollectColor = null;
         }
      }
      
      if (emitterCollectWhite != null)
      {
         emitterCollectWhite.update();
         
         if (emitterCollectWhite.isFinished())
         {
            emitterCollectWhite = null;
         }
      }
   }
}
