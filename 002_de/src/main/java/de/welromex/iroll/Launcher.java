/*
 * Logs every system property sorted by name, then either only unpacks audio assets and returns, or
 * unpacks them and starts the game on its own non-daemon thread. On that thread, an optional level
 * class named by a system property is resolved and handed to the game. Any throwable from
 * resolving the level or from playing is logged and shown in a localized alert.
 */
package de.welromex.iroll;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.lwjgl.Sys;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts the game on its own thread and shows an error
 * dialog if launching or playing fails.
 */
public class Launcher implements Runnable {
	
	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(Launcher.class); 

	static {
		logger.debug("Class {} loaded.", Launcher.class.getName());
	}

	/**
	 * The main entry point of iRoll.
	 * 
	 * @param args The arguments.
	 */
	public static void main(final String[] args) {
		
		// List and sort all system properties
		List<String> props = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		for(Object k : System.getProperties().keySet()) {
			// One builder is reused for every property, so it is cleared before each entry.
			sb.setLength(0);
			sb.append(k);
			sb.append(": ");
			sb.append("\"");
			// The line separator is written as its character codes, each after '#', so raw control
			// characters don't split the log line; for example "\r\n" becomes "#13#10".
			if("line.separator".equals(k)) {
				for(char ch : System.getProperty((String)k).toCharArray()) {
					sb.append("#");
					sb.append((short)ch);
				}
			} else {
				sb.append(System.getProperty((String)k));
			}
			sb.append("\"");
			props.add(sb.toString());
		}
		Collections.sort(props);
		for(String str : props) {
			logger.debug("{}", str);
		}

		// Check if the unpack option is passed
		if(args.length > 0 &&
		   "unpack".equalsIgnoreCase(args[0])) {
			// The branch is entered case-insensitively, but true is passed only for the exact
			// spelling "Unpack"; "unpack" or "UNPACK" pass false.
			AudioUnpacker.unpackAssets("Unpack".equals(args[0]));
			return;
		}
		
		// Unpack assets first
		AudioUnpacker.unpackAssets(true);
		
		// Create the launcher Runnable with default game
		final Thread thread = new Thread(new Launcher(), "iRoll");
		thread.setPriority(Thread.MAX_PRIORITY);
		// A non-daemon thread keeps the JVM running after main returns.
		thread.setDaemon(false);
		
		// Start game thread
		thread.start();
	}
	
	@Override
	public void run() {

		try {
			
			// Check for a level override...
			Class<? extends Level> customLevel = null;
			String name = System.getProperty("de.welromex.level"); 
			// Without the property, customLevel stays null and is passed as such to the game.
			if(name != null) {
				if(name.equalsIgnoreCase("maze")) {
					customLevel = Maze.class;
				} else {
					// A short name gets the package prefix, so "Foo" becomes
					// "de.welromex.iroll.logic.Foo"; an unknown name makes Class.forName throw,
					// which ends in the catch below.
					if(!name.startsWith("de.welromex.iroll.logic")) {
						name = "de.welromex.iroll.logic." + name;
					}
					customLevel = (Class<? extends Level>)
						Class.forName(name);
				}
			}
			new IRoll().run(customLevel);
			
		} catch(final Throwable exc) {
			
			logger.error("Error while launching or playing iRoll.", exc);
			String title = "iRoll error";
			String text = "An error occured while launching or playing iRoll. "
				+ "In most cases, a requirement is not met by a component of your computer.\n\n"
				+ "Please ensure the latest graphics and sound drivers are installed!";
			// Any language other than German, French or Spanish keeps the English texts.
			if(Locale.getDefault().getLanguage().equals("de")) {
				title = "iRoll Fehler";
				text = "Bei der Ausführung von iRoll ist ein Fehler aufgetreten!\n\n"
					+ "In den meisten Fällen erfüllt eine Ihrer Computerkomponenten die Anforderungen nicht.\n\n"
					+ "Bitte stellen Sie sicher, dass Sie die neuesten Graphik- und Soundtreiber installiert haben.";
			} else if(Locale.getDefault().getLanguage().equals("fr")) {
				title = "iRoll - Erreur";
				text = "Erreur relative au fonctionnement de iRoll.\n\n"
					+ "Votre système ne respecte peut-être pas les configurations minimales requises pour ce programme.\n\n"
					+ "Assurez-vous d'avoir installé les pilotes les plus récents pour votre carte graphique et votre carte de son.";
			} else if(Locale.getDefault().getLanguage().equals("es")) {
				title = "Fallo iRoll";
				text = "Durante la ejecución de iRoll ocurrió un fallo.\n\n"
					+ "En la mayoría de los casos uno de tus componentes del computador no cumplen los requerimientos básicos del sistema.\n\n"
					+ "Por favor asegura que has instalado el driver y la tarjeta de vido más reciente.";
			}
			
			Sys.alert(title, text);
		}
	}
	
}
