package de.zenrarix.util;

/**
 * Callbacks from DefaultProgressMonitor run while its lock is held.
 */
public interface ProgressListener {

	public void onStart();
	
	/**
	 * @param progress
	 *            A value between <code>0f</code> and <code>1f</code>.
	 */
	public void onProgress(float progress);
	
}

// EOF
