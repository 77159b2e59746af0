package de.welromex.iroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.lwjgl.Sys;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for the iRoll game.
 */
public class Launcher
	implements Runnable {

/**
 * Launcher's logger, also used for the system property dump in main.
 */
private static final Logger LOG = LoggerFactory.getLogger(Launcher.class);

static {

	LOG.debug("Class {} loaded.", Launcher.class.getName());

	}

public static void main(String[] args) {

	if (Constants.DEFAULT_LOCALE != null)
		Locale.setDefault(Constants.DEFAULT_LOCALE);

	/*
	Dump the system properties to the debug log, sorted by name.
	*/

	ArrayList<String> strings = new ArrayList<String>();

	StringBuilder builder = new StringBuilder();

	for(Object key : System.getProperties().keySet()) {

		builder.setLength(0);
		builder.append(key);

		builder.append(": ");

		builder.append("\"");

		// The line separator is written as "#" plus each char's numeric code so control characters
		// do not break the log line; "\r\n" logs as "#13#10".
		if("line.separator".equals(key)) {

			for(char c : System.getProperty((String) key).toCharArray()) {

				builder.append("#");
				builder.append((short) c);

				}  // of for

			}  else  // of if

			builder.append(System.getProperty((String) key));

		builder.append("\"");

		strings.add(builder.toString());

		}  // of for

	Collections.sort(strings);

	for(String string : strings)
		LOG.debug("{}", string);

	Unpacker.unpack();

	// The game runs on its own non-daemon thread, which keeps the JVM alive after main returns.
	Thread thread = new Thread(new Launcher(), "iRoll");
	thread.setPriority(Thread.MAX_PRIORITY);

	thread.setDaemon(false);

	thread.start();

	}  // of public static void main(String[])

@Override
@SuppressWarnings("unchecked")
public void run() {

	try {

		Class<? extends Logic> level = null;

		String name = System.getProperty("de.welromex.level");

		if(name != null) {

			if(name.equalsIgnoreCase("maze")) {

				level = Maze.class;

				}  else {  // of if

				// Short names get the logic package prefixed; "maze" alone is matched
				// case-insensitively. The cast is unchecked, so a class that does not extend Logic
				// is not rejected here.
				if(!name.startsWith("de.welromex.iroll.logic"))

					name = "de.welromex.iroll.logic." + name;

				level = (Class<? extends Logic>) Class.forName(name);

				}  // of if_else

			}  // of if

		// level stays null when the property is absent.
		new IRoll().start(level);

		}  // of try
	catch(Throwable t) {

		// Any Throwable, errors included, is logged and ends in a native alert instead of
		// propagating.
		LOG.error("Error while launching or playing iRoll.", t);
		Sys.alert(
			"iRoll Fehler",
			"Bei der Ausführung von iRoll ist ein Fehler aufgetreten!\n\n" +
			"In den meisten Fällen erfüllt eine Ihrer Computerkomponenten die Anforderungen nicht." +
			"\n\n" +
			"Bitte stellen Sie sicher, dass Sie die neuesten Graphik- und Soundtreiber installiert haben."
			);  // of Sys.alert(String, String)

		}  // of try_catch

	}  // of public void run()

}  // of public class Launcher
