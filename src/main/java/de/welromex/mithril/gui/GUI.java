package de.welromex.mithril.gui;

import de.zenrarix.util.Clock;
import de.welromex.mithril.Mithril;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The GUI encapsulates and manages menu objects (instances of {@link Menu}).
 */
public class GUI {    
    /**
     * The logger for the GUI class.
     */
    private static final Logger LOG = LoggerFactory.getLogger(GUI.class);
    
    static {
        // Logged once, when the class is loaded.
        LOG.debug("Class {} loaded.", GUI.class.getName());
    }
    
    /**
     * Main gui clock.
     */
    protected Clock clock;
    /**
     * Base time for menu transitions. Additional transitions specified by individual menus are added to this time. 
     */
    protected int baseTransitionTime, currentTransitionTime;
    /**
     * The current, old and new menu instances.
     */
    protected Menu currentMenu, oldMenu, newMenu;
    /**
     * Last mouse/pressed position.
     */
    protected int lastMouseX, lastMouseY;
    protected int lastPressedX, lastPressedY;
    /**
     * The listener observing events on this gui.
     */
    protected GUIListener listener;
    /**
     * The mithril instance for this gui.
     */
    protected Mithril mithril;
    /**
     * The time point in milliseconds when the last menu transition started.
     */
    protected float transitionBegin;
    /**
     * Whether a menu transition is currently in progress.
     */
    protected boolean transitioning;
    /**
     * Top-left corner and dimension of the GUI in pixels where the gui will be rendered.
     */
    protected int x, y, width, height;
    
    /**
     * Create a new GUI whose components will be rendered in the upper-left corner.
     * @param mithril 	the Mithril rendering engine
     * @param clock 	the clock this GUI will use to time menu transitions
     */
    public GUI(Mithril mithril, Clock clock) {
        // Covers the whole Mithril surface, starting at its top-left corner.
        this(mithril, clock, 0, 0, mithril.getWidth(), mithril.getHeight());
    }
    
    /**
     * Create a new GUI, components of which are rendered with offsets specified by the upper-left corner coordinates of the GUI.
     * @param mithril 	the Mithril rendering engine
     * @param clock 	the clock this GUI will use to time menu transitions
     * @param x 		the top-left x-position where components of the GUI will be rendered
     * @param y 		the top-left y-position where components of the GUI will be rendered
     * @param width 	the GUI's width in pixels
     * @param height 	the GUI's height in pixels
     */
    public GUI(Mithril mithril, Clock clock, int x, int y, int width, int height) {
        this.mithril = mithril;
        this.clock = clock;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        // Default base transition of 1000 ms. Menu offsets are added to it on each switch.
        baseTransitionTime = 1000;
        currentMenu = null;
        currentTransitionTime = baseTransitionTime;
        oldMenu = null;
        newMenu = null;
        lastMouseX = 0;
        lastMouseY = 0;
        lastPressedX = 0;
        lastPressedY = 0;
        listener = null;
        transitionBegin = 0;
        transitioning = false;
    }
    
    /**
     * Fire an event indicating that a keyboard key has been pressed.
     * @param key 			the code of the pressed key
     * @param character 	the corresponding character to the pressed key (if any)
     */
    public void fireKeyPressed(int key, char character) {
        // currentMenu is null during a transition, so key presses are dropped while switching.
        if (this.currentMenu == null) {
            return;
        }
        
        this.currentMenu.fireKeyPressed(key, character);
    }
    
    /**
     * Process a mouse clicked event at a given global position.
     * This basically finds the menu and widget on which this event has been issued and notifies it of the event.
     * @param button 	the mouse button clicked
     * @param x 		the global x position of the mouse in pixels
     * @param y 		the global y position of the mouse in pixels
     */
    public void fireMouseClicked(int button, int x, int y) {
        if (this.currentMenu == null) {
            return;
        }
        
        this.currentMenu.fireMouseClicked(button, x, y);
    }

    /**
     * Propagate a mouse pressed event to a menu.
     * @param button 	the mouse button pressed
     * @param x 		the global x position of the mouse in pixels
     * @param y 		the global y position of the mouse in pixels
     */
    public void fireMousePressed(int button, int x, int y) {
        if (this.currentMenu == null) {
            return;
        }
        
        this.currentMenu.fireMousePressed(button, x, y);
    }
    
    /**
     * Propagate a mouse released event to a menu.
     * @param button 	the mouse button released
     * @param x 		the global x position of the mouse in pixels
     * @param y 		the global y position of the mouse in pixels
     */
    public void fireMouseReleased(int button, int x, int y) {
        if (this.currentMenu == null) {
            return;
        }
        
        this.currentMenu.fireMouseReleased(button, x, y);
    }
    
