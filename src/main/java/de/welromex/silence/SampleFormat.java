/*
 * Maps between the four OpenAL PCM buffer formats and their channel count and bit depth. Each
 * constant carries its OpenAL code plus its channels and bits. The parse overloads find a constant
 * from an OpenAL code, a channels/bits pair, or a Java Sound stream's format, and throw
 * IllegalArgumentException for anything else.
 */
package de.welromex.silence;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

import org.lwjgl.openal.AL10;

public enum SampleFormat
{
	MONO_8(AL10.AL_FORMAT_MONO8, 1, 8),
	MONO_16(AL10.AL_FORMAT_MONO16, 1, 16),
	STEREO_8(AL10.AL_FORMAT_STEREO8, 2, 8),
	STEREO_16(AL10.AL_FORMAT_STEREO16, 2, 16),;

	public static SampleFormat parse(AudioInputStream ais)
	{
		AudioFormat format = ais.getFormat();
		// Uses only the stream's header. For example, 2 channels at 16 bits gives STEREO_16, while
		// 24-bit audio throws.
		return parse(format.getChannels(), format.getSampleSizeInBits());
	}

	public static SampleFormat parse(int code)
	{
		switch(code)
		{
			case AL10.AL_FORMAT_MONO8:
				return MONO_8;
			case AL10.AL_FORMAT_MONO16:
				return MONO_16;
			case AL10.AL_FORMAT_STEREO8:
				return STEREO_8;
			case AL10.AL_FORMAT_STEREO16:
				return STEREO_16;
			default:
				throw new IllegalArgumentException("Unknown format: " + code);
		}
	}

	/**
	 * Channel count is checked first, so 3 channels gives the channel message even when bits is
	 * also unsupported.
	 */
	public static SampleFormat parse(int channels, int bits)
	{
		if(channels == 1)
		{
			if(bits == 8)
				return MONO_8;
			if(bits == 16)
				return MONO_16;
			throw new IllegalArgumentException(bits + " bits are not supported.");
		}
		else if(channels == 2)
		{
			if(bits == 8)
				return STEREO_8;
			if(bits == 16)
				return STEREO_16;
			throw new IllegalArgumentException(bits + " bits are not supported.");
		}
		else
		{
			throw new IllegalArgumentException(channels
				+ " channels?! Only mono and stereo samples are supported.");
		}
	}

	private final int bits;

	private final int channels;

	/**
	 * The OpenAL code for this sample format.
	 */
	private final int code;

	private SampleFormat(int code, int channels, int bits)
	{
		this.code = code;
		this.channels = channels;
		this.bits = bits;
	}

	public int getBits()
	{
		return bits;
	}

	public int getChannels()
	{
		return channels;
	}

	public final int getCode()
	{
		return code;
	}
}
