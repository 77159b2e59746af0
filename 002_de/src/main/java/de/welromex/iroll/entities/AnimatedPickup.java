/*
 * Base for pickups that play a one-shot collect effect when a marble leaves them. The first
 * onCollisionExit sets launched, builds particle emitters from whichever collect textures a
 * subclass assigned, and plays pickupSound; later exits do nothing. draw paints the shadow, the
 * object sprite and the emitters on separate render layers, scaled by the inherited fade, while
 * updateFade advances the emitters and drops each one once it finishes.
 */
package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.shape.CircleShape;
import de.welromex.render.Renderer;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.Sprite;

import org.lwjgl.util.ReadableColor;

public abstract class AnimatedPickup
  extends LevelObject
{
  /**
   * Set by the first onCollisionExit and not reset in this class, so the collect effect and sound
   * fire once per object.
   */
  protected boolean launched = false;
  

  /**
   * Colour applied to mainEffect only; null leaves the emitter's own colour.
   */
  protected ReadableColor tint = null;
  
  protected ParticleEmitter2 mainEffect = null;
  protected ParticleEmitter2 secondaryEffect = null;
  protected ParticleEmitter collectTexture = null;
  protected ParticleEmitter collectWhiteTexture = null;
  
  protected Sample pickupSound;
  
  protected Sprite objectSprite = null;
  protected Sprite shadowSprite;
  
  protected AnimatedPickup(Level2 level, int tileX, int tileY, int variantX, int variantY)
  {
    super(level, tileX, tileY, variantX, variantY);
    
    // Non-blocking circular trigger of radius 28; a subclass may replace it in its own
    // constructor.
    this.secondaryBehavior = new CircleShape(this, 28.0F);
  }
  
  @Override
  public final boolean isBlocking() { return false; }
  
  @Override
  public boolean isDestructible() {
    return true;
  }
  
  @Override
  public int getHeight2() {
    return 64;
  }
  
  @Override
  public int getWidth2() {
    return 64;
  }
  
  @Override
  public final boolean isMovable() {
    return true;
  }
  
  @Override
  public boolean onCollisionExit(Collision collision, Marble marble) {
    super.onCollisionExit(collision, marble);
    
    // Only the first exit after creation launches the effect; repeats return false at once.
    if (launched) return false;
    launched = true;
    
    if (collectTexture != null) {
      mainEffect = new ParticleEmitter2(clock, collectTexture);
      // The white secondary effect below gets no tint, so only the coloured layer takes the
      // pickup's colour.
      if (tint != null) mainEffect.setColor(tint);
    }
    if (collectWhiteTexture != null) {
      secondaryEffect = new ParticleEmitter2(clock, collectWhiteTexture);
    }
    
    SoundManager.INSTANCE.playWith(pickupSound, this);
    
    return false;
  }
  
  @Override
  public void draw(RenderLayer layer, int x, int y)
  {
    super.draw(layer, x, y);
    
    if (layer == RenderLayer.SHADOW) {
      if (shadowSprite != null) {
        Renderer.pushMatrices();
        Renderer.getInstance().setup2dView();
        
        shadowSprite.setAlpha(fade);
        shadowSprite.draw(screenX + x, screenY + y, true);
        
        Renderer.popMatrices();
      }
      
    }
    else if (layer == RenderLayer.OBJECT) {
      if (objectSprite != null) {
        Renderer.pushMatrices();
        Renderer.getInstance().setup2dView();
        // Saved because setAlpha and setScale change the sprite itself; without the restore below,
        // each frame would multiply the stored alpha by fade again.
        float savedAlpha = objectSprite.getAlpha();
        float savedScale = objectSprite.getScale();
        
        // fade out while growing, then restore the sprite's values
        objectSprite.setAlpha(savedAlpha * fade);
        // Example: fade 0.25 with saved scale 1.0 and alpha 1.0 draws at scale 1.75 and alpha
        // 0.25; at fade 1 the sprite is drawn unchanged.
        objectSprite.setScale(savedScale + (1.0F - fade));
        
        objectSprite.draw(screenX + x, screenY + y, true);
        
        objectSprite.setAlpha(savedAlpha);
        objectSprite.setScale(savedScale);
        
        Renderer.popMatrices();
      }
      
    }
    else if (layer == RenderLayer.LAYER)
    {

      if ((mainEffect != null) || (secondaryEffect != null))
      {
        Renderer.pushMatrices();
        Renderer.getInstance().setup2dView();
        
        // Both emitters are drawn at the object's screen position, lifted 15 pixels up.
        if (mainEffect != null) ParticleRenderer.render(mainEffect, screenX + x, screenY + y - 15);
        if (secondaryEffect != null) ParticleRenderer.render(secondaryEffect, screenX + x, screenY + y - 15);
        
        Renderer.popMatrices();
      }
    }
  }
  

  @Override
  public void updateFade()
  {
    super.updateFade();
    
    if (mainEffect != null) {
      mainEffect.update();
      // Setting a finished emitter to null stops draw from rendering it and ends its updates.
      if (mainEffect.isFinished()) mainEffect = null;
    }
    if (secondaryEffect != null) {
      secondaryEffect.update();
      if (secondaryEffect.isFinished()) { secondaryEffect = null;
      }
    }
  }
}
