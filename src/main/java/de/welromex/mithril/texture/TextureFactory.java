package de.welromex.mithril.texture;

import de.zenrarix.util.Images;
import de.zenrarix.util.Numbers;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The TextureFactory is used to load OpenGL textures based on standard images (via Java 2D).
 * 
 * This class uses byte based image data to upload texture data in the most compatible form possible.
 * 
 * The texture factory is also capable of producing mip-maps.
 * 
 * This factory will also ensure that duplicate texture references (based on file and texture settings) will share
 * the same underlying texture in the graphics system.
 */
public class TextureFactory {

    private static final Logger LOG = LoggerFactory.getLogger(TextureFactory.class);

    static {
        LOG.debug("Class {} loaded.", TextureFactory.class.getName());
    }

    /** List of weak references to all currently loaded {@code Texture2D}s. */
    protected List<WeakReference<Texture2D>> references = new ArrayList<>();

    public TextureFactory() {
        super();
    }

    /**
     * Create a new texture based on a standard image file.
     * 
     * @param file the name of the file to load
     * @return The texture read from the file
     */
    public Texture2D createTexture2D(final String file) {
        // -1 sizes mean the sizes come from the file; both filters NEAREST, no mip-maps.
        return createTexture2D(file, -1, -1, TextureFilter.NEAREST, TextureFilter.NEAREST, false);
    }

    /**
     * Create a new texture based on a standard, <code>imageWith</code> x <code>imageHeight</code> image file.
     * <p>
     * Depending on how the underlying hardware OpenGL implementation will interpret the texture data (usually x^2 texture
     * size), a larger texture with the next power of two size will be created. The texture factory does this
     * automatically for you.
     * <p>
     * <b>Note:</b> If <code>imageWidth</code> or <code>imageHeight</code> (or both) is <code>-1</code>, the image width
     * and/or height will be ignored and handled the same way as calling {@link #createTexture2D(String)}.
     * 
     * @param file the name of the file to load
     * @param imageWidth the x size of the image to load
     * @param imageHeight the y size of the image to load
     * @return The texture read from the file
     */
    public Texture2D createTexture2D(final String file, final int imageWidth, final int imageHeight) {
        return createTexture2D(file, imageWidth, imageHeight, TextureFilter.NEAREST, TextureFilter.NEAREST, false);
    }

    /**
     * Create a new texture based on a standard image file.
     * <p>
     * If <code>imageWidth</code> or <code>imageHeight</code> is <code>-1</code>, the respective size is taken from the
     * image file.
     * 
     * @param file the name of the file to load
     * @param imageWidth the x size of the image to load
     * @param imageHeight the y size of the image to load
     * @param width the width of the texture
     * @param height the height of the texture
     * @param minFilter the {@linkplain TextureFilter filter} to use when the texture is being minified
     * @param magFilter the {@linkplain TextureFilter filter} to use when the texture is being magnified
     * @param mipMapped whether to mip map the texture or not
     * @return The texture read from the file
     */
    public Texture2D createTexture2D(final String file, int imageWidth, int imageHeight, final int width,
            final int height, final TextureFilter minFilter, final TextureFilter magFilter, final boolean mipMapped) {
        LOG.debug("Creating texture from file \"{}\"...", file);

        // The file is read here only to fill in missing sizes; loadTextureData reads it again for
        // the pixels. Sizes given explicitly are used unchecked.
        if (imageWidth == -1 || imageHeight == -1) {
            final BufferedImage image = Images.loadBufferedImage(file);

            // Only byte rasters are accepted because the pixel data is later read as byte[] and
            // uploaded as GL_UNSIGNED_BYTE.
            if (image.getRaster().getTransferType() != DataBuffer.TYPE_BYTE) {
                throw new IllegalArgumentException("Image must be of type DataBuffer.TYPE_BYTE!");
            }

            final int realImageWidth = image.getWidth();
            final int realImageHeight = image.getHeight();

            if (imageWidth == -1) {
                imageWidth = realImageWidth;
            }
            // Keeps the width within 1 and the file's real width.
            imageWidth = Numbers.clamp(imageWidth, 1, realImageWidth);

            if (imageHeight == -1) {
                imageHeight = realImageHeight;
            }
            imageHeight = Numbers.clamp(imageHeight, 1, realImageHeight);
        }

        // ID -1 makes loadTextureData treat the texture as not yet loaded unless an equal one
        // donates its ID.
        final Texture2D texture = new Texture2D(file, imageWidth, imageHeight, width, height, -1, minFilter,
                magFilter, mipMapped);
        loadTextureData(texture);
        return texture;
    }

