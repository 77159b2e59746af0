/*
 * An armor pickup built on the animated pickup base, with a grey tint, the color and white collect
 * emitters and the armor pickup sound. Each update rebuilds its collect sprite. When a marble
 * leaves contact, the pickup spawns the armor effect and starts its fade, unless it is already
 * launched.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.EffectType;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.SoundId;
import de.welromex.particle.ParticleLibrary;
import de.zenrarix.util.Dice;

import org.lwjgl.util.ReadableColor;

public class ArmorPowerUp extends AnimatedPickup {

  public ArmorPowerUp(Level level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);

    collectTexture = ParticleLibrary.getEmitter("collectColor");
    collectWhiteTexture = ParticleLibrary.getEmitter("collectWhite");

    tint = ReadableColor.GREY;

    pickupSound = Assets.getSound(SoundId.POWERUP_ARMOR);
  }

  @Override
  public void update() {
    super.update();

    objectSprite = Assets.getSprite(EffectType.PLATING_COLLECT).create();
    // The speed is drawn at random between 0 and the sprite's frame limit, so pickups updated at
    // the same moment do not animate in step.
    objectSprite.setSpeed(Dice.getInstance().nextFloat(0.00f, objectSprite.getFrameLimit()));
    objectSprite.start(false);
  }

  @Override
  public boolean onCollisionExit(final Collision collision, final Marble marble) {
    if (launched) {
      return false;
    }

    super.onCollisionExit(collision, marble);
    // The effect is placed 16 units above the pickup's current height, truncated to an int.
    level.host.game.spawnArmorEffect(tileX, tileY, (int)(height + 16.0f));

    startFade(250, 750);
    return true;
  }
}
