/*
 * Lists the emitter geometries ParticleEmitter picks from its type attribute.
 */
package de.welromex.particle;

public enum EmitterShape {
	POINT,
	LINE,
	RECTANGLE,
	ELLIPSE;
}
