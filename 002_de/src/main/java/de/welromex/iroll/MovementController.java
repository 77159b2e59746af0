package de.welromex.iroll;

import de.zenrarix.util.IntHolder;

import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tile specific determination of valid start and target positions.
 */
public abstract class MovementController {
	/** Class logger. */
	private static final Logger logger = LoggerFactory.getLogger(MovementController.class);
	static {
		// Runs once when the class is initialized, so this debug line marks the first use of any
		// controller.
		logger.debug("Class {} loaded.", MovementController.class.getName());
	}

	/**
	 * Creates a new movement controller instance with the given owner.
	 * @param owner the owning tile
	 */
	public MovementController(Tile owner) {
		// The owner is stored as given, null included. The field is public and non-final, so it
		// can be reassigned after construction.
		this.owner = owner;
	}

	/** Owner tile. */
	public Tile owner;

	/**
	 * Returns the target position of a currently ongoing motion.
	 * @return the target position
	 */
	public abstract Vector2f getTargetPosition();

	/**
	 * Returns the current movement speed.
	 * @return current speed
	 */
	public abstract float getSpeed();

	/**
	 * Computes the next target tile from starting position and direction.
	 * @param start the ball's start position coordinates
	 * @param directionX horizontal direction of motion
	 * @param directionY vertical direction of motion
	 * @param target next attainable position
	 * @param pivot center of rotation
	 * @param orientation receives the orientation of the motion
	 * @return result of the move
	 */
	public abstract boolean tryMove(Vector2f start, float directionX, float directionY, Vector2f target, Vector2f pivot, IntHolder orientation);

	/**
	 * Checks if the current tile is accessible and may assume a resting
	 * position.
	 * @param position at which to check accessibility
	 * @return true if the position can be stood on
	 */
	public abstract boolean canStandAt(Vector2f position);

	/**
	 * Performs one physics step.
	 */
	public abstract void step();
}
