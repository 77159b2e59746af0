package de.welromex.iroll;

import de.welromex.iroll.entities.CyanMarker;
import de.welromex.iroll.entities.Coin;
import de.welromex.iroll.entities.Crate;
import de.welromex.iroll.entities.ElectricBumper;
import de.welromex.iroll.entities.Forcefield;
import de.welromex.iroll.entities.GreenTile;
import de.welromex.iroll.entities.MemoryTile;
import de.welromex.iroll.entities.MoneyPickup;
import de.welromex.iroll.entities.Switch;
import de.welromex.iroll.entities.Teleporter;
import de.welromex.iroll.entities.WinZone;

import de.welromex.audio.Sample;
import de.welromex.audio.Source;
import de.welromex.render.Renderer;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Numbers;

import java.util.ArrayList;
import java.util.List;

import javolution.util.FastList;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract <code>Level</code> class with common functionality.
 * <code>Logic</code>s must be derived from this class.
 */
public abstract class Level {
	
	/** The logger. */
	private static Logger log = LoggerFactory.getLogger(Level.class);
	
	/**
	 * Whether the level has a crate goal.
	 */
	private boolean hasCrateGoal = false;
	
	/**
	 * Whether the level has a memory goal.
	 */
	private boolean hasMemoryGoal = false;
	
	/**
	 * Whether the level has a money goal.
	 */
	private boolean hasMoneyGoal = false;
	
	/**
	 * The level's clock for game logic. Keeps track
	 * of the time, restarts, and such.
	 */
	protected DefaultClock clock;
	
	/**
	 * Number of collected coins.
	 */
	private int coinsTaken;
	
	/**
	 * The number of overall coins.
	 */
	private int coinsTotal;
	
	/**
	 * The total number of crates in the level.
	 */
	private int cratesTotal;
	
	/**
	 * Number of crates currently on their targets.
	 */
	private int cratesOnTarget;
	
	/**
	 * The indicator of a fading force field.
	 */
	public float[] fadeProgress;
	
	/**
	 * The time a force field fading started.
	 */
	private long[] fadeStart;
	
	/**
	 * Whether the switch of an index has been triggered.
	 */
	private boolean[] switchTriggered;
	
	/**
	 * Indicators of activated force fields.
	 */
	public boolean[] switchActive;
	
	/**
	 * The parent game.
	 */
	public IRoll game;
	
	/**
	 * An array of goal texts from resources.
	 */
	public String[] goalTexts;
	
	/**
	 * The level data.
	 */
	public Level2 data;
	
	/**
	 * Short label describing the level.
	 */
	private String label;
	
	/**
	 * The listener that reacts on level changes.
	 */
	private IRoll listener;	
	
	/**
	 * Memory tiles currently open.
	 */
	private int memoryOpened;
	
	/**
	 * Number of memory tiles in the level.
	 */
	private int memoryTotal;
	
	/**
	 * The number of reached targets.
	 */
	private int targetsReached;
	
	/**
	 * The total number of money pickups.
	 */
	private int exitTotal;
	
	/**
	 * The sound when pressing a switch.
	 */
	private Sample switchSound;
	
	/**
	 * The sound to play when picking up money.
	 */
	private Sample pickupSound;
	
	/**
	 * The sound to play for levitation powerups.
	 */
	private Sample levitateSound;
	
	/**
	 * The clock sound.
	 */
	private Sample clockSound;
	
	/**
	 * The heartbeat sound in the last ten seconds.
	 */
	private Sample heartbeatSound;
	
	/**
	 * The player position.
	 */
	protected Vector2f playerPos;
	
	/**
	 * Maps marker indices to markers.
	 */
	private CyanMarker[] targetsByIndex;
	
	/**
	 * The time left on the timer.
	 */
	private int timeLeft;
	
	/**
	 * The last time left on the timer for sound effects.
	 */
	private int lastTimeLeft;

	/**
	 * The time left as a fraction of the time limit.
	 */
	private float timeFraction;