    /**
     * Get the GUI's clock.
     * @return the clock
     */
    public Clock getClock() {
        return this.clock;
    }
    
    /**
     * Get the listener observing this gui.
     * @return the listener or {@code null} if none has been set
     */
    public GUIListener getListener() {
        return this.listener;
    }
    
    /**
     * Get the current menu visible.
     * @return the menu or {@code null} if none is active (for instance because of a menu switch transition in progress)
     */
    public Menu getMenu() {
        return this.currentMenu;
    }
    
    /**
     * Get the base transition time for menu switches.
     * @return the transition time in milliseconds
     */
    public int getTransitionTime() {
        return this.baseTransitionTime;
    }
    
    /**
     * Indicates whether a menu transition of this gui is currently in progress.
     * @return {@code true} if a menu transition is in progress, {@code false} otherwise
     */
    public boolean isSwitching() {
        return this.transitioning;
    }
    
    /**
     * Should be called after rendering of this gui to restore OpenGL states modified by this class' pre-rendering routine.
     */
    public void postRender() {
        // Must pair with preRender; it pops the view pushed there.
        mithril.popView();
    }
    
    /**
     * Should be called before rendering of this gui to preserve OpenGL states.
     * Always invoked by {@link #render(int,int)} internally.
     */
    public void preRender() {
        // The push comes before setting the 2D view, so postRender's pop restores the caller's
        // view.
        mithril.pushView();
        mithril.setView2D();
    }
    
    /**
     * Process keyboard events.
     * This is a simple wrapper around {@link #fireKeyPressed(int,char)}.
     */
    public void processKeyboardEvent() {
        // Only key-down events are forwarded. Releases are ignored.
        if (Keyboard.getEventKeyState()) {
            this.fireKeyPressed(Keyboard.getEventKey(), Keyboard.getEventCharacter());
        }
    }
    
    /**
     * Process the current mouse events.
     */
    public void processMouseEvent() {
        int mouseX = Mouse.getX();
        // LWJGL counts mouse y upward from the bottom, and the GUI counts down from the top. For
        // example, with height 600 a mouse y of 0 becomes 599.
        int mouseY = this.mithril.getHeight() - 1 - Mouse.getY();
        int eventButton = Mouse.getEventButton();
        
        // The position is stored and hover state updated before button events, so handlers see the
        // current position.
        updateMouse(mouseX, mouseY);
        
        // An event button of -1 means no button changed, which is a plain move.
        if (eventButton > -1) {
            if (Mouse.getEventButtonState()) {
                // The press position is kept for the click distance test on release.
                this.lastPressedX = mouseX;
                this.lastPressedY = mouseY;
                fireMousePressed(eventButton, mouseX, mouseY);
            }
            else {
                fireMouseReleased(eventButton, mouseX, mouseY);
                
                // Mouse distance cannot be higher than 10, otherwise its just a move event.
                int dx = this.lastPressedX - mouseX;
                int dy = this.lastPressedY - mouseY;
                // The squared distance is compared against 10*10, which needs no square root. For
                // example, dx 6 and dy 8 give 100 and count as a click, while dx 8 and dy 8 give
                // 128 and do not. A release event is always sent first.
                if ((dx*dx + dy*dy) <= 100) {
                    fireMouseClicked(eventButton, mouseX, mouseY);
                }
            }
        }
    }
    
    /**
     * Render this gui at a given position. 
     * This rendering routine transforms all coordinate system manipulations back to their former states.
     * During menu transitions both the active and previously used menu will be rendered appropriately.
     * @param x 	the x-position of the gui in pixels
     * @param y 	the y-position of the gui in pixels
     */
    public void render(int x, int y) {
        preRender();
        
        // currentMenu is null only while switching. Then the old and new menus are both drawn, the
        // new one last and so on top.
        if (this.currentMenu != null) {
            this.currentMenu.render(this.x + x, this.y + y);
        }
        else {
            if (this.oldMenu != null) {
                this.oldMenu.render(this.x + x, this.y + y);
            }
            
            if (this.newMenu != null) {
                this.newMenu.render(this.x + x, this.y + y);
            }
        }
        
        postRender();
    }
    
    /**
     * Set the listener receiving gui events.
     * @param listener 	the listener
     */
    public void setListener(GUIListener listener) {
        this.listener = listener;
    }
    
