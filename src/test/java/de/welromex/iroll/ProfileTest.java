/*
 * Tests two parts of Profile: how setSolved raises a world's value and unlocks others, and how
 * save and load carry profiles through the iRoll.profiles file. The helper solved reads every
 * environment's value into an array so that a whole profile state can be compared at once. The
 * file test deletes the profiles file before and after itself, so that load starts without one and
 * later runs find none.
 */
package de.welromex.iroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * The unlock rule of Profile.setSolved and the profiles file read back.
 */
public class ProfileTest {

    /**
     * Places each environment's getSolved value at that environment's ordinal; the assertions
     * expect exactly five entries.
     */
    static int[] solved(Profile p) {
        int[] s = new int[5];
        for (Environment e : Environment.values()) {
            s[e.ordinal()] = p.getSolved(e);
        }
        return s;
    }

    @Test
    public void finishingWorldsUnlocksTheNextOnes() {
        Profile p = new Profile();
        // A fresh profile reads -1 for BLUE and -2 for every other world.
        assertArrayEquals(new int[] {-1, -2, -2, -2, -2}, solved(p));
        p.setSolved(Environment.BLUE, 10);
        // A lower value does not replace a higher one: after 10 and then 3, BLUE still reads 10.
        p.setSolved(Environment.BLUE, 3);
        assertArrayEquals(new int[] {10, -2, -2, -2, -2}, solved(p));
        p.setSolved(Environment.BLUE, 11);
        // At 11, BLUE turns the next three worlds from -2 to -1, and the fifth stays at -2.
        assertArrayEquals(new int[] {11, -1, -1, -1, -2}, solved(p));
        p.setSolved(Environment.GREEN, 11);
        p.setSolved(Environment.ORANGE, 11);
        // VIOLET stays at -2 after only GREEN and ORANGE reach 11, and turns to -1 only once RED
        // does too.
        assertEquals(-2, p.getSolved(Environment.VIOLET));
        p.setSolved(Environment.RED, 11);
        assertEquals(-1, p.getSolved(Environment.VIOLET));
    }

    @Test
    public void profilesAreReadBackAndSpentLivesReset() {
        // With no file present, load must still return at least four profiles, because indexes 2
        // and 3 are used.
        new File("iRoll.profiles").delete();
        Profile[] profiles = Profile.load();
        profiles[2].setName("Carl");
        profiles[2].setPoints(1234);
        profiles[2].setSolved(Environment.BLUE, 4);
        profiles[2].setHinted(1, 7);
        profiles[3].setName("Dora");
        profiles[3].setPoints(99);
        profiles[3].setLifes(-1);
        Profile.save(profiles);
        Profile[] read = Profile.load();
        assertEquals("Carl", read[2].getName());
        assertEquals(1234, read[2].getPoints());
        assertEquals(4, read[2].getSolved(Environment.BLUE));
        assertEquals(true, read[2].isHinted(1, 7));
        // Lives saved as -1 come back as 3 and the points are reset to 0, while the name is kept.
        assertEquals(3, read[3].getLifes());
        assertEquals(0, read[3].getPoints());
        assertEquals("Dora", read[3].getName());
        new File("iRoll.profiles").delete();
    }
}
