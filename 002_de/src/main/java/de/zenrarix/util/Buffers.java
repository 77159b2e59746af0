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
	 * Allocates a new direct <code>DoubleBuffer</code> of 128 bytes in native
	 * byte order. The arguments are not used.
	 * 
	 * @param elements
	 *            Not used.
	 * @param direct
	 *            Not used.
	 * 
	 * @return The allocated buffer.
	 */
	public static DoubleBuffer allocateDoubleBuffer(final int elements,
			final boolean direct) {
		final boolean allocateDirect = true;
		// 128 bytes hold 16 doubles of 8 bytes each.
		final int size = 128;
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
