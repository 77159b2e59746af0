package de.zenrarix.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Resources {

    //
    // Static class initializer
    //

    /**
     * IMPORTANT: This variable must be declared before all other static
     * variables!
     */
    private static final Logger LOG = LoggerFactory
            .getLogger(Resources.class);

    static {
        LOG.debug("Class " + Resources.class.getSimpleName() + " loaded.");
    }

    //
    // Static methods
    //

    /**
     * Resolves a resource name via the available class loaders; an existing
     * file of the same name takes precedence.
     * 
     * @param resourceName
     * @return the URL, or <code>null</code> if not found
     */

    public static URL asURL(final String resourceName) {
        // Null and empty names throw instead of returning null, so a null return always means the
        // name was not found.
        if (resourceName == null || resourceName.length() == 0) {
            throw new IllegalArgumentException("resource=" + resourceName);
        }

        URL url = null;

        ClassLoader loader = null;

        // load from system class loader
        loader = ClassLoader.getSystemClassLoader();
        // Class loaders are tried in the order system, thread context, then this class's own; the
        // first hit wins.
        if (loader != null) {
            url = loader.getResource(resourceName);
        }

        // load from thread
        if (url == null) {
            loader = Thread.currentThread().getContextClassLoader();
            if (loader != null) {
                url = loader.getResource(resourceName);
            }
        }

        // load from current class
        if (url == null) {
            loader = Resources.class.getClassLoader();
            if (loader != null) {
                url = loader.getResource(resourceName);
            }
        }

        // load from file path
        File file = new File(resourceName);
        // Checked even when a loader has already found the name, so an existing file on disk
        // overrides any classpath resource. Relative names resolve against the working directory.
        if (file.exists()) {
            try {
                url = file.toURL();
            } catch (MalformedURLException exception) {
                // NOTE: This really shouldn't happen.
                throw new Error(exception);
            }
        }

        // Null when neither a loader nor the file system knows the name.
        return url;
    }

    /**
     * Returns the resource bundle named after the given class.
     * 
     * @param cls
     * 
     * @return the bundle
     */

    public static ResourceBundle getBundle(final Class cls) {
        return getBundle(cls, null);
    }

    /**
     * Returns the resource bundle named after the given class and subset,
     * trying the fully qualified name first and the simple name second.
     * 
     * @param cls
     * @param subsetName
     * @return the bundle
     */

    public static ResourceBundle getBundle(final Class cls,
            final String subsetName) {
        if (cls == null) {
            throw new NullPointerException("cls");
        }

        StringBuilder buffer = new StringBuilder(64);
        // Example: for this class with subset "menu", "de.zenrarix.util.Resources$menu" is tried
        // first, then "Resources$menu".
        buffer.append(cls.getName());
        if (subsetName != null) {
            buffer.append("$");
            buffer.append(subsetName);
        }

        try {
            LOG.debug("Getting bundle for {}...", buffer);
            return getBundle(buffer.toString());
        } 

        catch (RuntimeException exception) {
            buffer.setLength(0);
            buffer.append(cls.getSimpleName());
            if (subsetName != null) {
                buffer.append("$");
                buffer.append(subsetName);
            }

            LOG.debug("Getting bundle for {}...", buffer);
            return getBundle(buffer.toString());
        }
    }

    public static ResourceBundle getBundle(final String baseName) {
        try {
            // Tried in the order baseName, i18n.baseName, data.baseName, data.i18n.baseName; the
            // first bundle found wins.
            return ResourceBundle.getBundle(baseName);
        } catch (MissingResourceException exception) {
            StringBuilder buffer = new StringBuilder(baseName.length() + 32);
            buffer.append("i18n.");
            buffer.append(baseName);

            try {
                return ResourceBundle.getBundle(buffer.toString());
            } catch (MissingResourceException exception2) {
                buffer.setLength(0);
                buffer.append("data.");
                buffer.append(baseName);

                try {
                    return ResourceBundle.getBundle(buffer.toString());
                } catch (MissingResourceException exception3) {
                    buffer.setLength(0);
                    buffer.append("data.");
                    buffer.append("i18n.");
                    buffer.append(baseName);

                    try {
                        return ResourceBundle.getBundle(buffer.toString());
                    } catch (MissingResourceException exception4) {
                        throw new RuntimeException("resource bundle not found");

                    }
                }
            }
        }
    }
}
