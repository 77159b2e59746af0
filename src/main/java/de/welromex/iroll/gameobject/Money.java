/*
 * Implements a coin pickup in seven value tiers and four colour sets. The static tables are
 * indexed [colour][shape] and give the sprite, the shadow sprite and the particle colour, and
 * VALUES gives the points for each shape. On pickup the coin chooses a pickup sample raised by a
 * pitch step, which is shared by all coins through static fields and reset in update once
 * PITCH_MILLIS pass after the last pickup. It then leaves the collect effects to
 * AbstractCollectable, notifies the level logic, awards the points and fades out.
 */
package de.welromex.iroll.gameobject;

import de.welromex.iroll.Collision;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.mithril.particle.ParticleEffectsManager;

import org.lwjgl.util.ReadableColor;

public class Money extends AbstractCollectable {

   /**
    * Particle colour per [colour set 0..3][shape 0..6].
    */
   public static final ReadableColor[][] COLORS_EMITTER;
   public static final StillSpriteDataResource[][] SPRITES_OBJECT;
   public static final StillSpriteDataResource[][] SPRITES_SHADOW;

   public static final int PITCH_MILLIS = 300;
   public static final int SHAPES = 7;

   /**
    * Points per shape, e.g. shape 4 is worth 1000.
    */
   public static final int[] VALUES;

   static {
      VALUES = new int[SHAPES];
      VALUES[0] = 100;
      VALUES[1] = 200;
      VALUES[2] = 300;
      VALUES[3] = 500;
      VALUES[4] = 1000;
      VALUES[5] = 2000;
      VALUES[6] = 5000;
   }

   /**
    * Shared by every coin, so quick successive pickups of different coins raise the same pitch.
    */
   private static int pitch = 0;
   /**
    * Clock time of the most recent coin pickup, read by every coin's update to decide when the
    * pitch resets.
    */
   private static long collectMillis;

   static {
      COLORS_EMITTER = new ReadableColor[4][SHAPES];

      COLORS_EMITTER[0][0] = ReadableColor.GREEN;
      COLORS_EMITTER[0][1] = ReadableColor.YELLOW;
      COLORS_EMITTER[0][2] = ReadableColor.RED;
      COLORS_EMITTER[0][3] = ReadableColor.RED;
      COLORS_EMITTER[0][4] = ReadableColor.RED;
      COLORS_EMITTER[0][5] = ReadableColor.ORANGE;
      COLORS_EMITTER[0][6] = ReadableColor.PURPLE;

      COLORS_EMITTER[1][0] = ReadableColor.RED;
      COLORS_EMITTER[1][1] = ReadableColor.YELLOW;
      COLORS_EMITTER[1][2] = ReadableColor.YELLOW;
      COLORS_EMITTER[1][3] = ReadableColor.ORANGE;
      COLORS_EMITTER[1][4] = ReadableColor.RED;
      COLORS_EMITTER[1][5] = ReadableColor.RED;
      COLORS_EMITTER[1][6] = ReadableColor.PURPLE;

      COLORS_EMITTER[2][0] = ReadableColor.RED;
      COLORS_EMITTER[2][1] = ReadableColor.BLUE;
      COLORS_EMITTER[2][2] = ReadableColor.GREEN;
      COLORS_EMITTER[2][3] = ReadableColor.GREEN;
      COLORS_EMITTER[2][4] = ReadableColor.YELLOW;
      COLORS_EMITTER[2][5] = ReadableColor.YELLOW;
      COLORS_EMITTER[2][6] = ReadableColor.GREEN;

      COLORS_EMITTER[3][0] = ReadableColor.YELLOW;
      COLORS_EMITTER[3][1] = ReadableColor.ORANGE;
      COLORS_EMITTER[3][2] = ReadableColor.ORANGE;
      COLORS_EMITTER[3][3] = ReadableColor.RED;
      COLORS_EMITTER[3][4] = ReadableColor.ORANGE;
      COLORS_EMITTER[3][5] = ReadableColor.ORANGE;
      COLORS_EMITTER[3][6] = ReadableColor.ORANGE;

   }

