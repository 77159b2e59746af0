package org.zennotor.silence;

import java.io.InputStream;

import org.lwjgl.openal.AL10;

public class Jogger implements Runnable {

    public static class DefaultController implements Controller {

        private String[] playlist;

        private int pointer;

        public DefaultController(String[] playlist) {
            // Copies the array, so later changes by the caller do not affect the playlist.
            this.playlist = playlist.clone();
            this.pointer = -1;
        }

        @Override
        public String next(Jogger jogger) {
            // pointer starts at -1, so the first next returns entry 0. An empty playlist throws
            // ArithmeticException.
            return this.playlist[++this.pointer % this.playlist.length];
        }

        @Override
        public String previous(Jogger jogger) {
            // floorMod keeps the index non-negative. Example: from pointer -1 with 3 entries, it
            // returns entry 1.
            return this.playlist[Math.floorMod(--this.pointer, this.playlist.length)];
        }

        @Override
        public InputStream resolve(String key) {
            // Looks up the key on the system class loader; the result is null if nothing is found.
            return ClassLoader.getSystemResourceAsStream(key);
        }
    }

    public static interface Controller {

        String next(Jogger jogger);

        String previous(Jogger jogger);

        InputStream resolve(String key);
    }

    public static void assertNoError(String msg) {
        int en = AL10.alGetError();
        // Converts any pending AL error into an Error that carries its AL message.
        if (en != AL10.AL_NO_ERROR) throw new Error(msg + " " + AL10.alGetString(en));
    }

    public static void main(String[] playlist) {
        // Without arguments, prints usage and exits without starting a thread.
        if (playlist.length == 0) {
            System.out.println("Jogger usage:");
            System.out.println("  java Jogger track1.ogg [track2.ogg ...]");
            System.out.println();
            System.out.flush();
            return;
        }
        Jogger jogger = new Jogger(playlist);
        Thread thread = new Thread(jogger, "jogger");
        thread.start();
    }

    private final Controller controller;

    private boolean paused;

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

    public void run() {
        if (this.thread != null) throw new IllegalStateException("Already running! " + this.thread);
        this.thread = Thread.currentThread();

        this.thread = null;
    }

    public void togglePause() {
        this.paused = !this.paused;
    }
}
