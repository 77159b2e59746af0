/*
 * Extends Properties so that every setProperty call notifies PropertyChangeListeners, registered
 * either for all keys or for one key. It adds typed getters and setters that store values as
 * strings. Every load path ends in load(URL), which reads the stream into this table. A resource
 * name is looked up through this class's loader, then the system loader, then the thread's context
 * loader. IO failures are logged and reported by returning false.
 */
package de.zenrarix.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoundProperties extends Properties {

    private static final long serialVersionUID = 4112578634129874841L;

    private static final Logger LOG = LoggerFactory.getLogger(BoundProperties.class);

    static {
        LOG.debug("Class BoundProperties loaded.");
    }

    protected final PropertyChangeSupport support;

    public BoundProperties() {
        this(null);
    }

    public BoundProperties(final Properties defaults) {
        super(defaults);
        support = new PropertyChangeSupport(this);
        LOG.debug("New BoundProperties created.");
    }

    public void addListener(final PropertyChangeListener l) {
        support.addPropertyChangeListener(l);
    }

    public void addListener(final String key, final PropertyChangeListener l) {
        support.addPropertyChangeListener(key, l);
    }

    public String get(final String key, final String defaultValue) {
        return getProperty(key, defaultValue);
    }

    public boolean getBoolean(final String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(final String key, final boolean defaultValue) {
        final String
                value = getProperty(key);
        if (value == null)
            return defaultValue;
        // Boolean.valueOf yields true only for "true" in any letter case; any other stored text
        // gives false, not the default.
        return Boolean.valueOf(value);
    }

    public int getInt(final String key) {
        return getInt(key, 0, 10);
    }

    public int getInt(final String key, final int defaultValue) {
        return getInt(key, defaultValue, 10);
    }

    public int getInt(final String key, final int defaultValue, final int radix) {
        final String value = getProperty(key);
        if (value == null)
            return defaultValue;
        // A stored value that is not a number in the given radix makes Integer.parseInt throw
        // NumberFormatException.
        return Integer.parseInt(value, radix);
    }

    public boolean load(final File file) {
        if (file == null)
            throw new NullPointerException("file");
        try {
            return load(file.toURL());
        } catch (final MalformedURLException e) {
            LOG.error(e.getMessage(), e);
            return false;
        }
    }

    public boolean load(final String name) {
        // The first loader that finds the resource wins, and the remaining loaders are not tried.
        if (load(name, getClass().getClassLoader()))
            return true;
        if (load(name, ClassLoader.getSystemClassLoader()))
            return true;
        if (load(name, Thread.currentThread().getContextClassLoader()))
            return true;
        LOG.debug("Properties not found. [name=\"" + name + "\"]");
        return false;
    }

    public boolean load(final String name, final ClassLoader classLoader) {
        final URL url = classLoader.getResource(name);
        if (url == null)
            return false;
        return load(url);
    }

    public boolean load(final URL url) {
        if (url == null)
            throw new NullPointerException("url");
        InputStream in = null;
        try {
            in = url.openStream();
            super.load(in);
        } catch (final IOException e) {
            LOG.warn("Load failed. [url=\"" + url + "\"]", e);
            return false;
        } finally {
            // The stream is closed on both success and failure; a close error is ignored so it
            // cannot change the result.
            if (in != null) try {
                in.close();
            } catch (final IOException ignored) {}
        }
        LOG.debug("Loaded properties. [url=\"" + url + "\"]");
        return true;
    }

    public void removeListener(final PropertyChangeListener l) {
        support.removePropertyChangeListener(l);
    }

    public void removeListener(final String key, final PropertyChangeListener l) {
        support.removePropertyChangeListener(key, l);
    }

    public void setBoolean(final String key, final boolean value) {
        setProperty(key, Boolean.toString(value));
    }

    public void setByte(final String key, final byte value) {
        setProperty(key, Byte.toString(value));
    }

    public void setByte(final String key, final byte value, final int radix) {
        // The byte is widened to int first, so negative values keep a minus sign; for example, -1
        // in radix 16 is stored as "-1".
        setProperty(key, Integer.toString(value, radix));
    }

    public void setInt(final String key, final int value) {
        setProperty(key, Integer.toString(value));
    }

    public void setInt(final String key, final int value, final int radix) {
        setProperty(key, Integer.toString(value, radix));
    }

    @Override
    public synchronized Object setProperty(final String key, final String value) {
        // The event fires before the store and carries the previous value, defaults included, so
        // listeners still see the old mapping. PropertyChangeSupport sends nothing when old and
        // new are equal and non-null. Listeners run while this table's monitor is held.
        support.firePropertyChange(key, getProperty(key), value);
        return super.setProperty(key, value);
    }
}
