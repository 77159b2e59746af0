/*
 * Keeps a piecewise-linear curve as two parallel arrays of keys and values, with put keeping the
 * keys in ascending order. getValue finds the keys around a query by recursive bisection and
 * blends their values linearly. A new instance already holds the point 0=0, which stays unless put
 * overwrites key 0.
 */
package de.welromex.mithril.particle;

public class Interpolation {
	private float[] interpolationKeys = new float[1];
	private float[] interpolationValues = new float[1];

	public Interpolation() {
		interpolationKeys[0] = 0;
		interpolationValues[0] = 0;
	}

	public boolean hasKey( float key ) {
		for ( int i = 0; i < interpolationKeys.length; i++ ) {
			if ( interpolationKeys[ i ] == key ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * A key equal to an existing one only replaces its value; otherwise a copy one slot longer is
	 * built with the new point at its sorted place. Example: keys [0, 0.5] and put(0.25, 1) stop
	 * at i=1, copy index 0, shift 0.5 to index 2 and write 0.25 at index 1.
	 */
	public void put( float key, float value ) {

		for ( int i = 0; i < interpolationKeys.length; i++ ) {
			if ( interpolationKeys[ i ] == key ) {
				interpolationValues[ i ] = value;
				return;
			}

			if ( ( interpolationKeys[ i ] ) > key ) {
				float[] tempKeys = new float[ interpolationKeys.length + 1 ];
				float[] tempValues = new float[ interpolationValues.length + 1 ];

				if ( i > 0 ) {
					System.arraycopy( interpolationKeys, 0, tempKeys, 0, i );
					System.arraycopy( interpolationValues, 0, tempValues, 0, i );

					System.arraycopy( interpolationKeys, i, tempKeys, i + 1, interpolationKeys.length - i );
					System.arraycopy( interpolationValues, i, tempValues, i + 1, interpolationValues.length - i );
				} else {
					System.arraycopy( interpolationKeys, 0, tempKeys, 1, interpolationKeys.length );
					System.arraycopy( interpolationValues, 0, tempValues, 1, interpolationValues.length );
				}

				tempKeys[ i ] = key;
				tempValues[ i ] = value;

				interpolationKeys = tempKeys;
				interpolationValues = tempValues;
				return;
			}

		}

		float[] tempKeys = new float[ interpolationKeys.length + 1 ];
		float[] tempValues = new float[ interpolationValues.length + 1 ];
		System.arraycopy( interpolationKeys, 0, tempKeys, 0, interpolationKeys.length );
		System.arraycopy( interpolationValues, 0, tempValues, 0, interpolationValues.length );

		tempKeys[ tempKeys.length - 1 ] = key;
		tempValues[ tempValues.length - 1 ] = value;

		interpolationKeys = tempKeys;
		interpolationValues = tempValues;

	}

	/**
	 * Both getters return the live arrays: edits through them change the curve, but an insertion
	 * by put replaces the arrays, so an array returned earlier no longer follows it.
	 */
	public float[] getValues() {
		return interpolationValues;
	}

	public float[] getKeys() {
		return interpolationKeys;
	}

	public float getLastKey() {
		return interpolationKeys[ interpolationKeys.length - 1 ];
	}

	public float getLastValue() {
		return interpolationValues[ interpolationValues.length - 1 ];
	}

	public float getFirstKey() {
		return interpolationKeys[ 0 ];
	}

	public float getFirstValue() {
		return interpolationValues[ 0 ];
	}

	/**
	 * Returns the index whose key equals value, or else the left end (the right end when left is
	 * false) of the gap holding value, by testing the first and last gap of [start, end] and
	 * halving the range otherwise; a two-key range that does not hold value gives -1.
	 */
	private int searchValue( float value, int start, int end, boolean left ) {
		if ( value == interpolationKeys[ start ] ) {
			return start;
		}

		if ( value == interpolationKeys[ end ] ) {
			return end;
		}

		int keyIndex = -1;

		if ( value > interpolationKeys[ start ] && value < interpolationKeys[ start + 1 ] ) keyIndex = start;

		if ( value > interpolationKeys[ end - 1 ] && value < interpolationKeys[ end ] ) keyIndex = end - 1;

		if ( keyIndex > -1 ) {
			if ( !left ) {
				keyIndex++;
			}
			return keyIndex;
		}

		final int l = end - start;

		if ( l < 2 ) {
			return -1;
		}

		// binary search: split the range [start, end] at its middle key
		final int halfKey = start + ( l / 2 );

		if ( value < interpolationKeys[ halfKey ] ) {
			return searchValue( value, start, halfKey, left );
		} else {
			return searchValue( value, halfKey, end, left );
		}
	}

	/**
	 * Queries below the first key or above the last are mapped straight to index 0 or the last
	 * index without searching.
	 */
	private int searchValue( float keyValue, boolean left ) {
		if ( keyValue < getFirstKey() ) {
			// return first key
			return 0;
		}
		if ( keyValue > getLastKey() ) {
			// return last key
			return interpolationKeys.length - 1;
		}

		return searchValue( keyValue, 0, interpolationKeys.length - 1, left );
	}

	public float getValue( float key ) {
		if ( interpolationKeys.length == 1 ) {
			return interpolationValues[ 0 ];
		}
		// With left true, lKey is the key at or just below the query. Example: keys [0, 1] with
		// values [0, 10] and key 0.25 give lKey 0, perc 0.25 and a result of 2.5.
		final int lKey = searchValue( key, true );
		final int rKey = lKey + 1;

		// A query at or beyond the last key returns the last value unchanged.
		if ( rKey >= interpolationKeys.length ) {
			return interpolationValues[ lKey ];
		}

		final float lValue = interpolationValues[ lKey ];
		final float rValue = interpolationValues[ rKey ];

		final float valueRange = rValue - lValue;
		// distance of next range
		final float keyRange = interpolationKeys[ rKey ] - interpolationKeys[ lKey ];

		// percentage distance to next range
		final float perc = ( key - interpolationKeys[ lKey ] ) / keyRange;

		// For a query below the first key perc is negative, so the line through the first two
		// points is extended rather than clamped.
		return perc * valueRange + lValue;
	}

	public void multiplyValues( float multiplier ) {
		for ( int i = 0; i < interpolationValues.length; i++ ) {
			interpolationValues[ i ] *= multiplier;
		}
	}

	public void multiplyKeys( float multiplier ) {
		for ( int i = 0; i < interpolationKeys.length; i++ ) {
			interpolationKeys[ i ] *= multiplier;
		}
	}

	public boolean hasValueOver( float value ) {
		for ( int i = 0; i < interpolationValues.length; i++ ) {
			if ( interpolationValues[ i ] > value ) {
				return true;
			}
		}

		return false;
	}

	public boolean hasKeyOver( float value ) {
		for ( int i = 0; i < interpolationKeys.length; i++ ) {
			if ( interpolationKeys[ i ] > value ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Divides values by valueScale only if some value exceeds 1, and keys by keyScale only if some
	 * key exceeds 1, so data already in range is left as is. Example: values [0, 255] with
	 * valueScale 255 become [0, 1].
	 */
	public void normalize( float keyScale, float valueScale ) {
		if ( hasValueOver( 1 ) ) {
			multiplyValues( 1 / valueScale );
		}

		if ( hasKeyOver( 1 ) ) {
			multiplyKeys( 1 / keyScale );
		}
	}

	public void normalize( float valueScale ) {
		if ( hasValueOver( 1 ) ) {
			multiplyValues( 1 / valueScale );
		}
	}

	@Override
	public String toString() {
		String ret = "Interpolation: [";
		for ( int i = 0; i < interpolationKeys.length; i++ ) {
			ret += interpolationKeys[ i ] + "=" + interpolationValues[ i ];
			if ( i < interpolationKeys.length - 1 ) {
				ret += ", ";
			}
		}
		ret += "]";

		return ret;
	}
}