	/**
	 * The time the timer started.
	 */
	private long timeStart;
	
	/**
	 * A temporary variable to avoid allocating objects
	 * when needed.
	 */
	private Vector2f soundPos;
	
	/**
	 * Maps indices to switch objects.
	 */
	private GreenTile[] switchesByIndex;
	
	/**
	 * Number of win zones.
	 */
	private int hazardCount;
	
	/**
	 * 1st of two static sound loops.
	 */
	protected static Source staticSoundA = null;
	
	/**
	 * 2nd of two static sound loops.
	 */
	protected static Source staticSoundB = null;
	
	static {
		log.debug("Class {} loaded.", Level.class.getName());
	}
	
	/**
	 * Checks if all goals are complete and the level may now
	 * be finished by the player.
	 */
	private void checkGoals() {
		// With no crate, memory, money or coin goal there is nothing to satisfy, so such a level
		// never completes through this method.
		if(!hasCrateGoal &&
		   !hasMemoryGoal &&
		   !hasMoneyGoal &&
		   !hasCoins()) {
			return;
		}
		
		// Check crate goal
		boolean isCratesDone = cratesTotal == cratesOnTarget;
		
		// Check memory goal
		boolean isMemoryDone = memoryOpened == memoryTotal;
		
		// Check target reached goal
		boolean isTargetsDone = targetsReached == exitTotal;
		
		// Check coins goal
		boolean isCoinsDone = coinsTaken == coinsTotal;
		
		// Each goal counts only if the level has it, and every goal it has must be done. For
		// example, crates at 3 of 3 with money at 1 of 2 does not complete.
		if((!hasCrateGoal || isCratesDone) &&
		   (!hasMemoryGoal || isMemoryDone) &&
		   (!hasMoneyGoal || isTargetsDone) &&
		   (!hasCoins() || isCoinsDone)) {
			notifyComplete();
		}
	}
	
	/**
	 * Creates a level definition from the defined level size
	 * and internal name. This is a fallback if no level
	 * data could be loaded.
	 * 
	 * @param skipBool
	 */
	protected void createDefaultData(final boolean skipBool) {
		// The new level data registers itself with this level
		new Level2(
			this,
			getClass().getSimpleName(),
			20,
			15,
			skipBool);
	}

	/**
	 * Forwards a death cause to the listener.
	 * 
	 * @param evt		The failure reason.
	 * @param col		Additional information on failure.
	 */
	public final void forwardEvent(final DeathCause evt, final Collision col) {
		if(listener != null) {
			listener.onTransition(evt);
		}
	}
	
	/**
	 * Retrieves a string representing this <code>Logic</code>
	 * in a composed format.
	 * 
	 * @return The level's label.
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Retrieves the resource path for loading this
	 * <code>Logic</code>'s graphical level layout
	 * and data definition, if any.
	 * 
	 * @return The level's resource path string.
	 */
	private String getResourcePath() {
		// Derived from the simple class name, so a class Maze maps to "levels/Maze".
		return "levels/" + getClass().getSimpleName();
	}

	/**
	 * Retrieve the time left on the timer, in seconds.
	 * 
	 * @return The number of seconds left.
	 */
	public final int getTimeLeft() {
		return timeLeft;
	}

	/**
	 * Retrieves the level time limit in seconds.
	 * A positive value makes the level depend on time.
	 * 
	 * @return The number of seconds for clearing
	 * this level, or 0 for no limit.
	 */
	public int getTimeLimit() {
		return 0;
	}
	
	/**
	 * Retrieve the tutorial topics of this level.
	 * 
	 * @return An array of tutorial topics, or null.
	 */
	public TutorialTopic[] getHints() {
		return null;
	}
	
	/**
	 * Check whether there is a time limit.
	 * 
	 * @return Whether the level is based on time.
	 */
	public final boolean hasTimeLimit() {
		return getTimeLimit() > 0;
	}
	
