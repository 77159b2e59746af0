/*
 * Five rendering layers, with no data or behaviour attached.
 */
package de.welromex.iroll;

public enum RenderLayer {
	
	LAYER,
	LEVEL,
	OBJECT,
	SHADOW,
	STENCIL

}
