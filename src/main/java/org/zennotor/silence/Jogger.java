/*
 * Plays a playlist of Ogg tracks one after another on a thread of its own. A Controller hands out
 * track keys and resolves them to input streams; DefaultController walks a fixed array in a loop
 * and reads from the system class loader, so it never ends the list. run decodes each track whole
 * with OggRenderer into one direct buffer, loads it into a sample and source, then polls the
 * source every 50 ms, pausing or resuming it to match the volatile paused flag that togglePause
 * flips from other threads.
 */
package org.zennotor.silence;

import de.welromex.silence.OggRenderer;
import de.welromex.silence.Sample;
import de.welromex.silence.SampleFormat;
import de.welromex.silence.Silence;
import de.welromex.silence.Source;
import de.welromex.silence.SourceState;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import com.jcraft.jorbis.Info;
import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Jogger implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(Jogger.class);

    public static class DefaultController implements Controller {

        private String[] playlist;

        private int pointer;

        public DefaultController(String[] playlist) {
            // Clones the playlist so later changes to the caller's array do not affect the order.
            this.playlist = playlist.clone();
            this.pointer = -1;
        }

        @Override
        public String next(Jogger jogger) {
            // The pointer starts at -1, so the first call returns index 0; with 3 tracks pointer 3
            // wraps to index 0.
            return this.playlist[++this.pointer % this.playlist.length];
        }

        @Override
        public String previous(Jogger jogger) {
            // floorMod keeps the index non-negative, e.g. pointer 0 becomes -1 and maps to 2, the
            // last of 3 tracks.
            return this.playlist[Math.floorMod(--this.pointer, this.playlist.length)];
        }

        @Override
        public InputStream resolve(String key) {
            return ClassLoader.getSystemResourceAsStream(key);
        }
    }

    public static interface Controller {

        String next(Jogger jogger);

        String previous(Jogger jogger);

        InputStream resolve(String key);
    }

    /**
     * Raises an Error carrying AL's text for a pending AL error; reading the error also clears it.
     */
    public static void assertNoError(String msg) {
        int en = AL10.alGetError();
        if (en != AL10.AL_NO_ERROR) throw new Error(msg + " " + AL10.alGetString(en));
    }

    public static void main(String[] playlist) {
        if (playlist.length == 0) {
            System.out.println("Jogger usage:");
            System.out.println("  java Jogger track1.ogg [track2.ogg ...]");
            System.out.println();
            System.out.flush();
            return;
        }
        // main returns right away, while the started non-daemon thread keeps the JVM alive during
        // playback.
        Jogger jogger = new Jogger(playlist);
        Thread thread = new Thread(jogger, "jogger");
        thread.start();
    }

    private final Controller controller;

    private volatile boolean paused;

    private Thread thread;

    public Jogger(Controller controller, boolean paused) {
        this.controller = controller;
        this.paused = paused;
        this.thread = null;
    }

    public Jogger(String[] playlist) {
        this(new DefaultController(playlist), false);
    }

    public Controller getController() {
        return this.controller;
    }

    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Plays the tracks the controller hands out, one after another, until it
     * hands out <code>null</code> or the thread is interrupted. Each Ogg track
     * is decoded whole, into a buffer as large as the Unpacker's.
     */
    public void run() {
        // Guards against running twice at once; the finally block clears the field so run can be
        // called again later.
        if (this.thread != null) throw new IllegalStateException("Already running! " + this.thread);
        this.thread = Thread.currentThread();
        Silence silence = new Silence();
        try {
            // 52,428,800 bytes hold about 297 s of 16-bit stereo at 44100 Hz, which bounds the
            // length of a decoded track.
            ByteBuffer pcm = BufferUtils.createByteBuffer(1024 * 1024 * 50);
            String key;
            while ((key = this.controller.next(this)) != null) {
                InputStream in = this.controller.resolve(key);
                // A key that cannot be resolved ends the whole playlist, and the finally block
                // still destroys the sound system.
                if (in == null) throw new IllegalArgumentException(key + " not found on the classpath.");
                pcm.clear();
                Info info = OggRenderer.render(in, pcm);
                pcm.flip();
                Sample sample = silence.createSample();
                sample.alSetData(pcm, SampleFormat.parse(info.channels, 16), info.rate);
                Source source = silence.createSource(sample);
                LOG.debug("Playing {}...", key);
                // Starts, pauses and resumes the source as the paused flag asks, until the track ends.
                for (SourceState state; (state = source.getState()) != SourceState.STOPPED; Thread.sleep(50)) {
                    // Acts only when flag and state disagree: paused while PLAYING pauses, and
                    // unpaused while INITIAL or PAUSED plays.
                    if (this.paused == (state == SourceState.PLAYING)) {
                        if (this.paused) source.pause();
                        else source.play();
                    }
                }
                // Frees each track's AL objects before the next one, so only one decoded track is
                // held at a time.
                source.delete();
                sample.delete();
            }
        } catch (InterruptedException ex) {
            // The interrupt arrives through Thread.sleep in the polling loop.
            LOG.debug("Interrupted.");
        } catch (IOException ex) {
            LOG.error("While playing...", ex);
        } finally {
            silence.destroy();
            this.thread = null;
        }
    }

    public void togglePause() {
        this.paused = !this.paused;
    }
}
