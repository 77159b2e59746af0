/*
 * A money coin pickup whose sprite, shadow, tint and score value are looked up from static tables.
 * The palette row comes from the level background or the vertical variant, and the value column
 * from the horizontal variant. update resolves the sprites and tint each time it runs.
 * onCollisionExit picks a pickup sound from a combo counter that all coins share, hands off to the
 * inherited collect handling, reports the exit, adds the score and starts a fade. updateFade on
 * any coin clears that shared counter once 300 ms have passed since the last collect.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.Marble;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SpriteType;
import de.welromex.particle.ParticleLibrary;

import org.lwjgl.util.ReadableColor;

public class MoneyPickup extends AnimatedPickup
{
  /**
   * The tables are indexed [palette][variantX]: four palettes by seven values. collectColors gives
   * the tint for each combination, and it must keep the same shape as moneyImages,
   * shadowMoneyImages and collectValues.
   */
  public static final ReadableColor[][] collectColors = new ReadableColor[4][7];
  static
  {
    collectColors[0][0] = ReadableColor.GREEN;
    collectColors[0][1] = ReadableColor.YELLOW;
    collectColors[0][2] = ReadableColor.RED;
    collectColors[0][3] = ReadableColor.RED;
    collectColors[0][4] = ReadableColor.RED;
    collectColors[0][5] = ReadableColor.ORANGE;
    collectColors[0][6] = ReadableColor.PURPLE;

    collectColors[1][0] = ReadableColor.RED;
    collectColors[1][1] = ReadableColor.YELLOW;
    collectColors[1][2] = ReadableColor.YELLOW;
    collectColors[1][3] = ReadableColor.ORANGE;
    collectColors[1][4] = ReadableColor.RED;
    collectColors[1][5] = ReadableColor.RED;
    collectColors[1][6] = ReadableColor.PURPLE;

    collectColors[2][0] = ReadableColor.RED;
    collectColors[2][1] = ReadableColor.BLUE;
    collectColors[2][2] = ReadableColor.GREEN;
    collectColors[2][3] = ReadableColor.GREEN;
    collectColors[2][4] = ReadableColor.YELLOW;
    collectColors[2][5] = ReadableColor.YELLOW;
    collectColors[2][6] = ReadableColor.GREEN;

    collectColors[3][0] = ReadableColor.YELLOW;
    collectColors[3][1] = ReadableColor.ORANGE;
    collectColors[3][2] = ReadableColor.ORANGE;
    collectColors[3][3] = ReadableColor.RED;
    collectColors[3][4] = ReadableColor.ORANGE;
    collectColors[3][5] = ReadableColor.ORANGE;
    collectColors[3][6] = ReadableColor.ORANGE;
  }

  /**
   * Row order is blue, green, orange, red. shadowMoneyImages below follows the same row and column
   * order, so a coin and its shadow always match.
   */
  public static final SpriteType[][] moneyImages = new SpriteType[4][7];
  static
  {
    moneyImages[0][0] = SpriteType.MONEY_BLUE_0;
    moneyImages[0][1] = SpriteType.MONEY_BLUE_1;
    moneyImages[0][2] = SpriteType.MONEY_BLUE_2;
    moneyImages[0][3] = SpriteType.MONEY_BLUE_3;
    moneyImages[0][4] = SpriteType.MONEY_BLUE_4;
    moneyImages[0][5] = SpriteType.MONEY_BLUE_5;
    moneyImages[0][6] = SpriteType.MONEY_BLUE_6;

    moneyImages[1][0] = SpriteType.MONEY_GREEN_0;
    moneyImages[1][1] = SpriteType.MONEY_GREEN_1;
    moneyImages[1][2] = SpriteType.MONEY_GREEN_2;
    moneyImages[1][3] = SpriteType.MONEY_GREEN_3;
    moneyImages[1][4] = SpriteType.MONEY_GREEN_4;
    moneyImages[1][5] = SpriteType.MONEY_GREEN_5;
    moneyImages[1][6] = SpriteType.MONEY_GREEN_6;

    moneyImages[2][0] = SpriteType.MONEY_ORANGE_0;
    moneyImages[2][1] = SpriteType.MONEY_ORANGE_1;
    moneyImages[2][2] = SpriteType.MONEY_ORANGE_2;
    moneyImages[2][3] = SpriteType.MONEY_ORANGE_3;
    moneyImages[2][4] = SpriteType.MONEY_ORANGE_4;
    moneyImages[2][5] = SpriteType.MONEY_ORANGE_5;
    moneyImages[2][6] = SpriteType.MONEY_ORANGE_6;

    moneyImages[3][0] = SpriteType.MONEY_RED_0;
    moneyImages[3][1] = SpriteType.MONEY_RED_1;
    moneyImages[3][2] = SpriteType.MONEY_RED_2;
    moneyImages[3][3] = SpriteType.MONEY_RED_3;
    moneyImages[3][4] = SpriteType.MONEY_RED_4;
    moneyImages[3][5] = SpriteType.MONEY_RED_5;
    moneyImages[3][6] = SpriteType.MONEY_RED_6;
  }

  public static final SpriteType[][] shadowMoneyImages = new SpriteType[4][7];
  static
  {
    shadowMoneyImages[0][0] = SpriteType.SHADOW_MONEY_BLUE_0;
    shadowMoneyImages[0][1] = SpriteType.SHADOW_MONEY_BLUE_1;
    shadowMoneyImages[0][2] = SpriteType.SHADOW_MONEY_BLUE_2;
    shadowMoneyImages[0][3] = SpriteType.SHADOW_MONEY_BLUE_3;
    shadowMoneyImages[0][4] = SpriteType.SHADOW_MONEY_BLUE_4;
    shadowMoneyImages[0][5] = SpriteType.SHADOW_MONEY_BLUE_5;
    shadowMoneyImages[0][6] = SpriteType.SHADOW_MONEY_BLUE_6;

    shadowMoneyImages[1][0] = SpriteType.SHADOW_MONEY_GREEN_0;
    shadowMoneyImages[1][1] = SpriteType.SHADOW_MONEY_GREEN_1;
    shadowMoneyImages[1][2] = SpriteType.SHADOW_MONEY_GREEN_2;
    shadowMoneyImages[1][3] = SpriteType.SHADOW_MONEY_GREEN_3;
    shadowMoneyImages[1][4] = SpriteType.SHADOW_MONEY_GREEN_4;
    shadowMoneyImages[1][5] = SpriteType.SHADOW_MONEY_GREEN_5;
    shadowMoneyImages[1][6] = SpriteType.SHADOW_MONEY_GREEN_6;

    shadowMoneyImages[2][0] = SpriteType.SHADOW_MONEY_ORANGE_0;
    shadowMoneyImages[2][1] = SpriteType.SHADOW_MONEY_ORANGE_1;
    shadowMoneyImages[2][2] = SpriteType.SHADOW_MONEY_ORANGE_2;
    shadowMoneyImages[2][3] = SpriteType.SHADOW_MONEY_ORANGE_3;
    shadowMoneyImages[2][4] = SpriteType.SHADOW_MONEY_ORANGE_4;
    shadowMoneyImages[2][5] = SpriteType.SHADOW_MONEY_ORANGE_5;
    shadowMoneyImages[2][6] = SpriteType.SHADOW_MONEY_ORANGE_6;

    shadowMoneyImages[3][0] = SpriteType.SHADOW_MONEY_RED_0;
    shadowMoneyImages[3][1] = SpriteType.SHADOW_MONEY_RED_1;
    shadowMoneyImages[3][2] = SpriteType.SHADOW_MONEY_RED_2;
    shadowMoneyImages[3][3] = SpriteType.SHADOW_MONEY_RED_3;
    shadowMoneyImages[3][4] = SpriteType.SHADOW_MONEY_RED_4;
    shadowMoneyImages[3][5] = SpriteType.SHADOW_MONEY_RED_5;
    shadowMoneyImages[3][6] = SpriteType.SHADOW_MONEY_RED_6;
  }

  /**
   * The score for each horizontal variant, from 100 for variant 0 up to 5000 for variant 6. Its
   * length also sets getVariantsX, so adding an entry needs a new column in all three tables.
   */
  public static final int[] collectValues = new int[7];
  static
  {
    collectValues[0] = 100;
    collectValues[1] = 200;
    collectValues[2] = 300;
    collectValues[3] = 500;
    collectValues[4] = 1000;
    collectValues[5] = 2000;
    collectValues[6] = 5000;
  }

  // We define sequential collect combos here.
  // If the player collects several coins in a short
  // time period, we pump up the cha-ching
  // using the higher PICKUP_MONEY sounds.

  private static int comboCount = 0;
  /**
   * Both combo fields are static, so every coin in the process shares one counter and one
   * timestamp, and a collect on any coin affects the sound of the next one.
   */
  private static long lastCollectTime = 0;

  public MoneyPickup(Level2 hostLevel, int x, int y, int type, int variant)
  {
    super(hostLevel, x, y, type, variant);

    pickupSound = Assets.getSound(SoundId.PICKUP_MONEY);

    collectTexture = ParticleLibrary.getEmitter("collectColor");
    collectWhiteTexture = ParticleLibrary.getEmitter("collectWhite");
  }

  @Override
  public final void update()
  {
    super.update();

    // Backgrounds past the four money palettes use the vertical variant instead
    int palette = level.background.ordinal();
    // Background ordinals 0 to 3 pick their own palette. Higher ordinals fall back to variantY,
    // which getVariantsY keeps between 0 and 3. For example, background ordinal 2 with variantX 4
    // gives MONEY_ORANGE_4, a YELLOW tint and 1000 points.
    if (palette > 3)
    {
      palette = variantY;
    }

    // New sprites are created on every update call rather than once in the constructor, so the
    // palette follows any change to the level background.
    objectSprite =
      Assets.getTile(moneyImages[palette][variantX]).createSprite();
    shadowSprite =
      Assets.getTile(shadowMoneyImages[palette][variantX]).createSprite();
    tint = collectColors[palette][variantX];
  }

  @Override
  public final int getVariantsX()
  {
    // Seven horizontal variants, one per entry in collectValues.
    return collectValues.length;
  }

  @Override
  public final int getVariantsY()
  {
    return 4;
  }

  @Override
  public final boolean onCollisionExit(Collision collision, Marble marble)
  {
    // While launched is set, the hit is ignored and false is returned, so no sound, score or fade
    // runs for it.
    if (launched)
    {
      return false;
    }

    // Check if we want to apply the combo sound

    lastCollectTime = clock.getMillis();

    if (comboCount < 5 && (clock.getMillis() - lastCollectTime) < 300L)
    {
      comboCount++;
    }

    // The sound is chosen by ordinal offset from PICKUP_MONEY_1, so the combo sounds must stay
    // consecutive in SoundId's declaration order. comboCount is never above 5 here, so at most the
    // entry five places past PICKUP_MONEY_1 is used, and those entries must exist.
    pickupSound =
      Assets.getSound(SoundId.values()[SoundId.PICKUP_MONEY_1.ordinal() + comboCount]);

    // pickupSound is reassigned before the superclass handler runs, so anything it does with
    // pickupSound uses the combo level chosen above.
    super.onCollisionExit(collision, marble);
    level.host.onExitReached();

    // The score uses this coin's value column and is placed 16 above the coin's height.
    level.host.game.addScore(collectValues[variantX], tileX, tileY, (int) (height + 16));

    startFade(250, 750);
    return true;
  }

  @Override
  public final void updateFade()
  {
    super.updateFade();

    // Any coin's fade tick can clear the shared counter. After more than 300 ms without a collect,
    // the next coin starts the combo again.
    if (comboCount > 0)
    {
      if ((clock.getMillis() - lastCollectTime) > 300)
      {
        comboCount = 0;
      }
    }
  }
}
