package de.welromex.mithril.gui;

/**
 * Listener interface for actions taking place on a gui.
 */
public interface GUIListener {
	/**
	 * Called when a switch from one menu to another is made.
	 * @param oldMenu	the old menu
	 * @param newMenu	the new menu
	 */
	void menuSwitched(Menu oldMenu, Menu newMenu);
	/**
	 * Called whenever a customized menu switch takes place.
	 * @param oldMenu	the old menu or {@code null} if not present
	 * @param newMenu	the new menu or {@code null} if not specified
	 */
	void menuSwitching(Menu oldMenu, Menu newMenu);
}
