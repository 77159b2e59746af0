package de.zenrarix.util;

import java.beans.PropertyChangeSupport;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A properties class that fires a
 * {@link java.beans.PropertyChangeEvent PropertyChangeEvent} whenever a
 * property is set.
 */
public class BoundProperties extends Properties {

	/** Log facility */
	private final static Logger log = LoggerFactory
			.getLogger(BoundProperties.class);
	
	static {
		log.debug("Class BoundProperties loaded.");
	}
	
	/** The change support */
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(
			this);

	/**
	 * Create a new instance.
	 */
	public BoundProperties() {
		this(null);
	}

	/**
	 * Create a new instance without defaults.
	 *
	 * @param p Not used.
	 */
	private BoundProperties(final Properties p) {
		// Null defaults, so getProperty sees only values set on this instance.
		super(null);
		log.debug("New BoundProperties created.");
	}

	@Override
	public synchronized Object setProperty(final String key, final String value) {
		// Fired before the store, so a listener reading the property still sees the old value.
		// PropertyChangeSupport fires nothing when old and new values are equal and non-null.
		changeSupport.firePropertyChange(key, getProperty(key), value);
		return super.setProperty(key, value);
	}

}

// EOF
