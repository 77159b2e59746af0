package de.welromex.mithril.gui;

import de.welromex.mithril.Mithril;

import java.awt.Rectangle;
import java.awt.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all widgets.
 */
public abstract class Widget {

	private static final Logger LOG = LoggerFactory.getLogger( Widget.class );
	static {
		LOG.debug( "Class {} loaded.", Widget.class.getName() );
	}

	/**
	 * The currently active transitioning effect.
	 */
	protected TransitionEffect	activeTransition;

	/**
	 * Flag which defines if the widget is enabled or not.
	 */
	protected boolean			enabled;

	/**
	 * Direct reference to the GUI.
	 */
	protected GUI				gui;

	/**
	 * Reference to the parent widget listener.
	 */
	protected WidgetListener	listener;

	/**
	 * Direct reference to the current mithril instance, taken from the GUI.
	 */
	protected Mithril			mithril;

	/**
	 * Mouse area relative to the widget's coordinates.
	 */
	protected Shape				mouseArea;

	/**
	 * Flag which defines if the mouse pointer is over the widget or not.
	 */
	protected boolean			mouseOver;

	/**
	 * Widget opacity.
	 */
	protected float				opacity;

	/**
	 * Widget scaling.
	 */
	protected float				scaling;

	/**
	 * Widget rotation.
	 */
	protected float				rotation;

	/**
	 * Transition effect used when the widget gets shown.
	 */
	protected TransitionEffect	transitionIn;

	/**
	 * Transition effect used when the widget gets hidden.
	 */
	protected TransitionEffect	transitionOut;

	/**
	 * Flag which defines if the widget gets rendered or not.
	 */
	protected boolean			visible;

	/**
	 * Widget's X coordinate.
	 */
	protected int				x;

	/**
	 * Widget's Y coordinate.
	 */
	protected int				y;

	/**
	 * Widget's size: width.
	 */
	protected int				width;

	/**
	 * Widget's size: height.
	 */
	protected int				height;

	/**
	 * Half of the widget's width. (Pre-calculated value)
	 */
	protected int				widthHalf;

	/**
	 * Half of the widget's height. (Pre-calculated value)
	 */
	protected int				heightHalf;

	/**
	 * Construct and initialize a new widget with given size.
	 * 
	 * @param width
	 *            Width to set.
	 * @param height
	 *            Height to set.
	 */
	public Widget( int width, int height ) {
		// Runs first, setting width, height and both halves. If a subclass overrides resize, the
		// override runs here, before that subclass's own field initializers.
		resize( width, height );

		enabled = true;
		gui = null;
		listener = null;
		mithril = null;
		mouseOver = false;
		opacity = 1.0f;
		scaling = 1.0f;
		rotation = 0.0f;
		x = 0;
		y = 0;
		visible = true;

		// Hit area defaults to the whole widget in local coordinates. resize never updates it, so
		// call setMouseArea again after resizing if the hit area should follow.
		setMouseArea( new Rectangle( 0, 0, width, height ) );

		// Each widget gets its own effect instances, because setActiveTransition resets the chosen
		// effect and a shared one would be reset for every owner.
		setTransitionIn( new DefaultEffect() );
		setTransitionOut( new DefaultEffect() );
	}

	/**
	 * To be called if the widget handles an action event.
	 */
	protected void fireActionPerformed() {
		// The subclass hook always runs before the listener hears of the action.
		onActionPerformed();
		if ( listener != null ) listener.widgetActionPerformed( this );
	}

	/**
	 * Get the GUI instance.
	 * 
	 * @return The GUI instance.
	 */
	public GUI getGui() {
		return gui;
	}

	/**
	 * Get the parent widget listener.
	 * 
	 * @return The parent listener.
	 */
	public WidgetListener getListener() {
		return listener;
	}

	/**
	 * Get the local mouse area of the widget.
	 * 
	 * @return mouse area
	 */
	public Shape getMouseArea() {
		return mouseArea;
	}

