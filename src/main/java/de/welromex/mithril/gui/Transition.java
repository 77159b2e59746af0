/*
 * Names the transition states a menu passes to its widgets.
 */
package de.welromex.mithril.gui;

public enum Transition {
    NONE,
    IN,
    OUT
}