	/**
	 * Load the level data for this <code>Logic</code>.
	 * 
	 * @param callback		Parent game object.
	 * @param skipBool		Passed on when loading or creating the level data.
	 * @return				The <code>Logic</code> instance.
	 */
	public Level load(
			final IRoll callback,
			final boolean skipBool) {
		
		// Assign parent game object
		game = callback;
		
		// Assign clock reference
		clock = game.timer;
		
		// Check if a level resource is defined
		String resPath = getResourcePath();
		if(resPath != null) {
			// Load the level object, if it exists
			log.debug("Loading level from \"{}\"...", getResourcePath());
			// Loading registers the level data with this level when it succeeds; data is checked
			// below because it may still be null afterwards.
			Level2.load(this, getResourcePath(), skipBool);
		}
		
		// Create a default level if there are no loaded data
		if(data == null) {
			// The fallback is a 20 by 15 level named after the class.
			createDefaultData(skipBool);
			log.debug("Created initial (and unsaved) level.");
		}
		
		// Build the level label, which is composed
		// from the background index, a hyphen,
		// and the index of this class within the background.
		label = (data.background.ordinal() + 1) + "-";
		// Any failure of the index lookup yields a label such as "3-?" instead of aborting the
		// load.
		try {
			label += String.valueOf(data.background.indexOfLogic(getClass()) + 1);
		} catch(Throwable exc) {
			label += "?";
		}
		
		// Allocate sub-arrays
		switchTriggered = new boolean[6];
		switchActive = new boolean[6];
		fadeProgress = new float[6];
		fadeStart = new long[6];
		
		// Get a reference to the sound to play on switch presses
		switchSound = Assets.getSound(SoundId.SWITCH);
		pickupSound = Assets.getSound(SoundId.PICKUP_MONEY);
		levitateSound = Assets.getSound(SoundId.POWERUP_LEVITATE);
		clockSound = Assets.getSound(SoundId.CLOCK);
		heartbeatSound = Assets.getSound(SoundId.HEARTBEAT);
		
		// Create player position vector
		playerPos = new Vector2f();
		
		// Pre-generate the marker instances...
		targetsByIndex = new CyanMarker[10];
		for(int i=0; i<targetsByIndex.length; ++i) {
			targetsByIndex[i] = null;
		}
		
		// Do the same with switches that are used for selection
		switchesByIndex = new GreenTile[10];
		// The variantX of green tiles indexes this table and must be 0 to 9, as must the argument
		// of selectSwitch.
		for(int i=0; i<switchesByIndex.length; ++i) {
			switchesByIndex[i] = null;
		}
		
		// Allocate a position vector for sound locations
		soundPos = new Vector2f();
		
		// Create static sound buzzing sources
		if(staticSoundA == null) {
			final Sample staticSound = Assets.getSound(SoundId.STATIC);
			staticSoundA = Assets.getAudioManager().createSource(staticSound);
			staticSoundA.setRelative(false);
			staticSoundA.setLooping(true);
			staticSoundA.setReferenceDistance(40f);
			staticSoundB = Assets.getAudioManager().createSource(staticSound);
			staticSoundB.setRelative(false);
			staticSoundB.setLooping(true);
			staticSoundB.setReferenceDistance(40f);
		}
		
		// Reset the level after everything is loaded
		reset();

		log.debug("Level data assigned to {}.", data);
		return this;
	}
	
	/**
	 * Overridable; decides the outcome when the time runs out.
	 * 
	 * @return Whether the level counts as completed when
	 * the time is up.
	 */
	public boolean canFinish() {
		return false;
	}

	/**
	 * Check whether this <code>Logic</code> has
	 * a special goal.
	 * 
	 * @return Whether there is a special goal.
	 */
	public boolean hasSpecialGoal() {
		return false;
	}
	
	/**
	 * Check whether this <code>Logic</code> uses
	 * coins that must be collected.
	 * 
	 * @return Whether there are coins.
	 */
	public boolean hasCoins() {
		return false;
	}
	
