/*
 * Turns a BufferedImage into RGBA bytes sized for a GL texture. prepare rounds each side up to a
 * power of two, builds a four-byte-per-pixel target image on TextureTool.rgbaColorModel and
 * allocates a direct native-order buffer. copyPixels then resamples the source into the target by
 * nearest neighbour and copies the result into that buffer, and getBuffer hands the buffer out
 * rewound. prepare must run before copyPixels and getBuffer, which read the fields it sets.
 * copyPixels and getBuffer share one lock around the buffer.
 */
package de.welromex.mithril.particle;

import java.awt.image.BufferedImage;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Hashtable;

import org.lwjgl.opengl.GL11;

public final class Texture {
	
	private BufferedImage image;
	
	private WritableRaster raster;
	
	private BufferedImage convertedImage;
	
	private byte[] srcData;
	
	private byte[] dstData;
	
	private ByteBuffer buffer;
	
	private int[] bandOffsets;
	
	/**
	 * Stays -1 until prepare sets the power-of-two width, and height below does the same.
	 */
	private int width = -1;
	
	private int height = -1;
	
	private int xStep;
	
	private int yStep;
	
	private int scanlineStride;
	
	private int pixelStride;
	
	private boolean ready = false;
	
	/**
	 * Guards buffer while copyPixels fills it and getBuffer rewinds it.
	 */
	private Object lock = new Object();
	
	private int textureId = -1;
	
	public Texture(final BufferedImage image) {
		this.image = image;
		this.buffer = null;
	}
	
	public final void setTextureId(final int textureId) {
		this.textureId = textureId;
	}
	
	public final int getWidth() {
		return this.width;
	}
	
	public final int getHeight() {
		return this.height;
	}
	
	public final BufferedImage getImage() {
		return this.image;
	}
	
	public final void prepare() {
		this.width = TextureTool.nextPowerOfTwo(this.image.getWidth());
		this.height = TextureTool.nextPowerOfTwo(this.image.getHeight());
		this.raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, this.width, this.height, 4, null);
		
		this.convertedImage = new BufferedImage(TextureTool.rgbaColorModel, this.raster, false, new Hashtable());
		// Both casts need a byte-backed source with a ComponentSampleModel; other images throw
		// ClassCastException here.
		this.srcData = ((DataBufferByte) this.image.getRaster().getDataBuffer()).getData();
		this.dstData = ((DataBufferByte) this.convertedImage.getRaster().getDataBuffer()).getData();
		
		ComponentSampleModel sampleModel = (ComponentSampleModel) this.image.getSampleModel();
		this.scanlineStride = sampleModel.getScanlineStride();
		this.pixelStride = sampleModel.getPixelStride();
		this.bandOffsets = sampleModel.getBandOffsets();
		
		// 16.16 fixed-point source step per target pixel
		this.xStep = (int) (((double) this.image.getWidth() / this.width) * 0x10000);
		// For a 100-pixel-wide image widened to 128, xStep is 100/128 * 65536 = 51200.
		this.yStep = (int) (((double) this.image.getHeight() / this.height) * 0x10000);
		
		// Holds width*height*4 bytes, the same length as dstData.
		this.buffer = ByteBuffer.allocateDirect(this.dstData.length);
		this.buffer.order(ByteOrder.nativeOrder());
	}
	
	public final void copyPixels() {
		synchronized (this.lock) {
			int i = 0, pxLine, src, yCount = 0, xCount;
			
			// Band k of the source pixel goes to byte k of the target pixel, whatever byte layout
			// the source uses.
			if (this.bandOffsets.length > 3) {
				int a = this.bandOffsets[0], b = this.bandOffsets[1];
				int c = this.bandOffsets[2], d = this.bandOffsets[3];
				
				for (int y = 0; y < this.height; y++) {
					xCount = 0;
					pxLine = (yCount >> 16) * this.scanlineStride;
					
					for (int x = 0; x < this.width; x++) {
						// Picks the nearest source column: at x = 127 with xStep 51200, xCount is
						// 6502400, and 6502400 >> 16 = 99, the last column of a 100-wide source.
						src = pxLine + (xCount >> 16) * this.pixelStride;
						this.dstData[i] = this.srcData[src + a];
						this.dstData[i + 1] = this.srcData[src + b];
						this.dstData[i + 2] = this.srcData[src + c];
						this.dstData[i + 3] = this.srcData[src + d];
						
						xCount += this.xStep;
						i += 4;
					}
					
					yCount += this.yStep;
				}
			} else {
				int a = this.bandOffsets[0], b = this.bandOffsets[1];
				int c = this.bandOffsets[2];
				
				for (int y = 0; y < this.height; y++) {
					xCount = 0;
					pxLine = (yCount >> 16) * this.scanlineStride;
					
					for (int x = 0; x < this.width; x++) {
						src = pxLine + (xCount >> 16) * this.pixelStride;
						this.dstData[i] = this.srcData[src + a];
						this.dstData[i + 1] = this.srcData[src + b];
						this.dstData[i + 2] = this.srcData[src + c];
						// no alpha band in the source: fully opaque
						this.dstData[i + 3] = (byte) 255;
						
						xCount += this.xStep;
						i += 4;
					}
					
					yCount += this.yStep;
				}
			}
			
			// Rewinding makes the copy start at position 0.
			this.buffer.rewind();
			this.buffer.put(this.dstData, 0, this.dstData.length);
		}
	}
	
	public final void bind() {
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, this.textureId);
	}
	
	public final ByteBuffer getBuffer() {
		synchronized (this.lock) {
			// Rewinding lets the reader start at the first byte.
			return this.buffer.rewind();
		}
	}
}
