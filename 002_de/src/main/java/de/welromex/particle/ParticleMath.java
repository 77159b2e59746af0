package de.welromex.particle;

import java.util.Random;

import org.lwjgl.util.vector.Vector3f;

public final class ParticleMath {

	private static Random random = new Random();
	private static Vector3f xAxis = new Vector3f(1.0f, 0.0f, 0.0f);

	/**
	 * Gets the angle between the x-axis and the given vector.
	 *
	 * @param v vector
	 * @return angle in degrees, negative when the vector points below the x-axis
	 */
	public static float angleOf(Vector3f v) {
		// acos yields only 0..180, so the sign of y extends the result to -180..180; (0, -1, 0)
		// gives -90.
		if (v.y < 0.0f) {
			return -angleBetween(v, xAxis);
		} else {
			return angleBetween(v, xAxis);
		}
	}

	private static float angleBetween(Vector3f v0, Vector3f v1) {
		// A zero-length vector yields 0 rather than dividing by zero.
		if (v0.length() == 0.0f || v1.length() == 0.0f) {
			return 0.0f;
		}
		return (float) Math.toDegrees(
				Math.acos(Vector3f.dot(v0, v1) / (v1.length() * v0.length())));
	}

	/**
	 * Gets a random direction vector in the specified 0-360 angle range.
	 *
	 * @param direction the optimal direction
	 * @param offset the allowed amount to deviate from he direction angle
	 * @param returnValue reused as the return value, filled with the random direction
	 */
	public static void randomDirectionInRange(
			float direction, float offset, Vector3f returnValue) {

		// Uniform in [direction - offset/2, direction + offset/2): direction 90 and offset 60 give
		// 60 up to 120.
		float angle = direction + random.nextFloat() * offset - offset / 2.0f;
		setDirectionFromAngle(angle, returnValue);
	}

	/**
	 * Sets the direction vector for the given angle.
	 *
	 * @param angle 0-360 degrees
	 * @param returnValue reused as the return value, filled with the direction
	 */
	public static void setDirectionFromAngle(float angle, Vector3f returnValue) {
		// Unit vector with z 0; 0 degrees points along +x and 90 along +y.
		returnValue.set(
				(float) Math.cos(Math.toRadians(angle)),
				(float) Math.sin(Math.toRadians(angle)),
				0.0f);
	}
}