    /**
     * Create a new texture based on a standard, <code>imageWidth</code> x <code>imageHeight</code> image file.
     * <p>
     * Depending on how the underlying hardware OpenGL implementation will interpret the texture data, a larger texture
     * with a <code>2^n</code> size will be created. The texture factory does this automatically for you, based on
     * <code>imageWidth</code> and <code>imageHeight</code>.
     * 
     * @param file the name of the file to load
     * @param imageWidth the x size of the image to load
     * @param imageHeight the y size of the image to load
     * @param minFilter the {@linkplain TextureFilter filter} to use when the texture is being minified
     * @param magFilter the {@linkplain TextureFilter filter} to use when the texture is being magnified
     * @param mipMapped whether to mip map the created texture instance or not
     * @return The texture read from the file
     */
    public Texture2D createTexture2D(final String file, final int imageWidth, final int imageHeight,
            final TextureFilter minFilter, final TextureFilter magFilter, final boolean mipMapped) {
        // The storage size is derived from the image size; a -1 size is read from the file first.
        final BufferedImage image = (imageWidth == -1 || imageHeight == -1) ? Images.loadBufferedImage(file) : null;
        final int texWidth = Numbers.leastPowerOfTwo(imageWidth == -1 ? image.getWidth() : imageWidth);
        final int texHeight = Numbers.leastPowerOfTwo(imageHeight == -1 ? image.getHeight() : imageHeight);
        return createTexture2D(file, imageWidth, imageHeight, texWidth, texHeight, minFilter, magFilter, mipMapped);
    }

    /**
     * Create a new texture based on a standard image file.
     * 
     * @param file the name of the file to load
     * @param minFilter the {@linkplain TextureFilter filter} to use when the texture is being minified
     * @param magFilter the {@linkplain TextureFilter filter} to use when the texture is being magnified
     * @param mipMapped whether to mip map the texture or not
     * @return The texture read from the file
     */
    public Texture2D createTexture2D(final String file, final TextureFilter minFilter, final TextureFilter magFilter,
            final boolean mipMapped) {
        return createTexture2D(file, -1, -1, minFilter, magFilter, mipMapped);
    }

    /**
     * Create an OpenGL texture in the graphics system
     * 
     * @return The ID allocated to this texture in the underlying graphics system
     */
    private int createTextureID() {
        final IntBuffer dummy = BufferUtils.createIntBuffer(1);
        // The buffer has one slot, so one name is generated; it is read from position 0.
        GL11.glGenTextures(dummy);
        return dummy.get();
    }

    /**
     * Load the data for the given texture.
     * <p>
     * If there has already been a texture loaded with the same properties, the <code>texture</code>'s binding ID will be
     * set to the same value as the loaded one. Otherwise the image data is loaded into a new OpenGL texture.
     * 
     * @param texture The texture to be loaded.
     */
    protected void loadTextureData(final Texture2D texture) {
        LOG.debug("Loading image data for {}...", texture);

        // Check if texture already exists anywhere
        for (final WeakReference<Texture2D> refTex : this.references) {
            // Collected textures yield null here, and equals(null) is false, so cleared references
            // are skipped.
            final Texture2D loaded = refTex.get();
            if (texture.equals(loaded)) {
                // Sharing the name means no second upload; the first equal texture found wins.
                texture.textureID = loaded.textureID;
                LOG.debug("Identical texture {} already loaded.", loaded);
                break;
            }
        }

        // Still -1 when nothing matched, so the image is loaded and uploaded now.
        if (!texture.isValid()) {
            final BufferedImage image = Images.loadBufferedImage(texture.file);

            if (image.getRaster().getTransferType() != DataBuffer.TYPE_BYTE) {
                throw new IllegalArgumentException("Image must be of type DataBuffer.TYPE_BYTE!");
            }

            // Allocate a OpenGL texture
            texture.textureID = createTextureID();

            // Uploads before registering, so the list only ever gains textures that already hold a
            // valid name.
            loadTextureData(texture, image);

            // Keep track of this texture so identical ones can share it
            this.references.add(new WeakReference<>(texture));
        }
    }

