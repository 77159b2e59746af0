/*
 * A sticky floor rectangle sized from its variants in steps of 32 units. Entering it switches the
 * marble to the glue surface with changed glow and body scale, and a contact sets those back to
 * default values. update records a textured quad that follows the terrain into a display list, and
 * draw replays it on the object layer.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SpriteAsset;
import de.welromex.iroll.Surface;
import de.welromex.iroll.shape.RectShape;
import de.welromex.texture.Texture;

import org.lwjgl.opengl.GL11;

public class GlueFloor extends LevelObject {
  private int displayList;
  private Texture floorTexture;

  /**
   * Width and height4 are full sizes in world units, reported by getWidth2 and getHeight2 and used
   * to place the quad corners.
   */
  private int width;
  private int height4;

  public GlueFloor(Level level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);

    floorTexture = Assets.getTexture(SpriteAsset.FLOOR_STICKY);

    // Example: variantX 3 gives 3 << 5 = 96 units wide. variantX 0 gives 0, which is raised to the
    // minimum of 32.
    width = Math.max(variantX << 5, 32);
    height4 = Math.max(variantY << 5, 32);

    secondaryBehavior = new RectShape(this);
  }

  @Override
  public boolean isBlocking() {
    return false;
  }

  @Override
  public void update() {
    super.update();

    // Compile display list
    GL11.glDeleteLists(displayList, 1);
    displayList = GL11.glGenLists(1);
    GL11.glNewList(displayList, GL11.GL_COMPILE);

    // Corner heights are sampled at half the width and height4 from the tile center, so the sticky
    // patch follows the terrain slope.
    float zLtUp = level.heightAtFine(tileX - width / 2, tileY - height4 / 2);
    float zLtDn = level.heightAtFine(tileX - width / 2, tileY + height4 / 2);
    float zRtUp = level.heightAtFine(tileX + width / 2, tileY - height4 / 2);
    float zRtDn = level.heightAtFine(tileX + width / 2, tileY + height4 / 2);

    floorTexture.bind();

    // Compute orthogonal spritelet coordinates
    int x1 = tileX - width / 2;
    int y1 = tileY - height4 / 2;
    int x2 = tileX + width / 2;
    int y2 = tileY + height4 / 2;

    // Compute u-end values
    float s = 32;
    // Texture coordinates are the world position divided by 32, so the texture repeats every 32
    // units and lines up with the world grid wherever the floor sits. v1 comes from y2 and v2 from
    // y1, so v runs opposite to y.
    float u1 = x1 / s;
    float u2 = x2 / s;
    float v1 = y2 / s;
    float v2 = y1 / s;

    // Draw rectangle
    GL11.glBegin(GL11.GL_QUADS);
    {
      GL11.glColor3f(1.00f, 1.00f, 1.00f);
      GL11.glTexCoord2f(u1, v1);
      GL11.glVertex3f(x1, y1, zLtUp);
      GL11.glTexCoord2f(u2, v1);
      GL11.glVertex3f(x2, y1, zRtUp);
      GL11.glTexCoord2f(u2, v2);
      GL11.glVertex3f(x2, y2, zRtDn);
      GL11.glTexCoord2f(u1, v2);
      GL11.glVertex3f(x1, y2, zLtDn);
    }
    GL11.glEnd();

    // End display list
    GL11.glEndList();
  }

  @Override
  public int getHeight2() {
    return height4;
  }

  @Override
  public int getLayer() {
    return 0;
  }

  @Override
  public int getVariantsX() {
    return 22;
  }

  @Override
  public int getVariantsY() {
    return 22;
  }

  @Override
  public int getWidth2() {
    return width;
  }

  @Override
  public boolean onCollisionEnter(final Collision collision, final Marble marble) {
    super.onCollisionEnter(collision, marble);
    // Entering sets glow 0.5, body scale 8 and the glue surface, and returns true.
    marble.glowScale = .5f;
    marble.bodyScale = 8.0f;
    marble.state = Surface.GLUE;
    return true;
  }

  @Override
  public boolean onContact(final Collision collision, final Marble marble) {
    super.onContact(collision, marble);
    // A contact restores glow 1, body scale 0.6 and the default surface, and returns false.
    marble.glowScale = 1.0f;
    marble.bodyScale = 0.6f;
    marble.state = Surface.DEFAULT;
    return false;
  }

  @Override
  public void draw(RenderLayer layer, int screenX, int screenY) {
    super.draw(layer, screenX, screenY);

    if (layer == RenderLayer.OBJECT) {
      GL11.glCallList(displayList);
    }
  }
}
