package de.welromex.iroll;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: the game as Launcher runs it, on a thread of its own. Tasks given to call() run on
 * that thread after each frame, where the game's input handlers run too.
 */
public class Played extends IRoll {

    private final BlockingQueue<FutureTask<?>> tasks = new LinkedBlockingQueue<>();

    /** The thread the game runs on. */
    Thread thread;

    Played() throws Exception {
    }

    /** Starts the game, straight into the level when one is given. */
    public static Played launch(Class<? extends Logic> level) throws Exception {
        System.setProperty("de.welromex.nointro", "true");
        Unpacker.unpack();
        CompletableFuture<Played> created = new CompletableFuture<>();
        Thread thread = new Thread(() -> {
            try {
                Played played = new Played();
                played.thread = Thread.currentThread();
                created.complete(played);
                played.start(level);
            } catch (Throwable t) {
                created.completeExceptionally(t);
                t.printStackTrace();
            }
        }, "iRoll");
        thread.setDaemon(true);
        thread.start();
        return created.get();
    }

    @Override
    public void rendererRender() {
        super.rendererRender();
        for (FutureTask<?> task; (task = tasks.poll()) != null;) {
            task.run();
        }
    }

    public <T> T call(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        tasks.add(future);
        return future.get(30, TimeUnit.SECONDS);
    }

    public void run(Runnable task) throws Exception {
        call(() -> {
            task.run();
            return null;
        });
    }

    /** Waits up to 20 s of play for the condition. */
    public void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !call(condition);) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Game did not reach the awaited state.");
            }
            Thread.sleep(50);
        }
    }
}
