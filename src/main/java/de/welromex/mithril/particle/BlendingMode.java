package de.welromex.mithril.particle;

/**
 * A class to represent a blending mode for the particle system
 */

public class BlendingMode {
	/**
	 * The source blending factor
	 */
	private int srcFactor;
	/**
	 * The destination blending factor
	 */
	private int dstFactor;
	/**
	 * The name of the blending mode
	 */
	private String name = "";

	/**
	 * Creates a new blending mode without a name
	 * 
	 * @param srcFactor
	 *            The src blending factor
	 * @param dstFactor
	 *            The dst blending factor
	 */
	public BlendingMode( int srcFactor, int dstFactor ) {
		// Name keeps the empty-string default from the field initializer.
		this.srcFactor = srcFactor;
		this.dstFactor = dstFactor;
	}

	/**
	 * Creates a new, named blending mode
	 *
	 * @param name
	 *            The name to assign to the blending mode
	 * @param srcFactor
	 *            The src blending factor
	 * @param dstFactor
	 *            The dst blending factor
	 */
	public BlendingMode( String name, int srcFactor, int dstFactor ) {
		// Name is stored as given; a null here is not replaced by the empty default.
		this.name = name;
		this.srcFactor = srcFactor;
		this.dstFactor = dstFactor;
	}

	/**
	 * Gets the destination blending factor
	 * 
	 * @return the destination blending factor
	 */
	public int getDstFactor() {
		return dstFactor;
	}

	/**
	 * Gets the name of the blending mode
	 * 
	 * @return The name of the blending mode
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the source blending factor
	 * 
	 * @return the source blending factor
	 */
	public int getSrcFactor() {
		return srcFactor;
	}

	/**
	 * Sets the destination blending factor
	 * 
	 * @param dstFactor
	 *            The destination factor
	 */
	public void setDstFactor( int dstFactor ) {
		// Blending modes are mutable. A setter changes the mode for every holder of this instance.
		this.dstFactor = dstFactor;
	}

	/**
	 * Sets the name of the blending mode
	 * 
	 * @param name
	 *            The name of the blending mode
	 */
	public void setName( String name ) {
		this.name = name;
	}

	/**
	 * Sets the source blending factor
	 * 
	 * @param srcFactor
	 *            The source blending factor
	 */
	public void setSrcFactor( int srcFactor ) {
		this.srcFactor = srcFactor;
	}

}
