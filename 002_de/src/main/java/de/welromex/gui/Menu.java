package de.welromex.gui;

import javolution.util.FastList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Kann Elemente beinhalten.
 * 
 */
public class Menu {
	// Logger
	private static final Logger logger = LoggerFactory.getLogger(Menu.class);
	
	static {
		logger.debug("Class {} loaded.", Menu.class.getName());
	}
	
	// BildschirmRef.
	protected ScreenManager screen;
	
	// Eltern
	protected Menu parent;
	
	// Liste aller Elemente
	protected final FastList children;
	
	// Letztes mit der Maus angefahrenes Element
	private Component hovered;
	
	// Element mit Eingabefokus
	private Component focused;
	
	/**
	 * 
	 * Initialisiert das Menu zur Benutzung.
	 * 
	 */
	public Menu(ScreenManager screen) {
		this.screen = screen;
		this.parent = null;
		this.hovered = null;
		this.focused = null;
		// Only Components may be added, since every loop casts the values.
		this.children = new FastList();
	}
	
	/**
	 * 
	 * Gibt eine Änderung des zuletzt angefahrenen Elements an dessen Listener
	 * weiter.
	 * 
	 */
	public final void notifyHover() {
		// A hover change reaches the listener through handleClick, just like a focus change.
		if(hovered != null) {
			// Es befindet sich ein Element unter dem Cursor.
			// Wir überprüfen, ob es einen Listener hat.
			if(hovered.listener != null) {
				// Es existiert ein Listener.
				// Wir geben die Änderung weiter an diesen.
				hovered.listener.handleClick(hovered);
				return;
			}
		}
	}
	
	/**
	 * 
	 * Gibt eine Änderung des fokussierten Elements an dessen Listener weiter.
	 * 
	 */
	public final void notifyFocus() {
		if(focused != null) {
			// Es befindet sich ein Element unter dem Eingabefokus.
			// Wir überprüfen, ob es einen Listener hat.
			if(focused.listener != null) {
				// Es existiert ein Listener.
				// Wir geben die Änderung weiter an diesen.
				focused.listener.handleClick(focused);
				return;
			}
		}
	}
	
	/**
	 * 
	 * Gibt das übergeordnete Element zurück
	 * 
	 * @return übergeordnetes Element
	 */
	public final Menu getParent() {
		return parent;
	}
	
	/**
	 * 
	 * Zeichnet alle Kinder. Wird von render des Managers aufgerufen.
	 * 
	 * @param x
	 * @param y
	 */
	public final void drawChildren(int x, int y) {
		// head and tail are sentinel nodes. The walk starts after head and stops before tail, so
		// an empty list draws nothing.
		FastList.Node n = children.head(), end = children.tail();
		Component ch;
		while((n = n.getNext()) != end) {
			ch = (Component) n.getValue();
			if(ch.visible) {
				// Animation values overwrite alpha and scale whenever the component is drawn. They
				// keep their last values after the animation is removed.
				if(ch.currentAnimation != null) {
					// Auf Animation reagieren
					int offX = ch.currentAnimation.offsetX;
					int offY = ch.currentAnimation.offsetY;
					
					/* Aktuelle Werte diens Elements setzen */
					ch.alpha = ch.currentAnimation.alpha;
					ch.scale = ch.currentAnimation.scale;

					/* Element rendern */
					ch.draw(x + offX, y + offY);
				} else {
					// Normal zeichnen
					ch.draw(x, y);
				}
			}
		}
	}
	
