package de.welromex.mithril.gui;

/**
 * A default effect of a menu. This effect does nothing but leaving it untouched. 
 */
public class DefaultEffect extends TransitionEffect {

}
