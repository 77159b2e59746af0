package de.welromex.iroll;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.DefaultProgressMonitor;
import de.zenrarix.util.Dice;
import de.zenrarix.util.Numbers;
import de.zenrarix.util.timer.Timer;
import de.welromex.mithril.FPSCounter;
import de.welromex.mithril.IsoPanel;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.font.Stylus;
import de.welromex.mithril.gui.GUI;
import de.welromex.mithril.gui.GUIListener;
import de.welromex.mithril.gui.Label;
import de.welromex.mithril.gui.Menu;
import de.welromex.mithril.gui.MoveEffect;
import de.welromex.mithril.gui.ShrinkEffect;
import de.welromex.mithril.gui.WidgetListener;
import de.welromex.silence.SourceVisitor;
import java.util.ResourceBundle;
import javolution.util.FastTable;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;

public class IRoll implements Game, GUIListener, Renderer, LevelListener, LogicListener, WidgetListener {

	protected static final ResourceBundle I18N;

	enum GameState {
		GAME(false),
		INIT(false),
		INTRO(false),
		INTRO_TO_INIT(false),
		MENU(true),
		MENU_IN_GAME(true);

		boolean menu;

		GameState(boolean menu) {
			this.menu = menu;
		}

		public boolean isMenu() {
			return menu;
		}
	}

	protected Audio audio;
	protected Clock clock;
	private FastTable<Collision> currentCollisions;
	protected DefaultProgressMonitor dpm;
	private FPSCounter fpsMainLoop;
	private GameState gameState = GameState.INIT;
	protected GUI gui;
	private Collision lastHit;
	private Vector2f lastPosition;
	private Vector2f temp0;

	protected Level level;
	protected Logic logic;

	protected Marble marble;
	private boolean marblePositionAltered;

	protected Menu menuWelcome;
	protected Menu menuMain;
	protected Menu menuAdventure;
	protected Menu menuMaze;
	protected Menu menuOptions;
	protected Menu menuProfiles;
	protected Menu menuDeleteProfile;
	protected Menu menuLoadingAdventure;
	protected Menu menuLoadingMaze;
	protected Menu menuIngameMain;
	protected Menu menuIngameBriefing;
	protected Menu menuIngameLost;
	protected Menu menuIngameWon;
	protected Menu menuIngameTut0;
	protected Menu menuIngameTut1;
	protected Menu menuIngameTut2;

	protected Mithril mithril;
	protected int nextMazeSeed;

	protected final Options options = new Options();
	private IsoPanel panelLevel;

	protected Player player;
	protected Profile[] profiles = Profile.load();

	protected boolean restartLevel;

	private boolean running;

	private TextScroller scrollerBonus;
	private TextScroller scrollerBigBonus;

	private TextScroller scrollerOptions;

	private boolean suppressCollisionEvents;
	private int tempCreateProfileSlot;
	private int tempDeleteProfileSlot;

	protected Class<? extends Logic> tempLoadLevelClass;

	private Vector2f tempTarget;

	private Timer timerBannerMove;

	private Timer timerBannerShoot;

	private Timer timerMoveMarble;

	private Timer timerNextLevel;

	private Timer timerNextMarble;

	protected Widgets widgets;

	protected Label createLabel(String text, Stylus stylus) {
		Label label = new Label(stylus, text);
		label.setTransitionIn(new MoveEffect(180, 256, true, false));
		label.setTransitionOut(new ShrinkEffect(true));
		return label;
	}

	private void dispose() {
		mithril.dispose();
	}

	private void doCreateProfile() {
		// Replaces any profile in the slot, saves all slots and makes this slot current.
		profiles[tempCreateProfileSlot] = new Profile();
		profiles[tempCreateProfileSlot].setName(widgets.welcomeInput.getText().trim());
		player = new Player(profiles[tempCreateProfileSlot], clock);
		Profile.save(profiles);
		options.slot = tempCreateProfileSlot;
		options.store();
	}

