package de.welromex.gui;

import de.zenrarix.util.DefaultClock;
import de.welromex.iroll.IRoll;
import de.welromex.render.Renderer;

import javolution.util.FastList;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Der Screenmanager übernimmt die Input-Behandlung (Maus, Tastatur) und führt
 * Zeichenbefehle (render) für den aktuellen Menu-Layer aus. Außerdem kann der
 * Manager mit startTransition und den Animations des Menus von einem Menu zu
 * einem anderen Übergänge gestalten.
 */
public class ScreenManager {

  /**
   * Statischer Logger der Klasse.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(ScreenManager.class);
  static {
    LOGGER.debug("Class {} loaded.", ScreenManager.class.getName());
  }
  /**
   * Offset in x richtung, ab der alles gezeichnet wird.
   * 
   */
  protected int offsetX;
  /**
   * Offset in y richtung, ab der alles gezeichnet wird.
   * 
   */
  protected int offsetY;
  /**
   * Breite, wie weit alles gezeichnet wird.
   */
  protected int width;
  /**
   * Höhe, wie weit alles gezeichnet wird.
   */
  protected int height;
  /**
   * Zeitdauer der Transition.
   */
  private int transitionDuration;
  /**
   * Endzeit der Transition.
   */
  private int transitionEnd;
  /**
   * Die Lwjgl-Game Klasse um die Breite und Höhe zu besorgen.
   */
  protected Renderer game;
  /**
   * Eine Referenz auf eine Clock-Implementation, die beim Erstellen von Timer,
   * Animations etc. mit angegeben werden sollte.
   */
  private DefaultClock clock;
  /**
   * Der aktuelle Menu-Layer.
   */
  private Menu currentLayer;
  private Menu outLayer;
  private Menu inLayer;
  /**
   * Last known pointer position, kept so hover can be recomputed once a transition ends.
   */
  private int mouseX;
  private int mouseY;
  /**
   * Position of the last button press; a release counts as a click only if it is close to this
   * point.
   */
  private int pressX;
  private int pressY;
  private IRoll listener;
  /**
   * Clock time in ms when the transition began; update() measures elapsed time from here.
   */
  private float transitionStart;
  private boolean transitioning;

  /**
   * Erstellt einen neuen Screenmanager für die GUI in der Größe des Spiels.
   * 
   * @param game
   *          Referenz auf das Spiel für Breite & Höhe.
   * @param clock
   *          Eine Funktion für die Zeit in Sekunden.
   */
  public ScreenManager(Renderer game, DefaultClock clock) {
    // The renderer's size is read once here; this manager does not follow later size changes.
    this(game, clock, 0, 0, game.getWidth(), game.getHeight());
  }

  /**
   * Die GUI benutzt eine eigene Größe (width,height); die Position beginnt
   * immer bei (0,0).
   * 
   * @param game
   *          Referenz auf das Spiel für Breite & Höhe.
   * @param clock
   *          Eine Funktion für die Zeit in Sekunden.
   * @param offsetX
   *          Position in X-Richtung (wird nicht verwendet).
   * @param offsetY
   *          Position in Y-Richtung (wird nicht verwendet).
   * @param width
   *          Breite der GUI.
   * @param height
   *          Höhe der GUI.
   */
  private ScreenManager(Renderer game, DefaultClock clock, int offsetX, int offsetY, int width,
      int height) {
    this.game = game;
    this.clock = clock;
    this.offsetX = 0;
    this.offsetY = 0;
    this.width = width;
    this.height = height;
    transitionDuration = 1000;
    currentLayer = null;
    transitionEnd = transitionDuration;
    outLayer = null;
    inLayer = null;
    mouseX = 0;
    mouseY = 0;
    pressX = 0;
    pressY = 0;
    listener = null;
    transitionStart = 0;
    transitioning = false;
  }

  public final DefaultClock getClock() {
    return clock;
  }

  /**
   * Der momentane Menu-Layer.
   * 
   * @return der aktuelle Layer oder null während einer Transition.
   */
  public final Menu getCurrentLayer() {
    return currentLayer;
  }

  /**
   * Ist transitioning, bedeutet dass gerade die Animation läuft und ein anderes
   * Menu geladen wird.
   * 
   * @return transitioning
   */
  public final boolean isTransitioning() {
    return transitioning;
  }

