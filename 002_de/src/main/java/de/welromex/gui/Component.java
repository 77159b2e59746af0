package de.welromex.gui;

import de.welromex.iroll.IRoll;

import java.awt.Rectangle;
import java.awt.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Objekt zum Darstellen auf dem Bildschirm.
 * 
 */
public abstract class Component {
	// Logger
	private static final Logger logger = LoggerFactory.getLogger(Component.class);
	
	static {
		logger.debug("Class {} loaded.", Component.class.getName());
	}
	
	/*
	 * Attribute
	 */
	// Listener, der Aufgerufen wird
	protected IRoll listener;
	// Position auf dem Bildschirm
	protected int x, y;
	// Position vom Mittelpunkt des Shape aus
	protected int centerOffsetX;
	protected int centerOffsetY;
	// Breite und Höhe
	protected int width, height;
	// Aktive Animation
	protected Animation currentAnimation;
	// Ausgangssequenz
	protected Animation outAnimation;
	// Eingangssequenz
	protected Animation inAnimation;
	
	// Sichtbar?
	protected boolean visible;
	// Augeblendet?
	protected float alpha;
	// Skalierung
	protected float scale;
	// Hover?
	protected boolean hovered;
	// Erlaube Durchlassen einer Hover-Meldung
	protected boolean passesHover;
	// Bildschirmref.
	protected ScreenManager screen;
	// Aktiv?
	protected boolean enabled;
	// Tiefe des Objekts
	protected float depth;
	// Hover-Bereich
	protected Shape shape;
	
	/**
	 * 
	 * Initialisiert das Element
	 * 
	 * @param width Breite
	 * @param height Höhe
	 */
	public Component(int width, int height) {
		// Größe
		this.width = width;
		this.height = height;
		// Computed once from the constructor size and not updated later. Width 480 gives 239,
		// width 1 gives 0, width 0 gives -1.
		this.centerOffsetX = (width - 1) >> 1;
		this.centerOffsetY = (height - 1) >> 1;
		
		// Initialisierung
		enabled = true;
		screen = null;
		listener = null;
		hovered = false;
		// By default a hovered component ends the hover search, so elements beneath it are not
		// hovered.
		passesHover = true;
		alpha = 1.0f;
		scale = 1.0f;
		depth = 0.0f;
		
		// Position
		x = 0;
		y = 0;
		visible = true;
		
		// Hover-Erkennung
		shape = new Rectangle(0, 0, width, height);
		
		// Animationen
		inAnimation = new DefaultTween();
		// Every component gets its own tween instances, so animations are shared only if passed in
		// through the setters.
		outAnimation = new DefaultTween();
	}
	
	/**
	 * 
	 * Meldet eine Änderung und benachrichtigt den Listener.
	 * 
	 */
	protected final void fireChanged() {
		// onChange runs before the listener, so subclasses update first.
		onChange();
		if(listener != null) {
			listener.handleClick(this);
		}
	}
	
	/**
	 * 
	 * Gibt die Animation für das Einblenden zurück.
	 * 
	 * @return Einblendanim.
	 */
	public final Animation getInAnimation() {
		return inAnimation;
	}
	
	/**
	 * 
	 * Setzt einen Listener, der aufgerufen wird, wenn Verarbeitungsbedarf
	 * besteht.
	 * 
	 * @param listener Konsument
	 */
	public final void setListener(IRoll listener) {
		this.listener = listener;
	}
	
	/**
	 * 
	 * Gibt die aktuelle X-Koordinate zurück
	 * 
	 * @return X-Koordinate
	 */
	public final int getX() {
		return x;
	}
	
	/**
	 * 
	 * Gibt die aktuelle Y-Koordinate zurück
	 * 
	 * @return Y-Koordinate
	 */
	public final int getY() {
		return y;
	}
	
	/**
	 * 
	 * Überprüft, ob das Element aktiv ist.
	 * 
	 * @return <code>true</code> wenn ja
	 */
	public final boolean isEnabled() {
		return enabled;
	}
	
	/**
	 * 
	 * Setzt, ob das Element aktiv, d.h. interaktiv ist.
	 * 
	 * @param enabled
	 */
	public final void setEnabled(boolean enabled) {
		// Disabled components are never hovered in Menu.updateHover, but they are still drawn and
		// updated.
		this.enabled = enabled;
	}
	
	/**
	 * 
	 * Gibt an, ob dieses Objekt Tasteignaben empfangen will.
	 * 
	 * @return tastenempfindlich?
	 */
	protected boolean acceptsKeys() {
		return false;
	}

	/**
	 * 
	 * Gibt an, ob das Element modal ist.
	 * 
	 * @return modal?
	 */
	protected boolean isModal() {
		return false;
	}
	