	/**
	 * Loesche das aktuelle selektierte Profil.
	 */
	private void doDeleteProfile() {
		if (!profiles[tempDeleteProfileSlot].isAssigned()) {
			return;
		}

		profiles[tempDeleteProfileSlot].setName("");

		// Suche nun ein anderes Profil
		int slot = -1;
		// Assumes at least five profile slots; the first assigned one becomes current.
		for (int i = 0; i < 5; i++) {
			if (profiles[i].isAssigned()) {
				slot = i;
				break;
			}
		}

		// -1 is stored when no profile is left.
		options.slot = slot;
		options.store();

		if (slot == -1) {
			// Gehe zum Willkommensmenue, wenn man kein Hauptmenue
			// ansteuern kann
			tempCreateProfileSlot = 0;
			gui.switchMenu(menuWelcome);
		} else {
			// Gehe ins Hauptmenue
			gui.switchMenu(menuMain);
		}
	}


	private void doDeleteProfileConfirmation(int slot) {
		// Wenn kein Profil in diesem Slot exisitert, ist dieser
		// trivialerweise auch nicht loeschbar.
		if (!profiles[slot].isAssigned()) {
			return;
		}

		tempDeleteProfileSlot = slot;
		gui.switchMenu(menuDeleteProfile);
	}

	/**
	 * Executes an update and render cycle while initializing.
	 */
	protected void doInitProgress() {
		// Runs one full tick, update and render per unit of work so the loading screen keeps
		// moving.
		DefaultClock.tick();
		dpm.worked(1);
		gui.update();
		mithril.render();
		Display.update();
	}

	/**
	 * 
	 * @return <code>true</code> wenn die naechste Runde sofort durchlaufen
	 *         werden soll, <code>false</code> wenn normal gerendert werden
	 *         soll.
	 */
	private boolean doLogic() {
		// Events are drained in every state; in INIT, INTRO and INTRO_TO_INIT they are discarded.
		while (Mouse.next()) {
			if (gameState.isMenu()) {
				gui.processMouseEvent();
			} else if (gameState == GameState.GAME) {
				processMouseInput();
			}
		}
		while (Keyboard.next()) {
			if (gameState.isMenu()) {
				// Tastatureingaben
				// Verarbeite Tastatureingabe nur bei gedrueckter Taste
				if (!Keyboard.getEventKeyState()) {
					continue;
				}
				// In menus, key code 1 cancels and codes 28 and 156 confirm the current menu; all
				// other keys go to the GUI.
				if (Keyboard.getEventKey() == 1) {
					if (gui.getMenu() != null) {
						gui.getMenu().fireWidgetCancelAction();
					}
				} else if ((Keyboard.getEventKey() == 28)
						|| (Keyboard.getEventKey() == 156)) {
					if (gui.getMenu() != null) {
						gui.getMenu().fireWidgetConfirmAction();
					}
				} else {
					gui.processKeyboardEvent();
				}
			} else if (gameState == GameState.GAME) {
				processKeyboardInput(Keyboard.getEventKey(),
						Keyboard.getEventKeyState());
			}
		}
		gui.update();

		if (gameState == GameState.GAME) {
			// Triggere den Timer, der die Banderolen verschiebt.
			if (timerBannerMove != null) {
				timerBannerMove.trigger();
			}

			// Triggere den Banderolen-Shoot-Timer.
			if (timerBannerShoot != null) {
				timerBannerShoot.trigger();
			}

			// Abarbeitung des Timers fuer den naechsten Level.
			if ((timerNextLevel != null) && timerNextLevel.trigger()) {
				// Cleared before returning so the timer's action runs only once; returning true
				// skips rendering for this round.
				timerNextLevel = null;
				return true;
			}

			// Abarbeitung des Timers fuer die naechste Marble.
			if ((timerNextMarble != null)
					&& (timerNextMarble.trigger())) {
				timerNextMarble = null;
				return true;
			}

			// While the clock is paused, the player, logic and marble are frozen, but level.update
			// below still runs.
			if (!clock.isPaused()) {
				// Aktualisiere den Spieler
				player.update();

				// Executes the logic update cycle.
				level.logic.update();

				// Triggere den Timer zum Bewegen der Murmel.
				timerMoveMarble.trigger();

				// Bewege Murmel
				moveMarble();

				// Aktualisiere Murmel
				marble.update(this);
			}
		}

		if (level != null) {
			level.update();
		}

		return false;
	}

