/*
 * Interface through which game code reaches shared game state: the clock, level, player, options,
 * maze seed and i18n bundle. It also offers calls that award lives, plating, shields and points at
 * a level position, perform bounces, suppress collision events and remove objects.
 */
package de.welromex.iroll;

import de.zenrarix.util.Clock;

import java.util.ResourceBundle;

/**
 * Provides game state.
 */
public interface Game {

	public void addExtraLife(boolean random, int x, int y, int z);

	public void addPlating(int x, int y, int z);

	public void addPoints(int points, int x, int y, int z);

	public void addShield(int x, int y, int z);

	public void flagMarbleAsMoved();

	public Clock getClock();

	public void generateMazeSeed();

	public ResourceBundle getI18N();

	public Level getLevel();

	public int getMazeSeed();

	public Options getOptions();

	public Player getPlayer();

	public void performBounce(Collision first);

	void removeGameObject(GameObject gameObject);

	public void setSuppressCollisionEvents(boolean suppress);

}
