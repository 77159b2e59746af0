package de.welromex.mithril.font;

import de.welromex.mithril.Alignment;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.sprite.Sprite;
import de.welromex.mithril.texture.Texture2D;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.lwjgl.opengl.GL11;
import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>Font</code> is a renderable pixel font whose glyphs are stored in a
 * texture page. The accompanying metadata is read as little-endian values and
 * is used as a road map to locate the rectangular image data of every glyph
 * inside the texture page. A letter spacing of a single pixel is applied,
 * which can be increased by the <code>spacing</code> constructor argument.
 * <p>
 * Use {@link Stylus Stylus} for rendering with stored colors and an optional
 * shadow.
 * 
 * @see Stylus
 * @see Toolkit
 * @see Alignment
 * @see Texture2D
 * 
 */
public class Font {
	
	/** Instance of {@link Logger Logger} */
	private static final Logger LOG = LoggerFactory.getLogger(Font.class);
	
	static {
		LOG.debug("Class {} loaded.", Font.class.getName());
	}
	
	/** Number of pixels to add around each glyph on all four edges */
	private int border;
	
	/** Amount of pixels to grow the letter spacing */
	private int spacing;
	
	/** Height of every character in pixels */
	protected int charHeight;
	
	/** Relation between glyphs and it's representative number */
	protected int[] charToIndex;
	
	/** Character code of every glyph */
	protected int[] code;
	
	/** X-Coordinates of the texture page */
	protected int[] imgX;
	
	/** Y-Coordinates of the texture page */
	protected int[] imgY;
	
	/** Character width in pixels */
	protected int[] width;
	
	/** Character height in pixels */
	protected int[] height;
	
	/** Render offset on the x-axis (horizontal kerning) in pixels */
	protected int[] offsetX;
	
	/** Horizontal trailing extent of every glyph in pixels */
	protected int[] trailingX;
	
	/** Lowest character code found in the file */
	protected int codeMin;
	
	/** Highest character code found in the file */
	protected int codeMax;
	
	/** Range to that <code>codeMax</code> and <code>codeMin</code> relate to */
	protected int codeRange;
	
	/** Texture page reference that stores the font glyphes */
	protected Texture2D texture;
	
	/**
	 * Constructs a font object based on a texture page and it's corresponding
	 * metadata. The units are in pixel.
	 * The constructor reads the content of <code>metadata</code> once, the
	 * stream will be invalid thereafter. Note that <code>Font</code> does not
	 * check for correctness of the data.
	 * 
	 * @param texture
	 *            Reference to a texture page that stores font glyphs
	 * @param metadata
	 *            Font metadata
	 * 
	 * @throws IOException
	 *             in case of any I/O error
	 */
	public Font(Texture2D texture, InputStream metadata) throws IOException {
		this(texture, metadata, 0, 0);
	}
	
