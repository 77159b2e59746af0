package de.welromex.gui;

/**
 * 
 * Identifiziert einen Übergang.
 * 
 */
public enum Transition {
	// Kein Übergang
	NONE, 
	// Animation für Eingang benutzen
	IN,
	// Animation für Ausgang benutzen
	OUT
}
