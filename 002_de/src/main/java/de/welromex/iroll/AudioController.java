package de.welromex.iroll;

import de.zenrarix.util.Numbers;
import de.welromex.audio.Listener;
import de.welromex.audio.Sample;
import de.welromex.audio.Source;

import org.zennotor.silence.StreamingPlayer;

/**
 * Utility thread class for loading sounds and playing background music.
 */
final class AudioController implements Runnable {

	// ----------------------------------------------------------------------------------------------------
	// AUDIO
	// ----------------------------------------------------------------------------------------------------

	/** Audio listener. */
	Listener mixer;

	/** Streaming music player. */
	StreamingPlayer stream;

	/** Samples for different sound effects. */
	Sample levelStartSound;

	Sample deathEnergizedSound;
	Sample deathFallenSound;
	Sample breakGlassSound;
	Sample levelCompleteSound;
	Sample extraLifeSound;
	Sample gameOverSound;
	Sample gameWonSound;
	Sample levelLostSound;
	Sample menuClackSound;
	Sample menuClickSound;

	/** Main movement sound emitter. */
	Source rollingPlayer;

	/** Movement sound buffers. */
	Sample rollingDarkSound;

	Sample rollingGlueSound;

	Sample rollingIceSound;

	/** The owning game instance. */
	final IRoll owner;

	/** Streaming music player thread. */
	private Thread thread;

	/**
	 * Creates the audio controller and loads the sounds.
	 * 
	 * @param owner the owner game instance that creates this thread
	 */
	AudioController(IRoll owner) {
		this.owner = owner;

		// Get references to the sound samples
		levelStartSound = Assets.getSound(SoundId.LEVEL_START);

		deathEnergizedSound = Assets.getSound(SoundId.DEATH_ENERGIZED);
		deathFallenSound = Assets.getSound(SoundId.DEATH_FALLEN);
		breakGlassSound = Assets.getSound(SoundId.BREAK_GLASS);
		Assets.getSound(SoundId.BREAK_STONE);
		levelCompleteSound = Assets.getSound(SoundId.LEVEL_COMPLETE);
		extraLifeSound = Assets.getSound(SoundId.PICKUP_EXTRALIFE);

		gameOverSound = Assets.getSound(SoundId.GAME_OVER);
		gameWonSound = Assets.getSound(SoundId.GAME_WON);
		levelLostSound = Assets.getSound(SoundId.LEVEL_LOST);

		menuClackSound = Assets.getSound(SoundId.MENU_CLACK);
		menuClickSound = Assets.getSound(SoundId.MENU_CLICK);

		rollingDarkSound = Assets.getSound(SoundId.ROLLING_DARK);
		rollingGlueSound = Assets.getSound(SoundId.ROLLING_GLUE);
		rollingIceSound = Assets.getSound(SoundId.ROLLING_ICE);

		mixer = Assets.getAudioManager().getListener();
		// setGain clamps the value and writes it back into the settings, so an out-of-range stored
		// volume is corrected here.
		setGain(this.owner.settings.volumeAudio);

		// Create music player
		stream = new StreamingPlayer("IN_YOUR_FACE", "ON_MY_WAY");
		stream.setGain(this.owner.settings.music ? this.owner.settings.volumeMusic : 0f);

		// Create driving movement sound emitter
		rollingPlayer = Assets.getAudioManager().createSource();
		rollingPlayer.setSample(rollingDarkSound);
		rollingPlayer.setRelative(true);
		rollingPlayer.setLooping(true);
		// The rolling source loops and starts playing at zero gain. It is heard only once its gain
		// is raised, and play or stop are not needed for that.
		rollingPlayer.setGain(0);
		rollingPlayer.play();
	}

	@Override
	public final void run() {
		try {
			// Recycle processed stream buffers until interrupted
			while (true) {
				stream.recycleProcessedBuffers();
				Thread.sleep(100);
			}
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * Changes the global audio gain.
	 * @param gain new overall audio volume
	 */
	final void setGain(float gain) {
		// Change properties
		owner.settings.volumeAudio = Numbers.clamp(gain, 0, 1);
		mixer.setGain(owner.settings.volumeAudio);

		IRoll.log.debug("Global audio gain set to {}.", owner.settings.volumeAudio);
	}

	/**
	 * Starts audio streaming thread if not yet running.
	 */
	final void start() {
		// Skip if already running
		if (thread != null) {
			return;
		}

		// Launch daemon thread
		thread = new Thread(this, "AudioStreamRenderer");
		// A daemon thread does not keep the JVM alive, so the program can exit even if stop is
		// never called.
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Stops the streaming thread.
	 */
	final void stop() {
		if (thread == null) {
			return;
		}
		thread.interrupt();
		// stop does not wait for the thread to end. Clearing the field lets a later start launch a
		// fresh thread.
		thread = null;
	}
}
