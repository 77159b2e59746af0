/*
 * Holds the widgets of one menu screen and passes drawing, per-frame updates, mouse and key events
 * and in/out transitions to them in insertion order. Event dispatch skips disabled or hidden
 * widgets, and mouse events also need the hover flag that updateMouse sets, so updateMouse must
 * run before the fire methods for a given position. Transitions are driven from outside:
 * setTransition selects each widget's active effect, updateTransition advances it from the elapsed
 * time, and render applies its offset, opacity and scaling. Optional confirm and cancel widgets
 * let callers trigger those widgets' listeners directly.
 */
package de.welromex.mithril.gui;

import javolution.util.FastList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Menu {
    private static final Logger LOG = LoggerFactory.getLogger(Menu.class);

    static {
        LOG.debug("Class {} loaded.", Menu.class.getName());
    }

    protected GUI gui;
    protected Menu previousMenu;
    protected Widget widgetCancel;
    protected Widget widgetConfirm;
    /**
     * Javolution list walked through its head and tail sentinel nodes; the loops below start after
     * head and stop at tail, so the sentinels are never treated as widgets.
     */
    protected final FastList<Widget> widgets;

    public Menu(GUI gui) {
        this.gui = gui;
        previousMenu = null;
        widgetCancel = null;
        widgetConfirm = null;

        widgets = new FastList<Widget>();
    }

    /**
     * Binds the widget to this menu's GUI and places it before storing it; a widget added twice
     * appears twice and receives every event twice.
     */
    public void add(Widget widget, int x, int y) {
        widget.setGui(gui);
        widget.move(x, y);
        widgets.add(widget);
        LOG.debug(widget + " added to menu.");
    }

    public boolean contains(Widget widget) {
        return widgets.contains(widget);
    }

    protected void finishTransitions() {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        // Every widget must have an active transition here, or this call fails; the flag tells
        // each widget whether it has just finished coming in.
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            w.activeTransition.update(1f);
            w.onTransitioningDone(w.activeTransition == w.transitionIn);
        }
    }

    protected void fireKeyPressed(int key, char character) {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            if (!w.enabled || !w.visible || !w.listensToKeyEvents()) continue;
            w.onKeyPressed(key, character);
        }
    }

    protected void fireMouseClicked(int button, int x, int y) {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            if (!w.enabled || !w.visible || !w.mouseOver || !w.listensToMouseEvents()) continue;
            // Converts screen coordinates to widget-local ones measured from the widget's top-left
            // corner, since x and y are the center: a widget at x 100 with a widthHalf of 20 gets
            // local x 10 for a click at 90.
            w.onMouseClicked(button, x, y, x - w.x + w.widthHalf, y - w.y + w.heightHalf);
        }
    }

    protected void fireMousePressed(int button, int x, int y) {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            if (!w.enabled || !w.visible || !w.mouseOver || !w.listensToMouseEvents()) continue;
            w.onMousePressed(button, x, y, x - w.x + w.widthHalf, y - w.y + w.heightHalf);
        }
    }

    protected void fireMouseReleased(int button, int x, int y) {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            if (!w.enabled || !w.visible) continue;
            if (w.mouseOver && w.listensToMouseEvents()) {
                w.onMouseReleased(button, x, y, x - w.x + w.widthHalf, y - w.y + w.heightHalf);
            }
            // A left-button release clears the down flag of every enabled, visible Button,
            // including ones the mouse is no longer over.
            if (button == 0 && w instanceof Button) {
                ((Button)w).down = false;
            }
        }
    }

    public void fireWidgetCancelAction() {
        // Does nothing when no widget or no listener is set.
        if (widgetCancel == null || widgetCancel.listener == null) return;
        widgetCancel.listener.widgetActionPerformed(widgetCancel);
    }

    public void fireWidgetConfirmAction() {
        if (widgetConfirm == null || widgetConfirm.listener == null) return;
        widgetConfirm.listener.widgetActionPerformed(widgetConfirm);
    }

    protected int getMaxTransitionInOffset() {
        int max = 0;
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            // Starts from 0, so the result is never negative, and hidden widgets do not count.
            if (!w.visible || w.transitionIn.offset <= max) continue;
            max = w.transitionIn.offset;
        }
        return max;
    }

    protected int getMaxTransitionOutOffset() {
        int max = 0;
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            if (!w.visible || w.transitionOut.offset <= max) continue;
            max = w.transitionOut.offset;
        }
        return max;
    }

    public Menu getPreviousMenu() {
        return previousMenu;
    }

    public Widget getWidgetCancel() {
        return widgetCancel;
    }

    public Widget getWidgetConfirm() {
        return widgetConfirm;
    }

    public void remove(Widget widget) {
        if (widgets.remove(widget)) {
            LOG.debug(widget + " removed from menu.");
        }
    }

    public void render(int offsetX, int offsetY) {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            if (!w.visible) continue;
            // The transition's opacity and scaling are written into the widget itself, so they
            // remain after the transition stops being active.
            if (w.activeTransition != null) {
                int dx = w.activeTransition.offsetX;
                int dy = w.activeTransition.offsetY;
                w.opacity = w.activeTransition.opacity;
                w.scaling = w.activeTransition.scaling;
                w.render(offsetX + dx, offsetY + dy);
            } else {
                w.render(offsetX, offsetY);
            }
        }
    }

    protected void resetMouseOvers() {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            w.mouseOver = false;
        }
    }

    protected void setTransition(Transition t) {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            w.setActiveTransition(t);
        }
    }

    public void setWidgetCancel(Widget widgetCancel) {
        this.widgetCancel = widgetCancel;
    }

    public void setWidgetConfirm(Widget widgetConfirm) {
        this.widgetConfirm = widgetConfirm;
    }

    protected void update() {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            w.update();
        }
    }

    protected void updateMouse(int x, int y) {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            int localX = x - w.x + w.widthHalf;
            int localY = y - w.y + w.heightHalf;
            // Widgets without a mouseArea never count as hovered.
            if (w.mouseArea != null && w.mouseArea.contains(localX, localY)) {
                w.mouseOver = true;
            } else {
                w.mouseOver = false;
            }
        }
    }

    protected void updateTransition(float elapsed, int baseTransitionTime) {
        FastList.Node<Widget> n = widgets.head(), end = widgets.tail();
        while ((n = n.getNext()) != end) {
            Widget w = n.getValue();
            float strength;
            if (w.activeTransition == w.transitionIn) {
                // Each widget starts after its own offset and takes baseTransitionTime to
                // complete: with an offset of 100, a base of 500 and an elapsed time of 350,
                // strength is 0.5. Outgoing transitions run the same ramp reversed, from 1 down to
                // 0, and every widget needs an active transition here.
                strength = Math.min(Math.max(0f, elapsed - w.transitionIn.offset) / baseTransitionTime, 1f);
            } else {
                strength = 1f - Math.min(Math.max(0f, elapsed - w.transitionOut.offset) / baseTransitionTime, 1f);
            }
            w.activeTransition.update(strength);
        }
    }
}
