/*
 * Loads textures, sprite data and sound samples on first request and caches each in a static map
 * keyed by its resource enum constant, so later calls return the same object. Sprite data is built
 * on the cached texture named by its resource. Samples come from the Silence instance shared
 * through getSilence. A failed texture lookup returns null and is not cached, so it is retried on
 * the next call.
 */
package de.welromex.iroll;

import de.zenrarix.util.Resources;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.sprite.AnimatedSpriteData;
import de.welromex.mithril.sprite.StillSpriteData;
import de.welromex.mithril.texture.Texture2D;
import de.welromex.mithril.texture.TextureGrid;
import de.welromex.mithril.texture.TextureRegion2D;
import de.welromex.silence.Sample;
import de.welromex.silence.SampleFormat;
import de.welromex.silence.Silence;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.EnumMap;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResourceManager {
	
	private static final Map<AnimatedSpriteDataResource, AnimatedSpriteData> ANIMATED_DATAS = new EnumMap<AnimatedSpriteDataResource, AnimatedSpriteData>(AnimatedSpriteDataResource.class);
	
	private static final Logger LOG = LoggerFactory.getLogger(ResourceManager.class);
	
	private static final Map<SampleResource, Sample> SAMPLES = new EnumMap<SampleResource, Sample>(SampleResource.class);
	
	private static final Silence SILENCE = new Silence();
	
	private static final Map<StillSpriteDataResource, StillSpriteData> STILL_DATAS = new EnumMap<StillSpriteDataResource, StillSpriteData>(StillSpriteDataResource.class);
	
	private static final Map<TextureResource, Texture2D> TEXTURES = new EnumMap<TextureResource, Texture2D>(TextureResource.class);
	
	static {
		LOG.debug("Class {} loaded.", ResourceManager.class.getName());
	}
	
	/**
	 * Cuts the resource's texture into a grid of cells with the configured size and spacing, then
	 * sets the reference pixel before caching.
	 */
	public static AnimatedSpriteData get(AnimatedSpriteDataResource resource) {
		AnimatedSpriteData cached = ANIMATED_DATAS.get(resource);
		if (cached != null) {
			return cached;
		}
		Texture2D texture = get(resource.texture);
		TextureGrid grid = new TextureGrid(texture, resource.texture.gridCellWidth, resource.texture.gridCellHeight, resource.texture.gridSpacing);
		AnimatedSpriteData data = Mithril.getMithril().getSpriteFactory().createAnimatedSpriteData(
				grid, resource.duration, resource.loops,
				resource.overblended, resource.blendingColor, resource.blendingStrength,
				resource.opacity, resource.rotation, resource.scaling);
		data.setReferencePixel(resource.referencePixelX, resource.referencePixelY);
		ANIMATED_DATAS.put(resource, data);
		return data;
	}
	
	/**
	 * First looks for a resource under the constant's own name and, if found, loads its bytes
	 * directly. Otherwise it creates the sample from file.ext, falling back to file.wav when that
	 * attempt throws NullPointerException.
	 */
	public static Sample get(SampleResource resource) {
		Sample sample = SAMPLES.get(resource);
		if (sample != null) {
			return sample;
		}
		
		URL url = Resources.asURL(resource.name());
		if (url != null) {
			sample = getSilence().createSample();
			
			// Every sample load shares this buffer, so it is cleared here and flipped after
			// reading to expose only the bytes just read.
			BUFFER.clear();
			ReadableByteChannel rbc = null;
			try {
				rbc = Channels.newChannel(url.openStream());
				// Reads until the stream ends or the buffer (at most 1,048,576 bytes) is full.
				while (BUFFER.hasRemaining() && rbc.read(BUFFER) >= 0) {
				}
				rbc.close();
			}
			catch (Exception e) {
				if (rbc != null) {
					try {
						rbc.close();
					}
					catch (IOException e1) {
						// ignore
					}
				}
				// The channel is closed before a read failure is rethrown as an Error.
				throw new Error(e);
			}
			BUFFER.flip();
			
			// The bytes are passed as 16-bit mono data at 44100 Hz, without any format detection.
			sample.alSetData(BUFFER, SampleFormat.MONO_16, 44100);
		}
		
		if (sample == null) {
			String name = resource.file + "." + resource.ext;
			try {
				sample = getSilence().createSample(name);
			}
			catch (NullPointerException e) {
				// fallback to wav format
				name = resource.file + ".wav";
				sample = getSilence().createSample(name);
			}
		}
		
		SAMPLES.put(resource, sample);
		return sample;
	}
	
	/**
	 * Picks the texture source by case: an explicit texture region when one is set, the whole
	 * texture when its resource is not a grid, and otherwise the grid cell at gridCellStart.
	 */
	public static StillSpriteData get(StillSpriteDataResource resource) {
		StillSpriteData cached = STILL_DATAS.get(resource);
		if (cached != null) {
			return cached;
		}
		StillSpriteData data;
		if (resource.textureRegion != null) {
			Texture2D texture = get(resource.textureRegion.texture);
			TextureRegion2D textureRegion = new TextureRegion2D(texture,
					resource.textureRegion.x, resource.textureRegion.y, resource.textureRegion.width, resource.textureRegion.height);
			data = Mithril.getMithril().getSpriteFactory().createStillSpriteData(
					textureRegion, resource.overblended, resource.blendingColor,
					resource.blendingStrength, resource.opacity, resource.rotation, resource.scaling);
		}
		else if (!resource.texture.grid) {
			Texture2D texture = get(resource.texture);
			data = Mithril.getMithril().getSpriteFactory().createStillSpriteData(
					texture, resource.overblended, resource.blendingColor,
					resource.blendingStrength, resource.opacity, resource.rotation, resource.scaling);
		}
		else {
			Texture2D texture = get(resource.texture);
			TextureGrid grid = new TextureGrid(texture, resource.texture.gridCellWidth, resource.texture.gridCellHeight, resource.texture.gridSpacing);
			data = Mithril.getMithril().getSpriteFactory().createStillSpriteData(
					grid, resource.gridCellStart,
					resource.overblended, resource.blendingColor, resource.blendingStrength,
					resource.opacity, resource.rotation, resource.scaling);
		}
		data.setReferencePixel(resource.referencePixelX, resource.referencePixelY);
		STILL_DATAS.put(resource, data);
		return data;
	}
	
	public static Texture2D get(TextureResource resource) {
		Texture2D cached = TEXTURES.get(resource);
		if (cached != null) {
			return cached;
		}
		// Tries a PNG and then a JPG with the same base name on the system class path.
		String fileName = resource.file + ".png";
		URL url = ClassLoader.getSystemResource(fileName);
		if (url == null) {
			fileName = resource.file + ".jpg";
			url = ClassLoader.getSystemResource(fileName);
			if (url == null) {
				return null;
			}
		}
		// For grid textures the first size pair is the full width and height; otherwise it is one
		// grid cell's width and height.
		Texture2D texture = Mithril.getMithril().getTextureFactory().createTexture2D(
				fileName, resource.grid ? resource.width : resource.gridCellWidth, resource.grid ? resource.height : resource.gridCellHeight,
				resource.width, resource.height, resource.minFilter, resource.magFilter, false);
		TEXTURES.put(resource, texture);
		return texture;
	}
	
	public static Silence getSilence() {
		return SILENCE;
	}
	
	/**
	 * Direct 1 MiB buffer created during class initialisation, which completes before any get call
	 * runs.
	 */
	private static ByteBuffer BUFFER = BufferUtils.createByteBuffer(1048576);
	
	private ResourceManager() {
		super(); // prevent instantiation
	}
	
}
