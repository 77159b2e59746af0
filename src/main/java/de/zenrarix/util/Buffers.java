package de.zenrarix.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers for NIO buffers: native-order allocation, chunking, variable-length ints and
 * length-prefixed strings.
 */
public final class Buffers {

    public static final Charset
            CHARSET;

    public static final CharsetDecoder
            CHARSET_DECODER;

    public static final CharsetEncoder
            CHARSET_ENCODER;

    public static final int
            SIZE_MARKER_TYPE_BYTE  = 1,
            SIZE_MARKER_TYPE_SHORT = 2,
            SIZE_MARKER_TYPE_INT   = 4;

    private static final Logger LOG = LoggerFactory.getLogger(Buffers.class);

    static {
        CHARSET = Charset.forName("UTF-8");
        CHARSET_DECODER = CHARSET.newDecoder();
        CHARSET_ENCODER = CHARSET.newEncoder();
    }

    static {
        LOG.debug("Class Buffers loaded.");
    }

    public static long countTotalRemaining(final ByteBuffer[] byteBuffers) {
        assert byteBuffers != null;
        long remaining = 0L;
        for (int i = 0; i < byteBuffers.length; i++)
            remaining += byteBuffers[i].remaining();
        return remaining;
    }

    /**
     * The native byte order carries over to the typed views created from these buffers.
     */
    public static ByteBuffer createByteBuffer(final int size, final boolean direct) {
        return direct
                ? ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder())
                : ByteBuffer.allocate(size).order(ByteOrder.nativeOrder());
    }

    /**
     * Example: total 10 and chunk 4 give three 4-byte buffers with the last limited to 2, so
     * countTotalRemaining returns 10.
     */
    public static ByteBuffer[] createByteBuffers(final int totalSize, final int chunkSize, final boolean direct) {
        if (totalSize <= 0 || chunkSize <= 0)
            throw new IllegalArgumentException("sizes must be greater than zero");
        final int
                length = totalSize / chunkSize,
                modulo = totalSize % chunkSize;
        final ByteBuffer[]
                byteBuffers;
        if (modulo > 0) {
            byteBuffers = new ByteBuffer[length + 1];
            for (int i = 0; i < byteBuffers.length; i++)
                byteBuffers[i] = createByteBuffer(chunkSize, direct);
            byteBuffers[length].limit(modulo);
        }
        else {
            byteBuffers = new ByteBuffer[length];
            for (int i = 0; i < byteBuffers.length; i++)
                byteBuffers[i] = createByteBuffer(chunkSize, direct);
        }
        return byteBuffers;
    }

    public static DoubleBuffer createDoubleBuffer(final int size, final boolean direct) {
        // size counts elements; the shift converts it to bytes, 8 per double.
        return createByteBuffer(size << 3, direct).asDoubleBuffer();
    }

    public static FloatBuffer createFloatBuffer(final int size, final boolean direct) {
        return createByteBuffer(size << 2, direct).asFloatBuffer();
    }

    public static IntBuffer createIntBuffer(final int size, final boolean direct) {
        return createByteBuffer(size << 2, direct).asIntBuffer();
    }

    public static ShortBuffer createShortBuffer(final int size, final boolean direct) {
        return createByteBuffer(size << 1, direct).asShortBuffer();
    }

    public static void fill(final ByteBuffer buffer, final byte value) {
        while (buffer.hasRemaining())
            buffer.put(value);
    }

    public static void fill(final DoubleBuffer buffer, final double value) {
        while (buffer.hasRemaining())
            buffer.put(value);
    }

    public static void fill(final FloatBuffer buffer, final float value) {
        while (buffer.hasRemaining())
            buffer.put(value);
    }

    public static void fill(final IntBuffer buffer, final int value) {
        while (buffer.hasRemaining())
            buffer.put(value);
    }

    public static void fill(final ShortBuffer buffer, final short value) {
        while (buffer.hasRemaining())
            buffer.put(value);
    }

    /**
     * Returns the position in bytes, scaling typed views by element width. Any other buffer
     * returns its position unchanged.
     */
    public static int getOffset(final Buffer buffer) {
        if (buffer instanceof FloatBuffer || buffer instanceof IntBuffer)
            return buffer.position() << 2;
        if (buffer instanceof ShortBuffer || buffer instanceof CharBuffer)
            return buffer.position() << 1;
        if (buffer instanceof DoubleBuffer || buffer instanceof LongBuffer)
            return buffer.position() << 3;
        return buffer.position();
    }

    /**
     * Reads the writePositiveInt format: 7 bits per byte, lowest group first, with the high bit
     * set while more bytes follow.
     */
    public static int readPositiveInt(final ByteBuffer in) {
        int result = 0, offset = 0;
        byte next;
        do {
            next = in.get();
            result |= (next & 0x7f) << offset;
            offset += 7;
        } while (next < 0);
        return result;
    }

    /**
     * Reads characters from <code>in</code> into <code>out</code> interpreting the encoded size of the string (fully
     * embraced by <code>in</code>) according to the specified <code>sizeMarkerType</code> (see constants) and decoding
     * characters according to the specified <code>decoder</code>.
     *
     * @param in buffer containing the encoded string terminated by position
     * @param out buffer where the decoded string ends at (resulting) position
     * @param sizeMarkerType 1 if 8 bit, 2 if 16 bit, otherwise 32 bit used as size marker
     * @param decoder character set decoder or null to use the default UTF-8 decoder
     * @return result of decoding, expected to be CoderResult.UNDERFLOW
     */
    public static CoderResult readChars(final ByteBuffer in,
                                        final CharBuffer out,
                                        final int sizeMarkerType,
                                        CharsetDecoder decoder) {
        assert in != null;
        assert out != null;
        // The shared default decoder keeps internal state, so it must not be used by two threads
        // at once.
        if (decoder == null) decoder = CHARSET_DECODER;
        final int
                size;
        switch (sizeMarkerType) {
            case SIZE_MARKER_TYPE_BYTE:
                // Markers are read as signed values, so a byte marker carries at most 127 bytes
                // and a short marker at most 32767.
                size = in.get();
                break;
            case SIZE_MARKER_TYPE_SHORT:
                size = in.getShort();
                break;
            default:
                size = in.getInt();
                break;
        }
        // size counts encoded bytes, not chars.
        assert size >= 0 : "size < 0";
        if (size == 0) {
            return CoderResult.UNDERFLOW;
        }
        else {
            final int
                   limit = in.limit();
            // Narrowing the limit stops the decoder at the end of this string. The old limit is
            // restored afterwards so the data that follows stays readable.
            in.limit(in.position() + size);
            final CoderResult
                    coderResult = decoder.decode(in, out, true);
            assert in.remaining() == 0 : "remaining != null";
            in.limit(limit);
            return coderResult;
        }
    }

    /**
     * Writes the characters of <code>in</code> into <code>out</code> whilst encoding the number of written bytes at
     * the position of <code>out</code> according to the specified <code>sizeMarkerType</code> (see constants) and
     * encoding the characters according to the specified <code>encoder</code>.
     *
     * @param out buffer where the encoded string ends at (resulting) position
     * @param in buffer containing the decoded string
     * @param sizeMarkerType 1 if 8 bit, 2 if 16 bit, otherwise 32 bit used as size marker
     * @param encoder character set encoder or null to use the default UTF-8 encoder
     * @return result of encoding, expected to be CoderResult.UNDERFLOW
     */
    public static CoderResult writeChars(final ByteBuffer out,
                                         final CharBuffer in,
                                         final int sizeMarkerType,
                                         CharsetEncoder encoder) {
        assert out != null;
        assert in != null;
        if (encoder == null) encoder = CHARSET_ENCODER;
        // An empty string is written as a zero marker with no payload, which matches the size 0
        // case in readChars.
        if (in.remaining() == 0) {
            switch (sizeMarkerType) {
                case SIZE_MARKER_TYPE_BYTE:
                    out.put((byte) 0);
                    break;
                case SIZE_MARKER_TYPE_SHORT:
                    out.putShort((short) 0);
                    break;
                default:
                    out.putInt(0);
                    break;
            }
            return CoderResult.UNDERFLOW;
        }
        else {
            final int
                    offset = out.position();
            // Reserves the marker bytes, encodes, then back-fills the byte count with an absolute
            // put that leaves the position after the text. sizeMarkerType is also the reserved
            // width, so only the three constants keep writer and reader in step.
            out.position(offset + sizeMarkerType);
            final CoderResult
                    coderResult = encoder.encode(in, out, true);
            final int
                    size = out.position() - (offset + sizeMarkerType);
            assert size > 0 : "size <= 0";
            switch (sizeMarkerType) {
                case SIZE_MARKER_TYPE_BYTE:
                    out.put(offset, (byte) size);
                    break;
                case SIZE_MARKER_TYPE_SHORT:
                    out.putShort(offset, (short) size);
                    break;
                default:
                    out.putInt(offset, size);
                    break;
            }
            return coderResult;
        }
    }

    public static void writePositiveInt(ByteBuffer out, int  value) {
        // Example: 300 is written as 0xAC 0x02. The unsigned shift also ends the loop for negative
        // values, which take five bytes and read back unchanged.
        while ((value & ~0x7f) != 0) {
            out.put((byte) (value & 0x7f | 0x80));
            value >>>= 7;
        }
        out.put((byte) value);
    }

    private Buffers() {
        // Throwing stops even reflective instantiation.
        throw new Error("this should never happen");
    }
}
