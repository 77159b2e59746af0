/*
 * Draws a still crate-target sprite and a particle effect on a non-blocking floor object. Each
 * update replaces the emitter with a new one on its own freshly started clock, placed at the tile
 * and height; updateFade advances it and draw renders it after the sprite. update must run before
 * draw or updateFade, because effect starts null.
 */
package de.welromex.iroll.entities;

import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SpriteType;
import de.welromex.render.Renderer;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.sprite.StillSprite;

public class CrateTarget
  extends LevelObject
{
  private ParticleEmitter2 effect = null;
  private ParticleEmitter texture = ParticleLibrary.getEmitter("crateTarget");
  
  private StillSprite sprite = Assets.getTile(SpriteType.CRATE_TARGET).createSprite();
  
  public CrateTarget(Level2 level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);
  }
  
  @Override
  public final boolean isBlocking() { return false; }
  
  @Override
  public final void update() {
    super.update();
    
    effect = new ParticleEmitter2(new DefaultClock().startClock(false), texture);
    
    effect.position.set(tileX, tileY, height);
  }
  
  @Override
  public final int getHeight2() {
    return 64;
  }
  
  @Override
  public final int getLayer() {
    return 0;
  }
  
  @Override
  public final int getWidth2() {
    return 64;
  }
  
  @Override
  public final void draw(RenderLayer layer, int x, int y)
  {
    super.draw(layer, x, y);
    
    if (layer == RenderLayer.OBJECT)
    {
      Renderer.pushMatrices();
      Renderer.getInstance().setup2dView();
      
      sprite.setAlpha(fade);
      sprite.draw(screenX + x, screenY + y, true);
      
      Renderer.popMatrices();
      
      // Rendered after popMatrices with zero offset, since the emitter's position was already set
      // in world terms by update.
      ParticleRenderer.render(effect, 0, 0);
    }
  }
  

  @Override
  public final void updateFade()
  {
    super.updateFade();
    
    effect.update();
  }
}
