package de.welromex.silence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * MarbleDemo's music: an MP3 streamed through a StreamingSource as MarbleDemo sets it up.
 */
public class MarbleDemoMusicTest {

    @Test
    public void mp3StreamsAsPcm() {
        Silence silence = new Silence();
        try {
            StreamingSource musicPlayer = silence.createStreamingSource();
            musicPlayer.setGain(0.5f);
            musicPlayer.setURL("resources/demo/music0.mp3");
            musicPlayer.play();
            assertTrue(musicPlayer.isPlaying());
            // Each queued buffer holds a full chunk of 16-bit stereo PCM at the MP3's rate.
            assertEquals(StreamingSource.BUFFER_SIZE, musicPlayer.buffers[0].getSize());
            assertEquals(2, musicPlayer.buffers[0].getChannels());
            assertEquals(44100, musicPlayer.buffers[0].getFrequeny());
            musicPlayer.stop();
        } finally {
            silence.destroy();
        }
    }
}
