package de.welromex.silence;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

import com.jcraft.jorbis.Info;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes an Ogg Vorbis stream into interleaved 16-bit PCM written into a caller-supplied buffer.
 */
public class OggRenderer {

    static final Logger LOGGER;

    static {
        LOGGER = LoggerFactory.getLogger(OggRenderer.class);
        LOGGER.debug("Class {} loaded.", OggRenderer.class.getName());
    }

    /**
     * Decodes the sound file at the specified URL into the given byte buffer
     * and returns information about the stream.
     * 
     * @param url
     *            the URL of the file to read
     * @param byteBuffer
     *            the buffer the decoded PCM data is written to
     * @return information about the decoded stream.
     * @throws IOException
     *             if the URL cannot be read or decoded for some reason
     */
    public static Info render(URL url, ByteBuffer byteBuffer) throws IOException {
        return render(url.openStream(), byteBuffer);
    }

    /**
     * Decodes the given Ogg stream into the given byte buffer, closes the
     * stream and returns information about it.
     * 
     * @see #render(URL, ByteBuffer)
     */
    public static Info render(InputStream bitStream, ByteBuffer byteBuffer) throws IOException {
        try {
        VorbisDecoder decoder = new VorbisDecoder(bitStream);
        ByteBuffer target = byteBuffer;
        VorbisDecoder dec = decoder;

        if (dec.pcmLength > 0) {
            target.put(dec.pcmBuffer, 0, dec.pcmLength);
            dec.dspState.synthesis_read(dec.pcmLength / (2 * dec.info.channels));
            dec.pcmLength = 0;
        }

        if (dec.eos == 1) {
            throw new IOException("eos");
        }

        // Each pass drains every complete page already buffered, then reads up to 4096 more bytes.
        // The loop ends on eos, a negative space request, or a full target.
        decoding: while (true) {
            // Releases decoder state once the end is reached.
            if (dec.eos != 0) {
                dec.streamState.clear();
                dec.info.clear();
                dec.syncState.data = null;
                break;
            }

            // A result of 0 means more bytes are needed, which ends this loop. A result of -1
            // skips the page.
            while (dec.eos == 0 && (dec.bytesRead = dec.syncState.pageout(dec.page)) != 0) {
                // pull the next packet
                if (dec.bytesRead != -1) {
                    dec.streamState.pagein(dec.page);
                    while ((dec.bytesRead = dec.streamState.packetout(dec.packet)) != 0) {

                        if (dec.bytesRead == -1) {
                            // ignore packet
                            continue;
                        }

                        // Only packets that return 0 are passed to dspState. Samples already
                        // pending are drained either way.
                        if (dec.block.synthesis(dec.packet) == 0) { // test for success!
                            dec.dspState.synthesis_blockin(dec.block);
                        }

                        dec.bytesRead = dec.dspState.synthesis_pcmout(dec.pcm, dec.offsets);
                        while (dec.bytesRead > 0) {
                            float[][] pcmf = dec.pcm[0];
                            // Caps a chunk at bufferSize samples per channel so the interleaved
                            // bytes fit pcmBuffer. With info.channels = 2, bufferSize is 2048 and
                            // a full chunk is 2 * 2 * 2048 = 8192 bytes, exactly pcmBuffer's
                            // length.
                            int bout = dec.bytesRead < dec.bufferSize ? dec.bytesRead : dec.bufferSize;

                            for (int i = 0; i < dec.info.channels; i++) {
                                // Interleaves: sample j of channel i lands at byte
                                // 2*i + j*2*channels. With channels = 2, channel 0 fills bytes 0,
                                // 4, 8 and so on, and channel 1 fills bytes 2, 6, 10 and so on.
                                int count = i << 1;
                                int offset = dec.offsets[i];
                                for (int j = 0; j < bout; j++) {
                                    // Scales floats in [-1, 1] to 16-bit values, clamped to
                                    // [-32768, 32767]. For example, 0.5 becomes 16383.
                                    int value = (int) (pcmf[i][offset + j] * 32767.0F);
                                    if (value > 32767)
                                        value = 32767;
                                    if (value < -32768)
                                        value = -32768;
                                    if (value < 0)
                                        value |= 32768;
                                    // Byte order follows the machine's native order.
                                    if (dec.bigEndian) {
                                        dec.pcmBuffer[count] = (byte) (value >>> 8);
                                        dec.pcmBuffer[(count + 1)] = (byte) value;
                                    } else {
                                        dec.pcmBuffer[count] = (byte) value;
                                        dec.pcmBuffer[(count + 1)] = (byte) (value >>> 8);
                                    }
                                    count += (2 * dec.info.channels);
                                }
                            }

                            // write it
                            try {
                                // A bulk put throws BufferOverflowException and writes nothing
                                // when space is short, so the target never holds a partial chunk.
                                target.put(dec.pcmBuffer, 0, 2 * dec.info.channels * bout);
                                // Samples are marked consumed only after a successful write.
                                dec.dspState.synthesis_read(bout); // tell libvorbis how many samples we actually
                                                      // consumed
                                dec.bytesRead = dec.dspState.synthesis_pcmout(dec.pcm, dec.offsets);
                            }
                            catch (BufferOverflowException bofe) {
                                // target is full: keep the pending bytes and stop decoding
                                dec.pcmLength = 2 * dec.info.channels * bout;
                                // Stops with the target full. The rest of the stream is left
                                // unread, and the stream is closed below.
                                break decoding;
                            }
                        }
                    }
                    // A nonzero result marks the end of decoding after this page.
                    if (dec.page.eos() != 0) {
                        dec.eos = 1;
                    }
                }
            }

            // make sure the buffer always has enough empty space
            if (dec.eos == 0) {
                // Asks for room for 4096 more bytes. A negative result ends decoding.
                dec.bytesRead = dec.syncState.buffer(VorbisDecoder.BUFFER_INCREMENT);
                if (dec.bytesRead < 0) {
                    break;
                }
                dec.buffer = dec.syncState.data;
                // fill the buffer
                dec.bytesRead = dec.stream.read(dec.buffer, dec.bytesRead, VorbisDecoder.BUFFER_INCREMENT);
                if (dec.bytesRead < 0) {
                    dec.bytesRead = 0;
                }
                // tell libvorbis how much we actually read
                dec.syncState.wrote(dec.bytesRead);
                if (dec.bytesRead == 0) {
                    dec.eos = 1;
                }
            }
        }

        // The number of bytes written is visible as the advance of the target buffer's position.
        return decoder.info;
        } finally {
            bitStream.close();
        }
    }

}
