/*
 * A round, destructible 64 by 64 bumper that pushes the marble away along the collision normal on
 * every impact. When a positive soundId has been set, it also adds a score entry. It draws a green
 * sprite on the object layer and a separate shadow sprite on the shadow layer, and both follow the
 * inherited fade alpha.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SpriteType;
import de.welromex.iroll.shape.CircleShape;
import de.welromex.render.Renderer;
import de.welromex.sprite.StillSprite;

import org.lwjgl.util.vector.Vector2f;

public class Bumper2 extends BaseBumper {

  private StillSprite greenBumper;
  private StillSprite shadowBumper;
  private Vector2f bounceVelocity;
  private int soundId = 0;

  public Bumper2(Level2 hostLevel, int x, int y, int type, int variant) {
    super(hostLevel, x, y, type, variant);

    // Replaces the RectShape installed by BaseBumper with a CircleShape of radius 26, so
    // collisions are tested against a circle.
    primaryBehavior = new CircleShape(this, 26f);

    greenBumper = Assets.getTile(SpriteType.BUMPER_GREEN).createSprite();
    shadowBumper = Assets.getTile(SpriteType.BUMPER_SHADOW).createSprite();

    // The inherited onImpact plays this sound on each hit.
    bumperSkin = Assets.getSound(SoundId.BOUNCE_SPEED);

    bounceVelocity = new Vector2f();
  }

  @Override
  public final boolean isDestructible() {
    return true;
  }

  @Override
  public final int getHeight2() {
    return 64;
  }

  @Override
  public final int getWidth2() {
    return 64;
  }

  @Override
  public final void onImpact(final Collision impact, final Marble marble) {
    super.onImpact(impact, marble);

    // soundId stays 0 unless setSoundId is called, so a default bumper skips the score call. Its
    // value is passed as the first argument of addScore, placed 32 units above this object's
    // height.
    if (soundId > 0) {
      level.host.game.addScore(soundId, tileX, tileY, (int) (height + 32));
    }

    // Apply bounce:
    bounceVelocity.set(impact.normal);
    // bounceVelocity is a reused scratch vector, so no vector is allocated per hit. With normal
    // (0, 1) the marble gains (0, 5000) on top of its current velocity rather than having it
    // replaced.
    bounceVelocity.scale(5000f);

    Vector2f.add(marble.velocity, bounceVelocity, marble.velocity);
  }

  @Override
  public final void draw(RenderLayer layer, int clientCenterX, int clientCenterY) {
    super.draw(layer, clientCenterX, clientCenterY);
    // Each layer pass draws only its own sprite inside pushed matrices with a 2D view, and the
    // matrices are popped afterwards so later drawing is unaffected.
    if (layer == RenderLayer.SHADOW) {
      Renderer.pushMatrices();
      Renderer.getInstance().setup2dView();
      shadowBumper.setAlpha(fade);
      shadowBumper.draw(screenX + clientCenterX, screenY + clientCenterY, true);
      Renderer.popMatrices();
    } else {
      if (layer == RenderLayer.OBJECT) {
        Renderer.pushMatrices();
        Renderer.getInstance().setup2dView();
        greenBumper.setAlpha(fade);
        greenBumper.draw(screenX + clientCenterX, screenY + clientCenterY, true);
        Renderer.popMatrices();
      }
    }
  }

  public final void setSoundId(int soundId) {
    this.soundId = soundId;
  }
}
