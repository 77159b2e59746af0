/*
 * Command-line entry that prints usage when given no arguments; otherwise it builds a Jogger from
 * the arguments through a TrackList and runs it on a new thread named jogger.
 */
package org.zennotor.silence;

public class Jogger implements Runnable
{
	private Thread runningThread = null;

	public static void main(String[] argv)
	{
		if( argv.length == 0 ) {
			System.out.println("Jogger usage:");
			System.out.println("  java Jogger track1.ogg [track2.ogg ...]");
			System.out.println();
			System.out.flush();
			return;
		}

		Jogger jogger = new Jogger(argv);

		Thread jt;
		(jt = new Thread(jogger, "jogger")).start();
	}

	private Jogger(TrackList tracks, boolean async)
	{
	}

	private Jogger(String[] paths)
	{
		this(new TrackList(paths), false);
	}

	public void run()
	{
		// A non-null runningThread means run is already active on another thread, so a second
		// entry fails fast.
		if( runningThread != null )
			throw new IllegalStateException("Already running! " + runningThread);

		this.runningThread = Thread.currentThread();
		this.runningThread = null;
	}
}