    private void loadTextureData(final Texture2D texture, final BufferedImage image) {
        // Get the file format (RGB or RGBA)
        final int sourcePixelFormat = image.getColorModel().hasAlpha() ? GL11.GL_RGBA : GL11.GL_RGB;
        // Bytes per pixel; must agree with sourcePixelFormat or the buffer and the upload disagree
        // in size.
        final int bytes = sourcePixelFormat == GL11.GL_RGBA ? 4 : 3;

        // Load all image data and put it into a temporary byte buffer
        final int copyWidth = Math.min(image.getWidth(), texture.width);
        final int copyHeight = Math.min(image.getHeight(), texture.height);
        final byte[] data = (byte[]) image.getRaster().getDataElements(0, 0, copyWidth, copyHeight, null);
        // Raster data is taken from the top-left, limited to the raster's bounds, and copied row by
        // row into the full storage size, e.g. 1024 x 1024 RGBA is 4194304 bytes.
        final ByteBuffer textureBuffer = BufferUtils.createByteBuffer(texture.width * texture.height * bytes);
        for (int y = 0; y < copyHeight; y++) {
            textureBuffer.position(y * texture.width * bytes);
            textureBuffer.put(data, y * copyWidth * bytes, copyWidth * bytes);
        }
        // put() left the position at the end; rewinding lets GL read from the first byte.
        textureBuffer.rewind();

        // glTexParameteri and the upload act on the bound texture, so binding has to come first.
        texture.bind();

        // Fill the entire texture repeatedly
        GL11.glTexParameteri(texture.target, GL11.GL_TEXTURE_WRAP_S, GL11.GL_REPEAT);
        // Coordinates outside 0..1 wrap around on both axes.
        GL11.glTexParameteri(texture.target, GL11.GL_TEXTURE_WRAP_T, GL11.GL_REPEAT);

        // Set texture filters
        GL11.glTexParameteri(texture.target, GL11.GL_TEXTURE_MIN_FILTER, texture.minFilter.getGLConstant());
        GL11.glTexParameteri(texture.target, GL11.GL_TEXTURE_MAG_FILTER, texture.magFilter.getGLConstant());

        // Depending on the mip-map setting, load the texture in different ways
        if (texture.mipMapped) {
            // Builds and uploads every mip level from this one buffer.
            GLU.gluBuild2DMipmaps(texture.target, sourcePixelFormat, texture.width, texture.height, sourcePixelFormat,
                    GL11.GL_UNSIGNED_BYTE, textureBuffer);
        } else {
            // Uploads only the base level; no mip levels exist in this branch.
            GL11.glTexImage2D(texture.target, // gl target
                    0, // level - the level-of-detail number - 0 is base, n is the nth mipmap reduction image
                    sourcePixelFormat, // internal format to store the texture data in the GL
                    texture.width, // texture width
                    texture.height, // texture height
                    0, // border (we do not want any)
                    sourcePixelFormat, // the format that we wrote the texture data buffer in
                    GL11.GL_UNSIGNED_BYTE, // we stored the texture data as an array of bytes (unsigned)
                    textureBuffer); // pass in the data buffer we have created to the GL
        }

        LOG.debug("{} loaded.", texture);
    }

    /**
     * Notify the factory that a texture has been destroyed.
     * <p>
     * This removes the texture from the factory's list of loaded textures.
     * 
     * @param texture The texture that has been destroyed
     */
    protected void notifyDestroyed(final Texture2D texture) {
        // Equality is by file and settings, so the first equal entry is removed, which need not be
        // this very instance.
        final Iterator<WeakReference<Texture2D>> iter = this.references.iterator();
        while (iter.hasNext()) {
            // Cleared references give null and never match.
            if (texture.equals(iter.next().get())) {
                iter.remove();
                LOG.debug("{} destroyed.", texture);
                break;
            }
        }
    }

}