	/**
	 * To be triggered when a coin has been collected.
	 */
	public final void onCoinCollected() {
		if(!hasCoins()) {
			return;
		}
		// The goal check runs only when the count equals the total exactly; further calls past the
		// total do not repeat it.
		++coinsTaken;
		if(coinsTaken == coinsTotal) {
			checkGoals();
		}
	}
	
	/**
	 * To be triggered when a crate reaches a Marker.
	 */
	public final void onCrateEntersTarget() {
		log.debug("Crate enters target.");
		++cratesOnTarget;
		// The assert is evaluated only when assertions are enabled.
		assert(cratesOnTarget <= cratesTotal);

		if(cratesOnTarget == cratesTotal) {
			checkGoals();
		}
	}
	
	/**
	 * To be triggered when a crate leaves its target.
	 */
	public final void onCrateExitsTarget() {
		log.debug("Crate exits target.");
		--cratesOnTarget;
	}
	
	/**
	 * To be triggered when the player has completed the level.
	 */
	public void notifyComplete() {
		if(listener != null) {
			listener.startFadeOut();
		}
	}
	
	/**
	 * Stop static sounds used when rendering hazards.
	 */
	public static void stopStaticSounds() {
		if(staticSoundA != null) {
			staticSoundA.stopWithSample();
		}
		if(staticSoundB != null) {
			staticSoundB.stopWithSample();
		}
	}

	/**
	 * Resets level state for a later start.
	 */
	public void reset() {
		// All counters are recounted from the level objects on every reset, so reset always starts
		// from zero.
		cratesTotal = 0;
		cratesOnTarget = 0;
		memoryOpened = 0;
		targetsReached = 0;
		exitTotal = 0;
		coinsTaken = 0;
		coinsTotal = 0;
		hazardCount = 0;
		memoryTotal = 0;
		switchTriggered = new boolean[switchTriggered.length];
		
		// Make sure all objects are reset
		FastList<LevelObject> list = data.layers.objects;
		// Head and tail act as sentinels. The node is advanced before it is read, so neither end
		// node's value is visited.
		for(FastList.Node<LevelObject> n = list.head(), end = list.tail(); (n = n.getNext()) != end;) {
			LevelObject item = n.getValue();
			item.reset();
			if(item instanceof Crate) {
				++cratesTotal;
			}
			if(item instanceof CyanMarker) {
				// If two markers share an index, the one visited last wins.
				targetsByIndex[item.variantX] = (CyanMarker)item;
			}
			if(item instanceof GreenTile) {
				switchesByIndex[item.variantX] = (GreenTile)item;
			}
			if(item instanceof MoneyPickup) {
				++exitTotal;
			}
			if(item instanceof Coin) {
				++coinsTotal;
			}
			if(item instanceof WinZone) {
				++hazardCount;
			}
			if(item instanceof MemoryTile) {
				++memoryTotal;
			}
		}
		hasCrateGoal = cratesTotal > 0;
		hasMemoryGoal = memoryTotal > 0;
		// Money pickups form a goal only in levels with no memory tiles, crates or win zones.
		// Otherwise they do not count toward completion.
		hasMoneyGoal = ((exitTotal > 0) &&
				(memoryTotal == 0) &&
				(cratesTotal == 0) && (hazardCount == 0));
		
		// Create goal texts
		List<String> result = new ArrayList<String>();
		if(hasCrateGoal) {
			result.add(IRoll.messages.getString("GOAL_CRATES"));
		}
		if(hasMemoryGoal) {
			result.add(IRoll.messages.getString("GOAL_MEMORY"));
		}
		// These three tests are mutually exclusive, so at most one money or coin text is added.
		if(hasMoneyGoal && !hasCoins()) {
			result.add(IRoll.messages.getString("GOAL_MONEY"));
		}
		if(!hasMoneyGoal && hasCoins()) {
			result.add(IRoll.messages.getString("GOAL_COINS"));
		}
		if(hasMoneyGoal && hasCoins()) {
			result.add(IRoll.messages.getString("GOAL_COINS_AND_MONEY"));
		}
		if(hazardCount > 0) {
			result.add(IRoll.messages.getString("GOAL_WINZONE"));
		}
		if(hasTimeLimit()) {
			result.add(IRoll.messages.getString("GOAL_TIME"));
		}
		goalTexts = new String[result.size()];
		result.toArray(goalTexts);
		
		// Reset the clock
		resetTimer();
		
		// Also reset player position
		playerPos.set(data.ball.position);
		
		// Clear the selected switch target, if any
		if(game.lives != null) {
			game.lives.target = null;
		}
	}
	
