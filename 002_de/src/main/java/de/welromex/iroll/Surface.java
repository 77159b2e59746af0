/*
 * Ground materials; BallPhysics picks the rolling sound and its friction from them.
 */
package de.welromex.iroll;

public enum Surface {
  DEFAULT,
  GLUE,
  ICE;
}
