/*
 * Decodes the bundled OGG sound effects and music tracks into raw PCM files in an "unpacked"
 * folder under the working directory, one file per enum constant name. unpackAssets goes through
 * SoundId first and then MusicTrack. For each output file that is missing, it calls logProgress,
 * decodes into one shared static direct buffer and writes that buffer to disk. logProgress opens
 * the progress window on first use and moves its bar one step per item, unless unpackAssets has
 * set the silent flag. Any exception closes the window and ends the run with an Error.
 */
package de.welromex.iroll;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.EnumSet;
import java.util.ResourceBundle;

import de.welromex.audio.OggLoader;
import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// -----------------------------------------------------------------------------
/**
 * Helper class to unpack compressed OGG into raw PCM files.
 */
// -----------------------------------------------------------------------------
public class AudioUnpacker {

    // -------------------------------------------------------------------------
    /**
     * Usual logging facility.
     */
    private static Logger log = LoggerFactory.getLogger(AudioUnpacker.class);

    // -------------------------------------------------------------------------
    /**
     * I18N from default bundle.
     */
    static final ResourceBundle strings;

    // -------------------------------------------------------------------------
    /**
     * Progress window.
     */
    private static UnpackingWindow progressDialog;

    // -------------------------------------------------------------------------
    /**
     * Internal byte buffer for decoding work.
     */
    private static ByteBuffer buffer;

    // -------------------------------------------------------------------------
    /**
     * Suppress the progress window?
     */
    private static boolean silent;

    static {
        // Runs once when the class loads; if the "I18N" bundle cannot be found, getBundle throws
        // and class initialisation fails.
        strings = ResourceBundle.getBundle("I18N");
        log.debug("Class {} loaded.", AudioUnpacker.class.getName());
    }

    // -------------------------------------------------------------------------
    /**
     * Logging helper function.
     */
    private static void logProgress(String msg) {
        // Every message goes to the debug log, also in silent mode; only the window part below is
        // skipped.
        log.debug(msg);

        if (silent) {
            return;
        }

        // The window is created for the first item that really needs decoding, so a run where
        // every output file already exists never shows it.
        if (progressDialog == null) {
            progressDialog = new UnpackingWindow();
            progressDialog.setVisible(true);
        }

        // Adds one step per item; the bar's maximum is not set here, and the end of unpackAssets
        // jumps straight to it.
        progressDialog.progressBar.setValue(progressDialog.progressBar
                .getValue() + 1);
    }

    // -------------------------------------------------------------------------
    /**
     * Unpack audio media to speed up application start.
     */
    public static void unpackAssets(boolean enableGui) {
        // Must be set before the first logProgress call, because that method reads it.
        silent = !enableGui;

        log.debug("Unpacking...");
        new File("unpacked").mkdir();

        // ---------------------------------------------------------------------
        /* Unpack all sound effects. */
        // ---------------------------------------------------------------------
        EnumSet<SoundId> skipped =
                EnumSet.of(SoundId.MENU_CLACK, SoundId.MENU_CLICK,
                        SoundId.MONEY);

        for (SoundId id : SoundId.values()) {
            try {
                final File output = new File("unpacked/" + id.name());

                // An existing output file counts as done, whatever its size, so deleting a file
                // from "unpacked" is what makes it decode again.
                if (skipped.contains(id) || output.exists()) {
                    continue;
                }

                logProgress("Unpacking FX: " + id.name());

                // The 50 MB buffer is allocated once and shared by both loops; when nothing needs
                // unpacking it is never allocated.
                if (buffer == null) {

                    // Internal decoding buffer of 50 MB.
                    buffer = BufferUtils.createByteBuffer(50 * 1024 * 1024);
                }

                log.debug("Loading raw PCM data from {}...", output);

                // The resource name is path, a dot and extension, looked up through the system
                // class loader.
                URL url =
                        ClassLoader.getSystemResource(id.path + '.'
                                + id.extension);

                // A missing resource is skipped without creating a file, so it is looked for again
                // on the next run.
                if (url != null) {
                    buffer.clear();
                    OggLoader.decode(url, buffer);
                    // clear resets the position and limit left by the previous item; flip sets the
                    // limit to the position reached after decode and rewinds to zero, so the
                    // channel writes only that range and not the whole capacity.
                    buffer.flip();

                    FileOutputStream out = new FileOutputStream(output);
                    try {
                        FileChannel channel = out.getChannel();
                        channel.write(buffer);
                    } finally {
                        out.close();
                    }
                }
            } catch (Exception ex) {

                // No recovery; any failure is fatal.
                if (progressDialog != null) {
                    progressDialog.dispose();
                    progressDialog = null;
                }
                // Wrapping in Error lets the failure get past callers that only catch Exception;
                // the window is closed first so it does not stay on screen.
                throw new Error(ex);
            }
        }

        // ---------------------------------------------------------------------
        /* Unpack all music. */
        // ---------------------------------------------------------------------
        for (MusicTrack track : MusicTrack.values()) {
            try {
                final File output = new File("unpacked/" + track.name());

                if (output.exists()) {
                    continue;
                }

                logProgress("Unpacking music: " + track.name());

                if (buffer == null) {

                    // Internal decoding buffer of 50 MB.
                    buffer = BufferUtils.createByteBuffer(50 * 1024 * 1024);
                }

                log.debug("Loading raw PCM data from {}...", output);
                buffer.clear();
                // Music tracks have no skip list, and the resource name comes from getFileName.
                OggLoader.decode(ClassLoader.getSystemResource(track
                        .getFileName()), buffer);
                buffer.flip();

                FileOutputStream out = new FileOutputStream(output);
                try {
                    FileChannel channel = out.getChannel();
                    channel.write(buffer);
                } finally {
                    out.close();
                }
            } catch (Exception ex) {

                // No recovery; any failure is fatal.
                if (progressDialog != null) {
                    progressDialog.dispose();
                    progressDialog = null;
                }
                throw new Error(ex);
            }
        }

        if (progressDialog != null) {
            progressDialog.progressBar.setValue(progressDialog.progressBar
                    .getMaximum());
            try {
                // Keeps the full bar on screen for half a second before the window closes; an
                // interrupt only cuts the pause short.
                Thread.sleep(500);
            } catch (InterruptedException ignored) {}
            progressDialog.dispose();
        }

        log.debug("Done.");
    }
}