	/**
	 * Get the in transition effect.
	 * 
	 * @return the in transition effect
	 */
	public TransitionEffect getTransitionIn() {
		return transitionIn;
	}

	/**
	 * Get the out transition effect.
	 * 
	 * @return the out transition effect
	 */
	public TransitionEffect getTransitionOut() {
		return transitionOut;
	}

	/**
	 * Get the current widget X coordinate.
	 * 
	 * @return widget x coordinate
	 */
	public int getX() {
		return x;
	}

	/**
	 * Get the current widget Y coordinate.
	 * 
	 * @return widget y coordinate
	 */
	public int getY() {
		return y;
	}

	/**
	 * Return true if the widget is enabled.
	 * 
	 * @return enabled
	 */
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Return true if the widget is shown, i.e. rendered.
	 * 
	 * @return true if rendered
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Override this to return true if you want to handle key events for the widget.
	 * 
	 * @return listens to key events
	 */
	protected boolean listensToKeyEvents() {
		return false;
	}

	/**
	 * Override this to return true if you want to handle mouse events for the widget.
	 * 
	 * @return listens to mouse events
	 */
	protected boolean listensToMouseEvents() {
		return false;
	}

	/**
	 * Move the current widget.
	 * 
	 * @param x
	 *            x coordinate
	 * @param y
	 *            y coordinate
	 */
	public void move( int x, int y ) {
		this.x = x;
		this.y = y;
	}

	/**
	 * To be overridden by implementations. Called if the widget handles an action event.
	 */
	protected void onActionPerformed() {
	}