   static {
      SPRITES_OBJECT = new StillSpriteDataResource[4][SHAPES];

      SPRITES_OBJECT[0][0] = StillSpriteDataResource.MONEY_BLUE_0;
      SPRITES_OBJECT[0][1] = StillSpriteDataResource.MONEY_BLUE_1;
      SPRITES_OBJECT[0][2] = StillSpriteDataResource.MONEY_BLUE_2;
      SPRITES_OBJECT[0][3] = StillSpriteDataResource.MONEY_BLUE_3;
      SPRITES_OBJECT[0][4] = StillSpriteDataResource.MONEY_BLUE_4;
      SPRITES_OBJECT[0][5] = StillSpriteDataResource.MONEY_BLUE_5;
      SPRITES_OBJECT[0][6] = StillSpriteDataResource.MONEY_BLUE_6;

      SPRITES_OBJECT[1][0] = StillSpriteDataResource.MONEY_GREEN_0;
      SPRITES_OBJECT[1][1] = StillSpriteDataResource.MONEY_GREEN_1;
      SPRITES_OBJECT[1][2] = StillSpriteDataResource.MONEY_GREEN_2;
      SPRITES_OBJECT[1][3] = StillSpriteDataResource.MONEY_GREEN_3;
      SPRITES_OBJECT[1][4] = StillSpriteDataResource.MONEY_GREEN_4;
      SPRITES_OBJECT[1][5] = StillSpriteDataResource.MONEY_GREEN_5;
      SPRITES_OBJECT[1][6] = StillSpriteDataResource.MONEY_GREEN_6;

      SPRITES_OBJECT[2][0] = StillSpriteDataResource.MONEY_ORANGE_0;
      SPRITES_OBJECT[2][1] = StillSpriteDataResource.MONEY_ORANGE_1;
      SPRITES_OBJECT[2][2] = StillSpriteDataResource.MONEY_ORANGE_2;
      SPRITES_OBJECT[2][3] = StillSpriteDataResource.MONEY_ORANGE_3;
      SPRITES_OBJECT[2][4] = StillSpriteDataResource.MONEY_ORANGE_4;
      SPRITES_OBJECT[2][5] = StillSpriteDataResource.MONEY_ORANGE_5;
      SPRITES_OBJECT[2][6] = StillSpriteDataResource.MONEY_ORANGE_6;

      SPRITES_OBJECT[3][0] = StillSpriteDataResource.MONEY_RED_0;
      SPRITES_OBJECT[3][1] = StillSpriteDataResource.MONEY_RED_1;
      SPRITES_OBJECT[3][2] = StillSpriteDataResource.MONEY_RED_2;
      SPRITES_OBJECT[3][3] = StillSpriteDataResource.MONEY_RED_3;
      SPRITES_OBJECT[3][4] = StillSpriteDataResource.MONEY_RED_4;
      SPRITES_OBJECT[3][5] = StillSpriteDataResource.MONEY_RED_5;
      SPRITES_OBJECT[3][6] = StillSpriteDataResource.MONEY_RED_6;

   }

   static {
      SPRITES_SHADOW = new StillSpriteDataResource[4][SHAPES];

      SPRITES_SHADOW[0][0] = StillSpriteDataResource.SHADOW_MONEY_BLUE_0;
      SPRITES_SHADOW[0][1] = StillSpriteDataResource.SHADOW_MONEY_BLUE_1;
      SPRITES_SHADOW[0][2] = StillSpriteDataResource.SHADOW_MONEY_BLUE_2;
      SPRITES_SHADOW[0][3] = StillSpriteDataResource.SHADOW_MONEY_BLUE_3;
      SPRITES_SHADOW[0][4] = StillSpriteDataResource.SHADOW_MONEY_BLUE_4;
      SPRITES_SHADOW[0][5] = StillSpriteDataResource.SHADOW_MONEY_BLUE_5;
      SPRITES_SHADOW[0][6] = StillSpriteDataResource.SHADOW_MONEY_BLUE_6;

      SPRITES_SHADOW[1][0] = StillSpriteDataResource.SHADOW_MONEY_GREEN_0;
      SPRITES_SHADOW[1][1] = StillSpriteDataResource.SHADOW_MONEY_GREEN_1;
      SPRITES_SHADOW[1][2] = StillSpriteDataResource.SHADOW_MONEY_GREEN_2;
      SPRITES_SHADOW[1][3] = StillSpriteDataResource.SHADOW_MONEY_GREEN_3;
      SPRITES_SHADOW[1][4] = StillSpriteDataResource.SHADOW_MONEY_GREEN_4;
      SPRITES_SHADOW[1][5] = StillSpriteDataResource.SHADOW_MONEY_GREEN_5;
      SPRITES_SHADOW[1][6] = StillSpriteDataResource.SHADOW_MONEY_GREEN_6;

      SPRITES_SHADOW[2][0] = StillSpriteDataResource.SHADOW_MONEY_ORANGE_0;
      SPRITES_SHADOW[2][1] = StillSpriteDataResource.SHADOW_MONEY_ORANGE_1;
      SPRITES_SHADOW[2][2] = StillSpriteDataResource.SHADOW_MONEY_ORANGE_2;
      SPRITES_SHADOW[2][3] = StillSpriteDataResource.SHADOW_MONEY_ORANGE_3;
      SPRITES_SHADOW[2][4] = StillSpriteDataResource.SHADOW_MONEY_ORANGE_4;
      SPRITES_SHADOW[2][5] = StillSpriteDataResource.SHADOW_MONEY_ORANGE_5;
      SPRITES_SHADOW[2][6] = StillSpriteDataResource.SHADOW_MONEY_ORANGE_6;

      SPRITES_SHADOW[3][0] = StillSpriteDataResource.SHADOW_MONEY_RED_0;
      SPRITES_SHADOW[3][1] = StillSpriteDataResource.SHADOW_MONEY_RED_1;
      SPRITES_SHADOW[3][2] = StillSpriteDataResource.SHADOW_MONEY_RED_2;
      SPRITES_SHADOW[3][3] = StillSpriteDataResource.SHADOW_MONEY_RED_3;
      SPRITES_SHADOW[3][4] = StillSpriteDataResource.SHADOW_MONEY_RED_4;
      SPRITES_SHADOW[3][5] = StillSpriteDataResource.SHADOW_MONEY_RED_5;
      SPRITES_SHADOW[3][6] = StillSpriteDataResource.SHADOW_MONEY_RED_6;

   }

