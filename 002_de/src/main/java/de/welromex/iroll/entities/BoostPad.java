/*
 * Directional speed pad laid flat on the terrain. Each update rebuilds an OpenGL display list
 * holding one textured quad whose corners follow the terrain height and whose texture coordinates
 * turn the arrow to one of four directions chosen by variantX; draw replays that list on the
 * object layer. When a marble enters moving the pad's way, onCollisionEnter applies a boost and,
 * at most once per throttle window, plays a sound and starts a particle effect that updateFade
 * advances.
 */
package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.SpriteAsset;
import de.welromex.iroll.shape.RectShape;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.texture.Texture;

import org.lwjgl.opengl.GL11;

public class BoostPad
  extends LevelObject
{
  private Texture arrowSprite = Assets.getTexture(SpriteAsset.ARROW_ONE_WAY);
  private int displayList;
  private ParticleEmitter2 launchEffect = null;
  private ParticleEmitter boostTexture;
  private Sample bounceSound;
  /**
   * Tick count of the last sound and effect; it is seeded at construction, so a boost soon after
   * the pad is created stays silent.
   */
  private long lastBounceTime;
  
  
  public BoostPad(Level2 level, int tileX, int tileY, int variantX, int variantY)
  {
    super(level, tileX, tileY, variantX, variantY);

    boostTexture = ParticleLibrary.getEmitter("speedBoost");
    bounceSound = Assets.getSound(SoundId.BOUNCE_SLOW);
    lastBounceTime = level.host.game.getClock().getTicks();
    
    this.secondaryBehavior = new RectShape(this);
  }
  
  @Override
  public final boolean isBlocking() { return false; }
  
  @Override
  public final void update() {
    super.update();
    
    // The previous list is deleted before a new one is generated, so repeated updates do not pile
    // up display lists.
    GL11.glDeleteLists(displayList, 1);
    
    displayList = GL11.glGenLists(1);
    
    // 4864 is GL_COMPILE: the commands below are recorded into the list rather than drawn now.
    GL11.glNewList(displayList, 4864);
    
    // terrain height at the four corners of the pad
    float h00 = level.heightAtFine(tileX - 64 / 2, tileY - 64 / 2);
    float h01 = level.heightAtFine(tileX - 64 / 2, tileY + 64 / 2);
    float h10 = level.heightAtFine(tileX + 64 / 2, tileY - 64 / 2);
    float h11 = level.heightAtFine(tileX + 64 / 2, tileY + 64 / 2);
    
    arrowSprite.bind();
    // Mode 7 is GL_QUADS; the quad spans 64 by 64 units centred on tileX, tileY (64 / 2 is 32),
    // and each corner sits at its own terrain height so the pad follows slopes.
    GL11.glBegin(7);
    
    GL11.glColor3f(1.0F, 1.0F, 1.0F);
    
    // texture coordinates rotate the arrow to the pad's direction
    switch (variantX) {
    // The four vertices are the same in every case; only the texture corner given to each changes,
    // which turns the arrow. A variantX outside 0 to 3 records no vertices.
    case 0: 
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex3f(tileX - 64 / 2, tileY - 64 / 2, h00);
      
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex3f(tileX + 64 / 2, tileY - 64 / 2, h10);
      
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex3f(tileX + 64 / 2, tileY + 64 / 2, h11);
      
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex3f(tileX - 64 / 2, tileY + 64 / 2, h01);
      
      break;
    
    case 1: 
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex3f(tileX - 64 / 2, tileY - 64 / 2, h00);
      
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex3f(tileX + 64 / 2, tileY - 64 / 2, h10);
      
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex3f(tileX + 64 / 2, tileY + 64 / 2, h11);
      
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex3f(tileX - 64 / 2, tileY + 64 / 2, h01);
      
      break;
    
    case 2: 
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex3f(tileX - 64 / 2, tileY - 64 / 2, h00);
      
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex3f(tileX + 64 / 2, tileY - 64 / 2, h10);
      
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex3f(tileX + 64 / 2, tileY + 64 / 2, h11);
      
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex3f(tileX - 64 / 2, tileY + 64 / 2, h01);
      
      break;
      
    case 3: 
      GL11.glTexCoord2f(0.0F, 0.0F);
      GL11.glVertex3f(tileX - 64 / 2, tileY - 64 / 2, h00);
      
      GL11.glTexCoord2f(0.0F, 1.0F);
      GL11.glVertex3f(tileX + 64 / 2, tileY - 64 / 2, h10);
      
      GL11.glTexCoord2f(1.0F, 1.0F);
      GL11.glVertex3f(tileX + 64 / 2, tileY + 64 / 2, h11);
      
      GL11.glTexCoord2f(1.0F, 0.0F);
      GL11.glVertex3f(tileX - 64 / 2, tileY + 64 / 2, h01);
    }
    
    GL11.glEnd();
    
    GL11.glEndList();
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
  public final int getVariantsX() {
    return 4;
  }
  
  @Override
  public final int getWidth2() {
    return 64;
  }
  
  @Override
  public final boolean onCollisionEnter(Collision collision, Marble marble) {
    super.onCollisionEnter(collision, marble);
    
    boolean hit = false;
    
    // only boost when moving in the pad's direction
    switch (variantX) {
    case 0: 
      // Each case compares one collision velocity component with the matching position component;
      // variantX 0 and 2 test y in opposite senses, 1 and 3 test x, and any other variantX leaves
      // hit false.
      if (collision.velocity.y < collision.position.y) hit = true;
      break;
    case 1: 
      if (collision.velocity.x < collision.position.x) hit = true;
      break;
    case 2: 
      if (collision.velocity.y > collision.position.y) hit = true;
      break;
    case 3: 
      if (collision.velocity.x > collision.position.x) { hit = true;
      }
      break;
    }
    
    if (hit)
    {

      long ticks;
      // throttle sound and effect between repeated boosts
      if ((ticks = level.host.game.getClock().getTicks()) - lastBounceTime > 200000000L) {
        lastBounceTime = ticks;
        SoundManager.INSTANCE.playAt(bounceSound, screenX, screenY);
        launchEffect = new ParticleEmitter2(clock, boostTexture);
        // The effect is placed in world coordinates, which is why draw renders it with a zero
        // offset.
        launchEffect.position.set(tileX, tileY, height);
        // Spin per variant: 0 gives 180, 1 gives 90, 2 gives 0 and 3 gives -90.
        launchEffect.spin = (180 - variantX * 90);
      }
      marble.limitSpeed(50);
      level.host.game.applyBoost(collision);
      return true;
    }
    return false;
  }
  

  @Override
  public final void draw(RenderLayer layer, int x, int y)
  {
    super.draw(layer, x, y);
    
    if (layer == RenderLayer.OBJECT)
    {
      // Replays the quad recorded by the most recent update, so update has to have run first.
      GL11.glCallList(displayList);

    }
    else if (layer == RenderLayer.LAYER)
    {
      if (launchEffect != null)
      {
        ParticleRenderer.render(launchEffect, 0, 0);
      }
    }
  }
  

  @Override
  public final void updateFade()
  {
    super.updateFade();
    
    if (launchEffect != null) {
      launchEffect.update();
      
      if (launchEffect.isFinished()) {
        launchEffect = null;
      }
    }
  }
}