	/**
	 * Constructs a font object based on a texture page and it's corresponding
	 * metadata. The units are in pixels. The custom parameters
	 * <code>border</code> and <code>spacing</code> are useful if two or more
	 * fonts with different dimensions are meant to appear alongside. The
	 * execution time is linear to the amount of glyphs the font object comprises
	 * of. Note that <code>Font</code> does not check for correctness of the data.
	 * 
	 * @param texture
	 *            Any reference to a texture page
	 * @param metadata
	 *            Font metadata
	 * @param border
	 *            The amount of pixels to add around every glyph
	 * @param spacing
	 *            The amount of pixels to add to the letter spacing
	 * 
	 * @throws IOException
	 *             in case of any I/O error
	 */
	public Font(Texture2D texture, InputStream metadata, int border, int spacing)
			throws IOException {
		// The metadata is a 20-byte header (10 skipped bytes, glyph count, 2 skipped bytes, lowest
		// code, highest code, line height) followed by one 16-byte record per glyph. Nothing is
		// validated: a glyph code below codeMin or above codeMax fails with
		// ArrayIndexOutOfBoundsException in the body loop.
		this.texture = texture;
		this.border = border;
		this.spacing = spacing;
		
		// ----------------------------------------------------------- HEADER
		
		metadata.skip(10);
		// All per-glyph arrays share this length. They are indexed by the glyph's position in the
		// file, not by its character code. charToIndex maps from code to that position.
		final int amount = readShortLittleEndian(metadata);
		this.code = new int[amount];
		this.imgX = new int[amount];
		this.imgY = new int[amount];
		this.width = new int[amount];
		this.height = new int[amount];
		this.offsetX = new int[amount];
		this.trailingX = new int[amount];
		
		metadata.skip(2);
		this.codeMin = readShortLittleEndian(metadata);
		this.codeMax = readShortLittleEndian(metadata);
		// The range includes both ends, so codes 32 to 126 give 95 slots. The short cast wraps a
		// range above 32767 to a negative value, and the allocation below then throws
		// NegativeArraySizeException.
		this.codeRange = (short) (codeMax - codeMin + 1);
		this.charToIndex = new int[codeRange];
		// -1 marks a code inside the range that has no glyph. Every lookup checks for it and skips
		// the character entirely.
		for (int i = 0; i < codeRange; i++) {
			charToIndex[i] = -1;
		}
		this.charHeight = readShortLittleEndian(metadata);
		
		// ----------------------------------------------------------- BODY
		
		for (int i = 0; i < amount; i++) {
			// Each record holds the code, 2 skipped bytes, then texture x, y, width, height, x
			// offset and trailing extent, all signed 16-bit little-endian. A duplicate code
			// overwrites the earlier mapping, so the later record wins.
			code[i] = readShortLittleEndian(metadata);
			charToIndex[(short) (code[i] - codeMin)] = (short) i;
			metadata.skip(2);
			imgX[i] = readShortLittleEndian(metadata);
			imgY[i] = readShortLittleEndian(metadata);
			width[i] = readShortLittleEndian(metadata);
			height[i] = readShortLittleEndian(metadata);
			offsetX[i] = readShortLittleEndian(metadata);
			trailingX[i] = readShortLittleEndian(metadata);
		}
		
	}
	
	// --------------------------------------------------------- PRIVATE METHODS
	
	/**
	 * The width of a single glyph in pixels: the larger of its width and its
	 * trailing extent, plus a single pixel of spacing.
	 * 
	 * @return width of a single character in pixels including spacing
	 */
	private int charWidth(int index) {
		// Example: width 5 and trailing extent 7 give an advance of 8. The spacing field is added
		// by the callers, not here.
		return Math.max(width[index], trailingX[index]) + 1;
	}
	
	/**
	 * Helper to read in the stream contents as little endian.
	 * <hr />
	 * 
	 * @return 16-Bit
	 * 
	 * @throws IOException
	 */
	private short readShortLittleEndian(InputStream in) throws IOException {
		// The low byte comes first: bytes 0x34, 0x12 yield 0x1234 (4660). The short cast
		// sign-extends, so 0xFF, 0xFF yields -1. At end of stream read() returns -1, which also
		// makes the result -1, and no exception is raised.
		int low = in.read();
		int high = in.read();
		return (short) (high << 8 | low);
	}
	
	// ---------------------------------------------------------- PUBLIC METHODS
	
	/**
	 * The height of a single line in pixels.
	 * <hr />
	 * 
	 * @return height of a single line in pixels
	 */
	public int getHeight() {
		return charHeight;
	}
	
	/**
	 * The height of a single line of text in pixels. Line breaks are not
	 * taken into account.
	 * <hr />
	 * 
	 * @param text
	 *            given line
	 * 
	 * @return height in pixels, or 0 for a <code>null</code> or empty string
	 */
	public int getHeight(String text) {
		return (text == null || text.length() < 1) ? 0 : charHeight;
	}
	
	/**
	 * The height of a multi-line text in pixels, without line spacing.
	 * <hr />
	 * 
	 * @param text
	 *            multi-line text
	 * 
	 * @return height of a multi-line text in pixels
	 */
	public int getHeight(String[] text) {
		if (text == null) {
			return 0;
		}
		// Lines are stacked without gaps. Line spacing is not included, unlike the block height
		// used by the multi-line render.
		return charHeight * text.length;
	}
	
	/**
	 * The width of a string in pixels.
	 * <hr />
	 * 
	 * @param text
	 *            text to measure
	 * 
	 * @return width of a string in pixels
	 */
	public int getWidth(String text) {
		return getWidth(text, null, null);
	}
	
