package de.welromex.mithril.font;

import de.welromex.mithril.Alignment;
import de.welromex.mithril.sprite.Sprite;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * Wrapper for a {@link Font Font}. Provides several methods to render
 * either single- or multi-lined text and a toggable shadowing feature.
 * 
 */
public class Stylus {
	
	/** Font reference */
	protected Font font;
	
	/** Upper text color (independent of shadow color) */
	protected Color colorTop;
	
	/** Lower text color (independent of shadow color) */
	protected Color colorBottom;
	
	/** Shadow (pixel) distance, applied to both axes */
	protected int shadowDistance;
	
	/** Upper shadow color (independent of text color) */
	protected Color shadowColorTop;
	
	/** Lower shadow color (independent of text color) */
	protected Color shadowColorBottom;
	
	/** If <code>shadowEnabled</code>, the text plays with shadow */
	protected boolean shadowEnabled;
	
	/**
	 * Constructs a new <code>Stylus</code> instance with given parameter.
	 * By default, both text colors are set to WHITE.
	 * <hr />
	 * 
	 * @param font
	 * 			Any {@link Font Font} reference
	 */
	public Stylus(Font font) {
		// Both colors are white, so no gradient shows until one of them is changed.
		this(font, ReadableColor.WHITE, ReadableColor.WHITE);
	}
	
	/**
	 * Constructs a new <code>Stylus</code> instance with given parameter.
	 * Specified colors do not affect the drawn shadow. By default, the shadow
	 * settings are <ul> <li>{@link #shadowDistance}: 1 pixel
	 * <li>{@link #shadowColorTop} and {@link #shadowColorBottom}: BLACK
	 * <li>{@link #shadowEnabled}: initially disabled </ul>
	 * <hr />
	 * 
	 * @param font
	 * 				Any {@link Font Font} reference
	 * @param colorBottom
	 * 				Color to be applied for setting the lower texture color
	 * @param colorTop
	 * 				Color to be applied for setting the upper texture color
	 */
	public Stylus(Font font, ReadableColor colorBottom, ReadableColor colorTop) {
		// The parameter order is bottom then top, the reverse of the colorTop, colorBottom order
		// in Font.render.
		this.font = font;
		// The colors are copied into Color objects owned by this stylus. Later changes to the
		// caller's objects do not affect rendering, and the setters copy into these same
		// instances.
		this.colorBottom = new Color(colorBottom);
		this.colorTop = new Color(colorTop);
		shadowColorBottom = new Color(ReadableColor.BLACK);
		shadowColorTop = new Color(ReadableColor.BLACK);
		shadowDistance = 1;
		shadowEnabled = false;
	}
	
	/**
	 * Returns the lower drawing color for the main text.
	 * 
	 * @return Lower drawing texture color
	 */
	public Color getColorBottom() {
		// This returns the internal instance, not a copy, so mutating it changes every following
		// render. The other color getters behave the same way.
		return colorBottom;
	}
	
	/**
	 * Returns the actually top drawing color for the main text. Note that
	 * color does <b>not manipulate the drawn shadow</b> and vice versa.
	 * 
	 * @return Top drawing texture color
	 */
	public Color getColorTop() {
		return colorTop;
	}
	
	/**
	 * Returns the font reference.
	 * 
	 * @return Any {@link Font Font} reference
	 */
	public Font getFont() {
		return font;
	}
	
	/**
	 * Returns the actual lower drawing color for the drawn shadow. Note that
	 * this color does <b>not manipulate the main text</b> and vice versa.
	 * 
	 * @return Lower drawing color of the shadow
	 */
	public Color getShadowColorBottom() {
		return shadowColorBottom;
	}
	
	/**
	 * Returns the actual top drawing color for the drawn shadow. Note that this
	 * color does <b>not manipulate the main text</b> and vice versa.
	 * 
	 * @return Top drawing color of the shadow
	 */
	public Color getShadowColorTop() {
		return shadowColorTop;
	}
	
	/**
	 * Returns the actual pixel distance between the main text layer and the
	 * drawn shadow.
	 * 
	 * @return Pixel distance between the main text layer and the shadow layer
	 */
	public int getShadowDistance() {
		return shadowDistance;
	}
	
