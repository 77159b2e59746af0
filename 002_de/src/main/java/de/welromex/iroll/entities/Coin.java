/*
 * Coin pickup built on AnimatedPickup: it supplies a money sound, both collect textures and a
 * smaller trigger, and on first exit reports the coin to the host, spawns an effect, slows the
 * particles and starts fading out.
 */
package de.welromex.iroll.entities;

import de.zenrarix.util.Dice;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.EffectType;
import de.welromex.iroll.Level2;
import de.welromex.iroll.Marble;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.shape.CircleShape;
import de.welromex.particle.ParticleLibrary;
import de.welromex.sprite.AnimatedSprite;

import org.lwjgl.util.ReadableColor;

public class Coin
  extends AnimatedPickup
{
  public Coin(Level2 level, int tileX, int tileY, int variantX, int variantY)
  {
    super(level, tileX, tileY, variantX, variantY);
    
    pickupSound = Assets.getSound(SoundId.MONEY);
    
    collectTexture = ParticleLibrary.getEmitter("collectColor");
    collectWhiteTexture = ParticleLibrary.getEmitter("collectWhite");
    
    // Replaces the radius-28 circle set by the base constructor with a radius of 20.
    secondaryBehavior = new CircleShape(this, 20.0F);
  }
  
  @Override
  public final boolean isDestructible() { return false; }
  
  @Override
  public final void update() {
    super.update();
    
    AnimatedSprite animatedSprite;
    (animatedSprite = Assets.getSprite(EffectType.COIN).createAnimation()).setSpeed(Dice.getInstance().nextFloat(0.0F, animatedSprite.getFrameLimit()));
    animatedSprite.start(false);
    
    objectSprite = animatedSprite;
    
    tint = ReadableColor.ORANGE;
  }
  
  @Override
  public final int getHeight2() {
    return 32;
  }
  
  @Override
  public final int getWidth2() {
    return 32;
  }
  
  @Override
  public final boolean onCollisionExit(Collision collision, Marble marble)
  {
    // Checked before calling super so a repeat exit returns false without reaching the host calls
    // below.
    if (launched) return false;
    super.onCollisionExit(collision, marble);
    
    level.host.onCoinCollected();
    level.host.game.spawnEffect(5, tileX, tileY, (int)(height + 32.0F));
    
    // Both emitters exist here because the constructor set both collect textures and super has
    // just created them.
    mainEffect.speedScale = 0.5F;
    secondaryEffect.speedScale = 0.5F;
    
    startFade(250, 750);
    
    return true;
  }
}