	/**
	 * 
	 * Initialisiert alle Elemente, um einen Page-Transitionseffekt auszuführen.
	 * 
	 */
	protected final void transition(Transition trans) {
		FastList.Node n = children.head(), end = children.tail();
		Component ch;
		while((n = n.getNext()) != end) {
			ch = (Component) n.getValue();
			
			// Element vorbereiten
			switch(trans) {
				// IN and OUT require non-null in and out animations. Both start at progress 0
				// until updateAnimations runs.
				case NONE: 
					// Animation entfernen
					ch.currentAnimation = null;
					break;
				case IN: 
					// Jetzt Animation einsetzen
					ch.currentAnimation = ch.inAnimation;
					
					// Verschiebung vorbereiten
					ch.currentAnimation.setProgress(0.0f);
					break;
				case OUT: 
					// Jetzt Animation einsetzen
					ch.currentAnimation = ch.outAnimation;
					
					// Verschiebung vorbereiten
					ch.currentAnimation.setProgress(0.0f);
					break;
			}
		}
	}
	
	/**
	 * 
	 * Fügt ein Kind zum Menu hinzu.
	 * 
	 * @param x X-Koordinate
	 * @param y Y-Koordinate
	 */
	public final void add(Component c, int x, int y) {
		// Children are drawn in insertion order, so later ones appear on top and win the hover
		// search.
		c.screen = screen;
		c.setLocation(x, y);
		children.add(c);
		logger.debug(c + " added to menu.");
	}
	
	/**
	 * 
	 * Setzt das Element, das als letztes Hovered war.
	 * 
	 * @param c Hover-Element
	 */
	public final void setHovered(Component c) {
		this.hovered = c;
	}
	
	/**
	 * 
	 * Setzt das Element, das aktuell den Fokus beansprucht.
	 * 
	 * @param c
	 */
	public final void setFocused(Component c) {
		this.focused = c;
	}
	
	/**
	 * 
	 * Updatet alle Kinder.
	 * 
	 */
	protected final void updateAll() {
		FastList.Node n = children.head(), end = children.tail();
		Component ch;
		while((n = n.getNext()) != end) {
			ch = (Component) n.getValue();
			ch.update();
		}
	}
	
	/**
	 * 
	 * Updatet den Hover.
	 * 
	 */
	protected final void updateHover(int x, int y) {
		// Hover-Flag
		boolean done = false;
		
		// Durchsuche alle Elemente rückwärts
		FastList.Node n = children.tail(), end = children.head();
			// Vorteil: zuletzt hinzugefügte, oben liegende Elemente haben Vorrang
		Component ch;
		// The walk runs backwards from the top element. After one hovered element with passesHover
		// true, all remaining elements get hovered false.
		while((n = n.getPrevious()) != end) {
			ch = (Component) n.getValue();
			if(done || !ch.enabled || !ch.visible) {
				// Hover auf false setzen
				ch.hovered = false;
			} else {
				// Hover berechnen
				int relX = x - ch.x + ch.centerOffsetX;
				int relY = y - ch.y + ch.centerOffsetY;
				if(ch.shape != null && ch.shape.contains(relX, relY)) {
					ch.hovered = true;
					done |= ch.passesHover;
				} else {
					ch.hovered = false;
				}
			}
		}
	}
	
	/**
	 * 
	 * Updatet die Animationen.
	 * 
	 * @param t Prozentsatz
	 * @param duration Dauer
	 */
	protected final void updateAnimations(float t, int duration) {
		FastList.Node n = children.head(), end = children.tail();
		Component ch;
		float prog;
		while((n = n.getNext()) != end) {
			ch = (Component) n.getValue();
			
			// Setze Fortschritt (t) für diese Animation
			if(ch.currentAnimation == ch.inAnimation) {
				// Bauen wir Animation auf
				prog = Math.min(Math.max(0.0f, t - ch.inAnimation.delay) / (float) duration, 1.0f);
			} else {
				// Jetzt muss die Animation abgebaut werden
				prog = 1.0f - Math.min(Math.max(0.0f, t - ch.outAnimation.delay) / (float) duration, 1.0f);
			}
			// In animations ramp from 0 to 1 over duration after their delay, and all others from
			// 1 to 0. Delay 100, duration 400 and t 300 give 0.5. Every child needs a current
			// animation, so after transition(NONE) this call throws NullPointerException.
			ch.currentAnimation.setProgress(prog);
		}
	}
}
