package de.welromex.iroll;

/**
 * Test helper: the game's start up to its display and renderer (unpack, window, particles, fonts),
 * for tests that need a GL context without running the whole game.
 */
public class Started {

    private static IRoll game;

    public static IRoll start() throws Exception {
        if (game == null) {
            Unpacker.unpack();
            game = new IRoll();
            game.mithril.start();
        }
        return game;
    }
}
