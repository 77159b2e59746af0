/*
 * A flat shadow patch in 20 percent black laid over the terrain near a tile corner, with five
 * shapes picked by variantX. Each update recompiles a GL display list from the terrain heights at
 * the vertices. draw only replays that list on the object layer, so changes appear only after the
 * next update.
 */
package de.welromex.iroll.entities;

import de.welromex.iroll.Level;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.RenderLayer;

import org.lwjgl.opengl.GL11;

public class CornerShadow extends LevelObject {
  /**
   * Name of the compiled display list, replaced on every update.
   */
  private int displayList;

  public CornerShadow(Level level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);
  }

  @Override
  public int getLayer() {
    return 1;
  }

  @Override
  public int getVariantsX() {
    return 5;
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

    // Texturing is switched off while the untextured patch is recorded and switched back on before
    // the list ends, so replaying the list leaves texturing enabled for later draws.
    GL11.glDisable(GL11.GL_TEXTURE_2D);

    GL11.glColor4f(0.00f, 0.00f, 0.00f, 0.20f);

    // Each vertex takes its z from level.heightAtFine at its own x and y, so the patch follows
    // slopes. Variant 0 is two triangles with a slanted edge from (x-16, y+16) to (x, y), filling
    // toward (x+16, y).
    if (variantX == 0) {
      GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
      {
        GL11.glVertex3f(tileX - 16, tileY + 16, level.heightAtFine(tileX - 16, tileY + 16));
        GL11.glVertex3f(tileX, tileY, level.heightAtFine(tileX, tileY));
        GL11.glVertex3f(tileX + 16, tileY + 16, level.heightAtFine(tileX + 16, tileY + 16));
        GL11.glVertex3f(tileX + 16, tileY, level.heightAtFine(tileX + 16, tileY));
      }
      GL11.glEnd();
    } else if (variantX == 1) {
      GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
      {
        GL11.glVertex3f(tileX - 16, tileY + 16, level.heightAtFine(tileX - 16, tileY + 16));
        GL11.glVertex3f(tileX - 16, tileY, level.heightAtFine(tileX - 16, tileY));
        GL11.glVertex3f(tileX + 16, tileY + 16, level.heightAtFine(tileX + 16, tileY + 16));
        GL11.glVertex3f(tileX + 16, tileY, level.heightAtFine(tileX + 16, tileY));
      }
      GL11.glEnd();
    } else if (variantX == 2) {
      GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
      {
        GL11.glVertex3f(tileX - 16, tileY + 16, level.heightAtFine(tileX - 16, tileY + 16));
        GL11.glVertex3f(tileX - 16, tileY, level.heightAtFine(tileX - 16, tileY));
        GL11.glVertex3f(tileX, tileY + 16, level.heightAtFine(tileX, tileY + 16));
        GL11.glVertex3f(tileX, tileY, level.heightAtFine(tileX, tileY));
      }
      GL11.glEnd();
    } else if (variantX == 3) {
      GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
      {
        GL11.glVertex3f(tileX - 16, tileY, level.heightAtFine(tileX - 16, tileY));
        GL11.glVertex3f(tileX - 16, tileY - 16, level.heightAtFine(tileX - 16, tileY - 16));
        GL11.glVertex3f(tileX, tileY, level.heightAtFine(tileX, tileY));
        GL11.glVertex3f(tileX, tileY - 16, level.heightAtFine(tileX, tileY - 16));
      }
      GL11.glEnd();
    } else if (variantX == 4) {
      GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
      {
        GL11.glVertex3f(tileX - 16, tileY, level.heightAtFine(tileX - 16, tileY));
        GL11.glVertex3f(tileX - 16, tileY - 16, level.heightAtFine(tileX - 16, tileY - 16));
        GL11.glVertex3f(tileX, tileY, level.heightAtFine(tileX, tileY));
        GL11.glVertex3f(tileX, tileY - 16, level.heightAtFine(tileX, tileY - 16));
      }
      GL11.glEnd();
      GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
      {
        GL11.glVertex3f(tileX, tileY + 16, level.heightAtFine(tileX, tileY + 16));
        GL11.glVertex3f(tileX, tileY, level.heightAtFine(tileX, tileY));
        GL11.glVertex3f(tileX + 16, tileY + 16, level.heightAtFine(tileX + 16, tileY + 16));
        GL11.glVertex3f(tileX + 16, tileY, level.heightAtFine(tileX + 16, tileY));
      }
      GL11.glEnd();
    }

    GL11.glEnable(GL11.GL_TEXTURE_2D);

    // End display list
    GL11.glEndList();
  }

  @Override
  public void draw(RenderLayer layer, int screenX, int screenY) {
    if (layer == RenderLayer.OBJECT) {
      GL11.glCallList(displayList);
    }
  }
}
