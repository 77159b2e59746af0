package de.welromex.mithril.particle;

import org.lwjgl.opengl.GL11;

/**
 * Constants to use throughout the particle engine
 *
 */
public class ParticleEngineConstants {

    // Angle type enum
    /**
     * How the angle of the particle is determined
     */
    public enum AngleType {
        /**
         * The type's angle plus the spawn momentum's direction in degrees. It keeps following the
         * momentum only if angleKeepAlignedToMotion is set.
         */
        MOTION_ALIGNED,
        /**
         * The type's angle is used as it is. This is also the fallback for any other value.
         */
        SPECIFIC,
        /**
         * The type's angle plus a uniform offset within half of angleRange either way, chosen once
         * at spawn.
         */
        RANDOM
    }

    /**
     * The maximum value for a percentage (relative would be 1f)
     */
    public static final float MAXPERCENTAGE = 100.0f;

    /**
     * The maximum value for a RGB channel as 0-255 byte
     */
    public static final float MAXRGB = 255.0f;

    /**
     * A double with 2 times java's internal pi value
     */
    public static final double TWICE_PI = Math.PI * 2.0d;

    /**
     * The number of nanoseconds in a second, needed for delay calculations
     */
    public static final long NANOSPERSECOND = 1000000000;

    /**
     * The number of nanoseconds in a miliseconds, needed for delay calculations
     */
    public static final long NANOSPERMILLISECOND = 1000000;

    /**
     * The number of miliseconds in a second, needed for delay calculations
     */
    public static final long MILISPERSECOND = 1000;

    // Blending presets
    /**
     * Presets for the blending modes of particle emitters. Name, source factor and destination factor for the preset.
     * "add", "alpha", "mix", "intense", "focus"
     */
    public static BlendingMode[] BLENDING_PRESETS = {
            new BlendingMode("add", GL11.GL_SRC_ALPHA, GL11.GL_ONE),
            new BlendingMode("alpha", GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA),
            new BlendingMode("mix", GL11.GL_DST_ALPHA, GL11.GL_ONE_MINUS_SRC_COLOR),
            new BlendingMode("intense", GL11.GL_DST_ALPHA, GL11.GL_DST_ALPHA),
            new BlendingMode("focus", GL11.GL_SRC_ALPHA, GL11.GL_DST_ALPHA)};

    /**
     * Index of the default blending preset in the BLENDING_PRESETS array
     */
    public static final int BLENDING_MODE_NORMAL = 0;

    /**
     * OpenGL Blending Mode Names
     */
    public static final String[] BLENDING_SOURCE_MODE_NAMES = {
            "GL_ZERO",
            "GL_ONE",
            "GL_SRC_ALPHA",
            "GL_ONE_MINUS_SRC_ALPHA",
            "GL_DST_ALPHA",
            "GL_ONE_MINUS_DST_ALPHA",
            "GL_DST_COLOR",
            "GL_ONE_MINUS_DST_COLOR"};

    /**
     * OpenGL blending modes
     */
    public static final int[] BLENDING_SOURCE_MODE_VALUES = {
            GL11.GL_ZERO,
            GL11.GL_ONE,
            GL11.GL_SRC_ALPHA,
            GL11.GL_ONE_MINUS_SRC_ALPHA,
            GL11.GL_DST_ALPHA,
            GL11.GL_ONE_MINUS_DST_ALPHA,
            GL11.GL_DST_COLOR,
            GL11.GL_ONE_MINUS_DST_COLOR};

    /**
     * OpenGL Blending Mode Names
     */
    public static final String[] BLENDING_DESTINATION_MODE_NAMES = {
            "GL_ZERO",
            "GL_ONE",
            "GL_SRC_COLOR",
            "GL_ONE_MINUS_SRC_COLOR",
            "GL_SRC_ALPHA",
            "GL_ONE_MINUS_SRC_ALPHA",
            "GL_DST_ALPHA",
            "GL_ONE_MINUS_DST_ALPHA"};


    /**
     * OpenGL blending modes
     */
    public static final int[] BLENDING_DESTINATION_MODE_VALUES = {
            GL11.GL_ZERO,
            GL11.GL_ONE,
            GL11.GL_SRC_COLOR,
            GL11.GL_ONE_MINUS_SRC_COLOR,
            GL11.GL_SRC_ALPHA,
            GL11.GL_ONE_MINUS_SRC_ALPHA,
            GL11.GL_DST_ALPHA,
            GL11.GL_ONE_MINUS_DST_ALPHA};

    // Particle emitter types
    /**
     * Types for the emitters
     */
    public enum EmitterType {
        /**
         * Particles spawn at the location; width and height are not read.
         */
        POINT,
        /**
         * Particles spread along the emitter angle over width, centered on the location. Height is
         * not read.
         */
        LINE,
        /**
         * Particles spawn on the edges of a rectangle with half-extents width and height, or
         * inside it when emitWithinArea is set.
         */
        RECTANGLE,
        /**
         * Particles spawn on an ellipse with radii width and height, or inside it when
         * emitWithinArea is set.
         */
        ELLIPSE
    }
}
