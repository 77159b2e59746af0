package de.welromex.gui;

import de.welromex.render.Anchor;
import de.welromex.render.font.ColoredText;

/**
 * 
 * Einfaches Textlabel mit kontextabhängiger Schriftart.
 * 
 */
public final class Label extends Component {
	// Schriftart
	private ColoredText font;
	
	// Schriftart bei Hover
	private ColoredText hoverFont;
	
	// Text
	public String text;
	
	/**
	 * 
	 * Erzeugt ein Label mit fest gegebener Schriftart.
	 * 
	 * @param font Schriftart
	 * @param str Text
	 */
	public Label(ColoredText font, String str) {
		// Measures the text once, so the size stays fixed even if text is changed later. font must
		// not be null here, and the same font is used for hover.
		this(font, font, str, font.getFont().getWidth(str, null, null), font.getFont().getHeight(str));
	}
	
	/**
	 * 
	 * Erzeugt ein Label mit kontextsensitiver Schriftart.
	 * 
	 * @param font Normale Schriftart
	 * @param hoverFont Schriftart im Hover
	 * @param str Text
	 * @param width Breite
	 * @param height Höhe
	 */
	public Label(ColoredText font, ColoredText hoverFont, String str, int width, int height) {
		super(width, height);
		
		this.font = font;
		this.hoverFont = hoverFont;
		
		this.text = str;
	}
	
	@Override
	public final void draw(int offX, int offY) {
		// The hover font wins only while hovered and set. A null normal font draws nothing. Text
		// is centred on x, y plus the offset.
		if(hovered && (hoverFont != null)) {
			hoverFont.drawScaled(x + offX, y + offY, Anchor.CENTER, text, alpha, 0.0f, scale);
			return;
		}
		
		if(font != null) {
			font.drawScaled(x + offX, y + offY, Anchor.CENTER, text, alpha, 0.0f, scale);
		}
	}
}