	/**
	 * Checks if the text renders it's shadow with any color. State can be set
	 * by {@link #setShadowEnabled(boolean) setShadowEnabled}
	 * <hr />
	 * 
	 * @return <code>true</code> only if text plays with shadow
	 */
	public boolean isShadowEnabled() {
		return shadowEnabled;
	}
	
	/**
	 * Short convenience method that wraps {@link #render(int, int, Alignment,
	 * String, float, float, float, String, Sprite[]) render} with full opacity,
	 * no rotation and no scaling.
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
	 */
	public void render(int x, int y, Alignment alignment, String text) {
		render(x, y, alignment, text, 1.0f, 0f, 1.0f, null, null);
	}
	
	/**
	 * Short convenience method that wraps {@link #render(int, int, Alignment,
	 * String, float, float, float, String, Sprite[]) render}
	 * with the given text paramaters.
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
	 * @param opacity
	 * 				Sets the overall opacity of the text
	 * @param rotation
	 * 				Rotation value, passed on to the font
	 * @param scaling
	 * 				Determines a geometric scaling factor
	 */
	public void render(int x,
			int y,
			Alignment alignment,
			String text,
			float opacity,
			float rotation,
			float scaling) {
		render(x, y, alignment, text, opacity, rotation, scaling, null, null);
	}
	
	/**
	 * Renders the text through {@link Font#render(int, int, Alignment,
	 * String, ReadableColor, ReadableColor, float, float, float, String, Sprite[]) render},
	 * preceded by the shadow if enabled.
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
	 * @param opacity
	 * 				Sets the overall opacity of the text
	 * @param rotation
	 * 				Rotation value, passed on to the font
	 * @param scaling
	 * 				Determines a geometric scaling factor
	 * @param specialChars 
	 * 				String of special characters
	 * @param specialSprites 
	 * 				Array of special sprites. Must have same length as
	 *            	<code>specialChars</code>
	 */
	public void render(int x,
			int y,
			Alignment alignment,
			String text,
			float opacity,
			float rotation,
			float scaling,
			String specialChars, 
			Sprite[] specialSprites) {
		// The shadow is drawn first so the main text covers it. Its offset is added before
		// alignment, and alignment shifts both passes by the same amount, so the shadow always
		// sits shadowDistance pixels right and down of the text. A negative distance moves it up
		// and left.
		if (shadowEnabled) {
			font.render(x + shadowDistance,
					y + shadowDistance,
					alignment,
					text,
					shadowColorTop,
					shadowColorBottom,
					opacity,
					rotation,
					scaling,
					specialChars,
					specialSprites);
		}
		font.render(x,
				y,
				alignment,
				text,
				colorTop,
				colorBottom,
				opacity,
				rotation,
				scaling,
				specialChars,
				specialSprites);
	}
	
	/**
	 * Short convenience method that wraps {@link #render(int, int, Alignment,
	 * String[], float, float, float, int, String, Sprite[]) render} with full
	 * opacity, no rotation, no scaling and no line spacing.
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
	 */
	public void render(int x, int y, Alignment alignment, String[] text) {
		render(x, y, alignment, text, 1.0f, 0f, 1.0f, 0, null, null);
	}
	
	/**
	 * Short convenience method that wraps {@link #render(int, int, Alignment,
	 * String[], float, float, float, int, String, Sprite[]) render}
	 * with the given text paramaters.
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
	 * @param opacity
	 * 				Sets the overall opacity of the text
	 * @param rotation
	 * 				Rotation value, passed on to the font
	 * @param scaling
	 * 				Determines a geometric scaling factor
	 * @param lineSpacing
	 * 				Amount of pixels to add between every line
	 */
	public void render(int x,
			int y,
			Alignment alignment,
			String[] text,
			float opacity,
			float rotation,
			float scaling,
			int lineSpacing) {
		render(x, y, alignment, text, opacity, rotation, scaling, lineSpacing, null, null);
	}
	
