package de.zenrarix.util;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility-klassen für String-manipulationen.
 *
 *
 */
public final class Strings {
	/**
	 * Emits only the one-time debug message from the static initializer.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(Strings.class);

	/** Konstante für ein leeres String */
	public static final String EMPTY = "";
	
	public static final int FIRST = 0;

	public static final int LAST = -1;

	/** Platzhalter-String "<null>" für null-Werte */
	public static final String NULL = "<null>";
	
	/** Die Zahlen 0 bis 999 dreistellig mit führenden Nullen, dazu "1000" */
	public static final String[] RIGHT03 = new String[1001];
	
	static {
		// Arrays initialisieren
		for (int i = 0; i <= 9; i++)
			RIGHT03[i] = "00" + Integer.toString(i); //$NON-NLS-1$
		
		for (int i = 10; i <= 99; i++)
			RIGHT03[i] = "0" + Integer.toString(i); //$NON-NLS-1$
		
		for (int i = 100; i <= 999; i++)
			RIGHT03[i] = "" + Integer.toString(i); //$NON-NLS-1$
		
		RIGHT03[1000] = "1000"; //$NON-NLS-1$
		
		// Interning makes each entry share the string-pool instance. The pre-decrement visits
		// indices 1000 down to 1.
		for (int i = RIGHT03.length; --i > 0;)
			RIGHT03[i] = RIGHT03[i].intern();
		
		LOG.debug("Class Strings loaded."); //$NON-NLS-1$
	}
	
	/**
	 * Stellt dem string prefixCount padder-Zeichen voran und hängt
	 * suffixCount padder-Zeichen an.
	 * @param prefixCount Anzahl der header-Zeichen (alle zur Linken)
	 * @param string das String
	 * @param suffixCount Anzahl der Trailer-Zeichen (Alle zur rechten)
	 * @param padder das auffüllende padder-Zeichen
	 * @return das padder-gefüllte String
	 */
	public static String align(int prefixCount, String string, int suffixCount, char padder) {
		if ( string == null ) string = EMPTY;
		// Negative counts are clamped to 0 for the capacity. The loops below then append nothing,
		// because --count >= 0 fails at once. Example: align(2, "ab", 1, '*') gives "**ab*".
		StringBuffer buffer = new StringBuffer( Math.max( 0, prefixCount ) + string.length() + Math.max( 0, suffixCount ) );
		for ( ; --prefixCount >= 0; )
			buffer.append( padder );
		buffer.append( string );
		for ( ; --suffixCount >= 0; )
			buffer.append( padder );
		return buffer.toString();
	}
	
	/**
	 * Richtet string so aus, dass die marker-Position an centerMarkerPos steht,
	 * und füllt auf die Gesamtbreite overallWidth auf.
	 * @param string der auszurichtende String
	 * @param markerPos 0, -1 (für letzte Zeichen) oder ein char für die Position.
	 * @param overallWidth die Gesamtbreite
	 * @param centerMarkerPos die Zielposition der Markierung
	 * @param padder das padder-Zeichen
	 */
	public static String align(String string, int overallWidth, int centerMarkerPos, int markerPos, char padder) {
		
		if ( string == null ) string = EMPTY;
		
		int stringLen = string.length();
		
		// Position des centerMarker.
		int markerIndex = markerPos == 0 ? 0 : markerPos == -1 ? stringLen - 1 : string.indexOf( markerPos );
		
		// The prefix shifts the marker to centerMarkerPos. Example: right("42", 5) passes
		// centerMarkerPos 4 and marker index 1, so prefix 3 and suffix 0 give "   42". An absent
		// marker (index -1, as for "" with LAST) measures from the string length instead.
		int prefixCount = markerIndex >= 0 ? Math.max( 0, centerMarkerPos - markerIndex ) : Math.max( 0, centerMarkerPos - stringLen );
		// When the string is already wider than overallWidth, this is negative and nothing is
		// appended. The string is never truncated.
		int suffixCount = overallWidth - prefixCount - stringLen;
		
		return align( prefixCount, string, suffixCount, padder );
	}

	/**
	 * Zentriert einen string an der eingestellten Gesamtbreite.
	 * Wenn dabei Leerzeichen links und rechts übrig bleiben
	 * wird der linke Teil stärker aufgefüllt (left > right)
	 * @param string der zu zentrierende String
	 * @return das zentrierte String
	 */
	public static String center(String string, int overallWidth) {
		return center(string, overallWidth, ' ');
	}
	
