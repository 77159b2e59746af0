/*
 * Defines the five game themes as enum constants, each holding six key colors, a pattern sprite,
 * wall and void sprites, a piece count and an ordered list of logic classes. The constructor
 * copies the colors into new Color objects and keeps the varargs array of logic classes as given.
 * The list order links logicClassAt, which maps a position to a class, and indexOfLogic, which
 * maps a class back to its position; logicCount gives the length both work within.
 */
package de.welromex.iroll;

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

import de.zenrarix.util.Numbers;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;

/**
 * List of all themes of the game. Each level has one theme, that is associated with it.
 * <p>
 * A theme is defined by a set of keytones (fill-color, shadow-color,
 * ...), a certain pattern texture, a certain set of theme-related sprites
 * (walls, voids) and the ordered list of logic classes belonging to it.
 */
public enum Theme {
	/**
	 * Arguments in order: fill, highlight, shadow, glow, edge and dark colors, pattern sprite, an
	 * int, walls sprite, void sprite, then the logic classes. Each theme lists twelve classes, and
	 * none appears in two themes.
	 */
	BLUE  (new Color(148, 180, 255),new Color(180, 212, 255),new Color(112, 144, 255),new Color(128, 160, 255),new Color(152, 184, 255),new Color( 92, 132, 231), SpriteAsset.PATTERN_SQUARES_64, 2, SpriteAsset.WALLS_BLUE,   SpriteAsset.VOID_BLUE,
		L028.class, L002.class, L003.class, L004.class, L016.class, L005.class, L007.class, L124.class, L017.class, L006.class, L009.class, L018.class),
	GREEN (new Color(120, 240, 120),new Color(152, 255, 152),new Color( 80, 192,  80),new Color(100, 220, 100),new Color(124, 235, 124),new Color( 64, 176,  64), SpriteAsset.PATTERN_SQUARES_64, 2, SpriteAsset.WALLS_GREEN,  SpriteAsset.VOID_GREEN,
		L076.class, L014.class, L197.class, L077.class, L194.class, L185.class, L029.class, L180.class, L195.class, L033.class, L182.class, L035.class),
	ORANGE(new Color(255, 200,120),new Color(255, 228,136),new Color(237, 149, 76),new Color(255, 180, 96),new Color(255, 200,116),new Color(229, 128, 60), SpriteAsset.PATTERN_SQUARES_64, 2, SpriteAsset.WALLS_ORANGE, SpriteAsset.VOID_ORANGE,
		L166.class, L175.class, L034.class, L030.class, L031.class, L120.class, L013.class, L181.class, L190.class, L036.class, L024.class, L103.class),
	RED   (new Color(255,128,128),new Color(255,160,160),new Color(224, 88, 88),new Color(255,108,108),new Color(255,136,136),new Color(212, 72, 72), SpriteAsset.PATTERN_SQUARES_64, 2, SpriteAsset.WALLS_RED,    SpriteAsset.VOID_RED,
		L021.class, L191.class, L121.class, L171.class, L199.class, L173.class, L170.class, L188.class, L186.class, L210.class, L187.class, L174.class),
	VIOLET(new Color(165, 96,233),new Color(196,136,255),new Color(125, 71,183),new Color(157, 80,225),new Color(188,116,247),new Color(117, 51,175), SpriteAsset.PATTERN_SQUARES_64, 2, SpriteAsset.WALLS_VIOLET, SpriteAsset.VOID_VIOLET,
		L023.class, L189.class, L184.class, L020.class, L183.class, L172.class, L032.class, L192.class, L196.class, L037.class, L038.class, L050.class);

	/**
	 * Each color field holds a new Color built in the constructor from the argument, not the
	 * argument object itself.
	 */
	public final Color fillColor;
	public final Color highlightColor;
	public final Color shadowColor;
	public final Color glowColor;
	public final Color edgeColor;
	public final Color darkColor;
	/**
	 * All five themes use PATTERN_SQUARES_64.
	 */
	public final SpriteAsset patternTexture;
	public final SpriteAsset wallsSprite;
	public final SpriteAsset voidSprite;
	/**
	 * Set to 2 in the constructor; every constant also passes 2 as its eighth argument.
	 */
	public final int pieceCount;
	/**
	 * The varargs array from the constant, held directly; its order defines each logic class's
	 * index within the theme.
	 */
	private final Class[] logicClasses;

	private Theme(ReadableColor fill, ReadableColor highlight, ReadableColor shadow, ReadableColor glow, ReadableColor edge, ReadableColor dark, SpriteAsset patternTexture, int i2, SpriteAsset wallsSprite, SpriteAsset voidSprite, Class... logicClasses) {
		this.fillColor = new Color(fill);
		this.highlightColor = new Color(highlight);
		this.shadowColor = new Color(shadow);
		this.glowColor = new Color(glow);
		this.edgeColor = new Color(edge);
		this.darkColor = new Color(dark);
		this.patternTexture = patternTexture;
		this.pieceCount = 2;
		this.wallsSprite = wallsSprite;
		this.voidSprite = voidSprite;
		this.logicClasses = logicClasses;
	}

	/**
	 * @param index
	 *    The index of queried class of logic, clamped to the valid range
	 * @return
	 *    Class of logic at that index
	 */
	public final Class logicClassAt(int index) {
		// The bounds are 0 and length minus 1, which is 0 and 11 for the twelve classes each theme
		// holds; BLUE.logicClassAt(7) returns L124.class.
		index = Numbers.clamp(index, 0, this.logicClasses.length - 1);
		return this.logicClasses[index];
	}

	/**
	 * @param logicClass
	 *    Class of logic that is queried
	 * @return
	 *    Index of queried class of logic that belongs to this theme
	 */
	public final int indexOfLogic(Class logicClass) {
		// Scans in list order and compares Class objects by reference; for BLUE, L124.class is
		// found at 7, the inverse of logicClassAt(7).
		int i = 0;
		for(i = 0; i < this.logicClasses.length; i++)
			if(this.logicClasses[i]==logicClass) return i;
		// Reached only when no entry matches, null included, since no entry is null. It throws an
		// Error naming the theme instead of returning a value such as -1, so callers must pass a
		// class of this theme.
		throw new Error("Logic class not part of "+this.name());
	}

	/**
	 * @return
	 *    Amount of classes of logic that belongs to this theme
	 */
	public final int logicCount() {
		// Twelve for every theme here; valid indices for logicClassAt run from 0 to this value
		// minus 1.
		return this.logicClasses.length;
	}
}
