/*
 * Orders drawables by width plus height, largest first, breaking ties by greater width, for use as
 * a javolution FastComparator.
 */
package de.welromex.iroll;

import java.util.Comparator;

import javolution.util.FastComparator;

// -----------------------------------------------------------------------------
/**
 * Orders drawables by size, largest first.
 */
// -----------------------------------------------------------------------------
public final class NodeComparator extends FastComparator implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        final Drawable lhs = (Drawable) o1;
        final Drawable rhs = (Drawable) o2;

        // A 10 by 20 drawable (sum 30) sorts before a 15 by 10 one (sum 25); 12 by 8 and 8 by 12
        // tie at 20, and the wider 12 by 8 goes first.
        final int x = lhs.getWidth() + lhs.getHeight();
        final int y = rhs.getWidth() + rhs.getHeight();

        if (x > y) {
            return -1;
        } else if (x < y) {
            return 1;
        } else if (lhs.getWidth() > rhs.getWidth()) {
            return -1;
        } else if (lhs.getWidth() < rhs.getWidth()) {
            return 1;
        }

        return 0;
    }

    @Override
    public final boolean areEqual(Object o1, Object o2) {
        final Drawable lhs = (Drawable) o1;
        final Drawable rhs = (Drawable) o2;

        // Only the same instance counts as equal, so two different drawables of the same size
        // compare as 0 but are not areEqual.
        if (lhs == rhs) {
            return true;
        }

        return false;
    }

    @Override
    public final int hashCodeOf(Object obj) {
        final Drawable obj2 = (Drawable) obj;

        // Height shifted left by 10 bits, ORed with width; different sizes get different hashes
        // only while width stays below 1024.
        return (obj2.getHeight() << 10) | obj2.getWidth();
    }
}