   public Money(Level level, int x, int y, int shape, int variant) {
      super(level, x, y, shape, variant);

      // This default sample is replaced with a pitched one on each pickup.
      sampleOnCollect = ResourceManager.get(SampleResource.PICKUP_MONEY);
      emitterDataCollectColor = ParticleEffectsManager.getEmitterData("collectColor");
      emitterDataCollectWhite = ParticleEffectsManager.getEmitterData("collectWhite");
   }

   @Override
   public void compileGraphics() {
      super.compileGraphics();

      int environment = level.getEnvironment().ordinal();

      // Same colour fallback as Mob: environments past the fourth use the variant 0..3. An
      // environment or shape outside the table bounds makes these lookups throw
      // ArrayIndexOutOfBoundsException.
      if (environment > 3) {
         environment = variant;
      }

      sprite = ResourceManager.get(SPRITES_OBJECT[environment][shape]).createSprite();

      spriteShadow = ResourceManager.get(SPRITES_SHADOW[environment][shape])
            .createSprite();

      colorEmitter = COLORS_EMITTER[environment][shape];
   }

   @Override
   public int getShapes() {
      return SHAPES;
   }

   public int getValue() {
      return VALUES[shape];
   }

   @Override
   public int getVariants() {
      return 4;
   }

   @Override
   public boolean onMarbleEnterRim(Collision collision, Marble marble) {
      // A coin already collected ignores further rim entries, so its points are awarded only once.
      if (collected) {
         return false;
      }

      collectMillis = clock.getMillis();

      // The pitch rises at most to 5, keeping the sample offset within PICKUP_MONEY_1 plus five.
      if (pitch < 5 && clock.getMillis() - collectMillis < PITCH_MILLIS) {
         pitch++;
      }

      SampleResource sr = SampleResource.PICKUP_MONEY_1;
      // Picks the sample by ordinal offset, so the pitched pickup samples must follow
      // PICKUP_MONEY_1 consecutively in SampleResource. For example, pitch 2 selects the constant
      // two places after it.
      sr = SampleResource.values()[sr.ordinal() + pitch];

      // The sample is replaced before super.onMarbleEnterRim runs.
      sampleOnCollect = ResourceManager.get(sr);

      super.onMarbleEnterRim(collision, marble);

      level.logic.onMoneyCollected(this);
      // The points are shown 16 above the coin's z, while a killed Mob uses 32.
      level.logic.game.addPoints(getValue(), x, y, (int) (z + 16));

      fadeOut(250, 750);

      return true;
   }

   @Override
   public void update() {
      super.update();

      if (pitch > 0) {
         // Once more than PITCH_MILLIS pass since the last pickup, the next coin starts again at
         // the base sample.
         if (clock.getMillis() - collectMillis > PITCH_MILLIS) {
            pitch = 0;
         }
      }
   }
}
