/*
 * Loads the game's settings from iRoll.properties in the working directory into public fields when
 * an instance is built, and store writes every field back to that same file. Each key read in the
 * constructor has its own default, so a missing file or missing keys still yield a full set of
 * values.
 */
package de.welromex.iroll;

import de.zenrarix.util.Numbers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public class Options {

    public boolean fullscreen;
    public boolean fx;
    public boolean music;
    public String language;
    public String display;
    public float mouse;
    public float volumeAudio;
    public float volumeFX;
    public float volumeMusic;
    public float volumeRolling;
    public int slot;
    public int sync;

    /**
     * If the file is absent or loading throws, p stays empty and every getProperty falls back to
     * its default. The default language is taken from the system locale's getLanguage, for example
     * "de". A value that is present but not a number still reaches Float.parseFloat or
     * Integer.parseInt, and those throw NumberFormatException.
     */
    Options() {
        Locale def = Locale.getDefault();
        Properties p = new Properties();
        File data = new File("iRoll.properties");
        if (data.exists()) {
            try {
                InputStream in = data.toURL().openStream();
                p.load(in);
                in.close();
            } catch (Exception ex) {
            }
        }
        // Numeric settings go through Numbers.clamp with fixed bounds: mouse uses 0.1 to 3.0,
        // every volume uses 0 to 1, and slot uses -1 to 4. Music volume alone defaults to 0.2
        // rather than 1.
        mouse = Numbers.clamp(Float.parseFloat(p.getProperty("mouse", "1")), 0.1f, 3.0f);
        fx = Boolean.parseBoolean(p.getProperty("fx", "true"));
        music = Boolean.parseBoolean(p.getProperty("music", "true"));
        volumeAudio = Numbers.clamp(Float.parseFloat(p.getProperty("volumeAudio", "1")), 0.0f, 1.0f);
        volumeFX = Numbers.clamp(Float.parseFloat(p.getProperty("volumeFX", "1")), 0.0f, 1.0f);
        volumeMusic = Numbers.clamp(Float.parseFloat(p.getProperty("volumeMusic", "0.2")), 0.0f, 1.0f);
        volumeRolling = Numbers.clamp(Float.parseFloat(p.getProperty("volumeRolling", "1")), 0.0f, 1.0f);
        display = p.getProperty("display", "1024x768");
        fullscreen = Boolean.parseBoolean(p.getProperty("fullscreen", "true"));
        language = p.getProperty("language", def.getLanguage());
        slot = Numbers.clamp(Integer.parseInt(p.getProperty("slot", "-1")), -1, 4);
        // Unlike slot, sync is parsed without any bounds, and it defaults to -1.
        sync = Integer.parseInt(p.getProperty("sync", "-1"));
    }

    /**
     * display and language must be non-null here, because Properties rejects null values with a
     * NullPointerException, and this happens outside the try. Any failure to open or write the
     * file is discarded. The finally block closes the stream even when p.store throws.
     */
    void store() {
        Properties p = new Properties();
        p.setProperty("mouse", Float.toString(mouse));
        p.setProperty("fx", Boolean.toString(fx));
        p.setProperty("music", Boolean.toString(music));
        p.setProperty("volumeAudio", Float.toString(volumeAudio));
        p.setProperty("volumeFX", Float.toString(volumeFX));
        p.setProperty("volumeMusic", Float.toString(volumeMusic));
        p.setProperty("volumeRolling", Float.toString(volumeRolling));
        p.setProperty("display", display);
        p.setProperty("fullscreen", Boolean.toString(fullscreen));
        p.setProperty("language", language);
        p.setProperty("slot", Integer.toString(slot));
        p.setProperty("sync", Integer.toString(sync));
        try {
            FileOutputStream out = new FileOutputStream("iRoll.properties");
            try {
                p.store(out, null);
            } finally {
                out.close();
            }
        } catch (Exception ex) {
        }
    }
}
