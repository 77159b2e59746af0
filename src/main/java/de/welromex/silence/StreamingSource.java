package de.welromex.silence;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamingSource extends Source {

    /** A stream backend. */
    interface Stream {

        /**
         * Returns an input stream for this stream. Streaming is accomplished by
         * reading into a byte[] via
         * {@link InputStream#read(byte[], int, int)}
         * 
         * @return An input stream
         */
        InputStream getInputStream();

        /**
         * Returns the PCM format that {@link #getInputStream()} returns.
         * 
         * @return The format of the data
         */
        SampleFormat getSampleFormat();

        /**
         * Returns the sample rate that {@link #getInputStream()} returns.
         * 
         * @return The sample rate of the data
         */
        int getSampleRate();

        /**
         * Closes the underlying stream.
         * @throws IOException 
         */
        public void close() throws IOException;

    }

    /** Streaming buffer size for reading into a byte[]. */
    public static final int BUFFER_SIZE = 32768;

    private static final Logger LOG = LoggerFactory.getLogger(StreamingSource.class);

    static {
        LOG.debug("Class {} loaded.", StreamingSource.class.getName());
    }

    /** Streaming buffer. */
    StreamingSample buffers[];

    /** Streaming temporary array for reading data from the stream(s). */
    byte[] readTemp;

    /** Streaming data read from the buffer. */
    ByteBuffer data;

    /** Streaming queue for unqueuing/queuing to the source. */
    IntBuffer queue;

    /**
     * The number of buffers filled so far. Selects the next buffer to be
     * refilled with new data from the stream.
     */
    int bufferCount;

    /** The current {@link Stream}. */
    private Stream stream;

    /**
     * Indicates that the end of audio stream has reached.
     */
    boolean endOfStreamReached = false;

    /**
     * Constructor. The streaming buffers are created on {@link #setURL(URL)}.
     * 
     * @param parent
     */
    StreamingSource(Silence parent) {
        super(parent);
        readTemp = new byte[BUFFER_SIZE];
        data = BufferUtils.createByteBuffer(BUFFER_SIZE);
        buffers = new StreamingSample[8];
        queue = BufferUtils.createIntBuffer(buffers.length);
        bufferCount = 0;
    }

    /**
     * Fill the temporary array first, then fill the {@link ByteBuffer}.
     * Ensure the ByteBuffer is ready for copying out, i.e.
     * {@link ByteBuffer#flip()} has been called.
     * 
     * @return The number of bytes that were read, or 0 if EOF was reached
     * @throws IOException Provided by underlying Streams
     */
    private int read(byte[] temp, ByteBuffer data) throws IOException {
        InputStream input = this.stream.getInputStream();
        int buffersRead = 0;
        int n;
        // Reads until temp is full or the stream ends. A zero-length read of a full array returns
        // 0, so each chunk is 32768 bytes except the last.
        while ((n = input.read(temp, buffersRead, temp.length
                - buffersRead)) > 0) {
            buffersRead += n;
        }
        // The buffer is cleared before each fill and flipped after it, so position 0 and limit
        // equal to the bytes read are ready for AL.
        data.clear();
        data.put(temp, 0, buffersRead);
        data.flip();
        return buffersRead;
    }

    /**
     * Refills processed buffers. Used for streaming.
     */
    public void render() {
        // After the end of the stream, processed buffers are never refilled or requeued, so
        // playback runs out.
        if (endOfStreamReached) {
            return;
        }
        int processed = AL10.alGetSourcei(id, AL10.AL_BUFFERS_PROCESSED);
        if (processed == 0) {
            return;
        }
        try {
            while (processed-- > 0) {
                // Buffers are unqueued in the same round-robin order in which they were queued,
                // indexed by bufferCount modulo 8.
                final int i = bufferCount % buffers.length;
                StreamingSample buffer = buffers[i];
                int read = read(this.readTemp, this.data);
                // At end of stream the processed buffer is left in the queue and not refilled.
                if (read <= 0) {
                    endOfStreamReached = true;
                    break;
                }
                // Position 0 and limit 1 pass exactly one buffer id to AL.
                queue.put(0, buffer.id).position(0).limit(1);
                AL10.alSourceUnqueueBuffers(id, queue);
                silence.checkError();
                buffer.alSetData(this.data);
                queue.put(0, buffer.id).position(0).limit(1);
                AL10.alSourceQueueBuffers(id, queue);
                silence.checkError();

                // Only counts buffers that were requeued, so the next index follows the queue
                // order.
                bufferCount++;
            }
        } catch (IOException ex) {
            // An IOException stops refilling for this call only; the next render tries again.
            LOG.error("While rendering music...", ex);
        }
    }


    /**
     * Sets the URL to a resource in the classpath of the application. 
     * 
     * @param classpathResource ... name of the resource in the classpath.
     * @throws IllegalArgumentException if given url doesn't exist.
     * @see #setURL(URL)
     */
    public void setURL(String classpathResource) {
        URL url = getClass().getClassLoader().getResource(classpathResource);
        if (url == null) {
            LOG.error("{} not found in classpath.", classpathResource);
            throw new IllegalArgumentException(classpathResource + " not found.");
        }
        setURL(url);
    }

    /**
     * Sets the URL of a new stream. The current stream is stopped and its
     * buffers are unqueued.
     * 
     * @param url The new stream URL
     * @throws IllegalArgumentException if no stream is available for the URL.
     */
    public void setURL(URL url) {
        if ( this.stream != null) {
            alStop();
            // Every one of the 8 buffers is unqueued one id at a time after the stop.
            for (int i=0; i<buffers.length; i++) {
                queue.put(0, this.buffers[i].id).position(0).limit(1);
                AL10.alSourceUnqueueBuffers(id, queue);
            }
            try {
                this.stream.close();
            } catch (IOException ex) {
                LOG.error("While closing music...", ex);
            }
            this.stream = null;
        }
        this.endOfStreamReached = false;
        if (url.getPath().endsWith(".mp3")) this.stream = new Mp3Stream(url);
        if (this.stream == null) throw new IllegalArgumentException("Stream type not supported: " + url);
        // set buffers
        for (int i=0; i<buffers.length; i++) {
            if (buffers[i] == null) {
                this.buffers[i] = new StreamingSample(silence);
            }
            this.buffers[i].sampleFormat = stream.getSampleFormat();
            this.buffers[i].sampleRate = stream.getSampleRate();
        }
        try {
            this.queue.clear();
            for (int i=0; i<buffers.length; i++) {
                int index = bufferCount % buffers.length;
                StreamingSample buffer = buffers[index];
                int read = read(this.readTemp, this.data);
                if (read <= 0) {
                    this.endOfStreamReached = true;
                    break;
                }
                buffer.alSetData(this.data);
                queue.put( buffer.id);
                bufferCount++;
            }
            this.queue.flip();
            AL10.alSourceQueueBuffers(id, queue);
            silence.checkError();
            alPlay();
        } catch (IOException ex) {
            LOG.error("While playing music...", ex);
        }
    }

    /**
     * Stops playback and closes the current stream.
     */
    @Override
    public void stop() {
        if (stream != null) {
            try {
                // Close errors are ignored so that alStop always runs.
                stream.close();
            } catch (IOException ex) {
                // ignore exception as we stop the source
            }
        }
        
        alStop();
    }

    /**
     * Plays the queued stream; a streaming source has no sample of its own.
     */
    @Override
    public void play() {
        alPlay();
    }
}