	/**
	 * Waehle das gewuenschte Profil aus.
	 * 
	 * @param slot
	 *            Der Slot.
	 */
	private void doSelectProfile(int slot) {
		if (profiles[slot].isAssigned()) {
			options.slot = slot;
			options.store();
			gui.switchMenu(menuMain);
		} else {
			tempCreateProfileSlot = slot;
			gui.switchMenu(menuWelcome);
		}
	}

	/**
	 * Markiert die Position der Murmel als von aussen geaendert.
	 */
	public void flagMarbleAsMoved() {
		// Keeps moveMarble from overwriting a position set from outside during collision handling.
		marblePositionAltered = true;
		marble.floorType = Marble.FloorType.DEFAULT;
	}

	/**
	 * Generiere einen (zufaelligen) Seed fuer den naechsten Maze.
	 */
	public void generateMazeSeed() {
		nextMazeSeed = Dice.getDice().roll(1, 999);
	}

	/**
	 * Returns the game's clock.
	 */
	public Clock getClock() {
		return clock;
	}

	public ResourceBundle getI18N() {
		return I18N;
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * Returns the seed for the maze.
	 * 
	 * @return The seed.
	 */
	public int getMazeSeed() {
		return nextMazeSeed;
	}

	public Options getOptions() {
		return options;
	}

	/**
	 * Returns the player.
	 * 
	 * @return The player.
	 */
	public Player getPlayer() {
		return player;
	}

	private void initShaders() {

	}

	public void levelLayerRendered(Level level, int layer, int offsetX,
			int offsetY) {
	}

	public void levelRendered(Level level, int offsetX, int offsetY) {
		// Scrollers are drawn in 2D on top of the rendered level.
		mithril.setView2D();
		scrollerBonus.render(offsetX, offsetY);
		scrollerOptions.render(offsetX, offsetY);
		scrollerBigBonus.render(offsetX, offsetY);
	}

	/**
	 * Loads the selected level.
	 * 
	 * @param logicClass
	 *            The class to be loaded.
	 */
	protected void loadLevel(Class<? extends Logic> logicClass) {
		// The old logic is disposed before reset so it cannot see the new level.
		if (this.logic != null) {
			this.logic.onLevelDispose();
		}

		// Enable background notes
		audio.startBackgroundRenderThread();

		// Reset game
		reset();

		// Erstelle nun eine neue Instanz der Logikklasse
		Logic newLogic = null;
		try {
			newLogic = logicClass.newInstance();
			newLogic.init(this, false);
		} catch (Exception e) {
			// Any failure to create or initialise the logic aborts with an Error.
			throw new Error(e);
		}
		assert (newLogic != null);
		this.logic = newLogic;
		this.level = newLogic.level;
		assert level.marble != null;
		this.marble = level.getMarble();

		// Erstelle Panel zum Zeichnen des Levels.
		this.panelLevel = level.compileGraphics();

		// Setze Level Listener
		level.listener = this;

		// Setze Logic Listener
		this.logic.setListener(this);

		// Reset player status
		player.reset();

		// Beende Timer
		timerNextMarble = null;
		// Timers of the previous level must not fire into the new one.
		timerNextLevel = null;

		// Spiele Begin Sound
		SampleSourcePool.DEFAULT.play(audio.begin);

		System.gc();
		Thread.yield();

		// Disable background notes
		audio.stopBackgroundRenderThread();
	}

	public void logicLevelComplete(Logic logic) {
		// Wenn bereits ein timer auf den naechsten Level wartet, ignoriere
		// den Aufruf.
		if (timerNextLevel != null) {
			return;
		}

		// Bremse die Murmel ab.
		marble.control = 0.0F;
		marble.brake(50);
		suppressCollisionEvents = true;

		// Spiele entprechenden Sound ab
		SampleSourcePool.DEFAULT.play(audio.end);
		// Starte den Timer fuer den naechsten Level.
		timerNextLevel = new Timer(clock, new NextLevelAction());
	}

	public void logicLevelLost(Logic logic) {
		// Wenn bereits ein timer auf den naechsten Level wartet, ignoriere
		// den Aufruf.
		if (timerNextLevel != null) {
			return;
		}

		// Bremse die Murmel ab.
		marble.control = 0.0F;
		marble.brake(50);
		suppressCollisionEvents = true;

		// Marks the level for a restart when the timer fires.
		restartLevel = true;

		// Spiele entprechenden Sound ab
		SampleSourcePool.DEFAULT.play(audio.lost);
		// Starte den Timer fuer den naechsten Level.
		timerNextLevel = new Timer(clock, new NextLevelAction());
	}

	public void logicMarbleDestroyed(Logic logic, Marble.DeathType deathType,
			Collision collision) {
		// Bremse die Murmel ab.

		marble.control = 0.0F;
		marble.brake(50);
		suppressCollisionEvents = true;

		// Wenn bereits ein timer auf die naechste Runde wartet, ignoriere
		// den Aufruf.
		if (timerNextMarble != null) {
			return;
		}

		// Pruefe Art des Todes
		switch (deathType) {
		case ABYSS:
			// Spiele entprechenden Sound ab
			SampleSourcePool.DEFAULT.play(audio.deathFallen);
			marble.explode(true);
			break;

		case HIT:
			SampleSourcePool.DEFAULT.play(audio.deathGlassBreak);
			marble.explode(false);
			break;

		case SHOCK:
			SampleSourcePool.DEFAULT.play(audio.deathGlassBreak, SourceVisitor.HALF_GAIN);
			SampleSourcePool.DEFAULT.play(audio.deathEnergized);
			marble.explode(false);
			break;

		// Other death types cost a life without an explosion.
		default:
			break;
		}

		// Verringere Leben
		player.getProfile().setLifes(player.getProfile().getLifes() - 1);

		// Spiele entprechenden Sound ab
		SampleSourcePool.DEFAULT.play(audio.lost);

		// Starte den Timer fuer die naechste Murmel.
		timerNextMarble = new Timer(clock, new NextMarbleAction());
	}

	/**
	 * The main loop of the game.
	 */
	private void mainLoop() {
		int sync = options.sync;
		// -1 selects the display's refresh rate; 0 or less disables the frame cap.
		if (sync == -1) {
			sync = mithril.getDisplayMode().getFrequency();
		}

		while (running) {
			DefaultClock.tick();
			Display.update();
			fpsMainLoop.countFrame();

			if (Display.isCloseRequested()) {
				running = false;
				break;
			} else if (Display.isActive()) {
				// 'ACTIVE STATE'

				// Do logic
				if (doLogic()) {
					continue;
				}

				// Update and render background music
				audio.background.render();

				// Render mithril
				mithril.render();

				// Synchronize screen
				if (sync > 0) {
					Display.sync(sync);
				}
			} else {
				// "IDLE STATE"

				// Sleep on a regular basis.
				try {
					// While inactive, the loop runs about ten times a second; logic still runs so
					// timers keep advancing.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				// Trigger logic layer.
				if (doLogic()) {
					continue;
				}

				// Render only if the display is visible or needs to be
				// redrawn.
				if (Display.isVisible() || Display.isDirty()) {
					// Update and render background music
					audio.background.render();

					mithril.render();
				}
			}
		}
	}

	public void menuSwitched(Menu oldMenu, Menu newMenu) {
		// The loading menus act as triggers: the level is loaded once the switch has finished,
		// then the briefing is shown.
		if ((oldMenu == menuAdventure) && (newMenu == menuLoadingAdventure)) {
			// Lade ein neues Adventure Level
			loadLevel(tempLoadLevelClass);
			setGameState(GameState.MENU_IN_GAME);
			gui.switchMenu(menuIngameBriefing);
		} else if ((oldMenu == menuMaze) && (newMenu == menuLoadingMaze)) {
			loadLevel(Maze.class);
			setGameState(GameState.MENU_IN_GAME);
			gui.switchMenu(menuIngameBriefing);
		} else if ((oldMenu == menuIngameBriefing)
				|| (oldMenu == menuIngameMain) || (oldMenu == menuOptions)
				|| (oldMenu == menuIngameTut0) || (oldMenu == menuIngameTut1)
				|| (oldMenu == menuIngameTut2)) {
			// Leaving an in-game menu without a follow-up menu returns to play.
			if (newMenu == null) {
				setGameState(GameState.GAME);
			}
		}
	}

	public void menuSwitching(Menu oldMenu, Menu newMenu) {
		if (newMenu == menuWelcome) {
			updateMenuWelcome();
		} else if (newMenu == menuMain) {
			// Wenn das Hauptmenue aus dem Spiel heraus aufgerufen wird, ...
			if (gameState == GameState.MENU_IN_GAME) {
				setGameState(GameState.MENU);
			}

			clock.resume();
			updateMenuMain();
		} else if (newMenu == menuAdventure) {
			updateMenuAdventure();
		} else if (newMenu == menuMaze) {
			updateMenuMaze();
		} else if (newMenu == menuOptions) {
			updateMenuOptions();
		} else if (newMenu == menuProfiles) {
			updateMenuProfiles();
		} else if (newMenu == menuDeleteProfile) {
			updateMenuDeleteProfile();
		} else if (newMenu == menuIngameBriefing) {
			updateMenuIngameBriefing();
		} else if (newMenu == menuIngameTut0) {
			updateMenuIngameTut0();
		} else if (newMenu == menuIngameTut1) {
			updateMenuIngameTut1();
		} else if (newMenu == menuIngameTut2) {
			updateMenuIngameTut2();
		} else if (newMenu == menuIngameMain) {
			updateMenuIngameMain();
		} else if (newMenu == menuIngameLost) {
			updateMenuIngameLost();
		} else if (newMenu == menuIngameWon) {
			updateMenuIngameWon();
		}
	}

	/**
	 * Bewegt die Marble anhand der Kollisionen.
	 */
	private void moveMarble() {
		// Wenn eine neue Kollision erkannt werden soll, dann lass alles
		// liegen und stehen und fange neu an.
		if (checkIfNewCollisionDetectionRequired()) {
			// Returning here leaves position, way and totalWay untouched for this cycle.
			return;
		}

		lastPosition.set(marble.position);
		marble.calculateCollisionPath();
		level.getCollisions(currentCollisions, tempTarget);

		if (!currentCollisions.isEmpty()) {
			float allowedTime = 1.0F;
			// Reset before the handlers run, so a handler that calls flagMarbleAsMoved or
			// performBounce keeps its position instead of having it replaced by the target.
			marblePositionAltered = false;
			Collision breakingCollision = null;

			// Collisions are handled in order of time; once one exceeds allowedTime, all later
			// ones do too.
			currentCollisions.sort();
			for (int i = 0, size = currentCollisions.size(); i < size; i++) {
				Collision c = currentCollisions.get(i);

				assert c.time <= 1.0F;

				if (checkIfNewCollisionDetectionRequired()) {
					// Positioniere Murmel an letzte sichere Stelle
					marble.position.set(c.lastSafePosition);
					return;
				}

				// Zeit ueberschritten -> keine weiteren Kollisionen behandeln
				if (c.time > allowedTime) {
					break;
				}

				// Hitbox collision (standing on the edge)
				// ENTER RIM
				if (!suppressCollisionEvents && (c.type == Collision.Type.ENTER_RIM)) {
					boolean breaking = false;
					breaking |= c.gameObject.onMarbleEnterRim(c, this.marble);
					breaking |= this.level.logic.onMarbleEnterRim(c, this.marble);

					if (breaking) {
						breakingCollision = c;
						break;
					}
					continue;
				}

				if (!suppressCollisionEvents && (c.type == Collision.Type.ENTER_CENTER)) {
					boolean breaking = false;
					breaking |= c.gameObject.onMarbleEnterCenter(c, this.marble);
					breaking |= this.level.logic.onMarbleEnterCenter(c, this.marble);

					if (breaking) {
						breakingCollision = c;
						break;
					}
					continue;
				}

				if (!suppressCollisionEvents && (c.type == Collision.Type.EXIT_CENTER)) {
					boolean breaking = false;
					breaking |= c.gameObject.onMarbleExitCenter(c, this.marble);
					breaking |= this.level.logic.onMarbleExitCenter(c, this.marble);

					if (breaking) {
						breakingCollision = c;
						break;
					}
					continue;
				}

				if (!suppressCollisionEvents && (c.type == Collision.Type.EXIT_RIM)) {
					boolean breaking = false;
					breaking |= c.gameObject.onMarbleExitRim(c, this.marble);
					breaking |= this.level.logic.onMarbleExitRim(c, this.marble);

					if (breaking) {
						breakingCollision = c;
						break;
					}
					continue;
				}


				// Weapon collision (bounce)
				if (c.type != Collision.Type.HIT) {
					continue;
				}

				// Falls Marble nicht zu langsam ist, triggere das Kollisionsevent
				if (!(marble.isToSlowForCollisions() || suppressCollisionEvents)) {

					// Bevor wir das Kollisions Event feuern, versichere
					// uns, dass nicht die naechste Kollision mit dem
					// gleichen Objekt nur 1/10 Sekunde (nanoseconds) her
					// ist.
					if ((lastHit == null) || (lastHit.gameObject != c.gameObject) || (c.ticks - lastHit.ticks > 100000000L)) {
						c.gameObject.onMarbleHit(c, marble);
						level.logic.onMarbleHit(c, marble);
					}

				}

				// Fuehre Bounce der Murmel aus und beende die Behandlung.
				performBounce(c);
				break;
			}

			if (checkIfNewCollisionDetectionRequired()) {
				// Positioniere Murmel auf das eigentliche Ziel
				marble.position.set(tempTarget);
				return;
			}

			if (!marblePositionAltered) {
				// A breaking collision stops the marble where that collision happened instead of
				// at the full target.
				if (breakingCollision != null) {
					marble.position.set(breakingCollision.marblePosition);
				} else {
					marble.position.set(tempTarget);
				}
			}
		} else {
			marble.position.set(tempTarget);
		}

		// way is the movement of this cycle; lastWay keeps totalWay from before it.
		Vector2f.sub(marble.position, lastPosition, marble.way);
		marble.lastWay = marble.totalWay;
		marble.totalWay += marble.way.length();
	}

	/**
	 * Fuehre den Bounce aus.
	 * 
	 * @param c
	 *            Die Kollision.
	 */
	public void performBounce(Collision c) {
		if (marble.isToSlowForCollisions()) {
			// Setze die Geschwindigkeit auf 0, wenn sie schon so langsam ist,
			// dass sie keine Kollision mehr macht.

			marble.velocity.set(0.0F, 0);
			marble.position.set(c.lastSafePosition);
		} else {
			// The angle between normal and velocity runs from 0 to pi; dividing by pi/2 maps it to
			// 0..2, and folding values above 1 makes 0 mean head-on and 1 mean grazing. For an
			// angle of 3*pi/4: 1.5, folded to 0.5, giving a factor of 1 - 0.5 = 0.5.
			float factor = Vector2f.angle(c.normal, marble.velocity);
			// NaN arises when a vector has zero length; the full factor of 1 is used then.
			if (Float.isNaN(factor)) {
				factor = 1;
			} else {
				factor /= Math.PI / 2;
				if (factor > 1.0F) {
					factor = 2.0F - factor;
				}

				// Head-on hits give 1, grazing hits would give 0 but are raised to 0.1, so every
				// bounce loses at least a tenth of the bounce damping.
				factor = Numbers.clamp(1.0F - factor, 0.1F, 1.0F);
			}

			// temp0 becomes the velocity's part along the surface, the tangent being the normal
			// rotated by 90 degrees.
			temp0.set(-c.normal.y, c.normal.x);
			temp0.scale(Vector2f.dot(marble.velocity, temp0));

			// Negating v and adding the tangential part twice turns -n - t into -n + t for v = n +
			// t (unit normal), reflecting the velocity off the surface. Both additions are needed.
			marble.velocity.negate();
			Vector2f.add(marble.velocity, temp0, marble.velocity);

			Vector2f.add(marble.velocity, temp0, marble.velocity);

			marble.velocity.scale(1f - marble.bounce * factor);

			marble.position.set(c.lastSafePosition);

			// A repeat hit on the same object moves the marble one normal length further out, so
			// it is not caught again at the same spot.
			if ((lastHit != null) && (lastHit.gameObject == c.gameObject)) {
				Vector2f.add(marble.position, c.normal, marble.position);
			}
		}

		// Speichere Referenz auf die aktuelle Kollision
		lastHit = c;
		// Tells moveMarble not to overwrite the position just set here.
		marblePositionAltered = true;
	}
}
