/*
 * Sets a colour theme for levels. Each constant defines six floor and ramp colours, a floor
 * pattern with its tiles-per-texture count, wall and void textures, and an ordered list of twelve
 * logic classes. getLogicClass maps a position to a class, getIndexOf maps a class back to its
 * position, and size gives the list length. The order of the classes in each constant therefore
 * fixes the index that addresses each one, so reordering them changes which logic a given index
 * selects.
 */
package de.welromex.iroll;

import de.zenrarix.util.Numbers;
import de.welromex.iroll.logic.L002;
import de.welromex.iroll.logic.L003;
import de.welromex.iroll.logic.L004;
import de.welromex.iroll.logic.L005;
import de.welromex.iroll.logic.L006;
import de.welromex.iroll.logic.L007;
import de.welromex.iroll.logic.L009;
import de.welromex.iroll.logic.L013;
import de.welromex.iroll.logic.L014;
import de.welromex.iroll.logic.L016;
import de.welromex.iroll.logic.L017;
import de.welromex.iroll.logic.L018;
import de.welromex.iroll.logic.L020;
import de.welromex.iroll.logic.L021;
import de.welromex.iroll.logic.L023;
import de.welromex.iroll.logic.L024;
import de.welromex.iroll.logic.L028;
import de.welromex.iroll.logic.L029;
import de.welromex.iroll.logic.L030;
import de.welromex.iroll.logic.L031;
import de.welromex.iroll.logic.L032;
import de.welromex.iroll.logic.L033;
import de.welromex.iroll.logic.L034;
import de.welromex.iroll.logic.L035;
import de.welromex.iroll.logic.L036;
import de.welromex.iroll.logic.L037;
import de.welromex.iroll.logic.L038;
import de.welromex.iroll.logic.L050;
import de.welromex.iroll.logic.L076;
import de.welromex.iroll.logic.L077;
import de.welromex.iroll.logic.L103;
import de.welromex.iroll.logic.L120;
import de.welromex.iroll.logic.L121;
import de.welromex.iroll.logic.L124;
import de.welromex.iroll.logic.L166;
import de.welromex.iroll.logic.L170;
import de.welromex.iroll.logic.L171;
import de.welromex.iroll.logic.L172;
import de.welromex.iroll.logic.L173;
import de.welromex.iroll.logic.L174;
import de.welromex.iroll.logic.L175;
import de.welromex.iroll.logic.L180;
import de.welromex.iroll.logic.L181;
import de.welromex.iroll.logic.L182;
import de.welromex.iroll.logic.L183;
import de.welromex.iroll.logic.L184;
import de.welromex.iroll.logic.L185;
import de.welromex.iroll.logic.L186;
import de.welromex.iroll.logic.L187;
import de.welromex.iroll.logic.L188;
import de.welromex.iroll.logic.L189;
import de.welromex.iroll.logic.L190;
import de.welromex.iroll.logic.L191;
import de.welromex.iroll.logic.L192;
import de.welromex.iroll.logic.L194;
import de.welromex.iroll.logic.L195;
import de.welromex.iroll.logic.L196;
import de.welromex.iroll.logic.L197;
import de.welromex.iroll.logic.L199;
import de.welromex.iroll.logic.L210;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * <code>Logic</code> classes are addressed by <code>index</code>.
 */
@SuppressWarnings("unchecked")
public enum Environment {

    /**
     * All five constants use PATTERN_SQUARES_64 with tilesPerTexture 2. They differ only in their
     * colours, their wall and void textures, and their logic classes.
     */
    BLUE(
            // Coloring
            new Color(148, 180, 255), new Color(180, 212, 255), new Color(112, 144, 255),
            new Color(128, 160, 255), new Color(152, 184, 255), new Color(92, 132, 231),
            // Visuals
            TextureResource.PATTERN_SQUARES_64, 2, TextureResource.WALLS_BLUE,
            TextureResource.VOID_BLUE,
            // Logics
            L028.class, L002.class, L003.class, L004.class, L016.class, L005.class,
            L007.class, L124.class, L017.class, L006.class, L009.class, L018.class),

    GREEN(
            // Coloring
            new Color(120, 240, 120), new Color(152, 255, 152), new Color(80, 192, 80),
            new Color(100, 220, 100), new Color(124, 235, 124), new Color(64, 176, 64),
            // Visuals
            TextureResource.PATTERN_SQUARES_64, 2, TextureResource.WALLS_GREEN,
            TextureResource.VOID_GREEN,
            // Logics
            L076.class, L014.class, L197.class, L077.class, L194.class, L185.class,
            L029.class, L180.class, L195.class, L033.class, L182.class, L035.class),

