/*
 * Tests how levels are won and lost through the Goals template, a subclass of AbstractTemplate
 * whose answers each test sets and whose onLevelComplete and onLevelLost only count. Each blank
 * level is initialised against a proxy Game that answers only getClock, with a clock that returns
 * the static field now. The order in every case is: add objects to the level, call onLevelLoaded,
 * check getGoals against translated keys, then fire the object events or update and read the
 * counters. A GL context is started once before the tests, because the game objects are created
 * with it present.
 */
package de.welromex.iroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.welromex.iroll.gameobject.Coin;
import de.welromex.iroll.gameobject.Crate;
import de.welromex.iroll.gameobject.CrateTarget;
import de.welromex.iroll.gameobject.Memory;
import de.welromex.iroll.gameobject.Money;
import de.welromex.iroll.gameobject.WinZone;
import de.welromex.iroll.logic.AbstractTemplate;
import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;

import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * How levels are won and lost (Logic.checkVictory and its callers), on blank levels given objects.
 */
public class VictoryTest {

    /** A blank level whose goals are those of its objects; completions and losses are counted. */
    static class Goals extends AbstractTemplate {

        /**
         * Switches set per test: coins makes coin collection a goal, and winsOnTimeOver turns
         * running out of time into a win.
         */
        boolean coins, winsOnTimeOver;

        /**
         * time is what getTimeTotal returns; completed and lost count the callbacks, so a test can
         * see whether a win or loss fired exactly once.
         */
        int time, completed, lost;

        @Override
        public boolean mustCoinsBeCollected() {
            return coins;
        }

        @Override
        public int getTimeTotal() {
            return time;
        }

        @Override
        public boolean isLevelCompleteOnTimeOver() {
            return winsOnTimeOver;
        }

        @Override
        public void onLevelComplete() {
            completed++;
        }

        @Override
        public void onLevelLost() {
            lost++;
        }
    }

    /**
     * Shared by every test and never reset automatically, so the timed case sets it to 0 before it
     * loads its level.
     */
    static long now;

    /** Game time is what the test sets. */
    static final Clock CLOCK = new DefaultClock() {
        @Override
        public long getMillis() {
            // Game time is exactly now, whatever the DefaultClock start would give.
            return now;
        }
    }.start();

    /** The game as the level logic sees it, with only a clock. */
    static final Game GAME = (Game) Proxy.newProxyInstance(Game.class.getClassLoader(), new Class<?>[] { Game.class },
        (proxy, method, args) -> method.getName().equals("getClock") ? CLOCK : null);

    /** A GL context and the Mithril the game draws with. */
    @BeforeClass
    public static void context() throws Exception {
        Started.start();
        new IRoll();
    }

    static Goals blank() {
        Goals goals = new Goals();
        // Ties the template to the proxy game; after this, goals.level and its marble exist, and
        // add and the event calls use them.
        goals.init(GAME, false);
        return goals;
    }

    static <T extends GameObject> T add(T object) {
        // Registers an object in the level's objects; this must happen before onLevelLoaded so the
        // goals are derived from it.
        object.level.gameObjects.add(object);
        return object;
    }

    static String[] goals(String... keys) {
        // Translates the keys in place by overwriting the varargs array, so the result can be
        // compared with getGoals.
        for (int i = 0; i < keys.length; i++) {
            keys[i] = IRoll.I18N.getString(keys[i]);
        }
        return keys;
    }

