package de.welromex.gui;

import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.timing.IntervalTrigger;
import de.zenrarix.util.timing.TimeCondition;
import de.welromex.render.Anchor;
import de.welromex.render.GlUtil;
import de.welromex.render.font.ColoredText;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * 
 * GUI-Struktur zum Eingeben eines Textes.
 * 
 */
public final class TextField extends Component implements TimeCondition {
	/* Text-Management */
	
	// Schriftart
	private ColoredText font;
	// Text
	private String text;
	// Maximale Länge
	private int maxLength;
	// Dekoration
	private Component2 decoration;
	
	/* Cursor-Management */
	
	private IntervalTrigger inputHandler;
	private boolean cursorOn;
	private int textWidth;
	private int textHeight;
	private int blinkThreshold;
	private float scale2;
	
	/* Grafikmanagement */
	
	private Color background;
	private String allowedChars;
	
	/**
	 * 
	 * Initialisiert ein TextField-Objekt.
	 * 
	 * @param x X-Koordinate
	 * @param y Y-Koordinate
	 * @param font Schriftart
	 * @param bg Hintergrundfarbe
	 * @param clock Uhr
	 */
	public TextField(int x, int y, ColoredText font, ReadableColor bg, DefaultClock clock) {
		// Fixed size of 480 x 16, whatever the font. The position comes from setLocation, e.g.
		// through Menu.add.
		super(480, 16);
		this.font = font;
		// The colour is copied into a new Color. A null background means no background quad is
		// drawn.
		this.background = (bg != null) ? new Color(bg) : null;
		this.allowedChars = null;
		this.blinkThreshold = 250;
		// The cursor is one space wide and one line high.
		this.textWidth = font.getFont().getWidth(" ", null, null);
		this.textHeight = font.getFont().getLineHeight();
		this.scale2 = 1.0f;
		this.cursorOn = true;
		this.decoration = null;
		this.maxLength = Integer.MAX_VALUE;
		this.text = "";
		
		// The field is its own time condition. test() is polled through update().
		this.inputHandler = new IntervalTrigger(clock, this);
	}
	
	/**
	 * 
	 * Gibt den Text des Feldes zurück.
	 * 
	 * @return Text
	 */
	public final String getText() {
		return text;
	}
	
	@Override
	protected final boolean acceptsKeys() {
		return true;
	}
	
	@Override
	public final void onKeyPressed2(int key, char c) {
		super.onKeyPressed2(key, c);
		
		// Backspace on empty text does nothing.
		if(key == Keyboard.KEY_BACK) {
			// Backspace: Wir entfernen das letzte Zeichen
			if(text.length() > 0) text = text.substring(0, text.length() - 1);
		} else if(key == Keyboard.KEY_RETURN || Keyboard.getEventKey() == Keyboard.KEY_NUMPADENTER) {
			// Zeilenumbruch. Wir ignorieren ihn
		} else {
			// Ein Zeichen, das nicht gelöscht wird
			// Wir geben es zum Text hinzu, falls die Bedingungen es bestehen
			if(text.length() >= maxLength) return;
			// Input is dropped once maxLength is reached. With allowedChars set, only characters
			// contained in it are accepted.
			if(allowedChars != null) {
				if(allowedChars.indexOf(c) == -1) return;
			}
			
			// Any whitespace is stored as a plain space. Only non-whitespace characters call
			// fireChanged.
			if(Character.isWhitespace(c)) {
				text += " ";
			} else {
				text += c;
				fireChanged();
					// Änderungsmeldung senden, da es wirklich ein Zeichen war
			}
		}
	}
	
	/**
	 * Delta values below blinkThreshold (250) leave the cursor as it is. Otherwise the cursor
	 * toggles once and true is returned.
	 */
	public final boolean test(float delta) {
		if(delta < blinkThreshold) return false;
		// Cursor blinkt
		cursorOn = !cursorOn;
		
		return true;
	}
	
