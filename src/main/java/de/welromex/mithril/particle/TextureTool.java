/*
 * Supplies the shared RGBA color model, a power-of-two rounding function and the upload of a
 * Texture to GL. allocateTexture generates a texture name, pins it to the Texture and binds it. It
 * then lets the Texture prepare and copy its pixels, sets clamp wrapping and linear filtering, and
 * uploads the RGBA buffer. Texture.prepare calls nextPowerOfTwo for its sides and builds its
 * target image on rgbaColorModel.
 */
package de.welromex.mithril.particle;

import static org.lwjgl.opengl.GL11.*;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;

public final class TextureTool {

	/**
	 * Four 8-bit byte components with non-premultiplied alpha, so each target pixel's four bytes
	 * read as red, green, blue and alpha.
	 */
	public static ColorModel rgbaColorModel;

	static {
		rgbaColorModel = new ComponentColorModel(
				ColorSpace.getInstance(ColorSpace.CS_sRGB),
				new int[] {8, 8, 8, 8}, true, false,
				Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
	}

	static {
		new ComponentColorModel(
				ColorSpace.getInstance(ColorSpace.CS_sRGB),
				new int[] {8, 8, 8, 0}, false, false,
				Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
	}

	static {
		Math.log(2);
	}

	/**
	 * Returns the lowest power of 2 that is at least num.
	 */
	public static final int nextPowerOfTwo(int num) {
		// Compares against powers of two in a binary tree. For 100 the path is: not above 65536,
		// not above 256, above 16, above 64, not above 128, giving 128; an exact power such as 256
		// returns itself.
		if (num < 0) {
			return 32;
		} else if (num > 65536) {
			if (num > 16777216) {
				if (num > 268435456) {
					if (num > 1073741824) {
						// Above 2^30 the next power, 2^31, lies past int's range, so -1 is
						// returned.
						return -1;
					} else if (num > 536870912) {
						return 1073741824;
					} else {
						return 536870912;
					}
				} else if (num > 67108864) {
					if (num > 134217728) {
						return 268435456;
					} else {
						return 134217728;
					}
				} else if (num > 33554432) {
					return 67108864;
				} else {
					return 33554432;
				}
			} else if (num > 1048576) {
				if (num > 4194304) {
					if (num > 8388608) {
						return 16777216;
					} else {
						return 8388608;
					}
				} else if (num > 2097152) {
					return 4194304;
				} else {
					return 2097152;
				}
			} else if (num > 262144) {
				if (num > 524288) {
					return 1048576;
				} else {
					return 524288;
				}
			} else if (num > 131072) {
				return 262144;
			} else {
				return 131072;
			}
		} else if (num > 256) {
			if (num > 4096) {
				if (num > 16384) {
					if (num > 32768) {
						return 65536;
					} else {
						return 32768;
					}
				} else if (num > 8192) {
					return 16384;
				} else {
					return 8192;
				}
			} else if (num > 1024) {
				if (num > 2048) {
					return 4096;
				} else {
					return 2048;
				}
			} else if (num > 512) {
				return 1024;
			} else {
				return 512;
			}
		} else if (num > 16) {
			if (num > 64) {
				if (num > 128) {
					return 256;
				} else {
					return 128;
				}
			} else if (num > 32) {
				return 64;
			} else {
				return 32;
			}
		} else if (num > 4) {
			if (num > 8) {
				return 16;
			} else {
				return 8;
			}
		} else if (num > 2) {
			return 4;
		} else {
			// Only inputs 0 to 2 reach here; 1 and 2 are already powers of two, and 0 stays 0.
			return num;
		}
	}

	/**
	 * Uploads the texture's image as a new GL texture and pins its id to the texture. It needs a
	 * current GL context.
	 */
	public static void allocateTexture(Texture texture) {
		int textureTarget= GL_TEXTURE_2D;
		int textureWrapS= GL_CLAMP;
		int textureWrapT= GL_CLAMP;
		int textureMinFilter= GL_LINEAR;
		int textureMagFilter= GL_LINEAR;
		int textureInternalFormat = GL_RGBA;
		int textureBorder= 0;
		
		IntBuffer tmp= BufferUtils.createIntBuffer(1);
		// Writes one new texture name into tmp.
		glGenTextures(tmp);
		texture.setTextureId(tmp.get(0));//pin textureId to the Texture instance
		
		// Binding comes first so the glTexParameteri and glTexImage2D calls below act on this
		// texture; prepare must come before copyPixels, which reads the fields prepare sets.
		texture.bind();
		texture.prepare();
		texture.copyPixels();
		int pixFormat;
		
		// The copied pixel buffer holds four bytes per pixel whatever the image's alpha, so the
		// source pixel format is RGBA either way, as is the internal format.
		pixFormat= GL_RGBA;
		glTexParameteri(textureTarget,GL_TEXTURE_WRAP_S,textureWrapS);
		glTexParameteri(textureTarget,GL_TEXTURE_WRAP_T,textureWrapT);
		glTexParameteri(textureTarget,GL_TEXTURE_MIN_FILTER,textureMinFilter);
		glTexParameteri(textureTarget,GL_TEXTURE_MAG_FILTER,textureMagFilter);
		// Uploads the buffer at mipmap level 0 with no border, using the power-of-two size from
		// prepare; getBuffer rewinds so all width*height*4 bytes are read.
		glTexImage2D(textureTarget,textureBorder,textureInternalFormat,texture.getWidth(),texture.getHeight(),textureBorder,pixFormat,GL_UNSIGNED_BYTE,texture.getBuffer());
	}
}
