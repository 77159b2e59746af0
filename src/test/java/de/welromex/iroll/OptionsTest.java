/*
 * Stores options into iRoll.properties and reads them back with a new Options: without a file the
 * slot is -1, a mouse value of 5 returns as 3, and music volume, fullscreen, display, slot and
 * sync return as stored. The file is deleted before and after.
 */
package de.welromex.iroll;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * The options file written by Options.store and read back by a new Options.
 */
public class OptionsTest {

    @Test
    public void storedOptionsAreReadBackClamped() {
        new File("iRoll.properties").delete();
        Options options = new Options();
        assertEquals(-1, options.slot);
        options.mouse = 5f;
        options.volumeMusic = 0.7f;
        options.fullscreen = false;
        options.display = "1280x1024x32x60";
        options.slot = 3;
        options.sync = 1;
        options.store();
        Options read = new Options();
        assertEquals(3f, read.mouse, 1e-6);
        assertEquals(0.7f, read.volumeMusic, 1e-6);
        assertEquals(false, read.fullscreen);
        assertEquals("1280x1024x32x60", read.display);
        assertEquals(3, read.slot);
        assertEquals(1, read.sync);
        new File("iRoll.properties").delete();
    }
}
