/*
 * Template level that randomly turns every electric barrier on or off from a timer on the game
 * clock. The timer is made in init after the inherited setup and fired on every update, so init
 * must run first.
 */
package de.welromex.iroll.logic;

import de.zenrarix.util.Dice;
import de.zenrarix.util.timer.Timer;
import de.zenrarix.util.timer.TimerAction;
import de.welromex.iroll.Game;
import de.welromex.iroll.Logic;
import de.welromex.iroll.gameobject.ElectricBarrier;

import javolution.util.FastList;

/**
 * Elektrische Barrieren
 * 
 */
public class L192 extends AbstractTemplate implements TimerAction {

	private Timer timerSwitch;

	@Override
	public Logic init(Game game, boolean inEdit) {
		Logic logic = super.init(game, inEdit);

		this.timerSwitch = new Timer(game.getClock(), this);

		return logic;
	}

	public boolean performAction(Object sender, float elapsedMillis) {
		// Below 3000 ms elapsed, nothing switches and false is returned.
		if (elapsedMillis < 3000f) {
			return false;
		}

		// Alle Barrieren zufällig schalten
		for (FastList.Node<ElectricBarrier> n = level.gameObjects.barriers.head(), end = level.gameObjects.barriers.tail(); (n = n.getNext()) != end;) {
			ElectricBarrier e = n.getValue();
			// There is no name check here, so named barriers are randomized too.
			e.setEnabled(Dice.getDice().rollBoolean());
		}

		return true;
	}

	@Override
	public void update() {
		super.update();

		this.timerSwitch.trigger();
	}

}
