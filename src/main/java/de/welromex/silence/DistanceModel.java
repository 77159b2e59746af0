package de.welromex.silence;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;

/**
 * The DistanceModel enum defines the distance function used by the algorithm
 * that computes the attenuation of a source.
 */
public enum DistanceModel
{
	/**
	 * NONE uses the raw code 0, which the first case of parse maps back.
	 */
	NONE(0),
	INVERSE_DISTANCE(AL10.AL_INVERSE_DISTANCE),
	INVERSE_DISTANCE_CLAMPED(AL10.AL_INVERSE_DISTANCE_CLAMPED),
	LINEAR_DISTANCE(AL11.AL_LINEAR_DISTANCE),
	LINEAR_DISTANCE_CLAMPED(AL11.AL_LINEAR_DISTANCE_CLAMPED),
	EXPONENT_DISTANCE(AL11.AL_EXPONENT_DISTANCE),
	EXPONENT_DISTANCE_CLAMPED(AL11.AL_EXPONENT_DISTANCE_CLAMPED);

	/**
	 * Maps an OpenAL code back to its constant. Any code not listed throws a RuntimeException
	 * rather than returning null, so getDistanceModel throws on an unlisted value.
	 */
	public static DistanceModel parse(int code)
	{
		switch(code)
		{
			case 0:
				return NONE;
			case AL10.AL_INVERSE_DISTANCE:
				return INVERSE_DISTANCE;
			case AL10.AL_INVERSE_DISTANCE_CLAMPED:
				return INVERSE_DISTANCE_CLAMPED;
			case AL11.AL_LINEAR_DISTANCE:
				return LINEAR_DISTANCE;
			case AL11.AL_LINEAR_DISTANCE_CLAMPED:
				return LINEAR_DISTANCE_CLAMPED;
			case AL11.AL_EXPONENT_DISTANCE:
				return EXPONENT_DISTANCE;
			case AL11.AL_EXPONENT_DISTANCE_CLAMPED:
				return EXPONENT_DISTANCE_CLAMPED;
			default:
				throw new RuntimeException("Unknown distance model code: "
						+ code);
		}

	}

	/**
	 * The OpenAL code for this model type.
	 */
	private final int code;

	private DistanceModel(int code)
	{
		this.code = code;
	}

	public final int getCode()
	{
		return code;
	}
}