  /**
   * Tastatureingaben lesen und weiter reichen.
   */
  public final void handleKeyboard() {
    // Only key-down events are forwarded. Every enabled, visible, key-accepting child gets the
    // key, not just one focused component.
    if (Keyboard.getEventKeyState()) {
      final int key = Keyboard.getEventKey();
      final char c = Keyboard.getEventCharacter();
      if (currentLayer != null) {
        FastList.Node<Component> node = currentLayer.children.head();
        final FastList.Node<Component> end = currentLayer.children.tail();
        // head() and tail() are sentinel nodes of the FastList, so iteration starts after head and
        // stops at tail without visiting either.
        while ((node = node.getNext()) != end) {
          final Component comp = node.getValue();

          if (comp.enabled && comp.visible && comp.acceptsKeys()) {
            comp.onKeyPressed2(key, c);
          }
        }
      }
    }
  }

  public final void handleMouse() {
    final int mx = Mouse.getX();
    // LWJGL counts Y from the bottom; this flips it to a top-left origin. With height 600,
    // Mouse.getY() of 0 gives my = 599.
    final int my = game.getHeight() - 1 - Mouse.getY();
    // -1 means the event is not a button event, such as pure movement; then only hover is updated.
    final int button = Mouse.getEventButton();
    mouseX = mx;
    mouseY = my;

    if (currentLayer != null) {
      // Hover is refreshed before any button handling, so the hovered checks below see the current
      // position.
      currentLayer.updateHover(mx, my);
    }
    if (button > -1) {
      if (Mouse.getEventButtonState()) {
        pressX = mx;
        pressY = my;

        if (currentLayer != null) {
          FastList.Node<Component> node = currentLayer.children.head();
          final FastList.Node<Component> end = currentLayer.children.tail();
          while ((node = node.getNext()) != end) {
            final Component c3 = node.getValue();
            if (c3.enabled && c3.visible && c3.hovered && c3.isModal()) {

              // The last two arguments are component-local coordinates. For example, x = 100,
              // centerOffsetX = 32 and mx = 110 give 42.
              c3.onMousePressed2(button, mx, my, mx - c3.x + c3.centerOffsetX,
                  my - c3.y + c3.centerOffsetY);

            }
          }
        }
        // A press never produces a click; clicks are decided on release.
        return;
      } else {

        if (currentLayer != null) {
          FastList.Node<Component> node = currentLayer.children.head();
          final FastList.Node<Component> end = currentLayer.children.tail();
          while ((node = node.getNext()) != end) {
            final Component c3 = node.getValue();
            if (c3.enabled && c3.visible) {
              if (c3.hovered && c3.isModal()) {
                c3.onMouseReleased2(button, mx, my, mx - c3.x + c3.centerOffsetX,
                    my - c3.y + c3.centerOffsetY);
              }
              // Releasing the left button clears pressed on every enabled, visible button, hovered
              // or not, so dragging off a button still resets it.
              if ((button == 0) && (c3 instanceof AbstractButton)) {
                ((AbstractButton) c3).pressed = false;
              }
            }
          }
        }

        // Nur als Klick werten, wenn sich die Maus kaum bewegt hat.
        final int dX = pressX - mx;
        final int dY = pressY - my;
        // The release counts as a click only within 10 pixels of the press. dX = 6 and dY = 8 give
        // exactly 100 and still count.
        if (((dX * dX) + (dY * dY)) <= (10 * 10)) {

          if (currentLayer != null) {

            FastList.Node<Component> node = currentLayer.children.head();
            final FastList.Node<Component> end = currentLayer.children.tail();
            while ((node = node.getNext()) != end) {
              final Component c3 = node.getValue();
              if (c3.enabled && c3.visible && c3.hovered && c3.isModal()) {
                c3.onMouseClicked2(button, mx, my, mx - c3.x + c3.centerOffsetX,
                    my - c3.y + c3.centerOffsetY);
              }

            }
          }
        }
      }
    }
  }

  /**
   * Zeichnet den aktuellen Layer bzw. alle die benötigt werden für die
   * Übergänge.
   * 
   * @param delta
   *          wird nicht verwendet.
   * @param displayList
   *          wird nicht verwendet.
   */
  public final void render(int delta, int displayList) {
    // The matrix push and pop keep the 2D view setup from leaking into the rest of the frame.
    Renderer.pushMatrices();

    game.setup2dView();

    // During a transition currentLayer is null. The outgoing layer is drawn first and the incoming
    // one on top of it.
    if (currentLayer != null) {
      currentLayer.drawChildren(offsetX, offsetY);
    } else {
      if (outLayer != null) {
        outLayer.drawChildren(offsetX, offsetY);
      }
      if (inLayer != null) {
        inLayer.drawChildren(offsetX, offsetY);
      }
    }

    Renderer.popMatrices();
  }

  /**
   * Setzt den Listener, der über Layer-Wechsel informiert wird.
   * 
   * @param listener
   *          der neue Listener.
   */
  public final void setListener(IRoll listener) {
    this.listener = listener;
  }