	/**
	 * Ersetzt im string den ersten Buchstaben durch den entsprechenden Großbuchstaben (Upper-Case)
	 * @param string der String
	 * @param ensureLowerCaseTail Wenn true, wird zuvor der komplette String lower-gecased. 
	 * @return der string mit großem ersten Buchstaben
	 */
	public static String capitalize(String string, boolean ensureLowerCaseTail) {
		
		if (string == null) 
			throw new NullPointerException("string"); //$NON-NLS-1$
		
		if (string.length() == 0) return EMPTY;
		// A single character is upper-cased whole; ensureLowerCaseTail has nothing to act on. Both
		// case conversions use the default locale.
		if (string.length() == 1) return string.toUpperCase();
		
		if (ensureLowerCaseTail) string = string.toLowerCase();
		
		return string.substring(0, 1).toUpperCase() + string.substring(1);
	}
	
	/**
	 * Zentriert einen string an der eingestellten Gesamtbreite
	 * durch die Verwendung des padder Character für beide Seite
	 * Wenn dabei Buchstaben links und rechts übrig bleiben
	 * (Bei ungerade Breitendifferenz) wird der linke Teil stärker aufgefüllt (left > right)
	 * @param string der zu zentrierende String
	 * @param width the overall width, um das String auszufüllen
	 * @param padder das padder-character (etwa ' ' oder '0-9' oder ein '-' für Querstriche)
	 * @return das zentrierte String
	 */
	public static String center(String string, int width, char padder) {
		// Unlike align, a null string throws here.
		int need = width - string.length();
		// Half the gap, rounded down, goes right; the left side takes the rest. Example: "abcd" at
		// width 7 gives need 3, right 1, left 2, so "  abcd ". A need of 0 or less returns the
		// string unchanged.
		int right = need >> 1;
		return need > 0 ? align(need - right, string, right, padder) : string;
	}
	
	/**
	 * Erstellen Sie ein Properties-Objekt und setzt über einen eingestellten Satz von
	 * Schlüsselpaaren die Wertigkeiten.
	 * @param keyValueArray Die key-Value-Paare
	 * @return das Properties-Objekt
	 */
	public static Properties createProperties(String[][] keyValueArray) {
		Properties properties = new Properties();
		// Each inner array needs at least two elements. Properties rejects null keys and values,
		// and a repeated key keeps the last value.
		for (int i = 0; i < keyValueArray.length; i++)
			properties.setProperty(keyValueArray[i][0], keyValueArray[i][1]);
		return properties;
	}

	/**
	 * Right auffüllen eines Strings, bis die gewünschte Länge vorliegt
	 * String Ist zu Kurz? fügt entsprechend space-Charaktere hinten an (Linksbündig)
	 * @param string String welches gepart werden soll.
	 * @param width Gewünschte Länge der Resultierenden Zeichenkette
	 * @return string, hinten bis zur Länge width aufgefüllt
	 */
	public static String left(String string, int width) {
		return align(string, width, 0, 0, ' ');
	}

	public static String left(String string, int width, char padder) {
		return align(string, width, 0, 0, padder);
	}
	

	/**
	 * Right auffüllen eines Strings bis die gewünschte Länge vorliegt
	 * String ist zu klein? Fügt 0 hinten an (Linksbündig)
	 * @param string String welches gepart werden soll.
	 * @param width Gewünschte Länge der Resultierenden Zeichenkette
	 * @return string, hinten bis zur Länge width aufgefüllt
	 */
	public static String left0(String string, int width) {
		return align(string, width, 0, 0, '0');
	}

	/**
	 * Gib einen String zurück, der aus length Wiederholungen von c besteht.
	 * Wenn die length kleiner gleich 0 ist, wird das Empty-String gegeben.
	 * 
	 * @param c
	 * @param length
	 * @return das zusammengesetzte String
	 */
	public static String line(char c, int length) {
		if ( length <= 0 )
			return EMPTY;

		StringBuffer buffer = new StringBuffer( length );
		while ( --length >= 0 )
			buffer.append( c );
		return buffer.toString();
	}

	/**
	 * Fügt string am Anfang des fileNames-Arrays ein. Das neue Array wird dann gegeben.
	 * Vorsicht bei intensiven Oprationen. Es wird in der Liste nach string gesucht,
	 * bevor es geändert wird (doppelte).
	 * @param fileNames die existierende Liste
	 * @param filePathFileName die Datei
	 * @return das neue Array, oder fileNames, wenn die Datei schon enthalten ist
	 */
	public static String[] merge(String[] fileNames, String filePathFileName) {
		return merge(fileNames, filePathFileName, FIRST, false);
	}
	
