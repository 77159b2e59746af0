/*
 * A red round bumper. A circle shape of radius 26 inside a 64 by 64 box takes the hits, the base
 * bumper handles the bounce, and this class then caps the marble's speed. Drawing is split: a
 * shadow sprite goes on the shadow layer and the body sprite on the object layer, both using the
 * current fade as alpha.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SpriteType;
import de.welromex.iroll.shape.CircleShape;
import de.welromex.render.Renderer;
import de.welromex.sprite.StillSprite;

public class Bumper3 extends BaseBumper {
  private StillSprite bumperSprite;
  private StillSprite shadowSprite;

  public Bumper3(Level level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);

    primaryBehavior = new CircleShape(this, 26.0f);

    bumperSprite = Assets.getTile(SpriteType.BUMPER_RED).create();
    shadowSprite = Assets.getTile(SpriteType.BUMPER_SHADOW).create();
    bumperSkin = Assets.getSound(SoundId.BOUNCE_SLOW);
  }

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
  public void onImpact(Collision collision, Marble marble) {
    super.onImpact(collision, marble);
    // This runs after the base impact, so the cap of 50 applies to whatever speed the base bounce
    // left.
    marble.limitSpeed(50);
  }

  @Override
  public void draw(RenderLayer layer, int screenX, int screenY) {
    super.draw(layer, screenX, screenY);

    if (layer == RenderLayer.SHADOW) {
      // The 2D view is set up between a push and pop of the matrices, so the sprite is placed in
      // screen coordinates and the caller's matrices come back afterwards. The position adds the
      // object's own screen offset to the one passed in.
      Renderer.pushMatrices();
      Renderer.getInstance().setup2dView();

      shadowSprite.setAlpha(fade);
      shadowSprite.draw(this.screenX + screenX, this.screenY + screenY, true);

      Renderer.popMatrices();
    } else if (layer == RenderLayer.OBJECT) {
      Renderer.pushMatrices();
      Renderer.getInstance().setup2dView();

      bumperSprite.setAlpha(fade);
      bumperSprite.draw(this.screenX + screenX, this.screenY + screenY, true);

      Renderer.popMatrices();
    }
  }
}
