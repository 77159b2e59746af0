/*
 * Wraps one shared pool of eight sound sources that plays samples unless muted.
 */
package de.welromex.iroll;

import de.welromex.silence.Sample;
import de.welromex.silence.SourcePool;
import de.welromex.silence.SourceVisitor;

public class SampleSourcePool {
	
	public static final SampleSourcePool DEFAULT = new SampleSourcePool(8);
	
	/**
	 * When true, every play call returns without sound; null samples are skipped as well.
	 */
	public boolean nofx = false;
	
	private final SourcePool pool;
	
	private SampleSourcePool(int capacity) {
		super();
		pool = ResourceManager.getSilence().createSourcePool(capacity);
		pool.setReferenceDistance(Constants.AUDIO_2D_REFERENCE_DISTANCE);
	}
	
	public float getGain() {
		return pool.getGain();
	}
	
	public void play(Sample sample) {
		play(sample, null);
	}
	
	public void play(Sample sample, int x, int y) {
		if (sample == null) return;
		
		if (nofx) return;
		
		// The 2D position is mapped onto the x and z axes, with height 0.
		pool.play(sample, x, 0f, y, false);
	}
	
	public void play(Sample sample, SourceVisitor visitor) {
		if (sample == null) return;
		
		if (nofx) return;
		
		pool.play(sample, visitor);
	}
	
	public void setGain(float gain) {
		pool.setGain(gain);
	}
	
}
