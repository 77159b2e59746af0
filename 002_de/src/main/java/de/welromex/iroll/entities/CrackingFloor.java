/*
 * A 64 by 64 floor that breaks under the marble. The first contact destroys it, because hitsLeft
 * starts at 1; this plays the destroyed sound and records the time. From then on, entering the
 * floor sends the marble into the abyss. update records a white, terrain-following quad into a
 * display list, draw replays it on the stencil layer together with a shrinking quad, and
 * updateFade sets that quad's size over 250 ms.
 */
package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.HitType;
import de.welromex.iroll.Level;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.shape.RectShape;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;

public class CrackingFloor extends LevelObject {
  private boolean destroyed;
  private boolean fullyOpen;
  private int displayList;
  /**
   * Contacts left before destruction. With the start value of 1, the first contact takes it to 0
   * and destroys the floor; a higher start would play the break sound on the earlier contacts.
   */
  private int hitsLeft;
  /**
   * Fraction from 0 to 1 of the opening animation, set by updateFade from the time since
   * destruction.
   */
  private float progress;
  private Sample destroyedSound;
  private Sample breakSound;
  /**
   * Clock time in milliseconds when the floor was destroyed; progress is measured from here.
   */
  private long destroyTime;

  public CrackingFloor(Level level, int tileX, int tileY, int variantX, int variantY) {
    super(level, tileX, tileY, variantX, variantY);

    secondaryBehavior = new RectShape(this);

    breakSound = Assets.getSound(SoundId.GROUND_BREAK);
    destroyedSound = Assets.getSound(SoundId.GROUND_DESTROYED);

    hitsLeft = 1;
    destroyed = false;
    fullyOpen = false;
    progress = 0.0f;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public void update() {
    super.update();

    // Compile display list
    GL11.glDeleteLists(displayList, 1);
    displayList = GL11.glGenLists(1);
    GL11.glNewList(displayList, GL11.GL_COMPILE);

    GL11.glDisable(GL11.GL_TEXTURE_2D);

    // Corner heights are sampled 32 units, half of the 64 size, from the tile center, so the quad
    // follows the terrain.
    float zLtUp = level.heightAtFine(tileX - 64 / 2, tileY - 64 / 2);
    float zLtDn = level.heightAtFine(tileX - 64 / 2, tileY + 64 / 2);
    float zRtUp = level.heightAtFine(tileX + 64 / 2, tileY - 64 / 2);
    float zRtDn = level.heightAtFine(tileX + 64 / 2, tileY + 64 / 2);

    int x1 = tileX - 64 / 2;
    int y1 = tileY - 64 / 2;
    int x2 = tileX + 64 / 2;
    int y2 = tileY + 64 / 2;

    // Draw rectangle
    GL11.glBegin(GL11.GL_QUADS);
    {
      GL11.glColor3f(1.00f, 1.00f, 1.00f);
      GL11.glVertex3f(x1, y1, zLtUp);
      GL11.glVertex3f(x2, y1, zRtUp);
      GL11.glVertex3f(x2, y2, zRtDn);
      GL11.glVertex3f(x1, y2, zLtDn);
    }
    GL11.glEnd();

    GL11.glEnable(GL11.GL_TEXTURE_2D);
    // End display list
    GL11.glEndList();
  }

  @Override
  public int getHeight2() {
    return 64;
  }

  @Override
  public ReadableColor getTint() {
    return ReadableColor.RED;
  }

  @Override
  public int getLayer() {
    return 0;
  }

  @Override
  public int getWidth2() {
    return 64;
  }

  @Override
  public boolean onCollisionEnter(final Collision collision, final Marble marble) {
    super.onCollisionEnter(collision, marble);

    // Once the floor is destroyed, the marble falls into the abyss
    if (destroyed) {
      // Speed is capped at 50 and the glow hidden before the abyss event is forwarded. The method
      // returns true only in this destroyed case.
      marble.limitSpeed(50);
      marble.glowScale = 0.0f;
      level.host.forwardEvent(HitType.ABYSS, collision);
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean onContact(final Collision collision, final Marble marble) {
    super.onContact(collision, marble);

    if (destroyed) {
      return false;
    }

    hitsLeft--;
    if (hitsLeft > 0) {
      SoundManager.INSTANCE.playWith(breakSound, screenX, screenY);
    } else {
      SoundManager.INSTANCE.playWith(destroyedSound, screenX, screenY);
      destroyed = true;
      destroyTime = clock.getMillis();
    }

    return false;
  }

  @Override
  public void draw(RenderLayer layer, int screenX, int screenY) {
    // The floor draws nothing until it is destroyed, and then only on the stencil layer.
    if (destroyed && layer == RenderLayer.STENCIL) {
      GL11.glCallList(displayList);
      GL11.glDisable(GL11.GL_TEXTURE_2D);

      // Compute position
      GL11.glPushMatrix();
      GL11.glTranslatef(tileX, tileY, 0.0f);
      // The half size shrinks linearly with progress. At 0 the quad spans the full 64 units. At
      // 0.5, which is 125 ms after destruction, w and h are 16, so it spans 32. At 1 it vanishes.
      float w = 64 / 2.0f * (1.0f - progress);
      float h = 64 / 2.0f * (1.0f - progress);

      // The quad is drawn with stencil reference 1 and mask 1. The function is then reset to
      // reference 0 and mask 0 so later drawing does not inherit this setting.
      GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 1);
      // Draw rectangle
      GL11.glBegin(GL11.GL_QUADS);
      {
        GL11.glVertex3f(-w, -h, height);
        GL11.glVertex3f(w, -h, height);
        GL11.glVertex3f(w, h, height);
        GL11.glVertex3f(-w, h, height);
      }
      GL11.glEnd();
      GL11.glStencilFunc(GL11.GL_ALWAYS, 0, 0);

      GL11.glPopMatrix();
      GL11.glEnable(GL11.GL_TEXTURE_2D);
    }
  }

  @Override
  public void updateFade() {
    super.updateFade();

    if (fullyOpen || !destroyed) {
      return;
    }

    // Example: 200 ms after destruction, progress is 0.8. From 250 ms on it clamps to 1, and
    // fullyOpen makes later calls return early.
    progress = (clock.getMillis() - destroyTime) / 250.0f;
    if (progress >= 1.0f) {
      progress = 1.0f;
      fullyOpen = true;
    }
  }
}