    @Test
    public void collectablesWinWhereTheyAreTheGoal() {
        Goals plain = blank();
        Coin coin = add(new Coin(plain.level, 48, 48, 0, 0));
        // Coins are not required here, so collecting the only coin leaves completed at 0.
        plain.onLevelLoaded();
        coin.onMarbleEnterRim(null, plain.level.marble);
        assertEquals(0, plain.completed);

        Goals coins = blank();
        coins.coins = true;
        Coin first = add(new Coin(coins.level, 48, 48, 0, 0));
        Coin second = add(new Coin(coins.level, 80, 48, 0, 0));
        coins.onLevelLoaded();
        assertArrayEquals(goals("GOAL_COINS"), coins.getGoals());
        first.onMarbleEnterRim(null, coins.level.marble);
        // Entering the same coin twice counts once, so completion waits for the second coin.
        first.onMarbleEnterRim(null, coins.level.marble);
        assertEquals(0, coins.completed);
        second.onMarbleEnterRim(null, coins.level.marble);
        assertEquals(1, coins.completed);

        Goals money = blank();
        // Money on its own is a goal, and collecting the single bill completes the level.
        Money bill = add(new Money(money.level, 48, 48, 0, 0));
        money.onLevelLoaded();
        assertArrayEquals(goals("GOAL_MONEY"), money.getGoals());
        bill.onMarbleEnterRim(null, money.level.marble);
        assertEquals(1, money.completed);

        Goals zone = blank();
        Money cash = add(new Money(zone.level, 48, 48, 0, 0));
        // With a WinZone present the goal is the zone alone: the money does not complete the
        // level, and entering the zone's centre does.
        WinZone winZone = add(new WinZone(zone.level, 240, 240, 0, 0));
        zone.onLevelLoaded();
        assertArrayEquals(goals("GOAL_WINZONE"), zone.getGoals());
        cash.onMarbleEnterRim(null, zone.level.marble);
        assertEquals(0, zone.completed);
        winZone.onMarbleEnterCenter(null, zone.level.marble);
        assertEquals(1, zone.completed);
    }

    @Test
    public void cratesMemoriesAndTimeEndTheLevel() {
        Goals crates = blank();
        Crate crate = add(new Crate(crates.level, 48, 48, 0, 0));
        CrateTarget target = add(new CrateTarget(crates.level, 112, 48, 0, 0));
        // The Money beside the crate does not change the goal from crates, and one crate reaching
        // its target completes the level.
        add(new Money(crates.level, 176, 48, 0, 0));
        crates.onLevelLoaded();
        assertArrayEquals(goals("GOAL_CRATES"), crates.getGoals());
        crates.onCrateEnteredTarget(crate, target);
        assertEquals(1, crates.completed);

        Goals memories = blank();
        // Two memories carry 3 and two carry 5; the mismatched opens before the last one must not
        // complete the level.
        Memory first = add(new Memory(memories.level, 48, 48, 3, 0));
        Memory other = add(new Memory(memories.level, 176, 48, 5, 0));
        Memory second = add(new Memory(memories.level, 304, 48, 3, 0));
        Memory last = add(new Memory(memories.level, 432, 48, 5, 0));
        memories.onLevelLoaded();
        // loaded again, as the editor's test run does
        memories.onLevelLoaded();
        // Loading twice still yields the single memory goal.
        assertArrayEquals(goals("GOAL_MEMORY"), memories.getGoals());
        first.open(null);
        other.open(null);
        second.open(null);
        first.open(null);
        assertEquals(0, memories.completed);
        other.open(null);
        last.open(null);
        assertEquals(1, memories.completed);

        // Set before onLevelLoaded, so the level's timer starts at game time 0.
        now = 0;
        Goals timed = blank();
        timed.time = 10;
        timed.onLevelLoaded();
        assertArrayEquals(goals("GOAL_TIME"), timed.getGoals());
        // With time 10 and a start at 0, the level is not lost at 11999 ms and is lost at 12000
        // ms.
        now = 11999;
        timed.update();
        assertEquals(0, timed.lost);
        now = 12000;
        timed.update();
        assertEquals(1, timed.lost);
        // After the loss, switching to a win on time over and updating again calls onLevelComplete
        // once.
        timed.winsOnTimeOver = true;
        timed.update();
        assertEquals(1, timed.completed);
    }
}