  /**
   * Setzt die zusätzliche Dauer einer Transition.
   * 
   * @param transitionDuration
   *          die neue Dauer.
   */
  public final void setTransitionDuration(int transitionDuration) {
    this.transitionDuration = transitionDuration;
  }

  /**
   * Startet eine Transition zu einem anderen Layer. Jede Komponente besitzt
   * Einblenden und Ausblendanimationen. Je nach Komponente wird dann ein
   * kombiniertes Ende berechnet, innerhalb der Zeit sollten alle Animationen
   * beendet sein.
   * 
   * @param layer
   *          neuer Menu-Layer.
   */
  public final void startTransition(Menu layer) {
    // A request made while a transition is running is dropped, not queued.
    if (transitioning) {
      return;
    }

    if (listener != null) {
      // The listener is told before any state changes, and it may receive null.
      listener.onScreenEntered(layer);
    }

    transitioning = true;
    transitionStart = clock.getMillisAsFloat();
    transitionEnd = 0;
    if (layer != null) {
      layer.parent = currentLayer;
    }
    outLayer = currentLayer;
    int outDuration = 0;
    if (outLayer != null) {
      FastList.Node<Component> node = outLayer.children.head();
      FastList.Node<Component> end = outLayer.children.tail();
      while ((node = node.getNext()) != end) {
        // Hover is cleared so the outgoing layer does not keep a highlight while it animates out.
        node.getValue().hovered = false;
      }
      outLayer.transition(Transition.OUT);

      // Animation Zeit berechnen.
      outDuration = 0;
      node = outLayer.children.head();
      end = outLayer.children.tail();
      while ((node = node.getNext()) != end) {
        final Component component = node.getValue();
        // Only visible components count, and the longest delay wins. Out delays 0 and 200, in
        // delay 300 and transitionDuration 1000 give a transitionEnd of 1300.
        if (component.visible && (component.outAnimation.delay > outDuration)) {
          outDuration = component.outAnimation.delay;
        }
      }
      transitionEnd = outDuration;
    }
    inLayer = layer;
    int inDuration = 0;
    if (inLayer != null) {
      inLayer.transition(Transition.IN);

      // Animation Zeit berechnen.
      inDuration = 0;
      FastList.Node<Component> node = inLayer.children.head();
      final FastList.Node<Component> end = inLayer.children.tail();
      while ((node = node.getNext()) != end) {
        final Component component = node.getValue();
        if (component.visible && (component.inAnimation.delay > inDuration)) {
          inDuration = component.inAnimation.delay;
        }
      }
      // Without an incoming layer, only the outgoing delays set the end.
      transitionEnd = Math.max(outDuration, inDuration);
    }
    transitionEnd += transitionDuration;
    // While this is null, input handlers do nothing and getCurrentLayer() returns null.
    currentLayer = null;
  }

  /**
   * Führt pro Update einen tick aus für alle Komponenten im Aktuellen oder Aus
   * bzw. Eingehenden Menü.
   */
  public final void update() {
    float delta;
    if (transitioning) {
      delta = clock.getMillisAsFloat() - transitionStart;

      if (delta >= transitionEnd) {
        transitioning = false;

        currentLayer = inLayer;

        if (currentLayer != null) {
          FastList.Node<Component> node = currentLayer.children.head();
          final FastList.Node<Component> end = currentLayer.children.tail();
          while ((node = node.getNext()) != end) {
            final Component component = node.getValue();
            // Every animation is snapped to its final state, whatever progress it had reached.
            component.currentAnimation.setProgress(1);
            component.onFocusChanged(component.currentAnimation == component.inAnimation);
          }
          currentLayer.updateAll();
          // Hover was not tracked during the transition, so it is rebuilt from the last pointer
          // position.
          currentLayer.updateHover(mouseX, mouseY);
        }

        final Menu oldLayer = outLayer;
        final Menu newLayer = inLayer;

        // State is cleared and transitioning is false before the callback, so the listener can
        // start the next transition from onScreenChanged.
        outLayer = null;
        inLayer = null;

        if (listener != null) {
          listener.onScreenChanged(oldLayer, newLayer);
        }
      } else {
        if (outLayer != null) {
          // Both layers get the same elapsed time and base duration.
          outLayer.updateAnimations(delta, transitionDuration);
          outLayer.updateAll();
        }
        if (inLayer != null) {
          inLayer.updateAnimations(delta, transitionDuration);
          inLayer.updateAll();
        }
      }
    } else {
      if (currentLayer != null) {
        currentLayer.updateAll();
      }
    }
  }
}
