/*
 * Exposes the logo resource path and a version string read once, at class initialisation, from a
 * bundled properties resource; main prints it.
 */
package de.zenrarix.util;

import java.io.InputStream;
import java.util.Properties;

public final class CTSR {

    public static final String
            LOGO = "de/zenrarix/media/image/logo/CTSR.png",
            VERSION = getVersion();

    private static String getVersion() {
        final String
                propertiesName = "de/zenrarix/config/version.properties";
        final Properties
                prop = new Properties();
        // A missing resource or a read error aborts class initialisation with an Error; a missing
        // key yields "unknown".
        try (InputStream in = CTSR.class.getClassLoader().getResourceAsStream(propertiesName)) {
            prop.load(in);
        } catch (final Exception e) {
            throw new Error("Version properties not found!", e);
        }
        return prop.getProperty("version", "unknown");
    }

    public static void main(final String... args) {
        System.out.println("VERSION = " + VERSION);
    }
}