	/**
	 * Get called if the GUI redirects a key pressed event to the widget.
	 * 
	 * @param key
	 *            Key code
	 * @param character
	 *            Unicode character
	 */
	public void onKeyPressed( int key, char character ) {
		// The guard skips building the message string when debug logging is off.
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "onKeyPressed(key=" + key + ",character='" + character + "') @ " + toString() );
		}
	}

	/**
	 * Get called by the GUI if the mouse clicked on the widget. Forwards the event to the listener, if any.
	 * 
	 * @param button
	 *            Mouse button
	 * @param x
	 *            Mouse x coordinate.
	 * @param y
	 *            Mouse y coordinate.
	 * @param localX
	 *            Mouse x coordinate relative to the widget.
	 * @param localY
	 *            Mouse y coordinate relative to the widget.
	 */
	public void onMouseClicked( int button, int x, int y, int localX, int localY ) {
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "onMouseClicked(" + button + "," + x + "," + y + "," + localX + "," + localY + ") @ " + toString() );
		}
		// Without a listener the event is only logged.
		if ( listener != null ) listener.widgetMouseClicked( this, button, x, y, localX, localY );
	}

	/**
	 * Get called by the GUI if the mouse pressed on the widget. Forwards the event to the listener, if any.
	 * 
	 * @param button
	 *            Mouse button
	 * @param x
	 *            Mouse x coordinate.
	 * @param y
	 *            Mouse y coordinate.
	 * @param localX
	 *            Mouse x coordinate relative to the widget.
	 * @param localY
	 *            Mouse y coordinate relative to the widget.
	 */
	public void onMousePressed( int button, int x, int y, int localX, int localY ) {
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "onMousePressed(" + button + "," + x + "," + y + "," + localX + "," + localY + ") @ " + toString() );
		}
		if ( listener != null ) listener.widgetMousePressed( this, button, x, y, localX, localY );
	}

	/**
	 * Get called by the GUI if the mouse released on the widget. Forwards the event to the listener, if any.
	 * 
	 * @param button
	 *            Mouse button
	 * @param x
	 *            Mouse x coordinate.
	 * @param y
	 *            Mouse y coordinate.
	 * @param localX
	 *            Mouse x coordinate relative to the widget.
	 * @param localY
	 *            Mouse y coordinate relative to the widget.
	 */
	public void onMouseReleased( int button, int x, int y, int localX, int localY ) {
		if ( LOG.isDebugEnabled() ) {
			LOG.debug( "onMouseReleased(" + button + "," + x + "," + y + "," + localX + "," + localY + ") @ " + toString() );
		}
		if ( listener != null ) listener.widgetMouseReleased( this, button, x, y, localX, localY );
	}

	/**
	 * To be overridden by implementations. Get called if the widget is transitioned into or out.
	 * 
	 * @param in
	 *            True if the in transition was active, false for the out transition.
	 */
	protected void onTransitioningDone( boolean in ) {
	}

	/**
	 * Method to be overridden by implementations. Render the widget.
	 * 
	 * @param offsetX
	 *            x offset
	 * @param offsetY
	 *            y offset
	 */
	public void render( int offsetX, int offsetY ) {
	}

	/**
	 * Resize the current widget.
	 * 
	 * @param width
	 *            Width to set
	 * @param height
	 *            Height to set
	 */
	public void resize( int width, int height ) {
		this.width = width;
		this.height = height;
		// The half is rounded down after subtracting one, e.g. width 10 gives 4 and width 11 gives
		// 5. Width 0 or 1 gives 0, since integer division truncates -1/2 to 0.
		widthHalf = ( width - 1 ) / 2;
		heightHalf = ( height - 1 ) / 2;
	}

	/**
	 * Set the current active transition effect.
	 * 
	 * @param t
	 *            active transition
	 */
	protected void setActiveTransition( Transition t ) {
		// A null argument throws NullPointerException from the switch. For IN and OUT the effect
		// is reset so it plays from its start, so the matching effect must not be null.
		switch ( t ) {
			case NONE:
				activeTransition = null;
				break;

			case IN:
				activeTransition = transitionIn;
				activeTransition.reset();
				break;

			case OUT:
				activeTransition = transitionOut;
				activeTransition.reset();
				break;
		}
	}

	/**
	 * Set the current enabled flag.
	 * 
	 * @param enabled
	 *            enable the element
	 */
	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}

	/**
	 * Set the GUI reference of the widget and take over its mithril instance.
	 * 
	 * @param gui
	 */
	public void setGui( GUI gui ) {
		this.gui = gui;
		// gui must not be null. Its mithril reference is copied once, so a later reassignment of
		// gui.mithril is not seen here.
		this.mithril = gui.mithril;
	}

	/**
	 * Set the parent listener.
	 * 
	 * @param listener
	 */
	public void setListener( WidgetListener listener ) {
		this.listener = listener;
	}

	/**
	 * Set the current local mouse area.
	 */
	public void setMouseArea( Shape mouseArea ) {
		this.mouseArea = mouseArea;
	}

	/**
	 * Set the new in transition effect.
	 * 
	 * @param transitionIn
	 *            transition effect to set
	 */
	public void setTransitionIn( TransitionEffect transitionIn ) {
		this.transitionIn = transitionIn;
	}

	/**
	 * Set the new out transition effect.
	 * 
	 * @param transitionOut
	 *            transition effect to set
	 */
	public void setTransitionOut( TransitionEffect transitionOut ) {
		this.transitionOut = transitionOut;
	}

	/**
	 * Set the current visible flag.
	 * 
	 * @param visible
	 *            set visible
	 */
	public void setVisible( boolean visible ) {
		this.visible = visible;
	}

	/**
	 * The widget's X coordinate to set.
	 * 
	 * @param x
	 *            X coordinate
	 */
	public void setX( int x ) {
		this.x = x;
	}

	/**
	 * The widget's Y coordinate to set.
	 * 
	 * @param y
	 *            Y coordinate
	 */
	public void setY( int y ) {
		this.y = y;
	}

	@Override
	public String toString() {
		// Gives e.g. "MyWidget [loc=(10,20,100,30)]": position first, then size.
		return getClass().getSimpleName() + " [loc=(" + x + "," + y + "," + width + "," + height + ")]";
	}

	/**
	 * Method which gets called within each frame render.
	 */
	public void update() {
	}
}
