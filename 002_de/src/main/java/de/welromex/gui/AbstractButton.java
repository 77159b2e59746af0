package de.welromex.gui;

import de.welromex.render.font.ColoredText;

/**
 * Ein Button reagiert auf Klicks und erzeugt einen Event. Außerdem besitzt
 * wird, nach state gibt es drei verschiedene Bilder und ein Text kann angezeigt
 * werden.
 * 
 */
public abstract class AbstractButton extends Component {
  /**
   * Angezeigter Text.
   */
  protected String text;
  /**
   * Vertikaler Versatz des Textes.
   */
  protected int textOffsetY;
  protected int textOffsetX;
  /**
   * Schrift für den Text im normalen Zustand.
   * 
   */
  protected ColoredText normalImage;
  /**
   * Schrift für den Text im Hover-Zustand.
   */
  protected ColoredText hoverImage;
  /**
   * Schrift für den Text im deaktivierten Zustand.
   */
  protected ColoredText pressedImage;
  /**
   * Ob der Button mit der linken Maustaste gedrückt ist.
   */
  protected boolean pressed;

  /**
   * Konstruktor erstellt einen Button mit diesem breite, Höhe.
   * 
   * @param width
   * @param height
   * @param normalImage
   * @param text2
   */
  public AbstractButton(int width, int height, ColoredText normalImage, String text2) {
    // Hover and disabled fonts start as the normal font; the setters only replace them.
    super(width, height);
    this.normalImage = normalImage;
    this.hoverImage = normalImage;
    this.pressedImage = normalImage;
    this.text = text2;
    this.textOffsetX = 0;
    this.textOffsetY = 0;
    this.pressed = false;
  }

  /**
   * Ein Button kann Mausinteraktion (2) erhalten.
   */
  @Override
  protected final boolean isModal() {
    // Returning true is what makes ScreenManager deliver press, release and click events to
    // buttons.
    return true;
  }

  @Override
  public final void onMouseClicked2(int button, int mx, int my, int x, int y) {
    // ScreenManager has already applied its 10-pixel rule before a click reaches this point.
    super.onMouseClicked2(button, mx, my, x, y);
    fireChanged();
  }

  @Override
  public final void onMousePressed2(int button, int mx, int my, int x, int y) {
    super.onMousePressed2(button, mx, my, x, y);
    // Only the left button sets pressed. ScreenManager clears it again on left release.
    if (button == 0) {
      pressed = true;
    }
  }

  // Setter & Getter
  /**
   * Stellt die Schrift ein, die im normalen Zustand verwendet wird.
   * 
   * @param normalImage
   */
  public final void setNormalImage(ColoredText normalImage) {
    this.normalImage = normalImage;
  }

  /**
   * Stellt die Schrift ein, die im deaktivierten Zustand verwendet wird.
   * 
   * @param pressedImage
   */
  public final void setPressedImage(ColoredText pressedImage) {
    this.pressedImage = pressedImage;
  }

  /**
   * Stellt die Schrift ein, die im Hover-Zustand verwendet wird.
   * 
   * @param hoverImage
   */
  public final void setHoverImage(ColoredText hoverImage) {
    this.hoverImage = hoverImage;
  }

  /**
   * Stellt den Text für den Button ein.
   * 
   * @param text
   */
  public final void setText(String text) {
    this.text = text;
  }

  /**
   * Setzt den vertikalen Textversatz. Der übergebene Wert wird nicht verwendet,
   * der Versatz ist immer -2.
   * 
   * @param offset
   */
  public final void setTextOffset(int offset) {
    this.textOffsetY = -2;
  }
}
