/*
 * Decodes the game's Ogg sound effects and music into raw PCM files in an "unpacked" directory,
 * skipping each file that already exists. unpack runs the sound effects pass and then the music
 * pass. Both passes share one lazily allocated 50 MiB direct buffer and one lazily created splash
 * window whose bar advances once per decoded file. Any exception in a pass is rethrown as an
 * Error, which unpack catches only to close the splash before rethrowing.
 */
package de.welromex.iroll;

import de.welromex.silence.OggRenderer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.EnumSet;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Unpacks Ogg FX and music into raw PCM files. */
public class Unpacker {

    /**
     * Borderless 320x55 window centred on screen, with the localized label above a progress bar.
     */
    static class Splash extends JFrame {
        JLabel label = new JLabel(I18N.getString("UNPACKER"));
        JProgressBar bar;

        Splash() {
            super("iRoll");
            label.setHorizontalAlignment(JLabel.CENTER);
            // The maximum is the music count plus the sample count minus 2; with 10 tracks and 20
            // samples it would be 28.
            bar = new JProgressBar(0, MusicResource.values().length + SampleResource.values().length - 2);
            JPanel panel = new JPanel(new BorderLayout());
            panel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
            panel.setLayout(new BorderLayout());
            panel.add(label, BorderLayout.CENTER);
            panel.add(bar, BorderLayout.SOUTH);
            getContentPane().add(panel);
            setUndecorated(true);
            setSize(320, 55);
            setLocationRelativeTo(null);
        }
    }

    /** Logger for this class. */
    static final Logger LOG = LoggerFactory.getLogger(Unpacker.class);

    /** Internationalization. */
    static final ResourceBundle I18N = ResourceBundle.getBundle("I18N");

    /**
     * Stays null until some file needs decoding, so a run in which every file already exists shows
     * no window.
     */
    static Splash splash;

    /**
     * Reused for every file in both passes, so it holds one decoded file of at most 52,428,800
     * bytes at a time.
     */
    static ByteBuffer buffer;

    static {
        LOG.debug("Class {} loaded.", Unpacker.class.getName());
    }

    /**
     * Opens the splash on first use and advances the bar one step per call.
     */
    private static void splash(String message) {
        LOG.debug(message);
        if (splash == null) {
            splash = new Splash();
            splash.setVisible(true);
        }
        splash.bar.setValue(splash.bar.getValue() + 1);
    }

    public static void main(String[] args) {
        unpack();
    }

    public static void unpack() {
        LOG.debug("Unpacking...");
        new File("unpacked").mkdir();
        try {
            unpackFX();
            unpackMusic();
        } catch (Error error) {
            // A failed run closes the splash, so its window doesn't keep the program alive.
            if (splash != null) {
                splash.dispose();
                splash = null;
            }
            throw error;
        }
        // Reached only on success: the bar jumps to its maximum and stays visible for half a
        // second before the window is disposed.
        if (splash != null) {
            splash.bar.setValue(splash.bar.getMaximum());
            try { Thread.sleep(500); }
            catch (InterruptedException ex) {}
            splash.dispose();
        }
        LOG.debug("Done.");
    }

    private static void unpackFX() {
        // These three samples are never unpacked.
        EnumSet<SampleResource> waves = EnumSet.of(
                SampleResource.MENU_CLACK,
                SampleResource.MENU_CLICK,
                SampleResource.MONEY);
        for (SampleResource resource : SampleResource.values()) {
            try {
                if (!waves.contains(resource)) {
                    File raw = new File("unpacked/" + resource.name());
                    // An existing output file counts as done, whatever its contents.
                    if (!raw.exists()) {
                        splash("Unpacking FX: " + resource.name());
                        if (buffer == null) {
                            buffer = BufferUtils.createByteBuffer(1024*1024*50);
                        }
                        LOG.debug("Loading raw PCM data from {}...", raw);
                        URL url = resource.getURL();
                        // A sample without a URL writes no file and raises no error, although its
                        // splash step was already counted.
                        if (url != null) {
                            // clear makes the render write from position 0, and flip then limits
                            // the write to the bytes actually decoded.
                            buffer.clear();
                            OggRenderer.render(url, buffer);
                            buffer.flip();
                            FileOutputStream os = new FileOutputStream(raw);
                            try {
                                os.getChannel().write(buffer);
                            } finally {
                                os.close();
                            }
                        }
                    }
                }
            }
            catch (Exception ex) {
                // Any exception, I/O failures included, becomes an Error, so unpack's catch block
                // sees it and the remaining files are not processed.
                throw new Error(ex);
            }
        }
    }

    private static void unpackMusic() {
        for (MusicResource resource : MusicResource.values()) {
            try {
                File raw = new File("unpacked/" + resource.name());
                if (!raw.exists()) {
                    splash("Unpacking music: " + resource.name());
                    if (buffer == null) {
                        buffer = BufferUtils.createByteBuffer(1024*1024*50);
                    }
                    LOG.debug("Loading raw PCM data from {}...", raw);
                    buffer.clear();
                    // Unlike the samples, music URLs go to the renderer without a null check.
                    OggRenderer.render(resource.getURL(), buffer);
                    buffer.flip();
                    FileOutputStream os = new FileOutputStream(raw);
                    try {
                        os.getChannel().write(buffer);
                    } finally {
                        os.close();
                    }
                }
            }
            catch (Exception ex) {
                throw new Error(ex);
            }
        }
    }
}
