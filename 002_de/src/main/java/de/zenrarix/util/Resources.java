package de.zenrarix.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource manager.
 */
public final class Resources {

	/** Log facility. */
	private final static Logger log = LoggerFactory
			.getLogger(Resources.class);

	static {
		log.debug("Class Resources loaded.");
	}

	/**
     * Find the resource with the given name. A resource is some data which can
     * be found by a class loader, that is often (but not always) packaged in a
     * jar file. An existing file of that name takes precedence.
     * <p>
     * Note that some work that requires AWT may require the resource to be a
     * physical file. In which case you can use <code>
     * java.net.URLDecoder.decode(url.toString(), "UTF-8")
     * </code>
     * to get just the file name.
     * 
     * @param resourceName
     *            The name of the resource to load, e.g.
     *            &quot;jdj/conwayslife/resources/sounds/lifepulse.midi&quot.
     * 
     * @return URL of the requested resource or <code>null</code>
     * 
     * @throws IllegalArgumentException
     *             If the resource name is <code>null</code> or empty.
     */
	public static URL findResource(final String resourceName) {
        if (resourceName == null || resourceName.length() == 0) {
			throw new IllegalArgumentException("resource=" + resourceName);
        }
        URL uri = null;
        ClassLoader cl;
        // Class loaders are tried in order: system, context, then this class's loader. The first
        // hit wins.
        cl = ClassLoader.getSystemClassLoader();
        if (cl != null) {
                uri = cl.getResource(resourceName);
        }
        if (uri == null) {
                cl = Thread.currentThread().getContextClassLoader();
                if (cl != null) {
                        uri = cl.getResource(resourceName);
                }
        }
        if (uri == null) {
                cl = Resources.class.getClassLoader();
                if (cl != null) {
                        uri = cl.getResource(resourceName);
                }
        }
        // An existing file overrides any class loader hit; a relative name is resolved against the
        // working directory.
        final File x = new File(resourceName);
        if (x.exists()) {
                try {
                        uri = x.toURI().toURL();
                } catch (final MalformedURLException e) {
                        // Wrapped in an Error so callers need not handle a checked exception.
                        throw new Error(e);
                }
        }
        // Null when neither a class loader nor the file system knows the name.
        return uri;
	}
}

// EOF
