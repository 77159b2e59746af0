/*
 * Nine anchor points forming a three-by-three grid, row by row.
 */
package de.welromex.render;

/**
 * Predefined anchor positions.
 */
public enum Anchor
{
  TOP_LEFT, TOP_CENTER, TOP_RIGHT, CENTER_LEFT, CENTER, CENTER_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