	/**
	 * Hängt string ans fileNames-Array an. Das neue Array wird dann gegeben.
	 * Vorsicht bei intensiven Oprationen. Wenn allowDuplicates nicht true ist,
	 * wird in der Liste nach string gesucht, bevor es geändert wird (doppelte).
	 * @param fileNames die existierende Liste
	 * @param filePathFileName die Datei
	 * @param pos position, an der die neue Datei gesetzt werde soll (0 = FIRST, sonst ans Ende)
	 * @param allowDuplicates ob Duplikate erlaubt sind
	 * @return das neue Array, oder fileNames, wenn die Datei schon enthalten ist
	 */
	public static String[] merge(String[] fileNames, String fileOrDirPathName, int pos, boolean allowDuplicates) {
		// A null or empty list always yields a new one-element array, regardless of pos and
		// allowDuplicates.
		if ( fileNames == null || fileNames.length == 0 ) {
			return new String[] { fileOrDirPathName };
		}
		
		// Matching uses equals and accepts null. When the value is found, the caller's own array
		// is returned, not a new one.
		if ( !allowDuplicates && Arrays.asList(fileNames).contains( fileOrDirPathName ) )
			return fileNames;
		
		String[] array = new String[ fileNames.length + 1 ];
		// The new value is pre-placed in the last slot. For FIRST the copy below overwrites that
		// slot with the last old element; for any other pos (including LAST) it stays as the
		// appended entry.
		array[ fileNames.length ] = fileOrDirPathName;
		
		// am Anfang einfügen
		if ( pos == FIRST ) {
			array[ FIRST ] = fileOrDirPathName;
			System.arraycopy( fileNames, 0, array, 1, fileNames.length );
		} else {
			System.arraycopy( fileNames, 0, array, 0, fileNames.length );
		}
		
		return array;
	}
	
	/**
	 * Verbinde zwei Arrays, so dass das erste Array direkt vor dem zweiten Array stehen,
	 * falls einer der Arrays null oder length 0 ist, ist das andere die Lösung.
	 * 
	 * @param front Erste Strings
	 * @param back Letzte Strings (mit grösseren indexes)
	 * @return ein Array, das beide Stringsets enthält (nie null).
	 */
	public static String[] merge(String[] front, String[] back) {
		
		if ((front == null) && (back == null)) return new String[0];
		
		// When one side is empty, the other array instance itself is returned, so changes to the
		// result show up in that input.
		if ( front == null || front.length <= 0 ) {
			return back == null ? new String[0] : back;
		} else if ( back == null || back.length <= 0 ) {
			return front == null ? new String[0] : front;
		} else {
			String[] concat = new String[ front.length + back.length ];
			System.arraycopy( front, 0, concat, 0, front.length );
			System.arraycopy( back, 0, concat, front.length, back.length );
			return concat;
		}
	}
	
	/**
	 * Check if string is "null" then return not null constant string NULL
	 * 
	 * @param string String receives possible null or not null
	 * @return Success string variable is null return NULL
	 */
	public static String notNull(String string) {
		return notNull(string, NULL);
	}
	
	
	
	/**
	 * Testen vom string, wenn er null ist, wird defaultString gegeben
	 * 
	 * @param string String welches getestet werden soll
	 * @param defaultString Wenn string null ist, so wird defaultString gegeben.
	 * @return String
	 */
	public static String notNull(String string, String defaultString) {
		// A null default throws even when string is non-null.
		if (defaultString == null) throw new NullPointerException( "defaultString" );
		return string == null ? defaultString : string;
	}
	
	/**
	 * Byte-Array im aktuellen Range in hexa und als Character-String ausgeben.
	 * Nicht-ASCII- und Steuerzeichen werden dabei auf '.' gesetzt.
	 * @param out  Where the information shall be printed out
	 * @param data data to be printed
	 * @param len	Anzahl Bytes pro Zeile
	 */
	public static void print(PrintStream out, byte[] data, int len) {
		out.println( toStringBuffer( data, len ) );
	}
	
	/**
	 * Write out all Strings in a table.
	 * @param out Output print where the table will be printed on.
	 * @param strings Table with the strings
	 */
	public static void print(PrintStream out, String[] strings) {
		for (int i = 0; i < strings.length; i++) 
			out.println(i + "|" + strings[i]); //$NON-NLS-1$
	}
	