    /**
     * Set the current menu manually. This removes the entire previous-menu-chain.
     * @param menu 	the menu to switch to or {@code null} to clear this gui 
     */
    public void setMenu(Menu menu) {
        // Ignored while a transition runs, so an animated switch cannot be cut short.
        if (this.transitioning) {
            return;
        }
        
        if (menu != null) {
            // Starts a fresh previous chain at the new menu.
            menu.previousMenu = null;
        }
        
        if (this.listener != null) {
            // The listener always receives null as the old menu, even when a menu was shown.
            this.listener.menuSwitched(null, menu);
        }
        
        // Takes effect immediately, with no transition effects set.
        this.currentMenu = menu;
    }
    
    /**
     * Set the base transition time.
     * @param transitionTime	the transition time in milliseconds
     */
    public void setTransitionTime(int transitionTime) {
        this.baseTransitionTime = transitionTime;
    }
    
    /**
     * Switch the currently visible menu to another one.
     * This is a controlled operation that performs a smooth transition from the current menu to the given one.
     * While this switch is in progress it is not possible to initiate another one (obviously).
     * @param menu 	the menu to replace the currently visible menu or {@code null} to clear the gui
     */
    public void switchMenu(Menu menu) {
        // A second switch during a transition is dropped without notice.
        if (this.transitioning) {
            return;
        }
        
        if (this.listener != null) {
            this.listener.menuSwitching(this.currentMenu, menu);
        }
        
        this.transitioning = true;
        this.transitionBegin = this.clock.getMillisAsFloat();
        // Total time is the larger of the old menu's out offset and the new menu's in offset, plus
        // the base time. For example, offsets of 200 and 300 with base 1000 give 1300 ms.
        this.currentTransitionTime = 0;
        
        if (menu != null) {
            // The new menu remembers the outgoing one, so the previous chain grows with each
            // switch.
            menu.previousMenu = this.currentMenu;
        }
        
        this.oldMenu = this.currentMenu;
        if (this.oldMenu != null) {
            // Clears hover state, so the old menu does not stay highlighted while leaving.
            this.oldMenu.resetMouseOvers();
            this.oldMenu.setTransition(Transition.OUT);
            this.currentTransitionTime = this.oldMenu.getMaxTransitionOutOffset();
        }
        
        this.newMenu = menu;
        if (this.newMenu != null) {
            this.newMenu.setTransition(Transition.IN);
            this.currentTransitionTime = Math.max(this.currentTransitionTime, this.newMenu.getMaxTransitionInOffset());
        }
        
        this.currentTransitionTime += this.baseTransitionTime;
        // With currentMenu null, input is ignored and render draws both menus until update ends
        // the transition.
        this.currentMenu = null;
    }
    
    /**
     * This updates menu transitions in progress.
     */
    public void update() {
        if (this.transitioning) {
            float millis = this.clock.getMillisAsFloat() - this.transitionBegin;
            if (millis >= this.currentTransitionTime) {
                this.transitioning = false;
                
                // The new menu becomes current even when it is null, which leaves the gui cleared.
                this.currentMenu = this.newMenu;
                
                if (this.currentMenu != null) {
                    // Effects snap to their final state. Hover is then applied from the last known
                    // position, because mouse updates skip the menu during a transition.
                    this.currentMenu.finishTransitions();
                    this.currentMenu.update();
                    this.currentMenu.updateMouse(this.lastMouseX, this.lastMouseY);
                }
                
                // The fields are cleared before notifying, so the listener sees a finished state
                // and may start another switch.
                Menu o = this.oldMenu;
                Menu n = this.newMenu;
                
                this.oldMenu = null;
                this.newMenu = null;
                
                if (this.listener != null) {
                    this.listener.menuSwitched(o, n);
                }
            }
            else {
                if (this.oldMenu != null) {
                    // Menus receive the elapsed millis and the base time, not the total time that
                    // includes offsets.
                    this.oldMenu.updateTransition(millis, this.baseTransitionTime);
                    this.oldMenu.update();
                }
                if (this.newMenu != null) {
                    this.newMenu.updateTransition(millis, this.baseTransitionTime);
                    this.newMenu.update();
                }
            }
        }
        else if (this.currentMenu != null) {
            this.currentMenu.update();
        }
    }
    
    /**
     * The position is stored even without a current menu, so update can apply it when a transition
     * ends.
     */
    private void updateMouse(int x, int y) {
        this.lastMouseX = x;
        this.lastMouseY = y;
        
        if (this.currentMenu == null) {
            return;
        }
        
        this.currentMenu.updateMouse(x, y);
    }
}
