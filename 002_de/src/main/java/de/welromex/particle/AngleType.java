/*
 * Angle modes a layer can take; EmitterLayer maps its XML angle type onto these.
 */
package de.welromex.particle;

public enum AngleType {
   
   MOTION_ALIGNED, 
   SPECIFIC, 
   RANDOM;
}