	/**
	 * Links auffüllen eines Strings bis die gewünschte Länge vorliegt (Rechtsbündig)
	 * @param string String welches gepart werden soll.
	 * @param width Gewünschte Länge der Resultierenden Zeichenkette
	 * @return string, vorne bis zur Länge width aufgefüllt
	 */
	public static String right(String string, int width) {
		// Putting the last character (LAST) at column width - 1 right-aligns the string; see the
		// example in align.
		return align(string,width, width - 1,LAST,' ');
	}

	/**
	 * Ausrichten des string rechts, so daß es die Breite width hat.
	 * @param string der zu alignende String
	 * @param width die gewünschte Breite
	 * @param padder das padder-Zeichen
	 * @return der rechtsbündige String
	 */
	public static String right(String string, int width, char padder) {
		return align(string,width, width - 1,LAST, padder);
	}
	
	/**
	 * Links auffüllen eines Strings bis die gewünschte Länge vorliegt
	 * String ist zu klein? Fügt 0 vorne an (Rechtsbündig)
	 * @param string String welches gepart werden soll.
	 * @param width Gewünschte Länge der Resultierenden Zeichenkette
	 * @return string, vorne bis zur Länge width aufgefüllt
	 */
	public static String right0(String string, int width) {
		return align(string, width, width - 1, LAST,'0');
	}


	/**
	 * Methode für die Rückgabe eines String-Objektes mit Inhalt der übergebenen Millisekunden (in ms).
	 * Diese Methode gibt z.B. für 4899000 ms
	 * aus: 1 hour, 21 minutes and 39 seconds
	 * @param millis Millisekunden, die in eine lesbare Form gebracht werden sollen
	 * @return String mit der lesbaren Form der Millisekunden
	 */
	public static String toDuration(long millis) {
	
		// Zero yields "0" with no unit, because the loop below would otherwise produce an empty
		// string.
		if (millis == 0) return "0";
	
		if ( millis < 0 )
			millis *= -1;
		
		// Umrechung mit festen Werte, um Milli in "richtige" Einheiten zu konvertieren
		String[] unitnames = { "milli", "second", "minute", "hour", "day", "week", "year" };
		// sizes[i] is how many unitnames[i] make one unitnames[i + 1]. The last unit keeps the
		// unreduced remainder. Example: 4899000 ms gives 0 milli, 4899 s → 39 s, 81 min → 21 min,
		// and 1 hour.
		long[] sizes = { 1000, 60, 60, 24, 7, 52 };
		
		long[] results = new long[unitnames.length];
	
		results[0] = millis;
	
		for (int i = 0; i < sizes.length; i++) {
			long value = sizes[i];
			results[i + 1] = results[i] / value;
			results[i] = results[i] % value;
		}
	
		// Ergebnis erstellen :
		StringBuffer buffer = new StringBuffer();
		// Runs from the largest unit down and skips zero units. The plural "s" is added only for
		// counts above 1.
		for (int i = results.length; --i >= 0;) {
			if (results[i] == 0) continue;
			if (buffer.length() > 0) buffer.append(", ");
			buffer.append(results[i]).append(" ").append(unitnames[i]);
			if (results[i] > 1) buffer.append("s");
		}
		// Only the final separator becomes " and ". Example: "1 hour, 21 minutes, 39 seconds"
		// becomes "1 hour, 21 minutes and 39 seconds".
		int index = buffer.lastIndexOf( ", " );
		if ( index != -1 ) {
			buffer.replace( index, index + 2, " and " );
		}
	
		return buffer.toString();
	}

	/**
	 * String für Ausgabe in Zeichenkette konvertieren (byte[] bytes -> String)
	 * 
	 * @param buffer byte[] mit Daten, die in hex dargestellt werden sollen.
	 * @param uppercase Wenn true, so wird alles Groß geschrieben
	 * @return String für Ausgabe
	 */

	public static String toHexString(byte[] buffer, boolean uppercase) {

		StringBuffer resultBuffer = new StringBuffer();
		int tempInt;

		for (int i = 0; i < buffer.length; i++) {
			// The mask maps signed bytes to 0..255, and values below 16 get a leading "0". Every
			// byte is therefore exactly two digits, e.g. -1 → "ff".
			tempInt = (buffer[i]) & 255;
			if (tempInt < 16) {
				resultBuffer.append("0");
			}
			resultBuffer.append(Integer.toHexString(tempInt));
		}
		if (uppercase) {
			return resultBuffer.toString().toUpperCase();
		} else {
			return resultBuffer.toString();
		}
	}

