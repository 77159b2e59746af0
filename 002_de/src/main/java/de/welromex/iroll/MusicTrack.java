/*
 * Maps each music track to a file name under resources/music with the ogg extension.
 */
package de.welromex.iroll;

public enum MusicTrack {
	IN_YOUR_FACE("InYourFace"),
	ON_MY_WAY("OnMyWay");

	private final String path, extension;

	private MusicTrack(String name) {
		this.path = "resources/music/" + name;
		this.extension = "ogg";
	}

	public final String getFileName() {
		return this.path + "." + this.extension;
	}
}
