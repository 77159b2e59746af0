/*
 * Captures what CTSR.main prints by swapping System.out for an in-memory stream, then compares the
 * trimmed text.
 */
package de.zenrarix.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * CTSR prints the version from its properties file.
 */
public class CTSRTest {

    @Test
    public void printsVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true));
        try {
            CTSR.main();
        } finally {
            // Restored in finally so later tests print normally even if main throws.
            System.setOut(out);
        }
        assertEquals("VERSION = 1.0", bytes.toString().trim());
    }
}
