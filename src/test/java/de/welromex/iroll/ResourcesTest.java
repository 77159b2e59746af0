/*
 * Checks the resources that start-up reads: every key that main source code passes to getString as
 * a literal must exist in the I18N bundle, each font table must give a width to every CHARSET
 * character, and the particle manager must hold data for each named emitter. The key scan walks
 * src/main/java below the basedir system property, so that property must point at the project
 * root. The font and particle test calls Started.start first, so the display, particles and fonts
 * have been set up.
 */
package de.welromex.iroll;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.welromex.mithril.font.Font;
import de.welromex.mithril.particle.ParticleEffectsManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * The resources the game reads at start-up.
 */
public class ResourcesTest {

    @Test
    public void everyKeyTheCodeReadsIsInTheBundle() throws Exception {
        Tutorial.values();
        // Matches only a quoted literal that is the whole argument, for example
        // getString("GOAL_COINS") captures GOAL_COINS; keys passed through variables or built at
        // run time are not checked.
        Pattern key = Pattern.compile("getString\\(\"(\\w+)\"\\)");
        try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("basedir"), "src/main/java"))) {
            // The cast turns the filtered stream's iterator method into an Iterable so for-each
            // can walk it; the try-with-resources closes the directory walk.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
                // Each file is read whole and decoded as UTF-8 before it is matched.
                Matcher m = key.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find())
                    assertTrue(file + ": " + m.group(1), IRoll.I18N.containsKey(m.group(1)));
            }
        }
    }

    @Test
    public void fontsCoverTheCharsetAndParticlesHoldEveryNamedEmitter() throws Exception {
        // The particle data looked up below is loaded during this start-up.
        Started.start();
        for (String size : new String[] { "14", "36", "48" }) {
            // The metrics alone: measuring needs no texture.
            Font font = new Font(null, getClass().getResourceAsStream("/resources/fonts/cooperBlack" + size + ".tab"));
            // Every character a player may type into a name has a glyph.
            for (char c : IRoll.I18N.getString("CHARSET").toCharArray())
                assertTrue(size + " '" + c + "'", c == ' ' || font.getWidth(String.valueOf(c)) > 1);
        }
        // The emitter names form a fixed list, and any name without data fails with that name as
        // the message.
        for (String name : new String[] { "collectColor", "collectWhite", "crate", "crateTarget", "debris",
                "electric", "forcefield", "newLevel", "shield", "speedBoost", "teleporterBase", "teleporterField",
                "winZone" })
            assertNotNull(name, ParticleEffectsManager.getEmitterData(name));
    }
}
