package de.welromex.audio;

import a.a.a.B;
import a.a.a.F;
import a.a.a.i;
import a.a.a.q;
import a.a.b.a_2;
import a.a.b.b;
import a.a.b.c;
import a.a.b.d;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

/**
 * Decoder for an OGG/Vorbis file.
 */
final class VorbisDecoder {

    /** The amount that the byte buffer should be increased every loop */
    static final int BUFFER_INCREMENT = 4096;

    /**
     * Starts at 8192 and is replaced in the constructor by 4096 / info.a_3, the per-index sample
     * cap for one chunk.
     */
    int bufferSize = 2 * BUFFER_INCREMENT;

    /** The buffer used to read OGG file details into */
    byte[] buffer;

    /** The buffer used to store the raw PCM data from the Vorbis spec */
    byte[] pcmBuffer = new byte[bufferSize];

    /**
     * Bytes in pcmBuffer that have not yet been written to a target.
     */
    int pcmLength = 0;

    /** The stream used to read the OGG */
    InputStream stream;

    /** The syncstate object */
    d syncState = new d();

    /** The stream state object */
    a_2 streamState = new a_2();

    /** The current page in the OGG */
    b page = new b();

    /** The current packet in the OGG */
    c packet = new c();

    /** The current info from the OGG */
    i info = new i();

    /** The user comments from the OGG */
    private B comment = new B();

    /** The dsp state */
    q dspState = new q();

    /** The current local storage */
    F block = new F(dspState);

    /** Temporary internal value */
    int bytesRead = 0;

    /**
     * True if the byte order on this machine is big endian, false if it is
     * little endian
     */
    boolean bigEndian = ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN);

    int[] offsets;

    /**
     * A storage area for the PCM samples for all the channels
     */
    float[][][] pcm;

    /** End-of-stream flag, 1 once the end of the stream has been reached */
    int eos = 0;

    VorbisDecoder(InputStream input) throws IOException {
        stream = input;

        // Requests 4096 bytes of room, reads directly into the array at the returned index, then
        // reports the count read through b().
        int index = syncState.a(BUFFER_INCREMENT);
        buffer = syncState.a;
        bytesRead = stream.read(buffer, index, BUFFER_INCREMENT);
        syncState.b(bytesRead);

        // The first page must come from the first read. Both branches throw; only the logging
        // differs.
        if (syncState.a(page) != 1) { // Is this an ogg bitstream?
            if (bytesRead < BUFFER_INCREMENT) {
                throw new IOException("Not an Ogg/Vorbis data stream!");
            }
            OggLoader.LOGGER.error("Input does not appear to be an Ogg bitstream.");
            throw new IOException("Not an Ogg/Vorbis data stream!");
        }

        streamState.a(page.b());
        info.b = 0;
        comment.a = null;
        comment.c = 0;
        comment.d = null;

        if (streamState.a(page) < 0) { // error; stream version mismatch perhaps
            OggLoader.LOGGER.error("Error reading first page of Ogg bitstream data.");
            throw new IOException("Reading first page failed!");
        }

        // The first packet must be complete within the first page.
        if (streamState.a(packet) != 1) { // no page? must not be vorbis
            OggLoader.LOGGER.error("Error reading initial header packet.");
            throw new IOException("Reading initial header packet failed!");
        }

        if (info.a(comment, packet) < 0) { // check if this is a vorbis stream
            OggLoader.LOGGER.error("No Vorbis audio data in this Ogg stream.");
            throw new IOException("Not an Ogg/Vorbis audio stream!");
        }

        // Through the rest of the headers we make sure they're there, but we
        // don't bother to save them
        int i = 0;
        // Exactly two more header packets are expected, and i counts them. The inner loop breaks
        // on 0 to fetch more data, and the outer loop then reads up to 4096 more bytes per pass.
        while (i < 2) {
            while (i < 2) {
                int result = syncState.a(page);
                if (result == 0) {
                    break; // Need more data
                }

                if (result == 1) {
                    streamState.a(page);
                    while (i < 2) {
                        result = streamState.a(packet);
                        if (result == 0) {
                            break;
                        }
                        if (result == -1) {
                            OggLoader.LOGGER.error("Corrupt secondary header.");
                            throw new IOException("Corrupt secondary header.");
                        }
                        info.a(comment, packet);
                        i++;
                    }
                }

            }

            index = syncState.a(BUFFER_INCREMENT);
            buffer = syncState.a;
            bytesRead = stream.read(buffer, index, BUFFER_INCREMENT);

            // Reading zero bytes before both headers are found is treated as a truncated file.
            if (bytesRead == 0 && i < 2) {
                OggLoader.LOGGER.error("End of file before finding all Vorbis headers!");
                throw new IOException("Reached end of file too early.");
            }
            syncState.b(bytesRead);
        }

        // For example, info.a_3 = 2 gives 2048, which keeps 2 * a_3 * bufferSize at 8192. A value
        // of 0 throws ArithmeticException.
        bufferSize = BUFFER_INCREMENT / info.a_3;

        // Initialize our saved data
        dspState.a(info);
        block.a(dspState);

        // The outer array has a single element. dspState fills it with per-index arrays, and
        // offsets holds each array's start.
        pcm = new float[1][][];
        offsets = new int[info.a_3];
    }

}
