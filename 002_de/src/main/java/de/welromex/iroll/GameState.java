/*
 * Game phases, where menu is true only for the two menu phases.
 */
package de.welromex.iroll;

enum GameState {
	GAME(false),
	INIT(false),
	INTRO(false),
	INTRO_TO_INIT(false),
	MENU(true),
	MENU_IN_GAME(true);

	boolean menu;

	private GameState(final boolean menu) {
		this.menu = menu;
	}
}
