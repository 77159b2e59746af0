/*
 * A shield pickup built on the animated pickup base, tinted orange, with the collect emitters and
 * a pickup sound. update builds a fresh clock shared by the collect sprite and a shield spark
 * emitter, and also creates a shield sprite. Leaving contact spawns the shield effect and starts
 * the fade. On the object layer the shield then grows and the sparks shrink as fade falls.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.EffectType;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SpriteType;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.render.Renderer;
import de.welromex.sprite.StillSprite;
import de.zenrarix.util.Dice;
import de.zenrarix.util.DefaultClock;

import org.lwjgl.util.ReadableColor;

public class ShieldPowerUp extends AnimatedPickup {
  private ParticleEmitter2 sparks;
  private StillSprite shieldSprite;

  public ShieldPowerUp(Level level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);

    collectTexture = ParticleLibrary.getEmitter("collectColor");
    collectWhiteTexture = ParticleLibrary.getEmitter("collectWhite");

    tint = ReadableColor.ORANGE;

    pickupSound = Assets.getSound(SoundId.POWERUP_LEVITATE);
  }

  @Override
  public void update() {
    super.update();

    // One clock drives both the sprite animation and the sparks, so the two advance on the same
    // time.
    DefaultClock clk = new DefaultClock().startClock(false);

    objectSprite = Assets.getSprite(EffectType.SHIELD_COLLECT).setClock(clk);
    objectSprite.setSpeed(Dice.getInstance().nextFloat(0.00f, objectSprite.getFrameLimit()));
    objectSprite.start(false);

    // sparks is created here and advanced in updateFade, so updateFade depends on update having
    // run first.
    sparks = new ParticleEmitter2(clk, ParticleLibrary.getEmitter("shield"));

    shieldSprite = Assets.getTile(SpriteType.MARBLE_SHIELD).create();
  }

  @Override
  public boolean onCollisionExit(final Collision collision, final Marble marble) {
    if (launched) {
      return false;
    }

    super.onCollisionExit(collision, marble);
    level.host.game.spawnShieldEffect(tileX, tileY, (int)(height + 16.0f));

    startFade(250, 750);
    return true;
  }

  @Override
  public void draw(RenderLayer layer, int screenX, int screenY) {
    super.draw(layer, screenX, screenY);

    if (layer == RenderLayer.OBJECT) {
      Renderer.pushMatrices();
      Renderer.getInstance().setup2dView();

      shieldSprite.setAlpha(fade);
      // Scale up as the alpha drops
      shieldSprite.setScale(SpriteType.MARBLE_SHIELD.scale * 0.7f + (1.0f - fade) * 2.1f);
      shieldSprite.draw(this.screenX + screenX, this.screenY + screenY - 15, true);

      // Render particles
      sparks.position.set(0.0f, 0.0f);
      sparks.scale = fade;
      sparks.speedScale = 0.8f;

      ParticleRenderer.render(sparks, this.screenX + screenX, this.screenY + screenY - 15);
      Renderer.popMatrices();
    }
  }

  @Override
  public void updateFade() {
    super.updateFade();

    sparks.update();
  }
}
