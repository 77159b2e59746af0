package de.welromex.mithril.gui;

/**
 * Listener interface for widget events.
 */
public interface WidgetListener {

	/**
	 * To be called if the widget handles an action event.
	 * 
	 * @param widget
	 *            Source of the event.
	 */
	public void widgetActionPerformed( Widget widget );

	/**
	 * To be called if the widget was clicked by the mouse.
	 * 
	 * @param widget
	 *            Source of the event.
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
	public void widgetMouseClicked( Widget widget, int button, int x, int y, int localX, int localY );

	/**
	 * To be called if the widget was pressed by the mouse.
	 * 
	 * @param widget
	 *            Source of the event.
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
	public void widgetMousePressed( Widget widget, int button, int x, int y, int localX, int localY );

	/**
	 * To be called if the widget was released by the mouse.
	 * 
	 * @param widget
	 *            Source of the event.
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
	public void widgetMouseReleased( Widget widget, int button, int x, int y, int localX, int localY );
}
