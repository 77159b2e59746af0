/*
 * Showroom level with code 5-8 that switches every electric barrier at random, named or not, from
 * a timer. init creates the timer on the game clock after the inherited setup, and update fires
 * it, so init must come first.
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
 * Showroom Level 5-8.
 *
 */
public class L152 extends AbstractTemplate implements TimerAction {

    private Timer timerSwitch;

    @Override
    public String getLevelCode() {
        return "5-8";
    }

    @Override
    public boolean isShowroom() {
        return true;
    }

    @Override
    public Logic init(Game game, boolean inEdit) {
        final Logic logic = super.init(game, inEdit);

        this.timerSwitch = new Timer(game.getClock(), this);

        return logic;
    }

    public boolean performAction(Object sender, float elapsedMillis) {
        // Before 3000 ms have elapsed, nothing changes and false is returned.
        if (elapsedMillis < 3000f) {
            return false;
        }

        // Alle Barrieren zufällig schalten
        for (FastList.Node<ElectricBarrier> n = level.gameObjects.barriers.head(), end = level.gameObjects.barriers.tail(); (n = n.getNext()) != end;) {
            final ElectricBarrier e = n.getValue();
            // Each barrier gets an independent coin flip; with four barriers, any of the 16 on/off
            // combinations can come out.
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
