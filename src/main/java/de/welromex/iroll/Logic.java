package de.welromex.iroll;

import de.zenrarix.util.Classes;
import de.zenrarix.util.Clock;
import de.zenrarix.util.Numbers;
import de.welromex.iroll.gameobject.Coin;
import de.welromex.iroll.gameobject.Crate;
import de.welromex.iroll.gameobject.CrateTarget;
import de.welromex.iroll.gameobject.ElectricBarrier;
import de.welromex.iroll.gameobject.Forcefield;
import de.welromex.iroll.gameobject.Memory;
import de.welromex.iroll.gameobject.Money;
import de.welromex.iroll.gameobject.Switch;
import de.welromex.iroll.gameobject.Teleporter;
import de.welromex.iroll.gameobject.TeleporterTarget;
import de.welromex.iroll.gameobject.WaypointStart;
import de.welromex.iroll.gameobject.WinZone;
import de.welromex.mithril.Mithril;
import de.welromex.silence.Sample;
import de.welromex.silence.Source;

import java.util.ArrayList;
import java.util.List;

import javolution.util.FastList;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base functionality for all levels.
 */
public abstract class Logic {

protected static final Logger LOG = LoggerFactory.getLogger(Logic.class);

/*
Shared looping sources for the static noise of nearby electric barriers (one for barriers on each
side of the marble).
*/
protected static Source SOURCE1 = null, SOURCE2 = null;

/**
 * Which goals checkVictory tests; set in onLevelLoaded from the object counts.
 */
private boolean checkCrates, checkMemories, checkMoney;

protected Clock clock;

private int coinsCollected, coinsTotal;

protected int crates, cratesOverTarget;

/**
 * The door arrays have six slots, indexed by switch and forcefield variant.
 */
public float[] doorsAnimation;

private long[] doorsBegin;

public boolean[] doorsOpen;

public boolean[] doorsOpening;

public Game game;

public String[] goals;

public Level level;

protected String levelCode;

private LogicListener listener;

private int memoriesSolved, memoriesTotal;

private int moneyCollected, moneyTotal;

private Sample sampleOpenDoors, sampleMemoryMatch, sampleTeleport, sampleClock, sampleHeartbeat;

protected Vector2f startPosition;  // marble starts from here

/**
 * Indexed by object shape; only shapes 0 to 9 fit.
 */
private TeleporterTarget teleporterTargets[];

/**
 * timeLeftTicked is the last whole second for which the clock tick was played.
 */
private int timeLeft, timeLeftTicked;

private float timeLeftAsFloat;

private long timeStart;

private Vector2f vectorTemp;

private WaypointStart[] waypointStarts;

private int winZones;

static {

	LOG.debug("Class {} loaded.", Logic.class.getName());

	}

@SuppressWarnings({ "unchecked", "rawtypes" })
public static List<Class<Logic>> getAll() {

	ArrayList<Class<Logic>> classes = new ArrayList<Class<Logic>>();

	String packageName = "de.welromex.iroll.logic";

	try {

		for(Class item : Classes.find(packageName, Logic.class))
			classes.add(item);

		}  // of try
	catch(Exception exception) {

		LOG.warn("Finding logic classes failed!", exception);

		// A failed class search is rethrown as an Error, so callers cannot recover from it as an
		// Exception.
		throw new Error(exception);

		}  // of try_catch

	return classes;

	}  // of public static List<Class<Logic>> getAll()

public void checkVictory() {

	// With no crate, memory, money or coin goal this never completes the level; win zones and time
	// limits end it through other calls.
	if(!checkCrates && !checkMemories && !checkMoney && !mustCoinsBeCollected())  return;

	boolean solvedCrates = crates == cratesOverTarget;

	boolean solvedMemories = memoriesSolved == memoriesTotal;

	boolean solvedMoney = moneyCollected == moneyTotal;

	boolean solvedCoins = coinsCollected == coinsTotal;

	if((checkCrates &&
		!solvedCrates) ||

		(checkMemories &&
		!solvedMemories) ||

		(checkMoney &&
		!solvedMoney) ||

		(mustCoinsBeCollected() &&
		!solvedCoins)) return;

	onLevelComplete();

	}  // of public void checkVictory()

protected void createInitialLevel(boolean forEdit) {

	// init reads this.level right after this call, so the new 20 by 15 Level must be assigned
	// there.
	new Level(this, this.getClass().getSimpleName(), 20, 15, forEdit);

	}  // of protected void createInitialLevel(boolean)

public void fireLevelComplete() {

	if(listener != null)  listener.logicLevelComplete(this);

	}  // of public void fireLevelComplete()

public void fireLevelLost() {

	if(listener != null)  listener.logicLevelLost(this);

	}  // of public void fireLevelLost()

public void fireMarbleDestroyed(Marble.DeathType deathType, Collision collision) {

	if(listener != null)  listener.logicMarbleDestroyed(this, deathType, collision);

	}  // of public void fireMarbleDestroyed(Marble.DeathType, Collision)

public Game getGame() {

	return game;

	}  // of public Game getGame()

public String[] getGoals() {

	return goals;

	}  // of public String[] getGoals()

public String getLevelCode() {

	return levelCode;

	}  // of public String getLevelCode()

public String getLevelFileName() {

	// Never null here, so init always tries to load; a subclass returning null goes straight to
	// createInitialLevel.
	return "levels/" + this.getClass().getSimpleName();

	}  // of public String getLevelFileName()

public LogicListener getListener() {

	return listener;

	}  // of public LogicListener getListener()

public int getTimeLeft() {

	return timeLeft;

	}  // of public int getTimeLeft()

public final float getTimeLeftAsFloat() {

	return timeLeftAsFloat;

	}  // of getTimeLeftAsFloat()

public int getTimeTotal() {

	return 0;

	}  // of public int getTimeTotal()

public Tutorial[] getTutorials() {

	return null;

	}  // of public Tutorial[] getTutorials()

public final boolean hasTime() {

	return getTimeTotal() > 0;

	}  // of public boolean hasTime()

/**
 * More or less the constructor of Logic for the GENERAL case. Additional arrangements possible
 * in overriding subclasses in the context of game level development.
 * @param forEdit whether the level is loaded for editing
 * @return relevant Logic instance
 * ***/
public Logic init(Game game, boolean forEdit) {

	this.game = game;

	this.clock = game.getClock();

	if(this.getLevelFileName() != null) {

		LOG.debug("Loading level from \"{}\"...", this.getLevelFileName());
		Level.loadLevel(this, this.getLevelFileName(), forEdit);

		}  // of if

	if(null == this.level) {

		createInitialLevel(forEdit);

		// A blank level gets what a read one has: the marble among the movables, which are drawn,
		// and the world that lists this class, from which completion reads the progress.
		if(!level.gameObjects.movables.contains(level.marble))
			level.gameObjects.movables.add(level.marble);

		for(Environment environment : Environment.values())
			for(int index = 0; index < environment.size(); index++)
				if(environment.getLogicClass(index) == this.getClass())  level.setEnvironment(environment);

		LOG.debug("Created initial (and unsaved) level.");

		}  // of if

	// ordinal() + 1 is added as int before the "-" is appended: environment ordinal 0 and class
	// index 2 give "1-3", and "?" replaces the index if the lookup throws.
	levelCode = level.environment.ordinal() + 1 + "-";

	try {

		// FIXME Maybe we shouldn't simply ignore all Throwable objects

		levelCode += level.environment.getIndexOf(this.getClass()) + 1;

		}
	catch(Throwable exception) {

		levelCode += "?";

		}

	// Six door colors; openDoors does no bounds check, so variants must be 0 to 5.
	doorsOpen = new boolean[6];

	doorsOpening = new boolean[6];

	doorsAnimation = new float[6];

	doorsBegin = new long[6];

	sampleOpenDoors = ResourceManager.get(SampleResource.SWITCH);

	sampleMemoryMatch = ResourceManager.get(SampleResource.PICKUP_MONEY);

	sampleTeleport = ResourceManager.get(SampleResource.POWERUP_LEVITATE);

	sampleClock = ResourceManager.get(SampleResource.CLOCK);

	sampleHeartbeat = ResourceManager.get(SampleResource.HEARTBEAT);

	startPosition = new Vector2f();

	// A TeleporterTarget or WaypointStart with a shape outside 0 to 9 throws in onLevelLoaded.
	teleporterTargets = new TeleporterTarget[10];

	for(int x = 0; x < 10; x++)
		teleporterTargets[x] = null;

	waypointStarts = new WaypointStart[10];

	for(int x = 0; x < 10; x++)
		waypointStarts[x] = null;

	vectorTemp = new Vector2f();

		// The two static sources are created once, by the first Logic to initialise, and reused by
		// every later level.
		if(SOURCE1 == null) {

			Sample sample = ResourceManager.get(SampleResource.STATIC);

			SOURCE1 = ResourceManager.getSilence().createSource(sample);

			SOURCE1.setRelative(false);
			SOURCE1.setLooping(true);
			SOURCE1.setReferenceDistance(40f);

			SOURCE2 = ResourceManager.getSilence().createSource(sample);

			SOURCE2.setRelative(false);
			SOURCE2.setLooping(true);
			SOURCE2.setReferenceDistance(40f);

			}  // of if

	// onLevelLoaded uses the arrays, samples and startPosition set up above, so it must stay last.
	onLevelLoaded();

		LOG.debug("Level data assigned to {}.", level);

	return this;

	}  // of public Logic init()

/**
 * Returns whether the level will be complete when the time limit is reached.
 */
public boolean isLevelCompleteOnTimeOver() {

	return false;

	}  // of public boolean isLevelCompleteOnTimeOver()

public boolean isShowroom() {

	return false;

	}  // of public boolean isShowroom()

/**
 * Returns whether all coins must be collected for the level to be complete.
 */
public boolean mustCoinsBeCollected() {

	return false;

	}  // of public boolean mustCoinsBeCollected()

/**
 * Manages the event of all coins of the level being collected.
 */
public void onAllCoinsCollected() {

	checkVictory();

	}  // of public void onAllCoinsCollected()

/**
 * Manages the event of all crates of the level being over the target area at once.
 */
public void onAllCratesOverTarget() {

	checkVictory();

	}  // of onAllCratesOverTarget()

/**
 * Manages the event of all memories of the level being solved at once.
 */
public void onAllMemoriesSolved() {

	checkVictory();

	}  // of public void onAllMemoriesSolved()

/**
 * Manages the event of all money of the level being collected.
 */
public void onAllMoneyCollected() {

	checkVictory();

	}  // of public void onAllMoneyCollected()

public void onCoinCollected(Coin coin) {

	if(!mustCoinsBeCollected()) return;

	coinsCollected++;

	if(coinsCollected == coinsTotal)
		onAllCoinsCollected();

	}  // of public void onCoinCollected(Coin)

/**
 * Occurs when a player pushes a crate into a target.
 */
public void onCrateEnteredTarget(Crate crate, CrateTarget target) {

	LOG.debug("Crate enters target.");

	cratesOverTarget++;
	assert cratesOverTarget <= crates;
	if(cratesOverTarget == crates)
		onAllCratesOverTarget();

	}  // of onCrateEnteredTarget(Crate, CrateTarget)

/**
 * Occurs when a player pulls a crate out of a target.
 */
public void onCrateExitedTarget(Crate crate, CrateTarget target) {

	LOG.debug("Crate exits target.");

	cratesOverTarget--;

	}  // of onCrateExitedTarget(Crate, CrateTarget)

public void onLevelComplete() {

	fireLevelComplete();

	}  // of public void onLevelComplete()

public void onLevelDispose() {

	if(SOURCE1 != null)  SOURCE1.stop();

	if(SOURCE2 != null)  SOURCE2.stop();

	}  // of public void onLevelDispose()

public void onLevelLoaded() {

	crates = cratesOverTarget = memoriesSolved = memoriesTotal = moneyCollected = moneyTotal = coinsCollected = coinsTotal = winZones = 0;

	// Detects various types of objects within the level

	FastList<GameObject> gameObjects = level.gameObjects.all;

	FastList.Node<GameObject> head = gameObjects.head(), tail = gameObjects.tail();

	// head and tail are sentinels; the loop advances before reading, so neither is visited.
	for(FastList.Node<GameObject> node = head; (node = node.getNext()) != tail;) {

		GameObject gameObject = node.getValue();

		gameObject.onLevelLoaded();

		if(gameObject instanceof Crate)
			crates++;

		// A later target with the same shape replaces an earlier one.
		if(gameObject instanceof TeleporterTarget)
			teleporterTargets[gameObject.shape] = (TeleporterTarget) gameObject;

		if(gameObject instanceof WaypointStart)
			waypointStarts[gameObject.shape] = (WaypointStart) gameObject;

		if(gameObject instanceof Money)
			moneyTotal++;

		if(gameObject instanceof Coin)
			coinsTotal++;

		if(gameObject instanceof WinZone)
			winZones++;

		if(gameObject instanceof Memory)
			memoriesTotal++;

		}  // of for

	checkCrates = (crates > 0);

	checkMemories = (memoriesTotal > 0);

	// Money counts as a goal only when there are no memories, crates or win zones.
	checkMoney = moneyTotal > 0 && memoriesTotal == 0 && crates == 0 && winZones == 0;

	ArrayList<String> goals = new ArrayList<String>();

	if(checkCrates)
		goals.add(IRoll.I18N.getString("GOAL_CRATES"));

	if(checkMemories)
		goals.add(IRoll.I18N.getString("GOAL_MEMORY"));

	if(checkMoney &&
		!mustCoinsBeCollected())
		goals.add(IRoll.I18N.getString("GOAL_MONEY"));

	if(!checkMoney &&
		mustCoinsBeCollected())
		goals.add(IRoll.I18N.getString("GOAL_COINS"));

	if(checkMoney &&
		mustCoinsBeCollected())
		goals.add(IRoll.I18N.getString("GOAL_COINS_AND_MONEY"));

	if(winZones > 0)
		goals.add(IRoll.I18N.getString("GOAL_WINZONE"));

	if(hasTime())

		goals.add(IRoll.I18N.getString("GOAL_TIME"));

	this.goals = goals.toArray(new String[goals.size()]);

	// Restarts the countdown, including its two second grace period, on every load.
	this.resetTime();

	// Copies the marble's coordinates; later marble movement does not change startPosition.
	startPosition.set(level.marble.position);

	if(game.getPlayer() != null)

		game.getPlayer().setWaypoint(null);

	}  // of public void onLevelLoaded()

public void onLevelLost() {

	fireLevelLost();

	}  // of public void onLevelLost()

public void onMarbleDestroyed(Collision collision, Marble marble, Marble.DeathType deathType) {

	fireMarbleDestroyed(deathType, collision);

	}  // of public void onMarbleDestroyed(Collision, Marble, Marble.DeathType)

public boolean onMarbleEnterCenter(Collision collision, Marble marble) {

	return false;

	}  // of public boolean onMarbleEnterCenter(Collision, Marble)

public boolean onMarbleEnterRim(Collision collision, Marble marble) {

	return false;

	}  // of public boolean onMarbleEnterRim(Collision, Marble)

public boolean onMarbleExitCenter(Collision collision, Marble marble) {

	return false;

	}  // of public boolean onMarbleExitCenter(Collision, Marble)

public boolean onMarbleExitRim(Collision collision, Marble marble) {

	return false;

	}

public void onMarbleHit(Collision collision, Marble marble) {

	}  // of public void onMarbleHit(Collision, Marble)

/**
 * Manages the event of a memory tile closing.
 */
public void onMemoryClose(Memory memory, Collision collision) {

	LOG.debug("Memory closes.");

	}  // of public void onMemoryClose(Memory, Collision)

/**
 * Manages the event of a memory tile opening: matches it against the other open memory tiles.
 */
public void onMemoryOpen(Memory memory, Collision collision) {

	LOG.debug("Memory opens.");

	FastList<Memory> memories = level.gameObjects.memories;

	FastList.Node<Memory> head = memories.head(), tail = memories.tail();

	// Every other open, unsolved tile is closed if its shape differs; a matching one solves both
	// tiles, counts two and awards 50 points each, shown 32 above the tile.
	for(FastList.Node<Memory> node = head; (node = node.getNext()) != tail;) {

		Memory memory2 = node.getValue();

		if(memory2 != memory &&

			!memory2.isSolved() &&

			memory2.isOpen())

			if(memory2.shape != memory.shape) {

				memory2.close(null);

				}  // of if
			else {

				memory2.setSolved(true);
				memory .setSolved(true);
				memoriesSolved += 2;

				SampleSourcePool.DEFAULT.play(sampleMemoryMatch);

				game.addPoints(50, memory.x, memory.y, (int) (memory.z + 32));
				game.addPoints(50, memory2.x, memory2.y, (int) (memory2.z + 32));

				}  // of if_else

		}  // of for

	// Compares against the current memory list size, not memoriesTotal.
	if(memoriesSolved == level.gameObjects.memories.size())
		onAllMemoriesSolved();

	}  // of public void onMemoryOpen(Memory, Collision)

public void onMoneyCollected(Money money) {

	moneyCollected++;

	if(moneyCollected == moneyTotal)
		onAllMoneyCollected();

	}  // of public void onMoneyCollected(Money)

/**
 * Manages the event of a switch being triggered.
 */
public void onSwitchTriggered(Switch triggeredSwitch) {

	openDoors(triggeredSwitch.variant);

	}  // of public void onSwitchTriggered(Switch)

/**
 * Manages the event of teleport fading in.
 **/
public void onTeleported(Teleporter teleporter) {

	// Without a target for this shape the marble is placed at the origin.
	TeleporterTarget target = teleporterTargets[teleporter.shape];

	if(target != null) {

		level.marble.position.set(target.x, target.y);

		}  // of if
	else {

		level.marble.position.set(0f, 0f);

		}  // of if_else

	level.marble.resetControl();

	level.marble.opacity = 1.0f;

	game.getPlayer().setSpawning();

	game.flagMarbleAsMoved();

	// Collision events stay suppressed from onTeleporting until here.
	game.setSuppressCollisionEvents(false);

	}  // of public void onTeleported(Teleporter)

/**
 * Manages the event of teleport fading out.
 **/
public void onTeleporting(Teleporter teleporter) {

	SampleSourcePool.DEFAULT.play(sampleTeleport);

	level.marble.fade(1500);

	level.marble.brake(50);

	level.marble.control = 0f;

	game.setSuppressCollisionEvents(true);

	}  // of public void onTeleporting(Teleporter)

/**
 * Completes or loses the level when the time is over.
 */
public void onTimeOver() {

	if(isLevelCompleteOnTimeOver())

		onLevelComplete();

	else

		onLevelLost();

	}  // of public void onTimeOver()

public void onWaypointReached(int shape) {

	// Sets the waypoint to null when no WaypointStart has this shape.
	game.getPlayer().setWaypoint(waypointStarts[shape]);

	}  // of onWaypointReached(int)

/**
 * Subsumes the stuff that needs to be done for opening doors here.
 */
public void openDoors(int color) {

	// Ignored while the color is open or opening; nothing in this class clears doorsOpen.
	if(doorsOpen[color] ||

		doorsOpening[color]) return;

	SampleSourcePool.DEFAULT.play(sampleOpenDoors);

	doorsOpen[color] = true;

	FastList<Forcefield> doors = level.gameObjects.doors;

	FastList.Node<Forcefield> head = doors.head(), tail = doors.tail();

	for(FastList.Node<Forcefield> node = head; (node = node.getNext()) != tail;) {

		Forcefield forcefield = node.getValue();

		if(forcefield.variant == color) {

			forcefield.fadeOut(500, true);

			}  // of if

		}  // of for

	doorsOpening[color] = true;

	// update derives the door animation from this start time.
	doorsBegin[color] = clock.getMillis();

	}  // of public void openDoors(int)

/**
 * It will take a moment until the time shall start running.
 */
public void resetTime() {

	// The countdown starts two seconds from now; until then delta is negative and the clamp holds
	// timeLeftAsFloat at 1.
	timeStart = clock.getMillis() + 2000;

	this.timeLeft = getTimeTotal();

	timeLeftAsFloat = 1f;

	}  // of resetTime()

public void setGame(Game game) {

	this.game = game;

	}  // of public void setGame(Game)

public void setListener(LogicListener listener) {

	this.listener = listener;

	}  // of public void setListener(LogicListener)

@Override
public String toString() {

	return this.getClass().getSimpleName();

	}  // of public String toString()

public void update() {

	if(hasTime()) {

		long delta = clock.getMillis() - timeStart;

		// Fraction of time remaining: a 60 s limit after 15 s gives 1 - 15000 / 60000 = 0.75, so
		// timeLeft is 45.
		timeLeftAsFloat = Numbers.clamp(1f - (float) delta / (getTimeTotal() * 1000), 0f, 1f);

		timeLeft = (int) (timeLeftAsFloat * getTimeTotal());

		// A tick sounds whenever the whole-second value changes, with a heartbeat added at 10
		// seconds or less.
		if(timeLeft != timeLeftTicked) {

			timeLeftTicked = timeLeft;

			SampleSourcePool.DEFAULT.play(sampleClock);

			if(timeLeft <= 10)  SampleSourcePool.DEFAULT.play(sampleHeartbeat);

			}  // of if

		if(timeLeftAsFloat == 0f)  onTimeOver();

		}  // of if

	for(int y = 0; y < 6; y++)

		if(doorsOpening[y]) {

			// Door progress is elapsed time over 500 ms, the same span as the forcefield fade.
			long delta = clock.getMillis();

			doorsAnimation[y] = (delta - doorsBegin[y]) / 500f;

			if(doorsAnimation[y] >= 1f) {

				doorsAnimation[y] = 1f;

				doorsOpening[y] = false;

				}  // of if

			}  // of if

	if(!level.gameObjects.barriers.isEmpty() &&

		game.getOptions().fx) {

		// Weighted centres of the nearby enabled barriers, split by the side of the marble they are on

		int
			amountFront = 0, amountBack = 0,
			fieldX = 0, fieldY = 0,
			fieldX2 = 0, fieldY2 = 0;

		FastList<ElectricBarrier> barriers = level.gameObjects.barriers;
		FastList.Node<ElectricBarrier> head = barriers.head(), tail = barriers.tail();

		for(FastList.Node<ElectricBarrier> node = head; (node = node.getNext()) != tail;) {

			ElectricBarrier go = node.getValue();

			if(!go.isEnabled())  continue;

			int
				dx = (int) level.marble.position.x - go.x,
				dy = (int) level.marble.position.y - go.y;

			int distance = dx * dx + dy * dy;

			// Squared distances are compared, so no square root is needed; the weight falls
			// linearly from 49284 at the barrier to 0 at the bound.
			if(distance > 49284)  continue;

			int weight = 49284 - distance;

			// Barriers with smaller x than the marble go to SOURCE1; equal x counts as back.
			if(dx > 0) {

				amountFront += weight;
				fieldX += go.x * weight;
				fieldY += go.y * weight;

				}  // of if
			else {

				amountBack  += weight;
				fieldX2 += go.x * weight;
				fieldY2 += go.y * weight;

				}  // of if_else

			}  // of for

		if(amountFront > 0) {

			// Weighted mean position: barriers at x 100 with weight 3 and x 200 with weight 1 give
			// 125.
			fieldX /= amountFront;
			fieldY /= amountFront;

			float deltaX = level.marble.position.x - fieldX;
			float deltaY = level.marble.position.y - fieldY;

			float distance = deltaX * deltaX + deltaY * deltaY;

			// Full gain up to half the squared bound, then linear to zero: squared distance 36963
			// gives (12321 / 49284) * 2 = 0.5.
			float gainMod =

				Numbers.clamp(
					(49284f - distance) /
					49284f * 2f, 0f, 1f);

			// The projected screen y becomes the source's z, with y held at 0.
			Mithril.getMithril().isoMasterProject(fieldX, fieldY, 0f, vectorTemp);

			SOURCE1.setPosition(vectorTemp.x, 0f, vectorTemp.y);

			SOURCE1.setGain(game.getOptions().volumeFX * gainMod);

			// A paused clock stops a loop from starting but does not stop one already playing.
			if(!SOURCE1.isPlaying() &&
				 !clock.isPaused()) {

				LOG.debug("Starting static sound loop 1 .");

				SOURCE1.play();

				}  // of if

			}  // of if
		else

			if(SOURCE1.isPlaying()) {

				SOURCE1.stop();

				LOG.debug("Stopped static sound loop 1.");

				}  // of if

		if(amountBack > 0) {

			fieldX2 /= amountBack;
			fieldY2 /= amountBack;

			float deltaX = level.marble.position.x - fieldX2;
			float deltaY = level.marble.position.y - fieldY2;

			float distance = deltaX * deltaX + deltaY * deltaY;

			float gainMod =

				Numbers.clamp(
					(49284f - distance) /
					49284f * 2f, 0f, 1f);

			Mithril.getMithril().isoMasterProject(fieldX2, fieldY2, 0f, vectorTemp);

			SOURCE2.setPosition(vectorTemp.x, 0f, vectorTemp.y);

			SOURCE2.setGain(game.getOptions().volumeFX * gainMod);

			if(!SOURCE2.isPlaying() &&
				 !clock.isPaused()) {

				LOG.debug("Starting static sound loop 2.");

				SOURCE2.play();

				}  // of if

			}  // of if
		else

			if(SOURCE2.isPlaying()) {

				SOURCE2.stop();

				LOG.debug("Stopped static sound loop 2.");

				}  // of if

		}  // of if

	}  // of public void update()

}  // of public abstract class Logic