    ORANGE(       
            // Coloring
            new Color(255, 200, 120), new Color(255, 228, 136), new Color(237, 149, 76),
            new Color(255, 180, 96), new Color(255, 200, 116), new Color(229, 128, 60),
            // Visuals
            TextureResource.PATTERN_SQUARES_64, 2, TextureResource.WALLS_ORANGE,
            TextureResource.VOID_ORANGE,
            // Logics
            L166.class, L175.class, L034.class, L030.class, L031.class, L120.class,
            L013.class, L181.class, L190.class, L036.class, L024.class, L103.class),
    
    RED(
            // Coloring
            new Color(255, 128, 128), new Color(255, 160, 160), new Color(224, 88, 88),
            new Color(255, 108, 108), new Color(255, 136, 136), new Color(212, 72, 72),
            // Visuals
            TextureResource.PATTERN_SQUARES_64, 2, TextureResource.WALLS_RED,
            TextureResource.VOID_RED,
            // Logics
            L021.class, L191.class, L121.class, L171.class, L199.class, L173.class,
            L170.class, L188.class, L186.class, L210.class, L187.class, L174.class),

    VIOLET(
            // Coloring
            new Color(165, 96, 233), new Color(196, 136, 255), new Color(125, 71, 183),
            new Color(157, 80, 225), new Color(188, 116, 247), new Color(117, 51, 175),
            // Visuals
            TextureResource.PATTERN_SQUARES_64, 2, TextureResource.WALLS_VIOLET,
            TextureResource.VOID_VIOLET,
            // Logics
            L023.class, L189.class, L184.class, L020.class, L183.class, L172.class,
            L032.class, L192.class, L196.class, L037.class, L038.class, L050.class),
    ;


    /**
     * Floor, light ramp and dark ramp colours, followed by the same three for decoration, in the
     * constructor's argument order.
     */
    public final Color colorFloor;
    public final Color colorRampLight;
    public final Color colorRampDark;
    public final Color colorDecoFloor;
    public final Color colorDecoRampLight;
    public final Color colorDecoRampDark;
    public final TextureResource textureFloor;
    public final TextureResource textureWalls;
    public final TextureResource textureVoid;
    public final int tilesPerTexture;
    /**
     * Filled from the raw Class varargs, which the enum-level unchecked suppression permits; a
     * position in this array is the index that getLogicClass and getIndexOf work with.
     */
    private final Class<? extends Logic> logicClasses[];


    Environment(
            // Coloring
            ReadableColor colorFloor, ReadableColor colorRampLight,
            ReadableColor colorRampDark, ReadableColor colorDecoFloor,
            ReadableColor colorDecoRampLight, ReadableColor colorDecoRampDark,
            // Visuals
            TextureResource textureFloor, int tilesPerTexture,
            TextureResource textureWalls, TextureResource textureVoid,
            // Logics
            Class ... classes) {

        // Each ReadableColor argument is copied into a new Color, so the enum holds its own
        // instances rather than the objects that were passed in.
        this.colorFloor = new Color(colorFloor);
        this.colorRampLight = new Color(colorRampLight);
        this.colorRampDark = new Color(colorRampDark);
        this.colorDecoFloor = new Color(colorDecoFloor);
        this.colorDecoRampLight = new Color(colorDecoRampLight);
        this.colorDecoRampDark = new Color(colorDecoRampDark);
        this.textureFloor = textureFloor;
        this.tilesPerTexture = tilesPerTexture;
        this.textureWalls = textureWalls;
        this.textureVoid = textureVoid;
        // The varargs array is kept as passed, without a copy.
        this.logicClasses = classes;
    }


    public Class<? extends Logic> getLogicClass(int index) {
        // The index is limited by Numbers.clamp to the range 0 through length - 1, which is 0 to
        // 11 for the twelve classes of each constant, so out-of-range requests return an end entry
        // instead of failing.
        index = Numbers.clamp(index, 0, logicClasses.length - 1);
        return logicClasses[index];
    }


    /**
     * Linear search by reference equality, which suffices because a loaded class has a single
     * Class object. The first match wins, so a class listed twice would report its lower index.
     */
    public int getIndexOf(Class<? extends Logic> logicClass) {
        for (int index = 0; index < logicClasses.length; index++) {
            if (logicClasses[index] == logicClass) {
                return index;
            }
        }
        // Throws java.lang.Error rather than an Exception, so a catch (Exception) block will not
        // intercept it; the message names the environment constant.
        throw new Error("Logic class not part of " + name());
    }

    /**
     * Twelve for every constant defined here.
     */
    public int size() {
    	return logicClasses.length;
    }
}
