/*
 * Holds user preferences read from iRoll.properties in the user's home directory, falling back to
 * a default for a missing file or key, and writes all of them back there on save. Numeric values
 * are clamped to their ranges on load.
 */
package de.welromex.iroll;

import de.zenrarix.util.Numbers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;

public final class Settings {

  public float volumeAudio;
  public float volumeFX;
  public float volumeMusic;
  public float volumeRolling;
  public float mouseSensitivity;
  public String display;
  public boolean fullscreen;
  public boolean fx;
  public boolean music;
  public int slot;
  public int sync;
  private String language;

  Settings() {
    final Locale locale;
    locale = Locale.getDefault();

    final Properties properties;
    properties = new Properties();

    final String userHome;
    userHome = System.getProperty("user.home");

    final File file;
    file = new File(userHome, "iRoll.properties");
    // A missing or unreadable file leaves properties empty, so every field takes its default.
    if (file.exists()) {
      try {
        final URL url;
        url = file.toURI().toURL();

        final InputStream in;
        in = url.openStream();
        properties.load(in);
        in.close();;
      } catch (Exception ignored) {
      }
    }

    // Sensitivity is kept between 0.1 and 3, so a stored "5" loads as 3; a value Float.parseFloat
    // cannot read throws out of the constructor.
    mouseSensitivity = Numbers.clamp(
        Float.parseFloat(properties.getProperty("mouse", "1")), 0.1f, 3f);


    fx = Boolean.parseBoolean(properties.getProperty("fx", "true"));
    music = Boolean.parseBoolean(properties.getProperty("music", "true"));

    volumeAudio = Numbers.clamp(Float.parseFloat(properties.getProperty("volumeAudio", "1")), 0.f, 1.f);
    volumeFX = Numbers.clamp(Float.parseFloat(properties.getProperty("volumeFX", "1")), 0.f, 1.f);
    // Only music defaults to 0.2; all four volumes are kept between 0 and 1.
    volumeMusic = Numbers.clamp(Float.parseFloat(properties.getProperty("volumeMusic", "0.2")), 0.f, 1.f);
    volumeRolling = Numbers.clamp(Float.parseFloat(properties.getProperty("volumeRolling", "1")), 0.f, 1.f);

    display = properties.getProperty("display", "1024x768");
    fullscreen = Boolean.parseBoolean(properties.getProperty("fullscreen", "true"));
    // Defaults to the default locale's language code; it is only kept here so save can write it
    // back.
    language = properties.getProperty("language", locale.getLanguage());
    // Slot ranges from -1, its default, to 4; sync is taken as read, with no range.
    slot = Numbers.clamp(Integer.parseInt(properties.getProperty("slot", "-1")), -1, 4);
    sync = Integer.parseInt(properties.getProperty("sync", "-1"));
  }

  /**
   * Writes every field, replacing the whole file, and ignores any write failure; the working
   * directory is used when user.home is unset.
   */
  final void save() {

    final Properties properties;
    properties = new Properties();
    properties.setProperty("mouse", Float.toString(mouseSensitivity));

    properties.setProperty("fx", Boolean.toString(fx));
    properties.setProperty("music", Boolean.toString(music));

    properties.setProperty("volumeAudio", Float.toString(volumeAudio));
    properties.setProperty("volumeFX", Float.toString(volumeFX));
    properties.setProperty("volumeMusic", Float.toString(volumeMusic));
    properties.setProperty("volumeRolling", Float.toString(volumeRolling));

    properties.setProperty("display", display);
    properties.setProperty("fullscreen", Boolean.toString(fullscreen));
    properties.setProperty("language", language);
    properties.setProperty("slot", Integer.toString(slot));
    properties.setProperty("sync", Integer.toString(sync));

    try {
      final String userHome;
      userHome = System.getProperty("user.home", ".");

      final File file;
      file = new File(userHome, "iRoll.properties");

      final FileOutputStream out;
      out = new FileOutputStream(file);
      properties.store(out, null);
      out.close();;
    } catch (Exception ignored) {
    }
  }
}
