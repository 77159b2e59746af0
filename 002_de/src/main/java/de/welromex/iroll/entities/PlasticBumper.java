/*
 * A 32 by 32 plastic block standing 32 units above the terrain, built from up to three quads whose
 * presence and texture ranges depend on bits of variantX. Each update fetches the level
 * background's plastic texture and recompiles the quads into a display list, and draw only replays
 * that list on the object layer. The bounce comes from the base bumper, with the plastic bounce
 * sound.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Assets;
import de.welromex.iroll.Level;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.texture.Texture;

import org.lwjgl.opengl.GL11;

public class PlasticBumper extends BaseBumper {
  private int displayList;
  private Texture texture;

  public PlasticBumper(Level level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);

    bumperSkin = Assets.getSound(SoundId.BOUNCE_PLASTIC);
  }

  @Override
  public void update() {
    super.update();

    // The texture is looked up again on every update, so a change to
    // level.background.plasticTexture shows after the next update.
    texture = Assets.getTexture(level.background.plasticTexture);

    // Compile display list
    GL11.glDeleteLists(displayList, 1);
    displayList = GL11.glGenLists(1);
    GL11.glNewList(displayList, GL11.GL_COMPILE);

    float z1 = level.heightAtFine(tileX - 16, tileY - 16);
    float z2 = level.heightAtFine(tileX - 16, tileY + 16);
    float z3 = level.heightAtFine(tileX + 16, tileY - 16);
    float z4 = level.heightAtFine(tileX + 16, tileY + 16);
    float h = 32.0f;

    texture.bind();
    GL11.glBegin(GL11.GL_QUADS);
    {
      GL11.glColor3f(1.00f, 1.00f, 1.00f);

      // With bit 1 clear, the vertical face at x = tileX - 16 is added, from the terrain height up
      // to 32 above it. Bit 8 picks its u range: 16 to 496 in 2048ths when set, 528 to 1008
      // otherwise.
      if ((variantX & 1) == 0) {
        // Compute u-end values
        float y1 = 16.0f / 1024.0f;
        float y2 = 496.0f / 1024.0f;

        float x1, x2;
        if ((variantX & 8) != 0) {
          x1 = 16.0f / 2048.0f;
          x2 = 496.0f / 2048.0f;
        } else {
          x1 = 528.0f / 2048.0f;
          x2 = 1008.0f / 2048.0f;
        }

        GL11.glTexCoord2f(x2, y2);
        GL11.glVertex3f(tileX - 16, tileY - 16, z1);
        GL11.glTexCoord2f(x1, y2);
        GL11.glVertex3f(tileX - 16, tileY + 16, z2);
        GL11.glTexCoord2f(x1, y1);
        GL11.glVertex3f(tileX - 16, tileY + 16, z2 + h);
        GL11.glTexCoord2f(x2, y1);
        GL11.glVertex3f(tileX - 16, tileY - 16, z1 + h);
      }

      // With bit 4 clear, the vertical face at y = tileY - 16 is added. Bit 2 picks its u range:
      // 1040 to 1520 in 2048ths when set, 1552 to 2032 otherwise. The calls pass the y variables
      // as u and the x variables as v.
      if ((variantX & 4) == 0) {
        // Compute u-end values
        float x1 = 16.0f / 1024.0f;
        float x2 = 496.0f / 1024.0f;

        float y1, y2;
        if ((variantX & 2) != 0) {
          y1 = (1024.0f + 16.0f) / 2048.0f;
          y2 = (1024.0f + 496.0f) / 2048.0f;
        } else {
          y1 = (1024.0f + 528.0f) / 2048.0f;
          y2 = (1024.0f + 1008.0f) / 2048.0f;
        }

        GL11.glTexCoord2f(y1, x2);
        GL11.glVertex3f(tileX - 16, tileY - 16, z1);
        GL11.glTexCoord2f(y2, x2);
        GL11.glVertex3f(tileX + 16, tileY - 16, z3);
        GL11.glTexCoord2f(y2, x1);
        GL11.glVertex3f(tileX + 16, tileY - 16, z3 + h);
        GL11.glTexCoord2f(y1, x1);
        GL11.glVertex3f(tileX - 16, tileY - 16, z1 + h);
      }

      // Compute u-end values
      float X1 = 528.0f / 1024.0f;
      float X2 = 1008.0f / 1024.0f;

      float Y1, Y2;
      if ((variantX & 2) != 0 && (variantX & 8) != 0) {
        Y1 = 16.0f / 2048.0f;
        Y2 = 496.0f / 2048.0f;
      } else if ((variantX & 2) != 0) {
        Y1 = 528.0f / 2048.0f;
        Y2 = 1008.0f / 2048.0f;
      } else if ((variantX & 8) != 0) {
        Y1 = (1024.0f + 16.0f) / 2048.0f;
        Y2 = (1024.0f + 496.0f) / 2048.0f;
      } else {
        Y1 = (1024.0f + 528.0f) / 2048.0f;
        Y2 = (1024.0f + 1008.0f) / 2048.0f;
      }

      GL11.glTexCoord2f(Y1, X2);
      GL11.glVertex3f(tileX - 16, tileY - 16, z1 + h);
      GL11.glTexCoord2f(Y2, X2);
      GL11.glVertex3f(tileX + 16, tileY - 16, z3 + h);
      GL11.glTexCoord2f(Y2, X1);
      GL11.glVertex3f(tileX + 16, tileY + 16, z4 + h);
      GL11.glTexCoord2f(Y1, X1);
      GL11.glVertex3f(tileX - 16, tileY + 16, z2 + h);
    }
    GL11.glEnd();

    // End display list
    GL11.glEndList();
  }

  @Override
  public int getVariantsX() {
    // 128 >> 3 is 16, one variant for each combination of the four bits 1, 2, 4 and 8.
    return 128 >> 3;
  }

  @Override
  public void draw(RenderLayer layer, int screenX, int screenY) {
    if (layer == RenderLayer.OBJECT) {
      GL11.glCallList(displayList);
    }
  }
}
