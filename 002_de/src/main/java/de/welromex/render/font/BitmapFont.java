package de.welromex.render.font;

import de.welromex.render.Anchor;
import de.welromex.render.GlUtil;
import de.welromex.sprite.Sprite;
import de.welromex.texture.Texture;

import java.io.IOException;
import java.io.InputStream;

import static org.lwjgl.opengl.GL11.GL_FLAT;
import static org.lwjgl.opengl.GL11.GL_QUADS;
import static org.lwjgl.opengl.GL11.GL_SMOOTH;
import static org.lwjgl.opengl.GL11.glBegin;
import static org.lwjgl.opengl.GL11.glEnd;
import static org.lwjgl.opengl.GL11.glPopMatrix;
import static org.lwjgl.opengl.GL11.glPushMatrix;
import static org.lwjgl.opengl.GL11.glScalef;
import static org.lwjgl.opengl.GL11.glShadeModel;
import static org.lwjgl.opengl.GL11.glTexCoord2f;
import static org.lwjgl.opengl.GL11.glTranslatef;
import static org.lwjgl.opengl.GL11.glVertex2f;

import org.lwjgl.util.ReadableColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A font, which is drawn entirely by images.
 *
 */
public class BitmapFont {

	private static final Logger LOG = LoggerFactory.getLogger(BitmapFont.class);

	static {
		LOG.debug("Class {} loaded.", BitmapFont.class.getName());
	}

	/** Number of empty pixels around each char. */
	private int padding;

	/** Number of empty pixels between each char. */
	private int spacing;

	/** Line height. */
	private int lineHeight;

	/** Gets a glyph index by given char code. */
	private int[] charIndex;

	/** Glyph char codes. */
	private int[] charCodes;

	/** Glyph x coordinates. */
	private int[] texX;

	/** Glyph y coordinates. */
	private int[] texY;

	/** Glyph widths. */
	private int[] glyphWidth;

	/** Glyph heights. */
	private int[] glyphHeight;

	/** Glyphs x offsets. */
	private int[] xOffset;

	/** Glyph x advances. */
	private int[] xAdvance;

	/** First char. */
	private int firstChar;

	/** Last char. */
	private int lastChar;

	/** Range from first to last char. */
	private int charRange;

	/** The texture where the glyphs were taken from. */
	private Texture texture;

	/**
	 * Creates a BitmapFont with padding=0 and spacing=1.
	 *
	 * @param texture font textures
	 * @param in input stream
	 */
	public BitmapFont(Texture texture, InputStream in) throws IOException {
		this(texture, in, 0, 1);
	}

	/**
	 * Creates a BitmapFont.
	 *
	 * @param texture font texture
	 * @param in input stream
	 * @param padding number of empty pixels around each char
	 * @param spacing number of empty pixels between each char
	 * @throws IOException
	 */
	public BitmapFont(Texture texture, InputStream in, int padding, int spacing)
			throws IOException {

		this.texture = texture;
		this.padding = padding;
		this.spacing = spacing;

		// The first 10 bytes of the stream are not read; the glyph count follows as a
		// little-endian 16-bit value.
		in.skip(10);
		// The count is signed, so a value above 32767 reads as negative and the array allocations
		// below throw.
		short nChars = readShort(in);
		this.charCodes = new int[nChars];
		this.texX = new int[nChars];
		this.texY = new int[nChars];
		this.glyphWidth = new int[nChars];
		this.glyphHeight = new int[nChars];
		this.xOffset = new int[nChars];
		this.xAdvance = new int[nChars];

		// Two bytes between the glyph count and the first char code are not read.
		in.skip(2);
		this.firstChar = readShort(in);
		this.lastChar = readShort(in);
		// Example: firstChar 32 and lastChar 126 give 95 lookup slots, one per code in that range.
		this.charRange = (short) (this.lastChar - this.firstChar + 1);
		this.charIndex = new int[this.charRange];
		// -1 marks a code inside the range that has no glyph; the lookups in getTextWidth and draw
		// test for it.
		for (int i = 0; i < this.charRange; i++) {
			this.charIndex[i] = -1;
		}

		this.lineHeight = readShort(in);

		// Each glyph record is 16 bytes: code, 2 unread bytes, x, y, width, height, xOffset,
		// xAdvance.
		for (int i = 0; i < nChars; i++) {
			this.charCodes[i] = readShort(in);
			// Slot is code minus firstChar, e.g. 'A' (65) with firstChar 32 goes to slot 33; a
			// code outside firstChar..lastChar throws ArrayIndexOutOfBoundsException.
			this.charIndex[(short) (charCodes[i] - this.firstChar)] = (short) i;
			in.skip(2);
			this.texX[i] = readShort(in);
			this.texY[i] = readShort(in);
			this.glyphWidth[i] = readShort(in);
			this.glyphHeight[i] = readShort(in);
			this.xOffset[i] = readShort(in);
			this.xAdvance[i] = readShort(in);
		}
	}

