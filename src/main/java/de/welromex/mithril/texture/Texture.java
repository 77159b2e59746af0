package de.welromex.mithril.texture;

/**
 * An object that can be used as an image that contains color data.
 */
public interface Texture {

    /**
     * Returns the file of the image.
     * 
     * @return the file of the image
     */
    String getFile();

    /**
     * Returns the {@linkplain TextureFilter filter} to use when the texture is being magnified.
     * 
     * @return the magnify texture filter
     */
    TextureFilter getMagFilter();

    /**
     * Returns the {@linkplain TextureFilter filter} to use when the texture is being minified.
     * 
     * @return the minify texture filter
     */
    TextureFilter getMinFilter();

}
