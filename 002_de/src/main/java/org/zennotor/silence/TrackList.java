/*
 * Constructed from an array of track paths; cloning the array makes a null argument throw
 * NullPointerException.
 */
package org.zennotor.silence;

public final class TrackList
{
	public TrackList(String[] tracks)
	{
		tracks.clone();
	}
}