	/**
	 * Gets the line height.
	 *
	 * @return line height
	 */
	public final int getLineHeight() {
		return lineHeight;
	}

	/**
	 * Gets the height of the text.
	 * This is $lineHeight, if text.length >= 1, otherwise 0.
	 *
	 * @param text a string
	 * @return text height
	 */
	public final int getTextHeight(String text) {
		// Null and empty text both measure 0.
		if (text == null || text.length() < 1) {
			return 0;
		}
		return lineHeight;
	}

	/**
	 * Gets the width of the text.
	 * This is the sum of all glyph's xAdvance.
	 *
	 * @param text a string
	 * @return text width
	 */
	public final int getTextWidth(String text, String parsedTags, Sprite parsedSprites[]) {
		// Chars found in parsedTags are measured by the sprite at the same index, so parsedSprites
		// needs at least as many entries as parsedTags. Chars with no glyph add nothing. Spacing
		// follows every glyph, including the last: "ab" with advances 6 and 7 and spacing 1 gives
		// 15.
		if (text == null || text.length() < 1) {
			return 0;
		}
		int width = 0;
		int idx;
		char ch;
		for (int i = 0; i < text.length(); i++) {
			ch = text.charAt(i);

			int j = -1;
			if (parsedTags != null) {
				j = parsedTags.indexOf(ch);
			}

			if (parsedTags != null && j > -1) {
				// tag replacement
				width += parsedSprites[j].getSpriteData().getWidth();
			} else if (ch - this.firstChar >= 0
					&& ch - this.firstChar < this.charIndex.length
					&& (idx = this.charIndex[ch - this.firstChar]) != -1) {
				// normal char
				width += this.xAdvance[idx] + this.spacing;
			}
		}

		return width;
	}

	/**
	 * Little-endian: bytes 0x34 then 0x12 give 0x1234. At end of stream both reads return -1, so
	 * the result is -1.
	 */
	private static short readShort(InputStream in) throws IOException {
		int b1 = in.read();
		int b2 = in.read();
		return (short) ((b2 << 8) | b1);
	}

