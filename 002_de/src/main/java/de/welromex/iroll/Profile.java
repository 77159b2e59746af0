/*
 * Keeps one player slot's state (lives, name, score, per-theme progress, a 5 by 12 grid of cleared
 * levels and a finished flag) and stores five such slots as a gzip-compressed binary file in the
 * user's home directory. load builds five default profiles, then, if the file exists, reads them
 * in exactly the field order save writes them. A missing file yields the defaults, while any other
 * read failure is rethrown as an Error. The setters shape progress: setProgress only raises a
 * theme's value, and completing themes opens others by lifting their stored values.
 */
package de.welromex.iroll;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a player's profile and loads and saves the profiles to and from disk.
 */

public class Profile {

    // ===============================================================================================

    private static final Logger LOG = LoggerFactory.getLogger(Profile.class);

    // ===============================================================================================

    static {
        LOG.debug("Class {} loaded.", Profile.class.getName());
    }

    // ===============================================================================================

    private boolean[][] cleared = new boolean[5][12];
    /**
     * Number of lives; load calls resetProgress on any profile whose stored value is negative,
     * restoring 3 lives and a zero score.
     */
    private int lives;
    private String name;
    private int score;
    /**
     * One entry per theme, indexed by Theme.ordinal(); the constructor sizes it to 5, which fixes
     * how many ints load reads and save writes per profile.
     */
    private int[] progress;
    private boolean finished;

    // ===============================================================================================

    static Profile[] load() {
        // Falls back to the working directory when user.home is not set; save builds the same
        // path, so both always agree on the file.
        String home = System.getProperty("user.home", ".");
        File path = new File(home, "iRoll.profiles");

        // The five defaults are created before anything is read, so the early return for a missing
        // file still hands back a full array.
        Profile[] result = new Profile[5];
        for (int i = 0; i < result.length; i++) {
            result[i] = new Profile();
        }

        LOG.debug("Loading {}...", path);

        FileInputStream input;
        try {
            // Only a missing file counts as normal; the defaults are then returned untouched.
            input = new FileInputStream(path);
        }
        catch (FileNotFoundException e) {
            LOG.debug("Profiles not found, returning defaults.");
            return result;
        }

        try {
            // Order per profile is lives, name, score, five progress ints, 60 cleared flags in
            // world-major order, then finished; any mismatch with save shifts every later field.
            DataInputStream stream = new DataInputStream(new GZIPInputStream(input));
            for (int i = 0; i < result.length; i++) {
                Profile profile = result[i];
                profile.lives = stream.readInt();
                profile.name = stream.readUTF();
                profile.score = stream.readInt();

                for (int j = 0; j < profile.progress.length; j++) {
                    profile.progress[j] = stream.readInt();
                }

                for (int world = 0; world < 5; world++) {
                    for (int level = 0; level < 12; level++) {
                        profile.cleared[world][level] = stream.readBoolean();
                    }
                }

                profile.finished = stream.readBoolean();
            }

            stream.close();
        }
        catch (Exception e) {
            // A truncated or corrupt file is not replaced by defaults; the partly filled profiles
            // are never returned.
            throw new Error(e);
        }
        finally {
            // Closing the raw file again after stream.close is harmless and covers the path where
            // reading failed before the stream was closed.
            try { input.close(); } catch (Exception ignored) { }
        }

        LOG.debug("Profiles loaded.");

        for (Profile profile : result) {
            // For example, a stored lives value of -1 becomes 3 with score 0, while name, progress
            // and cleared levels are kept.
            if (profile.lives < 0) profile.resetProgress();
        }

        return result;
    }

    // ===============================================================================================

