/*
 * Loads an image from a classpath resource, a file or a stream through ImageIO and redraws it into
 * a new 4-byte ABGR image wrapped in a Texture, so every Texture gets the same pixel layout
 * whatever the source format.
 */
package de.welromex.mithril.particle;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

public class ImageIOTool {

	private static final int	IMAGETYPE	= BufferedImage.TYPE_4BYTE_ABGR;

	public static Texture buildFrame( String path ) throws IOException {
		// Class.getResource resolves a path without a leading slash relative to this class's
		// package.
		URL pathToResource = ImageIOTool.class.getResource( path );
		if ( pathToResource == null ) {
			throw new IOException( "Resource '" + path + "' not found" );
		}

		try ( InputStream stream = pathToResource.openStream() ) {
			return buildFrame( stream );
		}
	}

	public static Texture buildFrame( File file ) throws IOException {
		try ( InputStream stream = new FileInputStream( file ) ) {
			return buildFrame( stream );
		}
	}

	public static Texture buildFrame( InputStream stream ) throws IOException {
		Image image = ImageIO.read( stream );
		// ImageIO.read returns null when no installed reader accepts the data.
		if ( image == null ) {
			throw new IOException( "Unsupported image format" );
		}
		BufferedImage resultImage = new BufferedImage( image.getWidth( null ), image.getHeight( null ), IMAGETYPE );
		resultImage.createGraphics().drawImage( image, 0, 0, null );
		return new Texture( resultImage );
	}
}
