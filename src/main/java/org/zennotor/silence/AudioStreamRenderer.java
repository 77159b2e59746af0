/*
 * Streams a list of named resources through one OpenAL source, cycling through them in order. The
 * constructor creates the source and MAX buffers, holds every buffer id in idles and opens the
 * first resource; play fills each idle buffer with a chunk and starts the source. render must then
 * be called repeatedly: it takes back the buffers AL has played, refills and requeues them, moves
 * on to the next resource once a read yields nothing, and restarts the source if it ran dry. stop
 * frees the buffers, the source and the channel.
 */
package org.zennotor.silence;

import de.zenrarix.util.Resources;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioStreamRenderer {

    /**
     * 64000 bytes hold 16000 frames of 16-bit stereo, about 0.36 s at 44100 Hz, so all 16 buffers
     * queue roughly 5.8 s of audio.
     */
    private static final int CAPACITY = 64 * 1000;

    private static final Logger LOG = LoggerFactory.getLogger(AudioStreamRenderer.class);

    private static final int MAX = 16;

    static {
        LOG.debug("Class {} loaded.", AudioStreamRenderer.class.getName());
    }

    /** AL source. */
    int id;

    /** Idle buffers. */
    IntBuffer idles;

    /**
     * Direct staging buffer reused for every chunk before it is copied into an AL buffer.
     */
    private ByteBuffer buffer;

    /** Queued buffers. */
    IntBuffer queue;

    /** Current Resource channel. */
    private ReadableByteChannel resourceChannel;

    /** Pointer to list of resources. */
    private int resourceIndex;

    /** List of resources. */
    private String[] resources;

    /** AL source. */
    IntBuffer source;

    /**
     * Constructor.
     * 
     * @param resources ... to stream from.
     */
    public AudioStreamRenderer(String... resources) {
        this.resources = resources;
        this.buffer = ByteBuffer.allocateDirect(CAPACITY);
        this.source = BufferUtils.createIntBuffer(1);
        // The ids between position and limit of idles are the free AL buffers; loadChunck takes
        // them with get, and render and stop append returned ids.
        this.idles = BufferUtils.createIntBuffer(MAX);
        this.queue = BufferUtils.createIntBuffer(MAX);

        AL10.alGenSources(source);
        AL10.alGenBuffers(idles);
        this.id = this.source.get(0);

        // Starts at -1 so that the next call below advances to resource 0.
        this.resourceIndex = -1;
        this.resourceChannel = null;
        next();
    }

    /**
     * Fetches the next resource channel. If current resource is last, the first
     * becomes valid again.
     */
    public void next() {
        this.resourceIndex++;
        // Wraps to the first resource, e.g. with 3 resources index 2 becomes 0; an empty resource
        // list makes this modulo throw ArithmeticException.
        this.resourceIndex %= this.resources.length;
        try {
            if (this.resourceChannel != null && this.resourceChannel.isOpen()) {
                this.resourceChannel.close();
            }
            this.resourceChannel = Channels.newChannel(Resources.asURL(this.resources[this.resourceIndex]).openStream());
        } catch (IOException ex) {
            LOG.error("Resource " + this.resources[this.resourceIndex] + " invalid.");
        }
    }

    /**
     * Starts playback of current resource.
     */
    public void play() {
        LOG.debug("Preloading...");
        // Queues chunks until every idle buffer is used or the resource yields no more data.
        while (this.idles.hasRemaining()) {
            if (!loadChunck()) {
                break;
            }
        }
        LOG.debug("Playing {}...", this.resources[this.resourceIndex]);
        AL10.alSourcePlay(this.source);
    }

    public void render() {
        // Counts queued buffers that AL has finished playing and that can be reused.
        int processed = AL10.alGetSourcei(this.id, AL10.AL_BUFFERS_PROCESSED);
        if (processed == 0) {
            LOG.debug("AL processed zero buffers.", processed);
            return;
        }
        // Limiting the queue to the processed count makes AL unqueue exactly that many ids into
        // it.
        this.queue.clear().limit(processed);
        AL10.alSourceUnqueueBuffers(this.id, this.queue);
        LOG.debug("AL processed {} buffer(s) -> {}", processed, this.queue);
        // Keeps the still unused idle ids, appends the freed ones and flips for reading, e.g. 2
        // left plus 3 processed gives 5 idle ids.
        this.idles.compact().put(this.queue).flip();
        while (this.idles.hasRemaining()) {
            if (!loadChunck()) {
                // Switches resource on a failed chunk; idle buffers left unfilled are filled by
                // later render calls.
                next();
                break;
            }
        }
        // AL stops a source once its queue has played out, so playback is restarted after an
        // underrun.
        if (AL10.alGetSourcei(this.id, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING) {
            LOG.debug("Restart playing {}...", this.resources[this.resourceIndex]);
            AL10.alSourcePlay(this.source);
        }
    }

    /**
     * Loads a chunck of the resource to an AL buffer and queues it.
     * 
     * @return <code>true</code> if a chunck was written, <code>false</code> if
     *         reading failed or buffer wasn't filled.
     */
    private boolean loadChunck() {
        this.buffer.clear();
        int read = 0;
        try {
            read = this.resourceChannel.read(this.buffer);
            // Reads on until the chunk holds whole four-byte frames. A partial frame at the end of
            // the stream is dropped.
            while (read > 0 && this.buffer.position() % 4 != 0) {
                if (this.resourceChannel.read(this.buffer) < 0) {
                    // At end of stream the position is cut back to a whole frame, which also ends
                    // the loop.
                    this.buffer.position(this.buffer.position() - this.buffer.position() % 4);
                }
            }
        } catch (IOException e) {
            LOG.error("Reading resource " + this.resources[this.resourceIndex] + " failed.", e);
            return false;
        }
        // A failed first read or an empty chunk queues nothing, leaving the idle buffer for a
        // later call.
        if (read <= 0 || this.buffer.position() == 0) {
            return false;
        }
        this.buffer.flip();
        int current = this.idles.get();
        LOG.debug("Selected AL buffer #{} for new chunck.", current);
        // The chunk is handed to AL as raw 16-bit stereo PCM at 44100 Hz, so resources must hold
        // data in that layout.
        AL10.alBufferData(current, AL10.AL_FORMAT_STEREO16, this.buffer, 44100);
        this.queue.clear().limit(1);
        this.queue.put(0, current);
        AL10.alSourceQueueBuffers(this.id, this.queue);
        return true;
    }

    /**
     * Stops rendering and frees al buffers and source..
     */
    public void stop() {
        LOG.debug("Stopping...");
        AL10.alSourceStop(this.id);
        // A stopped source reports all its queued buffers as processed, so every queued id is
        // unqueued here.
        this.queue.clear().limit(AL10.alGetSourcei(this.id, AL10.AL_BUFFERS_PROCESSED));
        AL10.alSourceUnqueueBuffers(this.id, this.queue);
        // Gathers the unqueued and the unused ids so that all MAX buffers are deleted together.
        this.idles.compact().put(this.queue).flip();
        AL10.alDeleteBuffers(this.idles);
        AL10.alDeleteSources(this.source);
        try {
            if (this.resourceChannel != null) {
                this.resourceChannel.close();
            }
        } catch (IOException ex) {
            LOG.error("Resource channel could not be closed.");
        }
        LOG.debug("Stopped.");
    }

    public void setGain(float gain) {
        AL10.alSourcef(this.id, AL10.AL_GAIN, gain);
    }
}
