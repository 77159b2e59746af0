/*
 * Reads a version string from a classpath properties resource once, when the class initializes,
 * and main prints it.
 */
package de.zenrarix.util;

import java.io.InputStream;
import java.util.Properties;

public final class CTSR {

	private static String version;

	static {
		final Properties p = new Properties();
		try (InputStream in = CTSR.class.getClassLoader().getResourceAsStream(
				"de/zenrarix/config/version.properties")) {
			p.load(in);
		} catch (final Exception x) {
			// Any failure fails class initialization; a missing resource yields a null stream,
			// which load rejects.
			throw new Error("Version properties not found!", x);
		}
		// Falls back to "unknown" when the key is absent.
		version = p.getProperty("version", "unknown");
	}
	
	public static void main(final String... args) {
		System.out.println("VERSION = " + version);
		
	}
	
}
