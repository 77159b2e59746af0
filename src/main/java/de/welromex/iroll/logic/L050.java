/*
 * After the level loads, gives each object whose class is exactly Bumper a money-on-hit value of
 * 1000.
 */
package de.welromex.iroll.logic;

import de.welromex.iroll.GameObject;
import de.welromex.iroll.gameobject.Bumper;

import javolution.util.FastList;

/**
 * Sonder-Level Bumper.
 *
 */
public class L050 extends AbstractTemplate {

    @Override
    public void onLevelLoaded() {
        super.onLevelLoaded();

        for (FastList.Node<GameObject> n = level.gameObjects.all.head(), end = level.gameObjects.all.tail(); (n = n.getNext()) != end;) {
            final GameObject go = n.getValue();
            // The exact class comparison leaves Bumper subclasses at their own value.
            if (go.getClass() == Bumper.class) {
                ((Bumper) go).setMoneyOnHit(1000);
            }
        }
    }
}