	/**
	 * 
	 * Setzt Koordinaten für das Element.
	 * 
	 */
	public final void setLocation(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * 
	 * Wird aufgerufen, wenn sich das Element geändert hat.
	 * 
	 */
	protected void onChange() {
	}
	
	/**
	 * 
	 * Wird aufgerufen, wenn eine Taste gedrückt wurde.
	 * 
	 * @param key Tastenummer
	 * @param c Zeichen, das gedrückt wurde
	 */
	public void onKeyPressed2(int key, char c) {
		// The guard avoids building the message when debug logging is off.
		if(logger.isDebugEnabled())
			logger.debug("onKeyPressed(key="+key+",character='"+c+"') @ " + toString());
	}
	
	/**
	 * 
	 * Wird aufgerufen, wenn im sensitiven Bereich unseres Shapes mit der Maus
	 * geklickt wurde.
	 * 
	 * @param x
	 * @param y
	 * @param clicks
	 * @param mouseIndex
	 * @param picked
	 */
	public void onMouseClicked2(int x, int y, int clicks, int mouseIndex, int picked) {
		if(logger.isDebugEnabled())
			logger.debug("onMouseClicked("+x+","+y+","+clicks+","+mouseIndex+","+picked+") @ " + toString());
	}

	/**
	 * 
	 * Wird aufgerufen, wenn im sensitiven Bereich unseres Shapes mit der Maus
	 * geklickt wird.
	 * 
	 * @param x
	 * @param y
	 * @param clicks
	 * @param mouseIndex
	 * @param picked
	 */
	public void onMousePressed2(int x, int y, int clicks, int mouseIndex, int picked) {
		if(logger.isDebugEnabled())
			logger.debug("onMousePressed("+x+","+y+","+clicks+","+mouseIndex+","+picked+") @ " + toString());
		
		if(listener != null) {
			// Press and release call different listener methods. Both are skipped without a
			// listener.
			listener.playMenuMusic();
		}
	}
	
	/**
	 * 
	 * Wird aufgerufen, wenn im sensitiven Bereich unseres Shapes geklickt
	 * wurde, aber der Bereich losgelassen wurde.
	 * 
	 * @param x
	 * @param y
	 * @param clicks
	 * @param mouseIndex
	 * @param picked
	 */
	public final void onMouseReleased2(int x, int y, int clicks, int mouseIndex, int picked) {
		if(logger.isDebugEnabled())
			logger.debug("onMouseReleased("+x+","+y+","+clicks+","+mouseIndex+","+picked+") @ " + toString());
		
		if(listener != null) {
			listener.playGameMusic();
		}
	}
	
	/**
	 * Erhält Hover-Meldung
	 */
	protected void onFocusChanged(boolean focus) {
	}
	
	/**
	 * Lässt Element rendern
	 * 
	 * @param offX Groß-X
	 * @param offY Groß-Y
	 */
	public void draw(int offX, int offY) {
	}
	
	/*
	 * Externe Einstellung
	 */
	
	/**
	 * 
	 * Blockiert das Durchlassen eines Hover-Events; der Parameter wird nicht
	 * ausgewertet.
	 * 
	 * @param block Hovering erlauben?
	 */
	public final void blockHover(boolean block) {
		// With passesHover false, Menu.updateHover keeps testing the elements beneath this one, so
		// they can be hovered at the same time.
		passesHover = false;
	}

	
	/**
	 * 
	 * Setzt die Animation für den Eingang eines Elements
	 * 
	 * @param anim
	 */
	public final void setInAnimation(Animation anim) {
		this.inAnimation = anim;
	}

	
	/**
	 * 
	 * Setzt die Animation für den Ausgang eines Elements
	 * 
	 * @param anim
	 */
	public final void setOutAnimation(Animation anim) {
		this.outAnimation = anim;
	}

	
	/**
	 * 
	 * Setzt, ob dieses Objekt sichtbar sein soll.
	 * 
	 * Unsichtbare Objekte bekommen keine Zeichen-Methode mehr getriggert.
	 * 
	 * @param visible sichtbar?
	 */
	public final void setVisible(boolean visible) {
		// Invisible components are neither drawn nor hovered, but Menu.updateAll still updates
		// them.
		this.visible = visible;
	}

	/**
	 * 
	 * Setzt die horizontale Koordinate des Elements.
	 * 
	 * @param x
	 */
	public final void setX(int x) {
		this.x = x;
	}
	
	@Override
	public String toString() {
		return getClass().getName() + " [loc=("+x+","+y+","+width+","+height+")]";
	}
	
	/**
	 * Wird für komplexe Animationen usw. aufgerufen
	 */
	public void update() {
	}
}
