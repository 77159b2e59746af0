/*
 * Loads and caches textures, animated effect sprites, still tile sprites and sound samples, each
 * in its own enum-keyed map, so an asset is built once on its first request and reused afterwards.
 * Sprite and tile builders go through getTexture, which picks a localised or global PNG or JPG and
 * loads it through the renderer, then wrap that texture in a sheet or a region. Sounds come either
 * from a raw resource read into one shared direct buffer or from the audio context's own loader.
 * All state is static and is created in the static block before any getter can run.
 */
package de.welromex.iroll;

import de.zenrarix.util.Resources;
import de.welromex.audio.AudioContext;
import de.welromex.audio.AudioFormat;
import de.welromex.audio.Sample;
import de.welromex.render.Renderer;
import de.welromex.sprite.AnimatedSpriteData;
import de.welromex.sprite.SpriteFactory;
import de.welromex.sprite.StillSpriteData;
import de.welromex.texture.SpriteSheet;
import de.welromex.texture.Texture;
import de.welromex.texture.TextureRegion;

import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.lwjgl.BufferUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Assets {

  private final static Logger logger;
  /**
   * Filled as EnumMaps in the static block, so keys must be constants of the matching enum.
   */
  private static final Map textures;
  private static final Map sprites;
  private static final Map sounds;
  private static final Map tiles;
  private static final AudioContext audioManager;
  /**
   * Reused by every raw sound load; its 0x100000-byte capacity is the most that is read from one
   * resource.
   */
  private static ByteBuffer buffer;

  /**
   * Returns the cached sprite for an effect or builds one: the asset's texture is cut into cells
   * of the asset's width, height and offset, and the factory animates frameCount cells with the
   * effect's looping, blending, tint, alpha, rotation and scale.
   */
  public static AnimatedSpriteData getSprite(EffectType effect) {

    AnimatedSpriteData sprite;

    if ((sprite = (AnimatedSpriteData) sprites.get(effect)) != null) {
      return sprite;
    }

    final Texture texture;

    texture = getTexture(effect.asset);

    final SpriteSheet sheet;
    sheet = new SpriteSheet(texture,
        effect.asset.cellWidth,
        effect.asset.cellHeight,
        effect.asset.cellOffset);

    sprite = SpriteFactory.createAnimatedSprite(
        sheet,
        effect.frameCount,
        effect.loopCount,
        effect.additive,
        effect.color,
        effect.tintStrength,
        effect.alpha,
        effect.rotation,
        effect.scale);

    // The offset is applied before caching, so later callers get the positioned sprite.
    sprite.setOffset(effect.offsetX, effect.offsetY);
    sprites.put(effect, sprite);
    return sprite;
  }

  public static Sample getSound(SoundId id) {

    Sample sample;

    if ((sample = (Sample) sounds.get(id)) != null) {
      return sample;
    }

    final URL url;

    // A resource named exactly like the enum constant takes priority and is read as raw sample
    // data.
    if ((url = Resources.findResource(id.name())) != null) {
      sample = audioManager.createSample();

      // Clearing resets position and limit, so the previous sound's bytes are overwritten from the
      // start.
      buffer.clear();
      {
        ReadableByteChannel in = null;
        try {
          in = Channels.newChannel(url.openStream());
          // The loop body is empty because read advances the buffer position; it stops at end of
          // stream or when the buffer is full.
          while (buffer.hasRemaining() && in.read(buffer) >= 0) {
          }
          in.close();
        } catch (Exception ex) {
          if (in != null) {
            try {
              in.close();
            } catch (IOException ignored) {
            }
          }
          // Any read failure closes the channel and propagates as an Error, and nothing is cached
          // for this id.
          throw new Error(ex);
        }
      }
      // Flip sets the limit to the bytes actually read, so setData sees only this sound.
      buffer.flip();

      // raw sample data is taken as 16 bit mono at 44100 Hz
      sample.setData(buffer, AudioFormat.MONO_16, 44100);
    }

    // Without a raw resource the audio context loads baseName.extension; if that throws
    // NullPointerException the same base name is tried with .wav, e.g. "roll.ogg" then "roll.wav".
    if (sample == null) {
      String sampleName = id.baseName + "." + id.extension;

      try {
        sample = audioManager.loadSample(sampleName);
      } catch (NullPointerException e) {
        sampleName = id.baseName + ".wav";
        sample = audioManager.loadSample(sampleName);
      }
    }
    sounds.put(id, sample);
    return sample;
  }

  /**
   * Builds a still sprite in one of three ways: from an explicit UV rectangle of the region's
   * asset, from the whole texture when the asset is not packed, or from cell tileIndex of a sheet
   * when it is; the result is then offset and cached per tile.
   */
  public static StillSpriteData getTile(SpriteType tile) {
    final StillSpriteData sprite;

    if ((sprite = (StillSpriteData) tiles.get(tile)) != null) {
      return sprite;
    }

    final StillSpriteData data;

    if (tile.region == null) {

      if (!tile.asset.packed) {
        final Texture texture;
        texture = Assets.getTexture(tile.asset);

        data = SpriteFactory.createStillSprite(
            texture,
            tile.additive,
            tile.color,
            tile.tintStrength,
            tile.alpha,
            tile.rotation,
            tile.scale);
      } else {
        final Texture texture;
        texture = Assets.getTexture(tile.asset);

        final SpriteSheet sheet;
        sheet = new SpriteSheet(texture,
            tile.asset.cellWidth,
            tile.asset.cellHeight,
            tile.asset.cellOffset);

        data = SpriteFactory.createStillSpriteFromSheet(
            sheet,
            tile.tileIndex,
            tile.additive,
            tile.color,
            tile.tintStrength,
            tile.alpha,
            tile.rotation,
            tile.scale);
      }

    } else {
      final Texture texture;

      texture = getTexture(tile.region.asset);

      final TextureRegion region;
      region = new TextureRegion(texture,
          tile.region.u1,
          tile.region.v1,
          tile.region.u2,
          tile.region.v2);

      data = SpriteFactory.createStillSpriteFromRegion(
          region,
          tile.additive,
          tile.color,
          tile.tintStrength,
          tile.alpha,
          tile.rotation,
          tile.scale);
    }


    data.setOffset(tile.offsetX, tile.offsetY);
    tiles.put(tile, data);
    return data;
  }

  /**
   * Uses the first existing resource of four candidates in order: localised PNG, localised JPG,
   * global PNG, global JPG; e.g. resourcePath "gfx/wall" with language "de" tries
   * "gfx/wall_de.png" first. When none exists it returns null and caches nothing, so the search
   * repeats on the next call.
   */
  public static Texture getTexture(SpriteAsset id) {

    Texture texture;

    if ((texture = (Texture) textures.get(id)) != null) {
      return texture;
    }

    URL url;
    String target;

    // localised png
    target = id.resourcePath + "_" + Locale.getDefault().getLanguage() + ".png";
    if ((url = ClassLoader.getSystemResource(target)) != null) {
    } // localised jpg
    else if ((url = ClassLoader.getSystemResource(target = id.resourcePath + "_" + Locale.getDefault().getLanguage() + ".jpg")) != null) {
    } // global png
    else if ((url = ClassLoader.getSystemResource(target = id.resourcePath + ".png")) != null) {
    } // global jpg
    else if ((url = ClassLoader.getSystemResource(target = id.resourcePath + ".jpg")) != null) {
    } else {
      return null;
    }

    // Packed assets pass their full width and height as the first size pair and unpacked ones
    // their cell size; the full size is passed as the second pair in both cases.
    texture = Renderer.getInstance().getRenderState().loadTexture(target, id.packed ? id.width : id.cellWidth, id.packed ? id.height : id.cellHeight, id.width, id.height, id.minFilter, id.magFilter, false);
    textures.put(id, texture);
    return (texture);
  }

  public static AudioContext getAudioManager() {
    return (audioManager);
  }

  private Assets() {
  }

  static {

    logger = LoggerFactory.getLogger(Assets.class);
    // Each cache is keyed by its own enum; the audio context and the 1 MiB buffer are created once
    // here for all sound loads.
    textures = new EnumMap(SpriteAsset.class);
    sprites = new EnumMap(EffectType.class);
    tiles = new EnumMap(SpriteType.class);
    buffer = BufferUtils.createByteBuffer(0x100000);
    audioManager = new AudioContext();
    sounds = new EnumMap(SoundId.class);

    logger.debug("Class {} loaded.", Assets.class.getName());
  }
}
