package de.welromex.silence;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * Decoder for an OGG/Vorbis file.
 */
final class VorbisDecoder {

    /** The amount that the byte buffer should be increased every loop */
    static final int BUFFER_INCREMENT = 4096;

    /**
     * Starts at 8192 and is replaced in the constructor by 4096 / info.channels, the per-channel
     * sample cap for one chunk.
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
    SyncState syncState = new SyncState();

    /** The stream state object */
    StreamState streamState = new StreamState();

    /** The current page in the OGG */
    Page page = new Page();

    /** The current packet in the OGG */
    Packet packet = new Packet();

    /** The current info from the OGG */
    Info info = new Info();

    /** The user comments from the OGG */
    private Comment comment = new Comment();

    /** The dsp state */
    DspState dspState = new DspState();

    /** The current local storage */
    Block block = new Block(dspState);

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
        // reports the count read through wrote().
        int index = syncState.buffer(BUFFER_INCREMENT);
        buffer = syncState.data;
        bytesRead = stream.read(buffer, index, BUFFER_INCREMENT);
        syncState.wrote(bytesRead);

        // The first page must come from the first read. Both branches throw; only the logging
        // differs.
        if (syncState.pageout(page) != 1) { // Is this an ogg bitstream?
            if (bytesRead < BUFFER_INCREMENT) {
                throw new IOException("Not an Ogg/Vorbis data stream!");
            }
            OggRenderer.LOGGER.error("Input does not appear to be an Ogg bitstream.");
            throw new IOException("Not an Ogg/Vorbis data stream!");
        }

        streamState.init(page.serialno());
        info.rate = 0;
        comment.user_comments = null;
        comment.comments = 0;
        comment.vendor = null;

        if (streamState.pagein(page) < 0) { // error; stream version mismatch perhaps
            OggRenderer.LOGGER.error("Error reading first page of Ogg bitstream data.");
            throw new IOException("Reading first page failed!");
        }

        // The first packet must be complete within the first page.
        if (streamState.packetout(packet) != 1) { // no page? must not be vorbis
            OggRenderer.LOGGER.error("Error reading initial header packet.");
            throw new IOException("Reading initial header packet failed!");
        }

        if (info.synthesis_headerin(comment, packet) < 0) { // check if this is a vorbis stream
            OggRenderer.LOGGER.error("No Vorbis audio data in this Ogg stream.");
            throw new IOException("Not an Ogg/Vorbis audio stream!");
        }

        // Through the rest of the headers we make sure they're there, but we
        // don't bother to save them
        int i = 0;
        // Exactly two more header packets are expected, and i counts them. The inner loop breaks
        // on 0 to fetch more data, and the outer loop then reads up to 4096 more bytes per pass.
        while (i < 2) {
            while (i < 2) {
                int result = syncState.pageout(page);
                if (result == 0) {
                    break; // Need more data
                }

                if (result == 1) {
                    streamState.pagein(page);
                    while (i < 2) {
                        result = streamState.packetout(packet);
                        if (result == 0) {
                            break;
                        }
                        if (result == -1) {
                            OggRenderer.LOGGER.error("Corrupt secondary header.");
                            throw new IOException("Corrupt secondary header.");
                        }
                        info.synthesis_headerin(comment, packet);
                        i++;
                    }
                }

            }

            index = syncState.buffer(BUFFER_INCREMENT);
            buffer = syncState.data;
            // read gives -1 at the end of the stream; as a count it would take a byte off the sync buffer.
            bytesRead = Math.max(stream.read(buffer, index, BUFFER_INCREMENT), 0);

            // Reading zero bytes before both headers are found is treated as a truncated file.
            if (bytesRead == 0 && i < 2) {
                OggRenderer.LOGGER.error("End of file before finding all Vorbis headers!");
                throw new IOException("Reached end of file too early.");
            }
            syncState.wrote(bytesRead);
        }

        // For example, info.channels = 2 gives 2048, which keeps 2 * channels * bufferSize at 8192.
        // A value of 0 throws ArithmeticException.
        bufferSize = BUFFER_INCREMENT / info.channels;

        // Initialize our saved data
        dspState.synthesis_init(info);
        block.init(dspState);

        // The outer array has a single element. dspState fills it with per-channel arrays, and
        // offsets holds each array's start.
        pcm = new float[1][][];
        offsets = new int[info.channels];
    }

}
