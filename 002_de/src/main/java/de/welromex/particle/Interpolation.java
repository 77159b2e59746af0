package de.welromex.particle;

/**
 * Piecewise linear lookup over keys kept in ascending order, with values as a parallel array.
 */
public final class Interpolation {

	private float keys[];
	private float values[];

	/**
	 * Creates a simple linear interpolation lookup set.
	 */
	public Interpolation() {
		// Starting with the point (0,0) means the arrays are never empty; addPoint with key 0
		// replaces that value.
		this.keys = new float[1];
		this.values = new float[1];

		this.keys[0] = 0.0f;
		this.values[0] = 0.0f;
	}

	/**
	 * @param key x
	 * @param value y
	 */
	public final void addPoint(final float key, final float value) {
		// Keeps keys ascending: an exactly equal key replaces its value, otherwise the point is
		// inserted before the first larger key. Every insert copies both arrays.
		float newKeys[], newValues[];

		for (int i = 0; i < this.keys.length; i++) {
			// for quick setting of already existing key
			if (this.keys[i] == key) {
				this.values[i] = value;
				return;
			}

			// find index where to insert the point
			if (this.keys[i] > key) {
				// insert here
				newKeys = new float[this.keys.length + 1];
				newValues = new float[this.values.length + 1];

				if (i > 0) {
					System.arraycopy(this.keys, 0, newKeys, 0, i);
					System.arraycopy(this.values, 0, newValues, 0, i);
					System.arraycopy(this.keys, i, newKeys, i + 1, this.keys.length - i);
					System.arraycopy(this.values, i, newValues, i + 1, this.values.length - i);
				} else {
					System.arraycopy(this.keys, 0, newKeys, 1, this.keys.length);
					System.arraycopy(this.values, 0, newValues, 1, this.values.length);
				}

				newKeys[i] = key;
				newValues[i] = value;
				this.keys = newKeys;
				this.values = newValues;
				return;
			}
		}

		// still here? append at end
		newKeys = new float[this.keys.length + 1];
		newValues = new float[this.values.length + 1];
		System.arraycopy(this.keys, 0, newKeys, 0, this.keys.length);
		System.arraycopy(this.values, 0, newValues, 0, this.values.length);

		newKeys[newKeys.length - 1] = key;
		newValues[newValues.length - 1] = value;
		this.keys = newKeys;
		this.values = newValues;
	}

	/**
	 * Searches the right index in the keys array for x, between the |from|-th and
	 * |to|-th element, using a m-search algorithm.
	 *
	 * @param x value to search
	 * @param from lowest index to search in
	 * @param to highest index to search
	 * @param lowestIndex if true, an index is preferred, when x < key[index]
	 * @return found index
	 */
	private int search(float x, int from, int to, boolean lowestIndex) {
		// Needs keys[from..to] ascending with to > from. Checks both ends, then halves the range.
		if (x == this.keys[from]) {
			return from;
		}
		if (x == this.keys[to]) {
			return to;
		}

		int foundIndex = -1;
		if (x > this.keys[from] && x < this.keys[from + 1]) {
			foundIndex = from;
		}
		if (x > this.keys[to - 1] && x < this.keys[to]) {
			foundIndex = to - 1;
		}
		if (foundIndex > -1) {
			// Keys 0, 1, 2, 3 and x 2.5 give 2 with lowestIndex and 3 without.
			return (lowestIndex ? foundIndex : foundIndex + 1);
		}

		int range = to - from;
		if (range < 2) {
			// Reached only when x lies in no interval, such as NaN.
			return -1;
		}
		int half = from + (range >> 1);
		if (x < this.keys[half]) {
			return search(x, from, half, lowestIndex);
		} else {
			return search(x, half, to, lowestIndex);
		}
	}

	/**
	 * @param key x
	 * @return interpolated y
	 */
	public final float evaluate(final float key) {
		// evaluate
		if (this.keys.length == 1) {
			// A single point yields a constant curve.
			return this.values[0];
		}

		int index;
		// Below the first key, index 0 is used with a negative offset, so the first segment
		// extrapolates; above the last key, the last value is held.
		if (key < this.keys[0]) {
			index = 0;
		} else if (key > this.keys[this.keys.length - 1]) {
			index = this.keys.length - 1;
		} else {
			index = search(key, 0, this.keys.length - 1, true);
		}

		// check for upper border
		if (index + 1 >= this.keys.length) {
			// value is set to last
			return this.values[index];
		} else {
			// interpolate between value and next
			float v1 = this.values[index];
			float v2 = this.values[index + 1];
			float diffVal = v2 - v1;
			float diffKey = this.keys[index + 1] - this.keys[index];
			float offset = key - this.keys[index];

			// scale up
			float ratio = offset / diffKey;
			diffVal = diffVal * ratio;
			return v1 + diffVal;
		}
	}

	private void scaleValues(final float factor) {
		for (int i = 0; i < this.values.length; i++) {
			this.values[i] *= factor;
		}
	}

	private boolean hasValueAbove(final float max) {
		boolean anyAboveMaximum = false;

		for (int i = 0; i < this.values.length; i++) {
			if (this.values[i] > max) {
				anyAboveMaximum = true;
				break;
			}
		}

		return anyAboveMaximum;
	}

	/**
	 * Scales keys and values into the 0-1 range, if any of them is above 1.
	 */
	public final void normalize(final float maxKey, final float maxValue) {
		// Scaling happens only when some entry exceeds 1, and it divides by the passed maximum, so
		// callers pass the real maximum: values up to 100 with maxValue 100 end up in 0..1.
		float maximum = 1.0f;
		// if we have a value over 1, we adjust all the values
		if (hasValueAbove(maximum)) {
			scaleValues(1 / maxValue);
		}

		// do the same for the keys
		boolean anyAboveMaximum = false;

		for (int i = 0; i < this.keys.length; i++) {
			if (this.keys[i] > maximum) {
				anyAboveMaximum = true;
				break;
			}
		}

		// if we have a key over 1, we adjust all the keys
		if (anyAboveMaximum) {
			float range = 1 / maxKey;
			for (int i = 0; i < this.keys.length; i++) {
				this.keys[i] *= range;
			}
		}
	}

	/**
	 * Only normalizes the values.
	 *
	 * @param maxValue maximum value
	 */
	public final void normalizeValues(final float maxValue) {
		// Curves with no value above 1 are taken as already fractional and left unchanged.
		if (hasValueAbove(1.0f)) {
			scaleValues(1 / maxValue);
		}
	}

	@Override
	public final String toString() {
		String string = "Interpolation: [";
		for (int i = 0; i < this.keys.length; i++) {
			string += this.keys[i] + "=" + this.values[i];
			if (i < this.keys.length - 1) {
				string += ", ";
			}
		}
		string += "]";
		return string;
	}
}