	/**
	 * Objekt-Array in String-Array wandeln
	 * 
	 * @param objects Array mit Object
	 * @return String[] mit Konvertierten Object-Array, wobei null durch <null> ersetzt wird.
	 */
	public static String[] toStringArray(Object[] objects) {
		// A null array yields an empty array, and null elements become NULL ("<null>").
		if ( objects == null ) return new String[0];
		String[] strings = new String[ objects.length ];
		for ( int i = objects.length; --i >= 0; )
			strings[ i ] = objects[ i ] != null ? objects[ i ].toString() : NULL;
		return strings;
	}
	
	/**
	 * Anzahl bytes mit Daten in lesbare (Ausgabe-)String wandeln
	 * 
	 * @param bytes rohe Daten, die geformatet werden sollen.
	 * @param bytesPerLine Anzahl an Byte pro Zeile
	 * @return lesbarer String
	 */
	public static StringBuffer toStringBuffer(byte[] bytes, int bytesPerLine) {
		StringBuffer outString = new StringBuffer();
		String tmpStr;
	
		// bytesPerLine must be positive; with 0 the offset never advances. An empty array yields
		// an empty buffer.
		for (int currentLine = 0; currentLine < bytes.length; currentLine += bytesPerLine) {
	
			//Adresse
			tmpStr = Integer.toHexString(currentLine).toUpperCase();
			// Offsets are left-padded to four hex digits. Offsets above FFFF simply print longer.
			for (int addressLenght = 4 - tmpStr.length(); addressLenght > 0; addressLenght--)
				outString.append("0");
			outString.append(tmpStr).append(" ");
	
			//HEX
			int currentRow;
			for (currentRow = currentLine; (currentRow < (currentLine + bytesPerLine)) && (currentRow < bytes.length); currentRow++) {
	                	// negative Bytes vorzeichenlos machen
	                	int value = bytes[currentRow] < 0 ? bytes[currentRow] + 256 : (int) bytes[currentRow];
				tmpStr = Integer.toHexString(value).toUpperCase();
				if (tmpStr.length() == 1)
					outString.append("0");
				outString.append(tmpStr).append(" ");
			}
	
			// A short last line is padded by three spaces per missing byte, so its ASCII column
			// lines up with full lines.
			while (currentRow++ < (currentLine + bytesPerLine)) {
				outString.append("   ");
			}
	
			//ASCII
			for (currentRow = currentLine; (currentRow < (currentLine + bytesPerLine)) && (currentRow < bytes.length); currentRow++) {
				int value = bytes[currentRow] < 0 ? bytes[currentRow] + 256 : (int) bytes[currentRow];
				// Only values up to 127 that are not control characters are shown as text;
				// everything else prints as '.'.
				if (value <= 127 && !Character.isISOControl((char) bytes[currentRow])) {
					outString.append((char) value);
				} else {
					outString.append(".");
				}
	
			}
			// Pads the ASCII column of a short last line to full width.
			while (currentRow++ < (currentLine + bytesPerLine)) {
				outString.append(" ");
			}
	
			outString.append("\n");
		}
	
		return outString;
	}

	/**
	 * Zahl mit Tausendertrennzeichen formatieren, also die Zahl in 1000er-Schritte gliedern
	 * @param number Die Zahl, welche ggf. zu trennen ist
	 * @param dot der Abstand-Zeichen (Punkt)
	 * @return formatierter String
	 */
	public static String toThousands(long number, char dot) {
		StringBuilder builder = new StringBuilder();
		
		builder.append(number);
		int lastIndex = builder.length();
		int dotsCount = 0;
		
		// Counts the separators needed. Negative numbers get none, since the loop requires number
		// >= 1000.
		while (number >= 1000) {
			dotsCount++;
			number /= 1000;
		}
		
		// Inserting from the right first leaves the positions still to be used unshifted. Example:
		// 1234567 with lastIndex 7 inserts at 4, then at 1, giving "1.234.567".
		for (int i = 0; i < dotsCount; i++)
			builder.insert(lastIndex - 3 * (i + 1), dot);
		
		return builder.toString();
	}
		
	/**
	 * Default-Constructor.
	 */
	private Strings() { /* Statische Klasse */ }
}
