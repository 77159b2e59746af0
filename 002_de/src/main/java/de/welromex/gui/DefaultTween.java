package de.welromex.gui;

/**
 * Animation ohne eigene Anpassungen; verhält sich wie {@link Animation}.
 * 
 */
public final class DefaultTween extends Animation {
}
