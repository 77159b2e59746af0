package de.zenrarix.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.DoubleBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Miscellaneous buffer and string handling utilities.
 */
public final class Buffers {
	
	private static Charset charset;

	/** Log facility */
	private final static Logger log = LoggerFactory
			.getLogger(Buffers.class);

	static {
		// UTF-8 is a standard charset every Java platform must support, so forName cannot fail
		// here.
		charset = Charset.forName("UTF-8");
		final CharsetDecoder decoder = charset.newDecoder();
		final CharsetEncoder encoder = charset.newEncoder();
		log.debug("Class Buffers loaded.");
	}

	/**
	 * Allocates a new direct <code>DoubleBuffer</code> holding the given number
	 * of doubles in native byte order. The direct argument is not used.
	 * 
	 * @param elements
	 *            The number of doubles the buffer holds.
	 * @param direct
	 *            Not used.
	 * 
	 * @return The allocated buffer.
	 */
	public static DoubleBuffer allocateDoubleBuffer(final int elements,
			final boolean direct) {
		final boolean allocateDirect = true;
		// Each double takes 8 bytes.
		final int size = elements * 8;
		// Native order lets native code read the direct buffer without swapping, and the double
		// view keeps that order.
		final ByteBuffer bb = allocateDirect ? ByteBuffer.allocateDirect(size).order(
				ByteOrder.nativeOrder()) : ByteBuffer.allocate(size).order(
				ByteOrder.nativeOrder());
		return bb.asDoubleBuffer();
	}

	private Buffers() {
		// Throws rather than staying empty, so reflective instantiation also fails.
		throw new Error("this should never happen");
	}
}

// EOF
