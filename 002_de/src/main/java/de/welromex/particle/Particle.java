/*
 * Holds the changing state of one particle: position, rotation, scale, momentum, spin, tint,
 * remaining life and age, and its physics factors. All fields are public, so other code reads and
 * writes them directly without accessors.
 */
package de.welromex.particle;

import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;

public final class Particle {

	/** location vector. */
	public Vector3f location;
	public float rotation;
	public float scaleX, scaleY;

	/** velocity vector. */
	public Vector3f momentum;
	public float spin;
	public float drift;
	public float lifeLeft;
	public float age;
	public Vector4f tint;
	public float visibility;

	public float weight;

	public float velocity;

	public float drag;

	public float fade;

	/**
	 * Constructs an empty particle, which has unused properties.
	 */
	public Particle(final EmitterLayer layer, final Vector3f location) {
		// The location is copied into a new vector, so later changes to the caller's vector do not
		// move this particle.
		this.location = new Vector3f(location);
		this.momentum = new Vector3f();
		this.tint = new Vector4f();
		this.rotation = 0.0f;
		this.scaleY = 1.0f;
		this.scaleX = 1.0f;
		this.spin = 0.0f;
		this.drift = 0.0f;
		this.age = 0.0f;
		this.lifeLeft = 0.0f;
		this.weight = 0.0f;
		this.visibility = 0.0f;
		this.velocity = 1.0f;
		this.drag = 0.0f;
		this.fade = 0.0f;
	}

	@Override
	public final String toString() {
		// Builds an XML-like tag showing only the x and y of location and momentum; z is left out.
		return "<particle "
				+ "locX='" + this.location.x + "'"
				+ " locY='" + this.location.y + "'"
				+ " momX='" + this.momentum.x + "'"
				+ " momY='" + this.momentum.y + "'"
				+ " lifeLeft='" + this.lifeLeft + "'"
				+ " rotation='" + this.rotation + "'"
				+ " velocity='" + this.velocity + "'"
				+ " weight='" + this.weight + "'"
				+ "/>";
	}
}