	/**
	 * The width of a string in pixels.
	 * <hr />
	 * 
	 * @param text
	 *            text to measure
	 * @param specialChars
	 *            String of special characters
	 * @param specialSprites
	 *            Array of special sprites. Must have same length as <code>
	 *            specialChars</code>
	 * 
	 * @return width of a string in pixels
	 */
	public int getWidth(String text, String specialChars, Sprite[] specialSprites) {
		// Null or empty text measures 0 without touching specialSprites.
		if (text == null || text.length() < 1) {
			return 0;
		}
		int w = 0;
		int index;
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			index = -1;
			// A special character takes precedence over a font glyph with the same code. Its
			// advance is the sprite width plus one pixel, without the font's spacing.
			// specialSprites needs an entry for every index of specialChars.
			if (specialChars != null) {
				index = specialChars.indexOf(c);
			}
			if (specialChars != null && index > -1) {
				w += specialSprites[index].getData().getWidth() + 1;
			} else if (c - codeMin >= 0 && c - codeMin < charToIndex.length) {
				index = charToIndex[c - codeMin];
				if (index == -1) {
					continue;
				}
				w += charWidth(index) + spacing;
			}
		}
		// Every advance includes a one-pixel gap after the glyph, and only that last pixel is
		// removed. With spacing 0, two glyphs of width 5 give 6 + 6 - 1 = 11. With spacing 2 they
		// give 15. A text whose characters all lack glyphs gives -1.
		return w - 1;
	}
	
	/**
	 * The width of a (multi-line) text in pixels.
	 * 
	 * @param text
	 *            text to measure
	 * 
	 * @return width of a text in pixels
	 */
	public int getWidth(String[] text) {
		return getWidth(text, null, null);
	}
	
	/**
	 * The width of a (multi-line) text in pixels.
	 * <hr />
	 * 
	 * @param text
	 *            text to measure
	 * @param specialChars
	 *            String of special characters
	 * @param specialSprites
	 *            Array of special sprites. Must have same length as <code>
	 *            specialChars</code>
	 * 
	 * @return width of a text in pixels
	 */
	public int getWidth(String[] text, String specialChars, Sprite[] specialSprites) {
		// A null array gives 0. Null entries measure 0, because the single-line overload accepts
		// null.
		if (text == null) {
			return 0;
		}
		int maxWidth = 0;
		int w;
		for (int i = 0; i < text.length; i++) {
			w = getWidth(text[i], specialChars, specialSprites);
			// only the longest scanline matters
			if (maxWidth < w) {
				maxWidth = w;
			}
		}
		return maxWidth;
	}
	
	/**
	 * Checks if a given string contains a line break.
	 * Only the escape sequence <code>\n</code> is accepted.
	 * <hr />
	 * 
	 * @param text
	 *            text to check
	 * 
	 * @return <code>true</code> only if any part of the given string is a line
	 *         break
	 */
	public boolean hasLineBreak(String text) {
		// text must not be null. Unlike getWidth, there is no null check here.
		return (text.indexOf("\n") > -1);
	}
	
	/**
	 * Convenience method that renders a single line. Convenience wrapper for
	 * {@link #render(int, int, Alignment, String, ReadableColor, ReadableColor, float, float, float, String, Sprite[]) render}.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param alignment
	 *            effects where (x|y) refers to
	 * @param text
	 *            text string
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 */
	public void render(int x, int y, Alignment alignment, String text,
			ReadableColor colorTop, ReadableColor colorBottom) {
		render(x, y, alignment, text, colorTop, colorBottom, null, null);
	}
	
	/**
	 * Convenience method that renders a single line. Convenience wrapper for
	 * {@link #render(int, int, Alignment, String, ReadableColor, ReadableColor, float, float, float, String, Sprite[]) render}.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param alignment
	 *            effects where (x|y) refers to
	 * @param text
	 *            text string
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 * @param opacity
	 *            Sets the overall opacity of the text
	 * @param rotation
	 *            Rotation value; not applied by this implementation
	 * @param scaling
	 *            Determines a geometric scaling factor
	 */
	public void render(int x, int y, Alignment alignment, String text,
			ReadableColor colorTop, ReadableColor colorBottom, float opacity, float rotation, float scaling) {
		render(x, y, alignment, text, colorTop, colorBottom, opacity, rotation, scaling, null, null);
	}
	
	/**
	 * Convenience method that renders a single line. Convenience wrapper for
	 * {@link #render(int, int, Alignment, String, ReadableColor, ReadableColor, float, float, float, String, Sprite[]) render}.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param alignment
	 *            effects where (x|y) refers to
	 * @param text
	 *            text string
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 * @param specialChars
	 *            String of special characters
	 * @param specialSprites
	 *            Array of special sprites. Must have same length as <code>
	 *            specialChars</code>
	 */
	public void render(int x, int y, Alignment alignment, String text,
			ReadableColor colorTop, ReadableColor colorBottom, String specialChars, Sprite[] specialSprites) {
		render(x, y, alignment, text, colorTop, colorBottom, 1.0f, 0f, 1.0f, specialChars, specialSprites);
	}
	
	/**
	 * <p>
	 * Aligns a single line of text relative to <code>(x|y)</code> and passes it to
	 * {@link #renderUnaligned(int, int, String, ReadableColor, ReadableColor, float, float, float, String, Sprite[]) renderUnaligned}.
	 * </p>
	 * <hr />
	 * 
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param alignment
	 *            effects <code>(x|y)</code> to refer
	 * @param text
	 *            text string
	 * @param colorTop
	 *            upper color to use with gradient
	 * @param colorBottom
	 *            lower color to use with gradient
	 * @param opacity
	 *            Sets the overall opacity of the text
	 * @param rotation
	 *            Rotation value; not applied by this implementation
	 * @param scaling
	 *            Determines a geometric scaling factor
	 * @param specialChars
	 *            String of special characters
	 * @param specialSprites
	 *            Array of special sprites. Must have same length as
	 *            <code>specialChars</code>
	 */
	public void render(int x, int y, Alignment alignment, String text,
			ReadableColor colorTop, ReadableColor colorBottom, float opacity, float rotation, float scaling, String specialChars, Sprite[] specialSprites) {
		// alignment must not be null. Offsets use the scaled size, because renderUnaligned scales
		// around the shifted origin. The right and bottom variants subtract one less, so the last
		// pixel column or row lands on x or y. A width of 40 at scaling 2 moves x by 79 for right
		// alignment and by 40 for centering. The int cast truncates toward zero.
		switch (alignment) {
			case TOP_LEFT: { // left
				break;
			}
			case TOP_CENTER: { // center
				x = (int) (x - (scaling * getWidth(text, specialChars, specialSprites)) / (float) 2);
				break;
			}
			case TOP_RIGHT: { // right
				x = (int) (x - (scaling * getWidth(text, specialChars, specialSprites) - 1));
				break;
			}
			case CENTER_LEFT: { // middle
				y = (int) (y - (scaling * charHeight) / (float) 2);
				break;
			}
			case CENTER: { // middle
				x = (int) (x - (scaling * getWidth(text, specialChars, specialSprites)) / (float) 2);
				y = (int) (y - (scaling * charHeight) / (float) 2);
				break;
			}
			case CENTER_RIGHT: { // middle
				x = (int) (x - (scaling * getWidth(text, specialChars, specialSprites) - 1));
				y = (int) (y - (scaling * charHeight) / (float) 2);
				break;
			}
			case BOTTOM_LEFT: { // bottom
				y = (int) (y - (scaling * charHeight - 1));
				break;
			}
			case BOTTOM_CENTER: { // bottom
				x = (int) (x - (scaling * getWidth(text, specialChars, specialSprites)) / (float) 2);
				y = (int) (y - (scaling * charHeight - 1));
				break;
			}
			case BOTTOM_RIGHT: { // bottom
				x = (int) (x - (scaling * getWidth(text, specialChars, specialSprites) - 1));
				y = (int) (y - (scaling * charHeight - 1));
				break;
			}
			default: {
				break;
			}
		}
		renderUnaligned(x, y, text, colorTop, colorBottom, opacity, rotation, scaling, specialChars, specialSprites);
	}
	
	/**
	 * Convenience method that renders a (multi-line) text. Convenience wrapper
	 * for {@link #render(int, int, Alignment, String[], ReadableColor, ReadableColor, float, float, float, int, String, Sprite[]) render}.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param alignment
	 *            effects where (x|y) refers to
	 * @param text
	 *            text string
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 */
	public void render(int x, int y, Alignment alignment, String[] text,
			ReadableColor colorTop, ReadableColor colorBottom) {
		render(x, y, alignment, text, colorTop, colorBottom, 1f, 0f, 1.0f, 0, null, null);
	}
	
	/**
	 * Convenience method that renders a (multi-line) text. Convenience wrapper
	 * for {@link #render(int, int, Alignment, String[], ReadableColor, ReadableColor, float, float, float, int, String, Sprite[]) render}.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param alignment
	 *            effects where (x|y) refers to
	 * @param text
	 *            text string
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 * @param opacity
	 *            Sets the overall opacity of the text
	 * @param rotation
	 *            Rotation value; not applied by this implementation
	 * @param scaling
	 *            Determines a geometric scaling factor
	 * @param lineSpacing
	 *            Amount of pixels to add between every line
	 */
	public void render(int x, int y, Alignment alignment, String[] text,
			ReadableColor colorTop, ReadableColor colorBottom, float opacity, float rotation, float scaling, int lineSpacing) {
		render(x, y, alignment, text, colorTop, colorBottom, opacity, rotation, scaling, lineSpacing, null, null);
	}
	
	/**
	 * <p>
	 * Aligns a multi-line text relative to <code>(x|y)</code> and passes it to
	 * {@link #renderUnaligned(int, int, String[], ReadableColor, ReadableColor, float, float, float, int, String, Sprite[]) renderUnaligned}.
	 * </p>
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param alignment
	 *            effects where (x|y) refers to
	 * @param text
	 *            multi-line text
	 * @param colorTop
	 *            upper color to use with gradient
	 * @param colorBottom
	 *            lower color to use with gradient
	 * @param opacity
	 *            Sets the overall opacity of the text
	 * @param rotation
	 *            Rotation value; not applied by this implementation
	 * @param scaling
	 *            Determines a geometric scaling factor
	 * @param lineSpacing
	 *            Amount of pixels to add between every line
	 * @param specialChars 
	 * 				String of special characters
	 * @param specialSprites 
	 * 				Array of special sprites. Must have same length as
	 *            	<code>specialChars</code>
	 */
	public void render(int x, int y, Alignment alignment, String[] text,
			ReadableColor colorTop, ReadableColor colorBottom, float opacity, float rotation, float scaling, int lineSpacing,
			String specialChars, Sprite[] specialSprites) {
		// Offsets here are integer and unscaled, unlike the single-line variant. Horizontal
		// alignment uses the widest line, so all lines share one left edge. The block height is
		// charHeight * n + lineSpacing * (n - 1): 3 lines of height 10 with spacing 2 give 34, so
		// centering moves y by 17 and bottom alignment by 33. text must not be null.
		switch (alignment) {
			case TOP_LEFT: { // left
				break;
			}
			case TOP_CENTER: { // center
				x -= getWidth(text, specialChars, specialSprites) / 2;
				break;
			}
			case TOP_RIGHT: { // right
				x -= getWidth(text, specialChars, specialSprites) - 1;
				break;
			}
			case CENTER_LEFT: { // middle
				y -= (charHeight * text.length + lineSpacing
						* (text.length - 1)) / 2;
				break;
			}
			case CENTER: { // middle
				x -= getWidth(text, specialChars, specialSprites) / 2;
				y -= (charHeight * text.length + lineSpacing
						* (text.length - 1)) / 2;
				break;
			}
			case CENTER_RIGHT: { // middle
				x -= getWidth(text, specialChars, specialSprites) - 1;
				y -= (charHeight * text.length + lineSpacing
						* (text.length - 1)) / 2;
				break;
			}
			case BOTTOM_LEFT: { // bottom
				y -= (charHeight * text.length + lineSpacing
						* (text.length - 1)) - 1;
				break;
			}
			case BOTTOM_CENTER: { // bottom
				x -= getWidth(text, specialChars, specialSprites) / 2;
				y -= (charHeight * text.length + lineSpacing
						* (text.length - 1)) - 1;
				break;
			}
			case BOTTOM_RIGHT: { // bottom
				x -= getWidth(text, specialChars, specialSprites) - 1;
				y -= (charHeight * text.length + lineSpacing
						* (text.length - 1)) - 1;
				break;
			}
			default: {
				break;
			}
		}
		renderUnaligned(x, y, text, colorTop, colorBottom, opacity, rotation, scaling, lineSpacing, specialChars, specialSprites);
	}
	
	/**
	 * Renders a single line without respect of any text alignment.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param text
	 *            single-line text
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 * @param opacity
	 *            Sets the overall opacity of the text
	 * @param rotation
	 *            Rotation value; not applied by this implementation
	 * @param scaling
	 *            Determines a geometric scaling factor
	 */
	protected void renderUnaligned(int x, int y, String text, ReadableColor colorTop, ReadableColor colorBottom,
			float opacity, float rotation, float scaling) {
		renderUnaligned(x, y, text, colorTop, colorBottom, opacity, rotation, scaling, null, null);
	}
	
	/**
	 * Renders a single line without respect of any text alignment.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param text
	 *            single-line text
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 * @param opacity
	 *            Sets the overall opacity of the text
	 * @param rotation
	 *            Rotation value; not applied by this implementation
	 * @param scaling
	 *            Determines a geometric scaling factor
	 * @param specialChars
	 *            String of special characters
	 * @param specialSprites
	 *            Array of special sprites. Must have same length as
	 *            <code>specialChars</code>
	 */
	protected void renderUnaligned(int x, int y, String text, ReadableColor colorTop, ReadableColor colorBottom,
			float opacity, float rotation, float scaling, String specialChars, Sprite[] specialSprites) {
		int i, index, minX, minY, maxX, maxY;
		float minS, minT, maxS, maxT;
		char c;
		GL11.glPushMatrix();
		// Smooth shading blends colorTop, set on the upper vertices, into colorBottom, set on the
		// lower ones, so each glyph gets a vertical gradient. Afterwards it is set to GL_FLAT, not
		// back to the mode that was active before.
		GL11.glShadeModel(GL11.GL_SMOOTH);
		texture.bind();
		// Translating before scaling keeps glyph coordinates in font pixels, scaled around the
		// aligned origin, so (x|y) stays fixed while the text grows.
		GL11.glTranslatef(x, y, 0);
		GL11.glScalef(scaling, scaling, 1f);
		for (i = 0; i < text.length(); i++) {
			c = text.charAt(i);
			index = -1;
			if (specialChars != null && (index = specialChars.indexOf(c)) > -1) {
				specialSprites[index].render(0, 0, false);
				GL11.glTranslatef(specialSprites[index].getData().getWidth() + 1, 0f, 0f);
			} else if (!(c - codeMin < 0 || c - codeMin >= charToIndex.length)) {
				index = charToIndex[c - codeMin];
				if (index == -1) {
					continue;
				}
				// Zero-width glyphs draw nothing but still advance below.
				if (width[index] > 0) {
					// The quad grows by border pixels on every side, and the texture window grows
					// by the same amount so the image stays 1:1. Example: imgX 32, width 8 and
					// border 1 on a 256-wide page give s from 31/256 to 41/256.
					minX = -border;
					minY = -border;
					maxX = width[index] + border;
					maxY = height[index] + border;
					
					minS = (float) (imgX[index] - border) / texture.getWidth();
					minT = (float) (imgY[index] - border) / texture.getHeight();
					maxS = (float) (imgX[index] + width[index] + border) / texture.getWidth();
					maxT = (float) (imgY[index] + height[index] + border)
							/ texture.getHeight();
					// glyph as a single textured quad
					GL11.glBegin(GL11.GL_QUADS);
					// top left
					Toolkit.glColor(colorTop, opacity);
					GL11.glTexCoord2f(minS, minT);
					GL11.glVertex2f(minX, minY);
					// top right
					GL11.glTexCoord2f(maxS, minT);
					GL11.glVertex2f(maxX, minY);
					// bottom right
					Toolkit.glColor(colorBottom, opacity);
					GL11.glTexCoord2f(maxS, maxT);
					GL11.glVertex2f(maxX, maxY);
					// bottom left
					GL11.glTexCoord2f(minS, maxT);
					GL11.glVertex2f(minX, maxY);
					GL11.glEnd();
				}
				// The advance is in font pixels, and the current scale turns it into screen
				// pixels. Characters skipped by continue do not advance.
				GL11.glTranslatef(charWidth(index)+spacing, 0f, 0f);
			}
		}
		GL11.glShadeModel(GL11.GL_FLAT);
		GL11.glPopMatrix();
	}
	
	/**
	 * Renders a (multi-line) text without respect of any text alignment.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param text
	 *            multi-line text
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 * @param opacity
	 *            Sets the overall opacity of the text
	 * @param rotation
	 *            Rotation value; not applied by this implementation
	 * @param scaling
	 *            Determines a geometric scaling factor
	 * @param lineSpacing
	 *            Amount of pixels to add between every line
	 */
	protected void renderUnaligned(int x, int y, String[] text, ReadableColor colorTop, ReadableColor colorBottom,
			float opacity, float rotation, float scaling, int lineSpacing) {
		renderUnaligned(x, y, text, colorTop, colorBottom, opacity, rotation, scaling, lineSpacing, null, null);
	}
	
	/**
	 * Renders a (multi-line) text without respect of any text alignment.
	 * <hr />
	 *
	 * @param x
	 *            x-position (horizontal)
	 * @param y
	 *            y-position (vertical)
	 * @param text
	 *            multi-line text
	 * @param colorTop
	 *            Upper color to use with gradient
	 * @param colorBottom
	 *            Lower color to use with gradient
	 * @param opacity
	 *            Sets the overall opacity of the text
	 * @param rotation
	 *            Rotation value; not applied by this implementation
	 * @param scaling
	 *            Determines a geometric scaling factor
	 * @param lineSpacing
	 *            Amount of pixels to add between every line
	 * @param specialChars 
	 * 				String of special characters
	 * @param specialSprites 
	 * 				Array of special sprites. Must have same length as
	 *            	<code>specialChars</code>
	 */
	protected void renderUnaligned(int x,
			int y,
			String[] text,
			ReadableColor colorTop,
			ReadableColor colorBottom,
			float opacity,
			float rotation,
			float scaling,
			int lineSpacing,
			String specialChars, 
			Sprite[] specialSprites) {
		int i, j, index, minX, minY, maxX, maxY;
		float minS, minT, maxS, maxT;
		char c;
		GL11.glPushMatrix();
		// switch to smooth shade model
		GL11.glShadeModel(GL11.GL_SMOOTH);
		texture.bind();
		GL11.glTranslatef(x, y, 0);
		GL11.glScalef(scaling, scaling, 1f);
		// x and y track the pen position alongside the matrix. x returns to startX at each new
		// line.
		int startX = x;
		for (j = 0; j < text.length; j++) {
			// Each line gets its own matrix scope, so the pop returns to the left edge. The
			// translate after it moves down by one line height plus lineSpacing, in font pixels
			// before scaling.
			GL11.glPushMatrix();
			for (i = 0; i < text[j].length(); i++) {
				c = text[j].charAt(i);
				index = -1;
				if (specialChars != null) {
					index = specialChars.indexOf(c);
				}
				if (specialChars != null && index > -1) {
					specialSprites[index].render(0, 0, false);
					x += specialSprites[index].getData().getWidth() + 1;
					GL11.glTranslatef(specialSprites[index].getData().getWidth() + 1, 0f, 0f);
				} else if (!(c - codeMin < 0 || c - codeMin >= charToIndex.length)) {
					index = charToIndex[c - codeMin];
					if (index == -1) {
						continue;
					}
					if (width[index] > 0) {
						minX = -border;
						minY = -border;
						maxX = width[index] + border;
						maxY = height[index] + border;
						
						minS = (float) (imgX[index] - border) / texture.getWidth();
						minT = (float) (imgY[index] - border)
								/ texture.getHeight();
						maxS = (float) (imgX[index] + width[index] + border)
								/ texture.getWidth();
						maxT = (float) (imgY[index] + height[index] + border)
								/ texture.getHeight();
						// glyph as a single textured quad
						GL11.glBegin(GL11.GL_QUADS);
						// top left
						Toolkit.glColor(colorTop, opacity);
						GL11.glTexCoord2f(minS, minT);
						GL11.glVertex2f(minX, minY);
						// top right
						GL11.glTexCoord2f(maxS, minT);
						GL11.glVertex2f(maxX, minY);
						// bottom right
						Toolkit.glColor(colorBottom, opacity);
						GL11.glTexCoord2f(maxS, maxT);
						GL11.glVertex2f(maxX, maxY);
						// bottom left
						GL11.glTexCoord2f(minS, maxT);
						GL11.glVertex2f(minX, maxY);
						GL11.glEnd();
					}
					GL11.glTranslatef(charWidth(index)+spacing, 0f, 0f);
					x += charWidth(index)+spacing;
				}
			}
			GL11.glPopMatrix();
			GL11.glTranslatef(0f, charHeight + lineSpacing, 0f);
			x = startX;
			y += charHeight + lineSpacing;
		}
		GL11.glShadeModel(GL11.GL_FLAT);
		GL11.glPopMatrix();
	}
	
	/**
	 * Wraps the parts of a text to fit into a given width bounding box. The
	 * string is split at all whitespaces (U+0020) and line breaks.
	 * <hr />
	 *
	 * @param text
	 *            text string to parse
	 * @param maxWidth
	 *            maximum amount of pixels allowed per scanline
	 *
	 * @return text snippets of fitting width
	 */
	public String[] wrap(String text, int maxWidth) {
		return wrap(text, maxWidth, null, null);
	}
	
	/**
	 * Wraps the parts of a text to fit into a given width bounding box. The
	 * string is split at all whitespaces (U+0020) and line breaks.
	 * <hr />
	 *
	 * @param text
	 *            text string to parse
	 * @param maxWidth
	 *            maximum amount of pixels allowed per scanline
	 * @param specialChars 
	 * 				String of special characters
	 * @param specialSprites 
	 * 				Array of special sprites. Must have same length as
	 *            	<code>specialChars</code>
	 *
	 * @return text snippets of fitting width
	 */
	public String[] wrap(String text, int maxWidth, String specialChars, Sprite[] specialSprites) {
		// text must not be null. A single-line text that already fits is returned unchanged,
		// without the extra trailing space.
		if (!hasLineBreak(text) && getWidth(text, specialChars, specialSprites) <= maxWidth) {
			return new String[] { text };
		}
		// append an extra space for convenience: the loop breaks down if there
		// isn't at least one (overhead)
		text += " ";
		int copyPos, length;
		int pos, lastPos, posBreak;
		ArrayList<String> lines = new ArrayList<String>();
		String sub;
		// copyPos is the start of the pending line. lastPos is the last separator that still fit.
		// pos is the next space or line break, whichever comes first.
		pos = text.indexOf(" ");
		posBreak = text.indexOf("\n");
		if (pos > -1 || posBreak > -1) {
			copyPos = 0;
			lastPos = -1;
			while (pos > -1 || posBreak > -1) {
				if(posBreak > -1 && (pos == -1 || posBreak < pos)) {
					pos = posBreak;
				}
				sub = text.substring(copyPos, pos);
				// A line break forces the flush branch by treating its segment as too wide, so the
				// line ends there whatever its width.
				if(pos==posBreak) {
					length = maxWidth+1;
				} else {
					length = getWidth(sub, specialChars, specialSprites);
				}
				// Example with a maxWidth that fits "aa bb" but not "aa bb cc": the padded text
				// "aa bb cc " emits "aa bb" at the third separator, then the loop continues with
				// "cc", which fits, and the tail step adds it.
				if (length > maxWidth) {
					// add segment if it's not empty
					if (!(copyPos == lastPos + 1 || pos == posBreak)) {
						// A space made the segment too wide, so the line ends at the last
						// separator that still fit, and that separator is dropped.
						lines.add(text.substring(copyPos, lastPos));
					} else {
						// When copyPos directly follows lastPos, no separator has fit since the
						// line began, so the whole segment is emitted even if it is wider than
						// maxWidth. A line break also emits everything before it.
						lines.add(sub);
						// continue iteration
						lastPos = pos;
						if (lastPos >= text.length() - 1) {
							break;
						}
					}
					// The next line starts right after the separator that ended the emitted one.
					// Searching resumes from there, so the rest of the overflowing segment is
					// measured again as part of the new line.
					copyPos = lastPos + 1;
					pos = text.indexOf(" ", copyPos);
					posBreak = text.indexOf("\n", copyPos);
				} else {
					lastPos = pos;
					pos = text.indexOf(" ", lastPos + 1);
					posBreak = text.indexOf("\n", lastPos + 1);
				}
			}
			if(pos == -1 && posBreak == -1) {
				// The tail after the last separator is added without the space appended above.
				lines.add(text.substring(copyPos, text.length() - 1));
			}
		} else {
			return new String[] { text };
		}
		return lines.toArray(new String[lines.size()]);
	}
}
