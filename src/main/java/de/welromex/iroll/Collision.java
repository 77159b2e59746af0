/*
 * Records one contact between the marble and a game object: the contact point, the last safe and
 * current marble positions, the surface normal, the squared distance, the time, the type and the
 * priority. The constructor copies each vector, so later changes to the caller's vectors do not
 * alter the record. It also stamps the record with the object's clock ticks at creation.
 */
package de.welromex.iroll;

import org.lwjgl.util.vector.Vector2f;

public class Collision {

	/**
	 * Type of a collision.
	 */
	public static enum Type {
		ENTER_CENTER(1), ENTER_RIM(2), EXIT_CENTER(4), EXIT_RIM(8), HIT(10), INSIDE(20);

		final int priority;

		Type(int priority) {
			this.priority = priority;
		}
	}

	public static final CollisionComparator COLLISION_COMPARATOR = new CollisionComparator();

	public float distanceSquared;
	public GameObject gameObject;
	public Vector2f lastSafePosition;
	public Vector2f marblePosition;
	public Vector2f normal;
	public Vector2f point;
	public int priority;
	public long ticks;
	public float time;
	public Type type;

	public Collision(GameObject gameObject, Vector2f point, Vector2f lastSafePosition,
			Vector2f marblePosition, Vector2f normal, float distanceSquared, float time,
			Type type, int priority) {

		this.gameObject = gameObject;
		this.point = new Vector2f(point);
		this.lastSafePosition = new Vector2f(lastSafePosition);
		this.marblePosition = new Vector2f(marblePosition);
		this.normal = new Vector2f(normal);
		this.distanceSquared = distanceSquared;
		this.time = time;
		this.type = type;
		this.priority = priority;
		// Reads gameObject.clock, so gameObject must not be null when a Collision is built.
		this.ticks = gameObject.clock.getTicks();
	}

	@Override
	public String toString() {
		return "Collision [gameObject=" + gameObject + ", time=" + time + ", type=" + type
				+ "]";
	}
}
