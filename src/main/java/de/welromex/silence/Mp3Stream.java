package de.welromex.silence;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * A {@link StreamingSource.Stream} decoding MP3 to 16-bit PCM in native byte
 * order, one frame at a time.
 */
class Mp3Stream extends InputStream implements StreamingSource.Stream {

    private final Bitstream bitstream;

    private final Decoder decoder = new Decoder();

    /** The header read but not yet decoded, or null. */
    private Header header;

    private final SampleFormat format;

    private final int rate;

    /** PCM of the last decoded frame and the read position in it. */
    private byte[] pcm = new byte[0];

    private int pos;

    /**
     * Opens the URL and reads the first frame header.
     * 
     * @throws IllegalArgumentException if the URL holds no readable MP3.
     */
    Mp3Stream(URL url) {
        Bitstream bs = null;
        try {
            bs = new Bitstream(url.openStream());
            header = bs.readFrame();
        } catch (IOException | JavaLayerException ex) {
            closeQuietly(bs);
            throw new IllegalArgumentException("Can't read MP3: " + url, ex);
        }
        bitstream = bs;
        if (header == null) {
            closeQuietly(bs);
            throw new IllegalArgumentException("No MP3 frame in " + url);
        }
        format = header.mode() == Header.SINGLE_CHANNEL ? SampleFormat.MONO_16 : SampleFormat.STEREO_16;
        rate = header.frequency();
    }

    private static void closeQuietly(Bitstream bs) {
        if (bs == null) return;
        try {
            bs.close();
        } catch (JavaLayerException ex) {
            // nothing more can be released
        }
    }

    @Override
    public InputStream getInputStream() {
        return this;
    }

    @Override
    public SampleFormat getSampleFormat() {
        return format;
    }

    @Override
    public int getSampleRate() {
        return rate;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) > 0 ? one[0] & 0xff : -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        while (pos == pcm.length) {
            if (!decodeFrame()) return -1;
        }
        int n = Math.min(len, pcm.length - pos);
        System.arraycopy(pcm, pos, b, off, n);
        pos += n;
        return n;
    }

    /**
     * Decodes the next frame into {@link #pcm}.
     * 
     * @return false at the end of the stream.
     */
    private boolean decodeFrame() throws IOException {
        try {
            if (header == null) header = bitstream.readFrame();
            if (header == null) return false;
            SampleBuffer out = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            bitstream.closeFrame();
            header = null;
            pcm = new byte[2 * out.getBufferLength()];
            // OpenAL takes 16-bit samples in the machine's byte order.
            ByteBuffer.wrap(pcm).order(ByteOrder.nativeOrder()).asShortBuffer().put(out.getBuffer(), 0, out.getBufferLength());
            pos = 0;
            return true;
        } catch (JavaLayerException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public void close() throws IOException {
        try {
            bitstream.close();
        } catch (JavaLayerException ex) {
            throw new IOException(ex);
        }
    }
}
