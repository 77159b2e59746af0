package de.welromex.iroll;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.welromex.iroll.gameobject.Coin;
import de.welromex.iroll.logic.L028;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import javolution.util.FastTable;

import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

/**
 * The classes taken from the older tree, as the program uses them.
 */
public class JoinedClassesTest {

    @Test
    public void unpackerDecodesOggToRawPcm() throws Exception {
        new File("unpacked/ARROW_BOOST").delete();
        new File("unpacked/IN_YOUR_FACE").delete();
        Unpacker.unpack();
        // The test's own arrow-boost.ogg: half a second of a mono sine, 16 bit at 44100 Hz.
        byte[] fx = Files.readAllBytes(new File("unpacked/ARROW_BOOST").toPath());
        // Up to one Vorbis block (2048 samples) of the last packet is padding.
        assertEquals(44100, fx.length, 4096);
        short peak = 0;
        for (ByteBuffer b = ByteBuffer.wrap(fx).order(ByteOrder.nativeOrder()); b.remaining() > 1;)
            peak = (short) Math.max(peak, b.getShort());
        assertTrue("peak " + peak, peak > 12000 && peak < 20000);
        // The shipped music: three seconds of stereo.
        assertEquals(3 * 44100 * 4, new File("unpacked/IN_YOUR_FACE").length(), 8192);
    }

    @Test
    public void collisionsSortByTimeTypePriorityAndDistance() throws Exception {
        Level level = new L028().init(Started.start(), false).level;
        Coin coin = new Coin(level, 1, 1, 0, 0);
        Vector2f v = new Vector2f();
        FastTable<Collision> collisions = new FastTable<Collision>();
        collisions.setValueComparator(Collision.COLLISION_COMPARATOR);
        Collision far = new Collision(coin, v, v, v, v, 9, 0.5f, Collision.Type.HIT, 1);
        Collision near = new Collision(coin, v, v, v, v, 4, 0.5f, Collision.Type.HIT, 1);
        Collision urgent = new Collision(coin, v, v, v, v, 9, 0.5f, Collision.Type.HIT, 2);
        Collision inside = new Collision(coin, v, v, v, v, 1, 0.5f, Collision.Type.ENTER_RIM, 5);
        Collision early = new Collision(coin, v, v, v, v, 9, 0.1f, Collision.Type.ENTER_CENTER, 0);
        collisions.add(far);
        collisions.add(inside);
        collisions.add(near);
        collisions.add(early);
        collisions.add(urgent);
        collisions.sort();
        // Earlier first, then the higher type priority, then the higher priority, then the nearer.
        assertArrayEquals(new Collision[] { early, urgent, near, far, inside }, collisions.toArray());
    }
}
