package de.welromex.gui;

import de.welromex.render.GlUtil;
import de.welromex.texture.Texture;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Ein NinePatch ist ein Bild auf welches die gewünschte Textur aufgetragen
 * wird. Die Ränder werden dabei nicht, wie bei einem normalen Button gescaled,
 * sondern bleiben in ihrer Breite erhalten, um die größe des Buttons ändern zu
 * können.
 * 
 * Mathematisch gesprochen wird das Bild visuell in 9 Vierecke geteilt, wobei
 * sich die Ecken nicht ändern, die Mittlere und die Seiten aber schon und so
 * Probleme reduziert werden, die durch ein normales Sclaing auftauchen würden.
 * 
 */
public final class NinePatch extends Component2 {
  /* Allgemeine Felder */
  private Texture texture;

  /* Berechnot Felder */
  private int displayList;

  private Color tint; // Weiß ist ohne Einfluss
  private float u1, u2, u3, u4, v1, v2, v3, v4;

  /**
   * Erstellt einen NinePatch mit fester Größe und festen Randbreiten von 24.
   * Die Parameter x, y, left, top, right und bottom werden nicht verwendet.
   * 
   * @param x
   *          wird nicht verwendet.
   * @param y
   *          wird nicht verwendet.
   * @param texture
   *          die aufzutragende Textur.
   * @param left
   *          wird nicht verwendet.
   * @param top
   *          wird nicht verwendet.
   * @param right
   *          wird nicht verwendet.
   * @param bottom
   *          wird nicht verwendet.
   */
  public NinePatch(int x, int y, Texture texture, int left, int top, int right, int bottom) {
    // The position is fixed at (480, 16) and then serves as the size of the middle cell. With
    // 24-pixel borders the patch is 528x64.
    super(480, 16);
    this.texture = texture;

    // Die Kantenbreiten.
    marginLeft = 24;
    marginTop = 24;
    marginRight = 24;
    marginBottom = 24;

    // Die Texturkoordinaten berechnen.
    u1 = 0;
    v1 = 0;
    u4 = 1.0f;
    v4 = 1.0f;

    // The border fraction of the texture. A 64-pixel-wide texture gives u2 = 0.375 and u3 = 0.625.
    // Width and height must not be zero.
    u2 = (float) 24 / texture.getWidth();
    u3 = u4 - (float) 24 / texture.getWidth();
    v2 = (float) 24 / texture.getHeight();
    v3 = v4 - (float) 24 / texture.getHeight();

    // White leaves texture colours unchanged, so only alpha varies when drawing.
    tint = new Color(ReadableColor.WHITE);

    // Display-Liste mit den Rändern erzeugen.
    GL11.glDeleteLists(displayList, 1);
    // The geometry is compiled once. Later changes to margins, position or texture do not show
    // until the list is rebuilt.
    displayList = GL11.glGenLists(1);
    GL11.glNewList(displayList, GL11.GL_COMPILE);
    this.texture.bind();

    // Obere Reihe.
    GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
    GL11.glTexCoord2f(0.0f, 0.0f);
    GL11.glVertex2i(0, 0);
    GL11.glTexCoord2f(0.0f, v2);
    // Column x values are 0, marginTop, marginTop + x and marginTop + x + marginLeft. Row y values
    // are 0, marginRight, marginRight + y and that plus marginBottom. Here that is 0, 24, 504, 528
    // and 0, 24, 40, 64.
    GL11.glVertex2i(0, marginRight);
    GL11.glTexCoord2f(u2, 0.0f);
    GL11.glVertex2i(marginTop, 0);
    GL11.glTexCoord2f(u2, v2);
    GL11.glVertex2i(marginTop, marginRight);
    GL11.glTexCoord2f(u3, 0.0f);
    GL11.glVertex2i(marginTop + this.x, 0);
    GL11.glTexCoord2f(u3, v2);
    GL11.glVertex2i(marginTop + this.x, marginRight);
    GL11.glTexCoord2f(u4, 0.0f);
    GL11.glVertex2i(marginTop + this.x + marginLeft, 0);
    GL11.glTexCoord2f(u4, v2);
    GL11.glVertex2i(marginTop + this.x + marginLeft, marginRight);
    GL11.glEnd();

    // Mittlere Reihe, nur die beiden Seiten.
    GL11.glBegin(GL11.GL_QUADS);
    GL11.glTexCoord2f(0.0f, v2);
    GL11.glVertex2i(0, marginRight);
    GL11.glTexCoord2f(u2, v2);
    GL11.glVertex2i(marginTop, marginRight);
    GL11.glTexCoord2f(u2, v3);
    GL11.glVertex2i(marginTop, marginRight + this.y);
    GL11.glTexCoord2f(0.0f, v3);
    GL11.glVertex2i(0, marginRight + this.y);
    GL11.glTexCoord2f(u3, v2);
    GL11.glVertex2i(marginTop + this.x, marginRight);
    GL11.glTexCoord2f(u4, v2);
    GL11.glVertex2i(marginTop + this.x + marginLeft, marginRight);
    GL11.glTexCoord2f(u4, v3);
    GL11.glVertex2i(marginTop + this.x + marginLeft, marginRight + this.y);
    GL11.glTexCoord2f(u3, v3);
    GL11.glVertex2i(marginTop + this.x, marginRight + this.y);
    GL11.glEnd();

    // Untere Reihe.
    GL11.glBegin(GL11.GL_TRIANGLE_STRIP);
    GL11.glTexCoord2f(0.0f, v3);
    GL11.glVertex2i(0, marginRight + this.y);
    GL11.glTexCoord2f(0.0f, v4);
    GL11.glVertex2i(0, marginRight + this.y + marginBottom);
    GL11.glTexCoord2f(u2, v3);
    GL11.glVertex2i(marginTop, marginRight + this.y);
    GL11.glTexCoord2f(u2, v4);
    GL11.glVertex2i(marginTop, marginRight + this.y + marginBottom);
    GL11.glTexCoord2f(u3, v3);
    GL11.glVertex2i(marginTop + this.x, marginRight + this.y);
    GL11.glTexCoord2f(u3, v4);
    GL11.glVertex2i(marginTop + this.x, marginRight + this.y + marginBottom);
    GL11.glTexCoord2f(u4, v3);
    GL11.glVertex2i(marginTop + this.x + marginLeft, marginRight + this.y);
    GL11.glTexCoord2f(u4, v4);
    GL11.glVertex2i(marginTop + this.x + marginLeft, marginRight + this.y + marginBottom);
    GL11.glEnd();
    GL11.glEndList();
  }

  @Override
  public final void resize(int screenWidth, int screenHeight) {

    // This draws instead of resizing and ignores the screen size. scaleX acts as alpha and scaleY
    // as a uniform scale.
    GlUtil.setColorWithAlpha(tint, scaleX);

    GL11.glPushMatrix();
    // The translate comes before the scale, so the outer top-left corner always lands at (-24,
    // -24) and scaling pivots there.
    GL11.glTranslatef(0 - marginTop, 0 - marginRight, 0);
    GL11.glScalef(scaleY, scaleY, 1);
    GL11.glCallList(displayList);
    GL11.glPopMatrix();
  }
}
