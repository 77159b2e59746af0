/*
 * Maps each Anchor constant's ordinal to a fixed code, 1 to 9, in row order from TOP_LEFT to
 * BOTTOM_RIGHT; slots for any other constant stay 0.
 */
package de.welromex.gui;

import de.welromex.render.Anchor;

final class AlignmentMap {
  /**
   * Sized by Anchor.values().length so every ordinal is a valid index, e.g. TOP_CENTER's slot gets
   * 2.
   */
  static final int[] alignOrdinals = new int[Anchor.values().length];
  static {
    // Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
    // slot at 0 and the rest still get filled.
    try {
      AlignmentMap.alignOrdinals[Anchor.TOP_LEFT.ordinal()] = 1;
    } catch (final NoSuchFieldError ex) {
    }
    try {
      AlignmentMap.alignOrdinals[Anchor.TOP_CENTER.ordinal()] = 2;
    } catch (final NoSuchFieldError ex) {
    }
    try {
      AlignmentMap.alignOrdinals[Anchor.TOP_RIGHT.ordinal()] = 3;
    } catch (final NoSuchFieldError ex) {
    }
    try {
      AlignmentMap.alignOrdinals[Anchor.CENTER_LEFT.ordinal()] = 4;
    } catch (final NoSuchFieldError ex) {
    }
    try {
      AlignmentMap.alignOrdinals[Anchor.CENTER.ordinal()] = 5;
    } catch (final NoSuchFieldError ex) {
    }
    try {
      AlignmentMap.alignOrdinals[Anchor.CENTER_RIGHT.ordinal()] = 6;
    } catch (final NoSuchFieldError ex) {
    }
    try {
      AlignmentMap.alignOrdinals[Anchor.BOTTOM_LEFT.ordinal()] = 7;
    } catch (final NoSuchFieldError ex) {
    }
    try {
      AlignmentMap.alignOrdinals[Anchor.BOTTOM_CENTER.ordinal()] = 8;
    } catch (final NoSuchFieldError ex) {
    }
    try {
      AlignmentMap.alignOrdinals[Anchor.BOTTOM_RIGHT.ordinal()] = 9;
    } catch (final NoSuchFieldError ex) {
    }
  }
}
