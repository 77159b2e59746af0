package de.welromex.mithril.texture;

import de.welromex.mithril.Mithril;
import de.welromex.mithril.Toolkit;

import java.nio.IntBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One OpenGL 2D texture whose storage (width x height) may be larger than the image it holds; maxS
 * and maxT mark where the image ends inside it.
 */
public class Texture2D implements Texture {

    private static final Logger LOG = LoggerFactory.getLogger(Texture2D.class);

    static {
        LOG.debug("Class {} loaded.", Texture2D.class.getName());
    }

    /** The file where this image is located. */
    protected String file;

    /** The width of the underlying image. */
    protected int imageWidth;

    /** The height of the underlying image. */
    protected int imageHeight;

    /**
     * The max value of <code>S</code> (along the x axis) for the given <code>imageWidth</code> and texture width;<br>
     * (<code>[texture width] = 2^n</code>)
     */
    protected float maxS;

    /**
     * The max value of <code>T</code> (along the y axis) for the given <code>imageHeight</code> and texture height;<br>
     * (<code>[texture height] = 2^n</code>)
     */
    protected float maxT;

    /** The {@linkplain TextureFilter filter} to use when the texture is being minified. */
    protected TextureFilter minFilter;

    /** The {@linkplain TextureFilter filter} to use when the texture is being magnified. */
    protected TextureFilter magFilter;

    /** Whether the texture is being mip-mapped. */
    protected boolean mipMapped;

    /**
     * Always GL_TEXTURE_2D; set once in the constructor.
     */
    protected int target;

    /**
     * OpenGL texture name; -1 until the factory loads or shares one and again after destroy().
     * Equal textures may hold the same name.
     */
    protected int textureID;

    /**
     * Storage size of the texture, which can exceed imageWidth and imageHeight.
     */
    protected int width;

    protected int height;

    protected Texture2D(final String file, final int imageWidth, final int imageHeight, final int texWidth,
            final int texHeight, final int textureID, final TextureFilter minFilter, final TextureFilter magFilter,
            final boolean mipMapped) {
        this.file = file;
        this.width = texWidth;
        this.height = texHeight;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;

        // Fraction of the storage the image covers, e.g. an 800 pixel wide image in a 1024 wide
        // texture gives maxS 0.78125.
        this.maxS = (float) imageWidth / (float) texWidth;
        this.maxT = (float) imageHeight / (float) texHeight;

        this.target = GL11.GL_TEXTURE_2D;
        this.textureID = textureID;

        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.mipMapped = mipMapped;
    }

    /**
     * Bind the specified OpenGL texture.
     */
    public void bind() {
        GL11.glBindTexture(this.target, this.textureID);
    }

    /**
     * Disposes this texture when it is no longer needed.
     * <p>
     * This actually destroys the underlying texture image data in OpenGL and removes it from the texture reference
     * list for the factory from which it was originally loaded.
     * <p>
     * <b>Warning:</b> Any further attempts to use the Texture may cause unpredictable results, and/or errors!
     */
    public void destroy() {
        // put() leaves position 1 and limit 1; flip() resets position to 0 so glDeleteTextures
        // sees one remaining name instead of none.
        final IntBuffer i = BufferUtils.createIntBuffer(1).put(this.textureID);
        i.flip();
        GL11.glDeleteTextures(i);
        // The deleted name is also the one the factory handed to any equal texture that matched
        // this one.
        Mithril.getMithril().getTextureFactory().notifyDestroyed(this);
        this.textureID = -1;
    }

    /**
     * Compare two textures, returning true if they represent the same image
     * 
     * @param obj The other texture to compare to
     * @return True if the textures represent the same image
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        final Texture2D other = (Texture2D) obj;
        // Compares file, image size, filters and mip flag only; texture size and ID are left out,
        // which lets the factory match a new texture to a loaded one.
        return other.file.equals(this.file) && other.imageWidth == this.imageWidth
                && other.imageHeight == this.imageHeight && other.minFilter.equals(this.minFilter)
                && other.magFilter.equals(this.magFilter) && other.mipMapped == this.mipMapped;
    }

    /**
     * @see de.welromex.mithril.texture.Texture#getFile()
     */
    @Override
    public String getFile() {
        return this.file;
    }

    public int getHeight() {
        return this.height;
    }

    public int getImageHeight() {
        return this.imageHeight;
    }

    public int getImageWidth() {
        return this.imageWidth;
    }

    /**
     * @see de.welromex.mithril.texture.Texture#getMagFilter()
     */
    @Override
    public TextureFilter getMagFilter() {
        return this.magFilter;
    }

    /**
     * @see de.welromex.mithril.texture.Texture#getMinFilter()
     */
    @Override
    public TextureFilter getMinFilter() {
        return this.minFilter;
    }

    /**
     * Converts a pixel column to an S coordinate over the storage width, e.g. x 256 in a 1024 wide
     * texture gives 0.25.
     */
    public float getS(final int x) {
        return (float) x / this.width;
    }

    public float getSMax() {
        return this.maxS;
    }

    public float getT(final int y) {
        return (float) y / this.height;
    }

    public float getTMax() {
        return this.maxT;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isMipMapped() {
        return this.mipMapped;
    }

    /**
     * Returns whether this {@code Texture2D} can be used for drawing operations or not.
     * <p>
     * A texture is considered valid as long as it holds a positive texture ID, i.e. it has been loaded and
     * {@link #destroy()} has not been called.
     * 
     * @return whether this {@code Texture2D} can be used
     */
    public boolean isValid() {
        // glGenTextures never hands out 0, so any name it returns passes; -1 marks not loaded or
        // destroyed.
        return this.textureID > 0;
    }

    /**
     * Draws the image at its pixel size with texture coordinates ending at maxS and maxT, so the
     * unused storage is never shown.
     */
    public void render(final int x, final int y) {
        GL11.glPushMatrix();
        bind();

        GL11.glTranslatef(x, y, 0);

        // In the default texture environment the current color multiplies each texel; white leaves
        // the texture colors unchanged.
        Toolkit.glColor(ReadableColor.WHITE);

        GL11.glBegin(GL11.GL_QUADS);
        {
            GL11.glTexCoord2f(0, 0);
            GL11.glVertex2f(0, 0);
            GL11.glTexCoord2f(0, this.maxT);
            GL11.glVertex2f(0, this.imageHeight);
            GL11.glTexCoord2f(this.maxS, this.maxT);
            GL11.glVertex2f(this.imageWidth, this.imageHeight);
            GL11.glTexCoord2f(this.maxS, 0);
            GL11.glVertex2f(this.imageWidth, 0);
        }
        GL11.glEnd();

        GL11.glPopMatrix();
    }

    /**
     * Returns a string representation of this {@code Texture2D}.
     * <p>
     * <b>Format:</b>
     * 
     * <pre>
     * "Texture2D [file="{@code <file>}", width={@code <texture width>}, height={@code <texture heigth>}\
     * , image=({@code <image width>}x{@code <image height>}), id={@code <ID>}]</pre>
     * 
     * <p>
     * <b>Example:</b>
     * 
     * <pre>
     * Texture2D [file="res/img/button.png", width=1024, height=1024, image=(800x512), id=1]</pre>
     * 
     * @return a string representation of this object
     */
    @Override
    public String toString() {
        return "Texture2D [file=\"" + this.file + "\", width=" + this.width + ", height=" + this.height + ", image=("
                + this.imageWidth + "x" + this.imageHeight + "), id=" + this.textureID + "]";
    }

}
