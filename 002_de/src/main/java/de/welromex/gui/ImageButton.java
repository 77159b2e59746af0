package de.welromex.gui;

import de.welromex.render.Anchor;
import de.welromex.sprite.Sprite;
import de.welromex.render.font.ColoredText;

/**
 * A button that shows one of several sprites depending on its state, with optional text on top.
 */
public class ImageButton extends AbstractButton {

  /**
   * Texture der Standardansicht.
   */
  private Sprite normalTexture;

  /**
   * Textur der gehighlighteten Ansicht.
   */
  private Sprite hoverTexture;

  /**
   * Textur der gedrückten Ansicht.
   */
  private Sprite pressedTexture;

  /**
   * Textur der deaktivierten Ansicht.
   */
  private Sprite defaultTexture;

  /**
   * Textur, wenn der Button gedrückt, aber nicht gehovert ist.
   */
  private Sprite disabledTexture;

  /**
   * Kontruktor erstellt einen neuen Bild-Button der Größe 64x64. Dieser Button
   * kann je nach Zustand (normal, gehovert, gedrückt, deaktiviert) ein anderes
   * Bild anzeigen. Außerdem kann ein Text angezeigt werden.
   * 
   * @param w
   *          wird nicht verwendet.
   * @param h
   *          wird nicht verwendet.
   */
  public ImageButton(int w, int h) {
    // The arguments are ignored; the button is always 64x64, with no font and no text.
    this(64, 64, null, null);
  }

  /**
   * 
   * @param w
   *          Breite.
   * @param h
   *          Höhe.
   * @param image
   *          Schrift für den Text.
   * @param text
   *          anzuzeigender Text.
   */
  public ImageButton(int w, int h, ColoredText image, String text) {
    super(w, h, image, text);
  }

  public final Sprite getHoverTexture() {
    return hoverTexture;
  }

  public final Sprite getPressedTexture() {
    return pressedTexture;
  }

  public final Sprite getDefaultTexture() {
    return defaultTexture;
  }

  /**
   * je nach Status wird ein anderes Bild angezeigt bzw. nur der Text.
   * 
   * @param dx
   *          Verschiebung in X-Richtung.
   * @param dy
   *          Verschiebung in Y-Richtung.
   */
  @Override
  public void draw(int dx, int dy) {
    dx = this.x + dx;
    dy = this.y + dy;

    Sprite texture = null;
    // A disabled button shows defaultTexture. Otherwise hovered and pressed give pressedTexture,
    // hovered alone gives hoverTexture, pressed but not hovered gives disabledTexture, and neither
    // gives normalTexture.
    if (!enabled) {
      texture = defaultTexture;
    } else {
      texture = hovered ? (pressed ? pressedTexture : hoverTexture) : (pressed ? disabledTexture
          : normalTexture);
    }
    Sprite t = texture;
    if (t != null) {
      // The sprite's own scale and alpha are multiplied only for this draw and restored
      // afterwards, so the factors do not pile up frame after frame.
      float oldScale = t.getScale();
      t.setScale(oldScale * this.scale);

      float oldAlpha = t.getAlpha();
      t.setAlpha(oldAlpha * this.alpha);

      t.draw(dx, dy, true);

      t.setAlpha(oldAlpha);
      t.setScale(oldScale);
    }

    // Text is drawn only when both the text and the chosen font are non-null. A disabled button
    // uses pressedImage.
    if (text != null) {
      ColoredText img = null;
      if (!enabled) {
        img = pressedImage;
      } else {
        img = hovered ? hoverImage : normalImage;
      }

      if (img != null) {
        // Text is centred on the draw position and shifted only vertically.
        img.drawScaled(dx, dy + textOffsetY, Anchor.CENTER, text, this.alpha, 0,
            this.scale);
      }
    }
  }

  public final void setHoverTexture(Sprite hoverTexture) {
    this.hoverTexture = hoverTexture;
  }

  public final void setPressedTexture(Sprite pressedTexture) {
    this.pressedTexture = pressedTexture;
  }

  public final void setDefaultTexture(Sprite defaultTexture) {
    this.defaultTexture = defaultTexture;
  }

  public final void setDisabledTexture(Sprite disabledTexture) {
    this.disabledTexture = disabledTexture;
  }

  public final void setNormalTexture(Sprite normalTexture) {
    this.normalTexture = normalTexture;
  }
}