	public final void draw(
			final int x, final int y, final Anchor anchor, final String text,
			final ReadableColor cTop, final ReadableColor cBottom,
			final float shadow, final float outline, final float scale,
			final String parsedTags, final Sprite parsedSprites[]) {

		int drawX = x;
		int drawY = y;

		// Shifts are in screen pixels, so the width is multiplied by scale, and the compound
		// assignment truncates to int. Right and bottom anchors subtract size minus 1 so the last
		// pixel lands on x or y: width 40, scale 2, TOP_RIGHT at x 100 gives drawX 21.
		switch (anchor) {
			case TOP_LEFT:
				break;
			case TOP_CENTER:
				drawX -= scale * getTextWidth(text, parsedTags, parsedSprites) / 2.0f;
				break;
			case TOP_RIGHT:
				drawX -= scale * getTextWidth(text, parsedTags, parsedSprites) - 1.0f;
				break;
			case CENTER_LEFT:
				drawY -= scale * lineHeight / 2.0f;
				break;
			case CENTER:
				drawX -= scale * getTextWidth(text, parsedTags, parsedSprites) / 2.0f;
				drawY -= scale * lineHeight / 2.0f;
				break;
			case CENTER_RIGHT:
				drawX -= scale * getTextWidth(text, parsedTags, parsedSprites) - 1.0f;
				drawY -= scale * lineHeight / 2.0f;
				break;
			case BOTTOM_LEFT:
				drawY -= scale * lineHeight - 1.0f;
				break;
			case BOTTOM_CENTER:
				drawX -= scale * getTextWidth(text, parsedTags, parsedSprites) / 2.0f;
				drawY -= scale * lineHeight - 1.0f;
				break;
			case BOTTOM_RIGHT:
				drawX -= scale * getTextWidth(text, parsedTags, parsedSprites) - 1.0f;
				drawY -= scale * lineHeight - 1.0f;
				break;
		}

		final String textChars = text;
		final int offsetX = drawX;
		final int offsetY = drawY;
		final float scaleFactor = scale;
		final float alpha = shadow;
		final ReadableColor cBot = cBottom;
		final String finalText = textChars;
		final int finalOffsetY = offsetY;
		final int finalOffsetX = offsetX;
		final BitmapFont self = this;
		final String tagLookup = parsedTags;
		final Sprite[] tagSprites = parsedSprites;

		// The push and pop pair undoes the per-glyph translations below. GL_SMOOTH lets the top
		// and bottom colors blend across each quad, and the shade model is set to GL_FLAT
		// afterwards whatever it was before.
		glPushMatrix();
		glShadeModel(GL_SMOOTH);
		self.texture.bind();
		// Translating before scaling keeps glyph sizes, xAdvance and spacing in unscaled font
		// pixels.
		glTranslatef(finalOffsetX, finalOffsetY, 0.0f);
		glScalef(scaleFactor, scaleFactor, 1.0f);

		int upcomingX = finalOffsetX;
		float u1;
		float v1;
		float u2;
		float v2;
		int i;

		// Always loop through all characters
		for (int loopIndex = 0; loopIndex < finalText.length(); loopIndex++) {
			char ch = finalText.charAt(loopIndex);
			int j;

			// Check if we need to treat it as a tag-image and not as text
			if (tagLookup != null && (j = tagLookup.indexOf(ch)) > -1) {
				// ch is a tag...
				tagSprites[j].draw(0, 0, false);
				upcomingX += tagSprites[j].getSpriteData().getWidth();
				glTranslatef(tagSprites[j].getSpriteData().getWidth(), 0.0f, 0.0f);
			} else if (ch - self.firstChar >= 0
					&& ch - self.firstChar < self.charIndex.length
					&& (i = self.charIndex[ch - self.firstChar]) != -1) {
				// Zero-width glyphs draw no quad but still advance at the translation below.
				if (self.glyphWidth[i] > 0) {
					// Texture coordinates are widened by padding so the empty border pixels are
					// drawn too: texX 10, width 8, padding 1 on a 256-wide texture give u1 9/256
					// and u2 19/256.
					u1 = (self.texX[i] - self.padding) / (float) self.texture.getWidth();
					v1 = (self.texY[i] - self.padding) / (float) self.texture.getHeight();
					u2 = (self.texX[i] + self.glyphWidth[i] + self.padding)
							/ (float) self.texture.getWidth();
					v2 = (self.texY[i] + self.glyphHeight[i] + self.padding)
							/ (float) self.texture.getHeight();

					glBegin(GL_QUADS);
					{
						// top
						GlUtil.setColorWithAlpha(cTop, alpha);
						glTexCoord2f(u1, v1);
						// Vertices run top-left, top-right, bottom-right, bottom-left, with the
						// quad shifted left by the glyph's xOffset.
						glVertex2f(
								-self.padding - self.xOffset[i],
								-self.padding);
						glTexCoord2f(u2, v1);
						glVertex2f(
								self.glyphWidth[i] + self.padding - self.xOffset[i],
								-self.padding);

						// bottom
						GlUtil.setColorWithAlpha(cBot, alpha);
						glTexCoord2f(u2, v2);
						glVertex2f(
								self.glyphWidth[i] + self.padding - self.xOffset[i],
								self.glyphHeight[i] + self.padding);
						glTexCoord2f(u1, v2);
						glVertex2f(
								-self.padding - self.xOffset[i],
								self.glyphHeight[i] + self.padding);
					}
					glEnd();
				}
				// Chars without a glyph never reach here, so they do not move the pen.
				glTranslatef(self.xAdvance[i] + self.spacing, 0.0f, 0.0f);
			}
		}

		glShadeModel(GL_FLAT);
		glPopMatrix();
	}
}