	@Override
	public final void draw(int offX, int offY) {
		super.draw(offX, offY);
		// The push/pop pair keeps all translations below local to this field.
		GL11.glPushMatrix();
		
		// Zurechtschieben
		GL11.glTranslatef(x + offX - centerOffsetX, y + offY - centerOffsetY, 0.0f);
		
		// Hintergrund
		if(background != null) {
			// Texturing is off for the flat quad and switched back on, so later textured draws are
			// unaffected.
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			GlUtil.setColorWithAlpha(background, alpha);
			
			GL11.glBegin(GL11.GL_QUADS);
				GL11.glVertex2i(0, 0);
				GL11.glVertex2i(width, 0);
				GL11.glVertex2i(width, height);
				GL11.glVertex2i(0, height);
			GL11.glEnd();
			
			GL11.glEnable(GL11.GL_TEXTURE_2D);
		}
			
		// Dekoration
		if(decoration != null) {
			decoration.scaleX = alpha;
			decoration.resize(0, 0);
		}
		
		// Text zeichnen
		GL11.glTranslatef((width >> 1), (height >> 1), 0.0f);
		// Drawn at the field's centre at scale 1. The component scale is not applied to the text.
		font.drawScaled(0, 0, Anchor.CENTER, text, alpha, 0.0f, 1.0f);
		
		// Cursor
		if(cursorOn) {
			GL11.glDisable(GL11.GL_TEXTURE_2D);
			// Moves right by half the text width plus half a cursor, e.g. text 40 and space 8 give
			// 24. -textHeight >> 1 shifts the negated value, so -15 becomes -8.
			GL11.glTranslatef((font.getFont().getWidth(this.text, null, null) >> 1) + (textWidth >> 1), -textHeight >> 1, 0.0f);
				// Abstand zum Text
			
			// Farbverlauf
			GL11.glShadeModel(GL11.GL_SMOOTH);
			// The bottom colour goes on the first edge and the top colour on the second, and
			// smooth shading blends them. Cursor opacity is alpha times scale2.
			GL11.glBegin(GL11.GL_QUADS);
				GlUtil.setColorWithAlpha(font.getBottomColor(), alpha * scale2);
				GL11.glVertex2i(0, 0);
				GL11.glVertex2i(textWidth, 0);
				
				GlUtil.setColorWithAlpha(font.getTopColor(), alpha * scale2);
				GL11.glVertex2i(textWidth, textHeight);
				GL11.glVertex2i(0, textHeight);
			GL11.glEnd();
			GL11.glShadeModel(GL11.GL_FLAT);
			
			GL11.glEnable(GL11.GL_TEXTURE_2D);
		}
		
		// Zurücksetzen
		GL11.glPopMatrix();
	}
	
	/**
	 * 
	 * Setzt die erlaubten Zeichen. <code>null</code>-Wert bedeutet beliebige
	 * Zeichen.
	 * 
	 * @param allowedChars neue erlaubte Zeichen als String
	 */
	public final void setAllowedChars(String allowedChars) {
		this.allowedChars = allowedChars;
	}
	
	/**
	 * 
	 * Setzt einen neuen Faktor für die Deckkraft des Cursors.
	 * 
	 * @param scale neuer Faktor
	 */
	public final void setScale(float scale) {
		this.scale2 = scale;
	}
	
	@Override
	public final void update() {
		super.update();
		// Polling on every update keeps the blink running. It stops if update is not called.
		inputHandler.pollWith(null);
	}
	
	/**
	 * 
	 * Setzt eine neue Dekoration für das Feld.
	 * 
	 * @param decoration Dekoration
	 */
	public final void setDecoration(Component2 decoration) {
		this.decoration = decoration;
	}
	
	/**
	 * 
	 * Stellt die maximale Länge des Textes ein.
	 * 
	 * @param length Länge
	 */
	public final void setMaxLength(int length) {
		this.maxLength = length;
	}
	
	/**
	 * 
	 * Setzt einen Text für dieses Element.
	 * 
	 * @param text Text
	 */
	public final void setText(String text) {
		this.text = text;
	}
}
