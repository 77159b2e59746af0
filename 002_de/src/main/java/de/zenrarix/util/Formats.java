package de.zenrarix.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Formats.
 */
public final class Formats {

	/** Log facility. */
	private final static Logger log = LoggerFactory
			.getLogger(Formats.class);

	/** Zero-padded strings for the numbers 0 to 1000. */
	private static String[] cache = new String[1001];

	static {
        // The cache holds three-digit zero-padded forms, e.g. 7 as "007" and 42 as "042", with
        // 1000 as "1000".
        for (int i = 0; i <= 9; i++)
        	cache[i] = "00" + Integer.toString(i);
        for (int i = 10; i <= 99; i++)
        	cache[i] = "0" + Integer.toString(i);
        for (int i = 100; i <= 999; i++)
        	cache[i] = "" + Integer.toString(i);
        cache[1000] = "1000";
        // intern for quick access
        for (int i = cache.length; --i > 0;)
            cache[i] = cache[i].intern();

		log.debug("Class Strings loaded.");
	}

    /**
     * Pad a <code>String</code> with <code>0</code> to two characters.
     * The <code>length</code> and <code>padWith</code> arguments are not used.
     *
     * @param str string
     * @param length length
     * @param padWith padding char
     * 
     * @return String String with padding.
     */
    public static String pad(final String str, final int length, final char padWith) {
    	// Pads to two characters. Null or "" gives "00" and "7" gives "07"; strings of two or more
    	// characters come back unchanged.
    	final char padChar = '0';
    	int maxLengthCompensatedForNegative = 1;
    	int maxOffset = 2;
    	// pad to length
        final String string;
		if (str == null)
			string = "";
		else
			string = str;
        final int stringLength = string.length();
        final int offsetMax = stringLength - 1;
        final int offsetLeft = offsetMax >= 0
                ? Math.max(0, maxLengthCompensatedForNegative - offsetMax)
                : Math.max(0, maxLengthCompensatedForNegative - stringLength);
        // This is negative for strings longer than two, e.g. -1 for length 3, and the private pad
        // then adds nothing on the right.
        final int offsetRight = maxOffset - offsetLeft - stringLength;
        return pad(string, padChar, offsetLeft, offsetRight);        
    }
    
	/**
     * Pad a <code>String</code> with the specified chars to the given total length.
     *
     * @param value a String;
     * @param padChar the padding char, e.g. &quot;0&quot;
     * @param offsetLeft the number of positions to add on the left side
     * @param offsetRight the number of positions to add on the right side
     *
     * @return String A String.
     */
	private static String pad(final String value, final char padChar, final int offsetLeft, final int offsetRight) {
        if (value == null) {
            return pad("", padChar, offsetLeft, offsetRight);
        }
        // create new buffer
        final StringBuffer result = new StringBuffer(Math.max(0, offsetLeft) 
                + value.length() + Math.max(0, offsetRight));
        // fill with left pad chars
        int i = offsetLeft;
        // A negative count appends nothing, since --i is already below zero. The capacity above is
        // clamped because StringBuffer rejects a negative capacity.
        while (--i >= 0) {
            result.append(padChar);
        }
        // append the value
        result.append(value);
        // append right pad chars
        i = offsetRight;
        while (--i >= 0) {
            result.append(padChar);
        }
        // And clean up
        return result.toString();
    }

	/**
	 * Inserts a separator every three digits from the right, e.g. 1234567 with ',' gives
	 * "1,234,567"; values below 1000 come back unchanged.
	 */
	public static String groupDigits(final long value, final char separator) {
		final StringBuilder b = new StringBuilder();
		long v = value;
		b.append(v);
		final int len = b.length();
		int inserts = 0;
		while (v >= 1000) {
			v /= 1000;
			inserts++;
		}
		// Positions are counted from the original length, rightmost first. Each insert lands left
		// of the earlier ones, so it does not shift them.
		for (int insertIndex = 0; insertIndex < inserts; insertIndex++) {
			b.insert(len - 3 * (insertIndex + 1), separator);
		}
		return b.toString();
	}

	private Formats() {
		// empty
	}
}

// EOF
