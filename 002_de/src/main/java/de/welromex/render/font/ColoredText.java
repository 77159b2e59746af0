/*
 * Pairs a BitmapFont with a top and a bottom vertex color and passes each draw request to
 * BitmapFont.draw, which fills glyph quads with a vertical color gradient.
 */
package de.welromex.render.font;

import de.welromex.render.Anchor;
import de.welromex.sprite.Sprite;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

public final class ColoredText {

	private Color topColor;
	private Color bottomColor;
	private BitmapFont font;
	private Color shadowColor;
	private Color outlineColor;
	private int scale;
	private boolean shadowed;

	/**
	 * Creates a colored text with the specified base color, that allows only alpha-
	 * changes per rendered text.
	 *
	 * @param font the font
	 */
	public ColoredText(
			BitmapFont font, ReadableColor topColor, ReadableColor bottomColor) {

		this.font = font;
		// The colors are copied into new Color objects, but the getters return these same objects,
		// so a caller who changes them changes every later draw.
		this.topColor = new Color(topColor);
		this.bottomColor = new Color(bottomColor);
		this.shadowColor = new Color(ReadableColor.BLACK);
		this.outlineColor = new Color(ReadableColor.BLACK);
		this.scale = 1;
		this.shadowed = false;
	}

	public final Color getTopColor() {
		return topColor;
	}

	public final Color getBottomColor() {
		return bottomColor;
	}

	public final BitmapFont getFont() {
		return font;
	}

	public final void draw(
			final int x, final int y, final Anchor anchor, final String text) {

		// Draws at full opacity, with no outline and at scale 1.
		drawInternal(x, y, anchor, text, 1.0f, 0.0f, 1.0f, null, null);
	}

	public final void drawScaled(
			final int x, final int y, final Anchor anchor, final String text,
			final float shadow, final float outline, final float scale) {

		drawInternal(x, y, anchor, text, shadow, outline, scale, null, null);
	}

	private void drawInternal(
			final int x, final int y, final Anchor anchor, final String text,
			final float shadow, final float outline, final float scale,
			final String tagLookup, final Sprite tagSprites[]) {

		// BitmapFont uses the shadow argument as the alpha for both vertex colors, so 1.0 draws
		// opaque text and 0.5 draws it half transparent.
		this.font.draw(x, y, anchor, text, this.bottomColor, this.topColor,
				shadow, outline, scale, null, null);
	}
}
