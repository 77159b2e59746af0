package org.zennotor.silence;

import de.zenrarix.util.Resources;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import org.lwjgl.BufferUtils;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamingPlayer
{
	private static final Logger logger = LoggerFactory.getLogger(StreamingPlayer.class);

	static
	{
		logger.debug("Class {} loaded.", StreamingPlayer.class.getName());
	}

	private int sourceId;
	private IntBuffer bufferIds;
	private ByteBuffer pcmBuffer;
	private IntBuffer queueIds;
	private ReadableByteChannel audioChannel;
	private int trackIndex;
	private String[] tracks;
	private IntBuffer sourceIds;

	/**
	 * Creates a player that preloads the given list of tracks
	 * one after another into audio buffers, fills a queue, and
	 * when all of the buffers of a current track have been played,
	 * the next one gets enqueued.
	 *
	 * @param tracks
	 */
	public StreamingPlayer(String... tracks)
	{
		this.tracks = tracks;

		// size of one chunk read from the audio channel
		this.pcmBuffer = ByteBuffer.allocateDirect(1000 * 64);
		this.sourceIds = BufferUtils.createIntBuffer(1);
		// bufferIds holds the ids not yet queued. Its position advances as fillBuffer takes them,
		// so at most 16 chunks are ever queued.
		this.bufferIds = BufferUtils.createIntBuffer(16);
		this.queueIds = BufferUtils.createIntBuffer(16);

		AL10.alGenSources(this.sourceIds);
		AL10.alGenBuffers(this.bufferIds);
		this.sourceId = this.sourceIds.get(0);

		// Starts at -1 so the first openNextTrack selects index 0.
		this.trackIndex = -1;
		this.audioChannel = null;

		openNextTrack();
	}

	/**
	 * Cycles through tracks list, and opens an audio channel
	 * for the new resource, assigning it to audioChannel.
	 */
	private void openNextTrack()
	{
		this.trackIndex++;
		// Wraps to 0 after the last track so playback loops. An empty tracks array makes this
		// throw ArithmeticException.
		this.trackIndex %= this.tracks.length;
		try
		{
			if( this.audioChannel != null && this.audioChannel.isOpen() )
				audioChannel.close();

			URL resourceUrl;
			if( (resourceUrl = Resources.findResource(this.tracks[this.trackIndex])) == null )
				return;

			this.audioChannel = Channels.newChannel(resourceUrl.openStream());
		}
		catch( IOException e )
		{
			logger.error("Resource " + this.tracks[this.trackIndex] + " invalid.");
		}
	}

	/**
	 * Preloads the audio buffers with as much data as possible
	 * before starting playback of the AL source.
	 */
	public final void play()
	{
		logger.debug("Preloading...");
		while( bufferIds.hasRemaining() && fillBuffer() ) ; // fill all buffers whose content still available

		logger.debug("Playing {}...", tracks[trackIndex]);
		AL10.alSourcePlay(this.sourceIds);
	}

	/**
	 * Unqueues processed OpenAL audio buffers, refills them with
	 * audio data and queues them up again. This needs to be called
	 * regularly.
	 */
	public final void recycleProcessedBuffers()
	{
		int processedCount;
		if( (processedCount = AL10.alGetSourcei(sourceId, AL10.AL_BUFFERS_PROCESSED)) == 0 )
		{
			logger.debug("AL processed zero buffers.", processedCount);
			return;
		}

		// The limit makes unqueue write exactly processedCount ids, which is never more than 16.
		this.queueIds.clear().limit(processedCount);
		AL10.alSourceUnqueueBuffers(this.sourceId, this.queueIds);

		logger.debug("AL processed {} buffer(s) -> {}", processedCount, this.queueIds);
		// compact moves unused ids to the front, appends the freed ones, and flip exposes them
		// all. For example, 3 unused plus 2 processed gives 5 to refill.
		this.bufferIds.compact().put(this.queueIds).flip();

		while( this.bufferIds.hasRemaining() )
			if( !fillBuffer() )
			{
				// The rest of the freed buffers stay unfilled until the next call.
				openNextTrack();
				break;
			}

		// If the source has been stopped due to currently no buffers being queued to fill up,
		// trigger restart of play
		if( AL10.alGetSourcei(this.sourceId, AL10.AL_SOURCE_STATE) != AL10.AL_PLAYING )
		{
			logger.debug("Restart playing {}...", this.tracks[this.trackIndex]);
			AL10.alSourcePlay(this.sourceIds);
		}
	}

	/**
	 * Reads one chunk of data from the current audio channel,
	 * fills a buffer with the audio data, and queues it for
	 * further AL audio streaming.
	 *
	 * @return true if content has been added to next buffer, false otherwise
	 */
	private boolean fillBuffer()
	{
		this.pcmBuffer.clear();

		if( this.audioChannel == null )
			return false;

		int bytesRead;
		try
		{
			bytesRead = this.audioChannel.read(pcmBuffer);
			// Reads on until the chunk holds whole four-byte frames. A partial frame at the end of
			// the stream is dropped.
			while( bytesRead > 0 && this.pcmBuffer.position() % 4 != 0 )
				if( this.audioChannel.read(this.pcmBuffer) < 0 )
					this.pcmBuffer.position(this.pcmBuffer.position() - this.pcmBuffer.position() % 4);
		}
		catch( IOException e )
		{
			logger.error("Reading resource " + this.tracks[this.trackIndex] + " failed.", e);
			return false;
		}

		// Both 0 and -1 (end of stream) mean no chunk.
		if( bytesRead <= 0 || this.pcmBuffer.position() == 0 )
			return false;

		this.pcmBuffer.flip();

		// Callers must check hasRemaining before calling.
		int bufferId = this.bufferIds.get();
		logger.debug("Selected AL buffer #{} for new chunck.", bufferId);
		// A full chunk of 64000 bytes holds 16000 stereo 16-bit frames, about 0.36 s at 44100 Hz.
		// A final read may hold fewer.
		AL10.alBufferData(bufferId, AL10.AL_FORMAT_STEREO16, pcmBuffer, 44100);
		this.queueIds.clear().limit(1);
		this.queueIds.put(0, bufferId);
		AL10.alSourceQueueBuffers(this.sourceId, this.queueIds);
		return true;
	}

	public final void setGain(float gain)
	{
		AL10.alSourcef(this.sourceId, AL10.AL_GAIN, gain);
	}
}
