package org.zennotor.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * Jogger plays a two-track list on its own thread, as its main starts it.
 */
public class JoggerTest {

    @Test
    public void playsEachTrackToItsEnd() throws Exception {
        final List<String> played = new ArrayList<String>();
        // The default controller loops the list; this one ends it after one round.
        Jogger jogger = new Jogger(new Jogger.DefaultController(new String[] { "jogger/one.ogg", "jogger/two.ogg" }) {
            @Override
            public String next(Jogger jogger) {
                return played.size() < 2 ? super.next(jogger) : null;
            }

            @Override
            public InputStream resolve(String key) {
                played.add(key);
                return super.resolve(key);
            }
        }, false);
        long start = System.currentTimeMillis();
        Thread thread = new Thread(jogger, "jogger");
        thread.start();
        thread.join(10000);
        assertFalse(thread.isAlive());
        assertEquals(Arrays.asList("jogger/one.ogg", "jogger/two.ogg"), played);
        // Each track is 0.3 s long and played to its end.
        assertTrue(System.currentTimeMillis() - start >= 600);
    }
}
