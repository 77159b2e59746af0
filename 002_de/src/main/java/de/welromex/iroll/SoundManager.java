/*
 * Plays sound samples through one shared pool of eight sources, which is built from the asset
 * audio manager when the class first loads. Both play methods ignore a null sample.
 */
package de.welromex.iroll;

import de.welromex.audio.Sample;
import de.welromex.audio.SourceEffect;
import de.welromex.audio.SourcePool;

public final class SoundManager {

	public static final SoundManager INSTANCE = new SoundManager(8);
	
	private boolean muted = false;

	private final SourcePool engine;

	private SoundManager(final int maxCount) {
		this.engine = Assets.getAudioManager().createSourcePool(maxCount, true);
		this.engine.setReferenceDistance(50f);
	}

	public final void playAt(final Sample sample, final int tileX, final int tileY) {
		if (sample == null) {
			return;
		}
		// Tile coordinates become the source's x and z, with y fixed at 0.
		this.engine.play(sample, tileX, 0.0f, tileY, false);
	}

	public final void playWith(Sample sample, SourceEffect effect) {
		if (sample == null) {
			return;
		}
		this.engine.playWithEffect(sample, effect);
	}
	
	public final void setVolume(final float masterVolume) {
		this.engine.setGain(masterVolume);
	}

}