	/**
	 * Renders the text through {@link Font#render(int, int, Alignment,
	 * String[], ReadableColor, ReadableColor, float, float, float, int, String, Sprite[]) render},
	 * preceded by the shadow if enabled.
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
	 * @param opacity
	 * 				Sets the overall opacity of the text
	 * @param rotation
	 * 				Rotation value, passed on to the font
	 * @param scaling
	 * 				Determines a geometric scaling factor
	 * @param lineSpacing
	 * 				Amount of pixels to add between every line
	 * @param specialChars 
	 * 				String of special characters
	 * @param specialSprites 
	 * 				Array of special sprites. Must have same length as
	 *            	<code>specialChars</code>
	 */
	public void render(int x,
			int y,
			Alignment alignment,
			String[] text,
			float opacity,
			float rotation,
			float scaling,
			int lineSpacing,
			String specialChars, 
			Sprite[] specialSprites) {
		// Same two-pass order as the single-line render. lineSpacing goes to both passes, so the
		// shadow lines stay in step with the text lines.
		if (shadowEnabled) {
			font.render(x + shadowDistance,
					y + shadowDistance,
					alignment,
					text,
					shadowColorTop,
					shadowColorBottom,
					opacity,
					rotation,
					scaling,
					lineSpacing,
					specialChars,
					specialSprites);
		}
		font.render(x,
				y,
				alignment,
				text,
				colorTop,
				colorBottom,
				opacity,
				rotation,
				scaling,
				lineSpacing,
				specialChars,
				specialSprites);
	}
	
	/**
	 * Sets the lower drawing color for the main text. Note that this color
	 * does <b>not manipulate the drawn shadow</b> and vice versa.
	 * 
	 * @param colorBottom
	 *            Lower drawing texture color
	 */
	public void setColorBottom(ReadableColor colorBottom) {
		// The components are copied into the existing instance, so references obtained from
		// getColorBottom see the new value.
		this.colorBottom.setColor(colorBottom);
	}
	
	/**
	 * Sets the actual top drawing color for the main text text. Note that
	 * color does <b>not manipulate the drawn shadow</b> and vice versa.
	 * 
	 * @param colorTop
	 *            Top drawing texture color
	 */
	public void setColorTop(ReadableColor colorTop) {
		this.colorTop.setColor(colorTop);
	}
	
	/**
	 * Sets the font to be used by the stylus.
	 * <hr />
	 * 
	 * @param font
	 * 			Any {@link Font Font} reference
	 */
	public void setFont(Font font) {
		// Takes effect on the next render. Colors and shadow settings stay as they are.
		this.font = font;
	}
	
	/**
	 * Sets the actual lower drawing color for the drawn shadow. Note that
	 * this color does <b>not manipulate the main text</b> and vice versa.
	 * 
	 * @param shadowColorBottom
	 *            Lower drawing color of the shadow
	 */
	public void setShadowColorBottom(ReadableColor shadowColorBottom) {
		this.shadowColorBottom.setColor(shadowColorBottom);
	}
	
	/**
	 * Sets the actually top drawing color for the drawn shadow. Note that this
	 * color does <b>not manipulate the main text</b> and vice versa.
	 * 
	 * @param shadowColorTop
	 *            Top drawing color of the shadow
	 */
	public void setShadowColorTop(ReadableColor shadowColorTop) {
		this.shadowColorTop.setColor(shadowColorTop);
	}
	
	/**
	 * Sets the actual pixel distance between the main text layer and the drawn
	 * shadow.
	 * 
	 * @param shadowDistance
	 *            Pixel distance between the main text layer and the shadow layer
	 */
	public void setShadowDistance(int shadowDistance) {
		// The distance applies to both axes and is not scaled, because it is added to the position
		// before the font translates and scales.
		this.shadowDistance = shadowDistance;
	}
	
	/**
	 * Sets the property for the shadow pass. Setting <code>shadowEnabled</code>
	 * to <code>false</code> means "drawing only the text layer".
	 * <hr />
	 * 
	 * @param shadow
	 *            <code>true</code> only if text shall play with shadow
	 */
	public void setShadowEnabled(boolean shadow) {
		// Disabling skips the shadow pass entirely. Shadow colors and distance are kept for when
		// it is enabled again.
		shadowEnabled = shadow;
	}
	
}
