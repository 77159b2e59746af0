/*
 * Maps each music track to the classpath file resources/music/<name>.ogg and resolves it through
 * the system class loader, which gives null when the file is missing.
 */
package de.welromex.iroll;

import java.net.URL;

public enum MusicResource {
	
	IN_YOUR_FACE("InYourFace"),
	ON_MY_WAY("OnMyWay");
	
	private final String file;
	
	private final String ext;
	
	MusicResource(final String name) {
		this("resources/music/" + name, "ogg");
	}
	
	MusicResource(final String file, final String ext) {
		this.file = file;
		this.ext = ext;
	}
	
	public String getPath() {
		return file + "." + ext;
	}
	
	public URL getURL() {
		return ClassLoader.getSystemResource(getPath());
	}
}