	/**
	 * Fails this level instantly, returning to menu.
	 */
	public final void onFail() {
		if(listener != null) {
			listener.startFadeOutAlt();
		}
	}
	
	/**
	 * Forwards the death cause of a collision to the listener.
	 * 
	 * @param col		Additional information on failure.
	 * @param evt		The failure reason.
	 */
	public final void forwardCollision(final Collision col, final DeathCause evt) {
		if(listener != null) {
			listener.onTransition(evt);
		}
	}
	
	/**
	 * To be triggered when a memory tile is closed.
	 */
	public static void onMemoryClose() {
		log.debug("Memory closes.");
	}
	
	/**
	 * To be triggered when a memory tile is opened.
	 * 
	 * @param mem 
	 */
	public final void onMemoryOpen(final MemoryTile mem) {
		log.debug("Memory opens.");
		FastList<MemoryTile> list = data.layers.memoryTiles;
		for(FastList.Node<MemoryTile> n = list.head(), end = list.tail(); (n = n.getNext()) != end;) {
			MemoryTile tile = n.getValue();
			// Skip solved, inactive or source tiles
			if(tile == mem ||
			   tile.isSolved() ||
			   !tile.isEnabled()) {
				continue;
			}
			// Check if the same index matches
			if(tile.variantX == mem.variantX) {
				// Both match!
				tile.reveal(true);
				mem.reveal(true);
				memoryOpened += 2;
				
				// Notify game about the scoring!
				SoundManager.INSTANCE.playWith(pickupSound, null);
				game.addScore(50, mem.tileX, mem.tileY, (int)(mem.height + 32f));
				game.addScore(50, tile.tileX, tile.tileY, (int)(tile.height + 32f));
			} else {
				// Close the tested tile
				tile.onActivate(null);
			}
		}
		// This is compared with the full memory tile list, so the goal check runs once every
		// listed tile has been opened.
		if(memoryOpened == data.layers.memoryTiles.size()) {
			checkGoals();
		}
	}
	
	/**
	 * To be triggered when the player reaches a target.
	 */
	public final void onExitReached() {
		++targetsReached;
		// As with coins, the check fires only at exact equality.
		if(targetsReached == exitTotal) {
			checkGoals();
		}
	}
	
	/**
	 * To be triggered when a switch is pressed.
	 * 
	 * @param s
	 */
	public final void onSwitchOn(final Switch s) {
		// Figure out which switch this is
		final int i = s.variantY;
		// Check if there is no running effect
		if(!switchTriggered[i] && !switchActive[i]) {
			// Start by turning on the switch
			SoundManager.INSTANCE.playWith(switchSound, null);
			switchTriggered[i] = true;
			
			// Start the timers of all forcefields with this index
			FastList<Forcefield> list = data.layers.forcefields;
			for(FastList.Node<Forcefield> n = list.head(), end = list.tail(); (n = n.getNext()) != end;) {
				Forcefield tile = n.getValue();
				if(tile.variantY == i) {
					// The 500 ms matches the fade duration used for fadeProgress in update().
					tile.startTimer(500, true);
				}
			}
			switchActive[i] = true;
			
			// Remember when the fade started
			fadeStart[i] = clock.getMillis();
		}
	}
	
