/*
 * Runs an armour power-up: grey particles and the armour sound, on an animated sprite whose start
 * is shifted randomly so several platings don't animate in step. On the first rim entry it runs
 * the shared collect handling, grants plating through the game at its position and fades out.
 */
package de.welromex.iroll.gameobject;

import de.zenrarix.util.Dice;
import de.welromex.iroll.AnimatedSpriteDataResource;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.sprite.AnimatedSprite;

import org.lwjgl.util.ReadableColor;

public class Plating extends AbstractCollectable {

   public Plating(Level level, int x, int y, int shape, int variant) {
      super(level, x, y, shape, variant);

      emitterDataCollectColor = ParticleEffectsManager.getEmitterData("collectColor");
      emitterDataCollectWhite = ParticleEffectsManager.getEmitterData("collectWhite");
      colorEmitter = ReadableColor.GREY;
      sampleOnCollect = ResourceManager.get(SampleResource.POWERUP_ARMOR);
   }

   @Override
   public void compileGraphics() {
      super.compileGraphics();

      AnimatedSprite s = ResourceManager.get(AnimatedSpriteDataResource.PLATING_COLLECT)
            .createSprite();
      // The random time shift within one animation cycle desynchronises platings placed together.
      s.setTimeShift(Dice.getDice().roll(0f, s.getDuration()));
      s.start();

      sprite = s;
   }

   @Override
   public boolean onMarbleEnterRim(Collision collision, Marble marble) {
      // An already collected plating ignores further contact, so addPlating runs once.
      if (collected) {
         return false;
      }

      super.onMarbleEnterRim(collision, marble);

      level.logic.game.addPlating(x, y, (int) (z + 16));

      fadeOut(250, 750);

      return true;
   }
}