    static void save(Profile... profiles) {
        String home = System.getProperty("user.home", ".");
        File path = new File(home, "iRoll.profiles");

        LOG.debug("Saving {}...", path);

        FileOutputStream output = null;
        try {
            // Opening the stream truncates any existing file, so a failure midway leaves a partial
            // file behind.
            output = new FileOutputStream(path);
            DataOutputStream stream = new DataOutputStream(new GZIPOutputStream(output));

            // Writes one record per argument in the given order; load always reads five, so
            // callers must pass all five slots in slot order.
            for (Profile profile : profiles) {
                stream.writeInt(profile.lives);
                // writeUTF stores a length prefix before the modified UTF-8 bytes, which is the
                // layout readUTF in load expects.
                stream.writeUTF(profile.name);
                stream.writeInt(profile.score);

                for (int i = 0; i < profile.progress.length; i++) {
                    stream.writeInt(profile.progress[i]);
                }

                for (int world = 0; world < 5; world++) {
                    for (int level = 0; level < 12; level++) {
                        stream.writeBoolean(profile.cleared[world][level]);
                    }
                }

                stream.writeBoolean(profile.finished);
            }

            stream.close();
        }
        catch (Exception e) {
            // On success, stream.close already closes the file through the gzip wrapper and writes
            // the gzip trailer; this closes it only on failure.
            if (output != null) {
                try { output.close(); } catch (Exception ignored) { }
            }
            throw new RuntimeException(e);
        }

        LOG.debug("Profiles saved.");
    }

    // ===============================================================================================

    public Profile() {
        for (int world = 0; world < 5; world++) {
            for (int level = 0; level < 12; level++) {
                cleared[world][level] = false;
            }
        }

        lives = 3;
        name = "";
        score = 0;
        // Index 0 starts at -1 and the rest at -2; completing BLUE lifts indices 1 to 3 to at
        // least -1, and completing those three sets index 4 to -1.
        progress = new int[5];
        progress[0] = -1;
        progress[1] = -2;
        progress[2] = -2;
        progress[3] = -2;
        progress[4] = -2;
        finished = false;
    }

    // ===============================================================================================

    public final int getLives() {
        return lives;
    }

    // ===============================================================================================

    public final String getName() {
        return name;
    }

    // ===============================================================================================

    public final int getScore() {
        return score;
    }

    // ===============================================================================================

    public final int getProgress(Theme theme) {
        return progress[theme.ordinal()];
    }

    // ===============================================================================================

    public final boolean hasName() {
        // An empty name counts as no name; a null name would throw NullPointerException here.
        if (name.length() > 0) return true;
        return false;
    }

    // ===============================================================================================

    public final boolean isCleared(int world, int level) {
        // world must be 0 to 4 and level 0 to 11, the grid's fixed size.
        return cleared[world][level];
    }

    // ===============================================================================================

    public final boolean isUnlocked(Theme theme, Class logic) {
        // A logic counts as unlocked once the theme's stored progress reaches the index the theme
        // reports for it, so raising progress never relocks anything.
        int requirement = theme.indexOfLogic(logic);
        if (progress[theme.ordinal()] >= requirement) return true;
        return false;
    }

    // ===============================================================================================

    public final void resetProgress() {
        // Only lives and score go back to their defaults; name, progress, cleared levels and
        // finished stay as they were.
        lives = 3;
        score = 0;
    }

    // ===============================================================================================

    public final void markCleared(int world, int level) {
        cleared[world][level] = true;
    }

    // ===============================================================================================

    public final void setLives(int value) {
        lives = value;
    }

    // ===============================================================================================

    public final void setName(String value) {
        name = value;
    }

    // ===============================================================================================

    public final void setScore(int value) {
        score = value;
    }

    // ===============================================================================================

    public final void setProgress(Theme theme, int value) {
        // Progress only rises: with 7 stored, setProgress(theme, 5) changes nothing, while
        // setProgress(theme, 9) stores 9.
        if (progress[theme.ordinal()] < value) {
            progress[theme.ordinal()] = value;
            // logicCount() - 1 is the theme's last index, so reaching it completes the theme; a
            // theme with 10 logics completes at value 9.
            if (value >= theme.logicCount() - 1) {
                if (theme == Theme.BLUE) {
                    // Math.max keeps progress already made in those themes while making each at
                    // least -1.
                    progress[1] = Math.max(progress[1], -1);
                    progress[2] = Math.max(progress[2], -1);
                    progress[3] = Math.max(progress[3], -1);
                }

                else if (theme != Theme.VIOLET) {
                // Index 4 is set only when completing a theme other than BLUE or VIOLET finds
                // indices 1, 2 and 3 at the last index of GREEN, ORANGE and RED respectively.
                if (progress[1] >= Theme.GREEN.logicCount() - 1
                    && progress[2] >= Theme.ORANGE.logicCount() - 1
                    && progress[3] >= Theme.RED.logicCount() - 1) {
                    progress[4] = -1;
                    }
                }
            }
        }
    }

    // ===============================================================================================

    public final void markFinished(boolean value) {
        finished = true;
    }
}
