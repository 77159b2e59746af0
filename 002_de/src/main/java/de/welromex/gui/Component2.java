package de.welromex.gui;

/**
 * Basisklasse mit Position, Skalierungsfaktoren und Außenabständen.
 * 
 */

public abstract class Component2 {

  /* Allgemeine Felder */
  /**
   * Position in X-Richtung.
   */
  protected int x;
  /**
   * Position in Y-Richtung.
   */
  protected int y;

  /* Animationsfelder */
  /**
   * Faktor, der beim Zeichnen als Alpha verwendet wird (Standard 1).
   */
  protected float scaleX;
  /**
   * Skalierungsfaktor für X und Y (Standard 1).
   */
  protected float scaleY;

  /**
   * Außenabstände bzw. Randbreiten.
   */
  protected int marginLeft;
  protected int marginTop;
  protected int marginRight;
  protected int marginBottom;

  /**
   * Erstellt eine Komponente an der angegebenen Position.
   * 
   * @param x
   *          Position in X-Richtung.
   * @param y
   *          Position in Y-Richtung.
   */
  public Component2(int x, int y) {
    // Margins start at 0 and both factors at 1, which is neutral for both alpha and scale.
    this.x = x;
    this.y = y;
    this.marginBottom = 0;
    this.marginRight = 0;
    this.marginTop = 0;
    this.marginLeft = 0;
    this.scaleX = 1.0f;
    this.scaleY = 1.0f;
  }

  /**
   * Standardmäßig ohne Wirkung; Unterklassen überschreiben diese Methode.
   * 
   * @param screenWidth
   *          Breite.
   * @param screenHeight
   *          Höhe.
   */
  public void resize(int screenWidth, int screenHeight) {
  }

}
