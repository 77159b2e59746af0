/*
 * Tile state rests on three flags: active means open, collected means a flip is in progress, and
 * solved means matched. onImpact either opens a closed tile and passes it to the host, or closes
 * an open one through onActivate, which notifies Level; impacts during a flip or after solving
 * only play the bounce sound. updateFade turns elapsed time into progress, and draw uses progress
 * to tint the inner sprite, show the symbol and, once solved, cross-fade to gold.
 */
package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.SpriteType;
import de.welromex.iroll.shape.CircleShape;
import de.welromex.render.Renderer;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.StillSprite;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Memory-game tile. The first impact opens it and a second impact closes it, each with a 500 ms
 * flip. reveal marks it solved, with a gold base and particles. variantX picks the symbol and
 * inner colour.
 */
public class MemoryTile
  extends LevelObject
{
  /**
   * Eight symbol sprites, one per variant, matching the count returned by getVariantsX.
   */
  private static SpriteType[] symbols = { SpriteType.MEMORY_SYMBOL_0, SpriteType.MEMORY_SYMBOL_1, SpriteType.MEMORY_SYMBOL_2, SpriteType.MEMORY_SYMBOL_3, SpriteType.MEMORY_SYMBOL_4, SpriteType.MEMORY_SYMBOL_5, SpriteType.MEMORY_SYMBOL_6, SpriteType.MEMORY_SYMBOL_7 };
  

  /**
   * True while a flip animates; updateFade clears it when progress reaches 1, and onImpact ignores
   * hits while it is set.
   */
  private boolean collected = false;
  private boolean active = false;
  private boolean solved = false;
  
  private ParticleEmitter2 effectA;
  private ParticleEmitter2 effectB;
  private ParticleEmitter collectTexture;
  private ParticleEmitter collectWhiteTexture;
  

  private long startTime;
  private ReadableColor tint;
  /**
   * Flip progress from 0 (closed) to 1 (open); it drives the inner tint strength, the symbol alpha
   * and the gold cross-fade.
   */
  private float progress = 0.0F;
  private Sample bounceSound;
  
  private Sample onSound;
  private Sample offSound;
  private StillSprite shadowSprite;
  private StillSprite baseSprite;
  private StillSprite innerSprite;
  private StillSprite symbolSprite;
  private StillSprite goldSprite;
  
  public MemoryTile(Level2 level, int tileX, int tileY, int variantX, int variantY)
  {
    super(level, tileX, tileY, variantX, variantY);
    

    shadowSprite = Assets.getTile(SpriteType.MEMORY_SHADOW).createSprite();
    baseSprite = Assets.getTile(SpriteType.MEMORY_BASE).createSprite();
    innerSprite = Assets.getTile(SpriteType.MEMORY_INNER).createSprite();
    // variantX must be 0 to 7, since it indexes symbols here and picks the inner colour below.
    symbolSprite = Assets.getTile(symbols[variantX]).createSprite();
    goldSprite = Assets.getTile(SpriteType.MEMORY_BASE_GOLD).createSprite();
    
    collectTexture = ParticleLibrary.getEmitter("collectColor");
    collectWhiteTexture = ParticleLibrary.getEmitter("collectWhite");
    
    tint = ReadableColor.WHITE;
    
    this.primaryBehavior = new CircleShape(this, 44.0F);
    
    Color innerColor;
    
    switch (variantX)
    {
    case 0: 
      innerColor = new Color(255, 0, 0); break;
    case 1: 
      innerColor = new Color(0, 255, 0); break;
    case 2: 
      innerColor = new Color(0, 127, 255); break;
    case 3: 
      innerColor = new Color(255, 127, 0); break;
    case 4: 
      innerColor = new Color(255, 0, 255); break;
    case 5: 
      innerColor = new Color(0, 255, 255); break;
    case 6: 
      innerColor = new Color(255, 255, 0); break;
    case 7: 
      innerColor = new Color(255, 127, 127); break;
    default: 
      innerColor = new Color(); }
    innerSprite.setColor(innerColor);
    // The 0.75 strength holds only until the first draw, which sets tint strength to progress.
    innerSprite.setTintStrength(0.75F);
    
    bounceSound = Assets.getSound(SoundId.BOUNCE_PLASTIC);
    onSound = Assets.getSound(SoundId.SWITCH_ON);
    offSound = Assets.getSound(SoundId.SWITCH_OFF);
  }
  
  @Override
  public final boolean isDestructible()
  {
    return true;
  }
  
  public final void onActivate(Collision collision)
  {
    // Closing mirrors opening: collected restarts the flip timer, and active false makes
    // updateFade run progress backwards.
    active = false;
    collected = true;
    startTime = clock.getTime();
    
    SoundManager.INSTANCE.playAt(offSound, screenX, screenY);
    
    // Closing is reported through a static call on Level, while opening goes through the host
    // instance with this tile.
    Level.onMemoryClose();
  }
  
  @Override
  public final int getHeight2() {
    return 128;
  }
  
  @Override
  public final int getVariantsX() {
    return 8;
  }
  
  @Override
  public final int getWidth2() {
    return 128;
  }
  
  public final boolean isActive2() {
    return active;
  }
  
  public final boolean isSolved() {
    return solved;
  }
  
  @Override
  public final void onImpact(Collision collision, Marble marble)
  {
    super.onImpact(collision, marble);
    
    SoundManager.INSTANCE.playAt(bounceSound, screenX, screenY);
    
    // The bounce sound has already played by this point, so solved or flipping tiles still make a
    // sound on impact.
    if ((solved) || (collected)) return;
    
    if (!active) {
      active = true;
      collected = true;
      startTime = clock.getTime();
      
      SoundManager.INSTANCE.playAt(onSound, screenX, screenY);
      
      level.host.onMemoryOpen(this);
    }
    else {
      onActivate(collision);
    }
  }
  
  @Override
  public final void draw(RenderLayer layer, int x, int y)
  {
    super.draw(layer, x, y);
    
    // The SHADOW and OBJECT branches each push matrices and share the single popMatrices at the
    // end; other layers return before pushing, so push and pop stay paired.
    if (layer == RenderLayer.SHADOW) {
      Renderer.pushMatrices();
      Renderer.getInstance().setup2dView();
      
      shadowSprite.setAlpha(fade);
      shadowSprite.draw(screenX + x, screenY + y, true);
    }
    else if (layer == RenderLayer.OBJECT) {
      Renderer.pushMatrices();
      Renderer.getInstance().setup2dView();
      if (solved) {
        // cross-fade from the plain base to the gold base
        if (progress < 1.0F) {
          // Example: progress 0.25 gives base alpha 0.75 and gold alpha 0.25 at full fade; a tile
          // solved while fully open has progress 1, so only gold shows.
          baseSprite.setAlpha(fade * (1.0F - progress));
          baseSprite.draw(screenX + x, screenY + y, true);
        }
        
        goldSprite.setAlpha(fade * progress);
        goldSprite.draw(screenX + x, screenY + y, true);
      }
      else {
        baseSprite.setAlpha(fade);
        baseSprite.draw(screenX + x, screenY + y, true);
      }
      // Tint strength follows progress, so the inner colour fades in while opening and out while
      // closing.
      innerSprite.setTintStrength(progress);
      innerSprite.setAlpha(fade);
      innerSprite.draw(screenX + x, screenY + y, true);
      
      symbolSprite.setAlpha(fade * progress);
      symbolSprite.draw(screenX + x, screenY + y, true);
      
      if ((solved) && (effectA != null)) {
        // Particles are drawn at the draw offset; their positions were set from screenX and
        // screenY in reveal.
        ParticleRenderer.render(effectA, x, y);
      }
      if ((solved) && (effectB != null)) {
        ParticleRenderer.render(effectB, x, y);
      }
    }
    else {
      return;
    }
    Renderer.popMatrices();
  }
  

  /**
   * Marks the tile solved and starts the coloured emitter, tinted white, and the white emitter,
   * both 12 pixels above the tile's screen position.
   */
  public final void reveal(boolean solvedState)
  {
    solved = true;
    
    effectA = new ParticleEmitter2(clock, collectTexture);
    effectA.position.set(screenX, screenY - 12);
    effectA.setColor(tint);
    effectB = new ParticleEmitter2(clock, collectWhiteTexture);
    effectB.position.set(screenX, screenY - 12);
  }
  
  @Override
  public final void updateFade() {
    super.updateFade();
    
    // flip animation runs for 500 ms, reversed when closing
    if (collected) {
      // Example: 250 ms after opening gives 0.5; past 500 ms it clamps to 1 and collected is
      // cleared, so progress stays fixed until the next impact.
      progress = ((float)(clock.getTime() - startTime) / 500.0F);
      if (progress > 1.0F) {
        progress = 1.0F;
        collected = false;
      }
      // Closing inverts the value: 100 ms in gives 0.8, and the clamped end gives 0.
      if (!active) progress = (1.0F - progress);
    }
    if (effectA != null) {
      effectA.update();
      if (effectA.isFinished()) effectA = null;
    }
    if (effectB != null) {
      effectB.update();
      if (effectB.isFinished()) { effectB = null;
      }
    }
  }
}
