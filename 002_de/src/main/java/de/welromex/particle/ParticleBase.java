/*
 * Declares an empty class with no fields or methods in this package.
 */
package de.welromex.particle;

public class ParticleBase {

}