	/**
	 * To be triggered by a Teleporter; moves the ball to the
	 * marker of the same index, or to the origin.
	 * 
	 * @param t The teleporter.
	 */
	public final void onRestart(final Teleporter t) {
		// If no marker has this index, the ball is sent to the origin.
		final CyanMarker m = targetsByIndex[t.variantX];
		if(m != null) {
			data.ball.position.set(
				m.tileX,
				m.tileY);
		} else {
			data.ball.position.set(0, 0);
		}
		data.ball.glowScale = 1.0f;
		data.ball.opacity = 1.0f;
		game.lives.restartClock();
		game.resetView();
		game.setPaused(false);
	}
	
	/**
	 * To be triggered when levitation has been enabled.
	 */
	public final void onLevitateEnd() {
		// Play the levitation sound
		SoundManager.INSTANCE.playWith(levitateSound, null);
		
		// Start a 1.5s timer on the ball
		data.ball.startTimer(1500);
		
		// Restrict movement speed
		data.ball.limitSpeed(50);
		
		// Hide the ball's glow
		data.ball.glowScale = 0f;
		
		// Pause the game
		game.setPaused(true);
	}

	/**
	 * Define that the switch with the passed index is the current target.
	 * 
	 * @param index The unique ID of the switch.
	 */
	public final void selectSwitch(final int index) {
		// If no switch has this index, the entry is null and the selection is cleared.
		game.lives.target = switchesByIndex[index];
	}
	
	/**
	 * Notify that the time should be reset. The timer
	 * starts two seconds from now.
	 */
	public final void resetTimer() {
		// The timer starts two seconds later. Until then the computed fraction exceeds 1 and is
		// clamped to 1, so the countdown holds.
		timeStart = clock.getMillis() + 2000;
		timeLeft = getTimeLimit();
		timeFraction = 1.0f;
	}

	/**
	 * Assigns the passed game object to this level
	 * as a listener for goal fulfillment and failure.
	 * 
	 * @param inst The instance that is notified.
	 */
	public final void setListener(final IRoll inst) {
		listener = inst;
	}
	
