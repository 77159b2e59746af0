package de.welromex.mithril.particle;

import java.util.Random;

import org.lwjgl.util.vector.Vector3f;

/**
 * Tool for Vector arithmetic
 * 
 */
public class VectorTool {
	
	private static Random RAND = new Random();
	/**
	 * This is a shared mutable vector and must never be modified, or every angle lookup shifts.
	 */
	private static Vector3f ZERODEGREESVECTOR = new Vector3f( 1.0f, 0.0f, 0.0f );
	
	/**
	 * Returns the signed angle in degrees between the specified vector and the x axis, from -180 to 180.
	 * @param vector Vector used for determining the angle.
	 * @return Returns the angle the specified vector makes with the x axis in degrees, negative when y is negative.
	 */
	public static float getAngleDegrees( Vector3f vector ) {
		// acos alone gives 0 to 180. The sign comes from y, so y == 0 with negative x gives 180,
		// and a zero vector gives 0.
		if( vector.y < 0.0f ) {
			return -getAngleDegrees( vector, ZERODEGREESVECTOR );
		} else {
			return getAngleDegrees( vector, ZERODEGREESVECTOR );
		}
	}
	
	
	/**
	 * Returns the angle in degrees between the specified vectors.
	 * @param firstVector First vector to calculate angle between.
	 * @param secondVector Second vector to calculate angle between.
	 * @return Returns the angle in degrees between the specified vectors.
	 */
	public static float getAngleDegrees( Vector3f firstVector, Vector3f secondVector ) {
		// The length check covers all three components. A vector with only z set still has a
		// nonzero length.
		if( firstVector.length() == 0 || secondVector.length() == 0 ) {
			// Return 0 angle if 1 of the specified vectors has size 0.
			// Without this check getAngleDegrees would divide by zero and return NaN.
			return 0.0f;
		}
		// z takes part in the dot product, so this is the 3D angle, not the angle projected onto
		// the xy plane.
		return (float) Math.toDegrees( Math.acos( Vector3f.dot( firstVector, secondVector ) / ( secondVector.length() * firstVector.length() ) ) );
	}
	
	/*
	 * Methods for random vector on circle
	 */
	
	/**
	 * Returns a random vector with origin {0, 0} on the circle with radius 1. Using a static Random instance.
	 * @param target Vectorobject which xy-values are set based on random angle.
	 */
	public static void getRandomCircleVector( Vector3f target ) {
		// Offset 0 with range 360 spans the full circle, [-180, 180).
		getRandomCircleVector( 0f, 360f, target );
	}
	
	/**
	 * Returns a random vector with origin {0, 0} on the circle with radius 1. Using static Random instance.
	 * @param offset Center of the range where the vector's angle can be.
	 * @param range Range for the angle of the vector.
	 * @param target Vectorobject which xy-values are set based on random angle.
	 */
	public static void getRandomCircleVector( float offset, float range, Vector3f target ) {
		getRandomCircleVector( offset, range, RAND, target );
	}
	
	/**
	 * Returns a random vector with origin {0, 0} on the circle with radius 1.
	 * @param offset Center of the range where the vector's angle can be.
	 * @param range Range for the angle of the vector.
	 * @param r Random instance used for finding the vector's angle.
	 * @param target Vectorobject which xy-values are set based on random angle.
	 */
	public static void getRandomCircleVector( float offset, float range, Random r, Vector3f target ) {
		// nextFloat is in [0, 1), so the angle lies in [offset - range/2, offset + range/2). For
		// example, offset 90 and range 60 give [60, 120).
		float angle = offset + r.nextFloat() * range - (range / 2);
		getVectorWithAngleDegrees( angle, target );
	}
	
	/**
	 * Returns a random vector with origin {0, 0} on the circle with radius 1.
	 * @param rand Random instance used for finding the vector's angle.
	 * @param target Vectorobject which xy-values are set based on random angle.
	 */
	public static void getRandomCircleVector( Random rand, Vector3f target ) {
		getRandomCircleVector( 0f, 360f, rand, target );
	}
	
	/**
	 * Returns the cartesian coordinates of the angle using the unit cicle.
	 * @param angle The angle you want the vector for (in degrees).
	 * @param target Vectorobject which xy-values are set based on given angle.
	 */
	public static void getVectorWithAngleDegrees( float angle, Vector3f target ) {
		// target is overwritten and z is always set to 0. For example, angle 90 gives about (0, 1,
		// 0).
		float x = (float) Math.cos( Math.toRadians( angle ) );
		float y = (float) Math.sin( Math.toRadians( angle ) );
		
		target.set( x, y, 0 );
	}
	
}
