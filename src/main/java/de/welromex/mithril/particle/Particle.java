/*
 * Holds the mutable state of one particle as public fields that other code reads and writes
 * directly; the constructor only sets starting values, with size and velocity at 1 and the rest at
 * 0.
 */
package de.welromex.mithril.particle;

import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

public class Particle {
	public ParticleType particleType;
	public Vector3f position, momentum;
	public float rotation;
	public float originalSize, size;
	public float spin, originalSpin;
	public float lifeLeft, totalLife;
	public Vector4f color;
	public float originalWeight, weight;
	public float velocity;
	public float motionRandomness;
	public float angle;

	public Particle(ParticleType type, Vector3f origin) {
		particleType = type;

		// Copies origin so later changes to the caller's vector do not move this particle.
		position = new Vector3f(origin);
		momentum = new Vector3f();
		color = new Vector4f();

		rotation = 0;

		size = 1;
		originalSize = 1;
		spin = 0;
		originalSpin = 0;
		totalLife = 0;

		lifeLeft = 0;

		weight = 0;
		originalWeight = 0;

		velocity = 1;
		motionRandomness = 0;
		angle = 0;
	}

	@Override
	public String toString() {
		// Reports only position, momentum, life, rotation, velocity and weight, as an XML-like
		// element.
		return "<particle locX='" + position.x + "'"
				+ " locY='" + position.y + "'"
				+ " momX='" + momentum.x + "'"
				+ " momY='" + momentum.y + "'"
				+ " lifeLeft='" + lifeLeft + "'"
				+ " rotation='" + rotation + "'"
				+ " velocity='" + velocity + "'"
				+ " weight='" + weight + "'" + "/>";
	}
}