	/**
	 * Retrieves the level name.
	 * 
	 * @return The simple class name.
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName();
	}

	/**
	 * Update instance value(s).
	 */
	public void update() {

		// Update timer, if configured
		if(hasTimeLimit()) {
			// Example: with a 60 s limit, 32 s after start gives 1 - 32000/60000 = 0.4667, and
			// timeLeft becomes 28.
			timeFraction = Numbers.clamp(
				1.0f - (float)(clock.getMillis() - timeStart)/(getTimeLimit()*1000),
				0.0f, 1.0f);
			timeLeft = (int)(timeFraction * getTimeLimit());
			
			// Check if the time has changed
			if(timeLeft != lastTimeLeft) {
				lastTimeLeft = timeLeft;
				
				// Play the sound separately
				SoundManager.INSTANCE.playWith(clockSound, null);

				// Add heartbeats in the last ten seconds
				if(timeLeft <= 10) {
					SoundManager.INSTANCE.playWith(heartbeatSound, null);
				}
			}
			
			if(timeFraction == 0.0f) {
				// canFinish() decides whether running out of time counts as a win or a failure.
				if(canFinish()) {
					notifyComplete();
				} else {
					onFail();
				}
			}
		}
		
		// Update fadeout for forcefields
		for(int n=0; n<6; ++n) {
			// Check if the fadeout is progressing
			if(switchActive[n]) {
				// Advance to next draw position
				long cur = clock.getMillis();
				// Example: 250 ms after the press gives 0.5. The value is capped at 1, after which
				// the channel is marked inactive.
				fadeProgress[n] = (float)(cur - fadeStart[n])/500f;
				if(fadeProgress[n] >= 1.0f) {
					fadeProgress[n] = 1.0f;
					switchActive[n] = false;
				}
			} 
		}
		
		// Play a static buzz near active electric bumpers,
		// one loop for each side of the ball
		if(!data.layers.bumpers.isEmpty() &&
		   game.settings.fx) {
			int estRightWeight = 0;
			int estRightX = 0;
			int estRightY = 0;
			int estLeftWeight = 0;
			int estLeftX = 0;
			int estLeftY = 0;
			FastList<ElectricBumper> list = data.layers.bumpers;
			for(FastList.Node<ElectricBumper> n = list.head(), end = list.tail(); (n = n.getNext()) != end;) {
				ElectricBumper bumper = n.getValue();
				// Make sure the bumper is activated
				if(bumper.isEnabled()) {
					// Check if the bumper lies within a radius of 222
					int distX = (int)data.ball.position.x - bumper.tileX;
					int distY = (int)data.ball.position.y - bumper.tileY;
					int radiusSqr = distX*distX + distY*distY;
					// 49284 is 222 squared. Comparing squared distances avoids a square root. The
					// weight falls from 49284 at the bumper to 0 at radius 222.
					if(radiusSqr <= 49284) {
						int weight = 49284 - radiusSqr;
						// A distX of exactly zero is counted on the left side.
						if(distX > 0) {
							// Ball lies to the right of the bumper
							estRightWeight += weight;
							estRightX += bumper.tileX * weight;
							estRightY += bumper.tileY * weight;
						} else {
							// Ball lies to the left of the bumper
							estLeftWeight += weight;
							estLeftX += bumper.tileX * weight;
							estLeftY += bumper.tileY * weight;
						}
					}
				}
			}
			
			// Put the estimated position to 3D
			if(estRightWeight > 0) {
				// The division is done in integers before conversion, so the centre is truncated.
				// Example: weight 100 at x 10 and weight 300 at x 20 give 7000/400 = 17, not 17.5.
				float estRightPosX = estRightX / estRightWeight;
				float estRightPosY = estRightY / estRightWeight;
				
				// Calculate the offset to the ball
				float distX = data.ball.position.x - estRightPosX;
				float distY = data.ball.position.y - estRightPosY;
				// Doubling before clamping keeps full gain while the squared distance is at most
				// 24642, about 157 units. The gain falls to 0 at 222.
				final float gain = Numbers.clamp(
					(49284f - (distX*distX + distY*distY)) / 49284f * 2f,
					0f, 1f);

				// The projected screen position is mapped to the listener plane, with screen y
				// used as z.
				Renderer.getInstance().project(estRightPosX, estRightPosY, 0f, soundPos);
				staticSoundA.setPosition(soundPos.x, 0f, soundPos.y);
				staticSoundA.setGain(game.settings.volumeFX * gain);
				
				// Start the sound loop
				if(!staticSoundA.isPlaying() && !clock.isPaused()) {
					log.debug("Starting static sound loop 1 .");
					staticSoundA.play();
				}
			} else if(staticSoundA.isPlaying()) {
				// Stop the sound loop
				staticSoundA.stopWithSample();
				log.debug("Stopped static sound loop 1.");
			}
			
			// Put the estimated position to 3D
			if(estLeftWeight > 0) {
				float estLeftPosX = estLeftX / estLeftWeight;
				float estLeftPosY = estLeftY / estLeftWeight;
				
				// Calculate the offset to the ball
				float distX = data.ball.position.x - estLeftPosX;
				float distY = data.ball.position.y - estLeftPosY;
				final float gain = Numbers.clamp(
					(49284f - (distX*distX + distY*distY)) / 49284f * 2f,
					0f, 1f);
				
				Renderer.getInstance().project(estLeftPosX, estLeftPosY, 0f, soundPos);
				staticSoundB.setPosition(soundPos.x, 0f, soundPos.y);
				staticSoundB.setGain(game.settings.volumeFX * gain);
				
				// Start the sound loop
				if(!staticSoundB.isPlaying() && !clock.isPaused()) {
					log.debug("Starting static sound loop 2.");
					staticSoundB.play();
				}
			} else if(staticSoundB.isPlaying()) {
				// Stop the sound loop
				staticSoundB.stopWithSample();
				log.debug("Stopped static sound loop 2.");
			}
		}
	}
	
}
