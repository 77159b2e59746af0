/*
 * Receives Logic's level-complete, level-lost and marble-destroyed events; Logic calls these only
 * after a listener has been set through setListener.
 */
package de.welromex.iroll;

public abstract interface LogicListener {

public abstract void logicLevelComplete(Logic logic);

public abstract void logicLevelLost(Logic logic);

public abstract void logicMarbleDestroyed(Logic logic, Marble.DeathType deathType, Collision collision);

}  // of public interface LogicListener
