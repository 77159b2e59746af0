/*
 * Holds, as public static final String constants with no state or methods, the element names,
 * attribute names and attribute values of an XML vocabulary, so each spelling is defined once.
 * Because every initializer is a string literal, each constant is a compile-time constant that
 * Java inlines into the classes that refer to it, so a changed value reaches those classes only
 * after they are recompiled.
 */
package de.welromex.mithril.particle;

public class XMLNodeNames {
	/**
	 * The XML_ANGLETYPE_VALUE_ constants are values an attribute may take rather than node names.
	 * The text specific is also the value of XML_NODENAME_BLENDINGMODE_SPECIFIC, so a string
	 * comparison against either constant matches the same text.
	 */
	public static final String XML_ANGLETYPE_VALUE_ALIGNED = "aligned";
	public static final String XML_ANGLETYPE_VALUE_RANDOM = "random";
	public static final String XML_ANGLETYPE_VALUE_SPECIFIC = "specific";
	public static final String XML_NODENAME_ACTIVE = "active";
	/**
	 * The constant name differs from its text: the XML spelling is keepAlignedWithMotion, so
	 * searching data files for the constant's name finds nothing.
	 */
	public static final String XML_NODENAME_ALIGNWITHMOTION = "keepAlignedWithMotion";
	public static final String XML_NODENAME_ALPHA = "alpha";
	public static final String XML_NODENAME_ANGLE = "angle";
	public static final String XML_NODENAME_ANGLERANGE = "angleRange";
	/**
	 * XMLTool compares child element names with equalsIgnoreCase but looks up attributes through
	 * getNamedItem, which matches exactly, so mixed-case spellings such as this one need exact
	 * case only where they name an attribute.
	 */
	public static final String XML_NODENAME_BLENDING_DESTINATION_FACTOR = "blendingDestinationFactor";
	public static final String XML_NODENAME_BLENDING_SOURCE_FACTOR = "blendingSourceFactor";
	public static final String XML_NODENAME_BLENDINGMODE = "blendingMode";
	public static final String XML_NODENAME_BLENDINGMODE_SPECIFIC = "specific";
	public static final String XML_NODENAME_BLUE = "blue";
	public static final String XML_NODENAME_BOUNCE = "bounce";
	public static final String XML_NODENAME_BOUNCEOVERLIFE = "bounceOverLife";
	public static final String XML_NODENAME_BOUNCEVARIATION = "bounceVariation";
	public static final String XML_NODENAME_COLOR = "color";
	public static final String XML_NODENAME_EMISSIONANGLE = "emissionAngle";
	public static final String XML_NODENAME_EMISSIONRANGE = "emissionRange";
	public static final String XML_NODENAME_EMISSIONSTRENGTH = "emissionStrength";
	/**
	 * The emitter constants reuse short generic spellings: EMITTER_HEIGHT and EMITTER_WIDTH are
	 * plain height and width, and EMITTER_TYPE holds type, the same text as XML_NODENAME_TYPE, so
	 * the two are interchangeable in any comparison.
	 */
	public static final String XML_NODENAME_EMITTER_EMITWITHIN = "emitWithinArea";
	public static final String XML_NODENAME_EMITTER_HEIGHT = "height";
	public static final String XML_NODENAME_EMITTER_SIZE = "emitterSize";
	public static final String XML_NODENAME_EMITTER_TYPE = "type";
	/**
	 * These four are values for the emitter type rather than node names.
	 */
	public static final String XML_NODENAME_EMITTER_TYPE_ELLIPSE = "ellipse";
	public static final String XML_NODENAME_EMITTER_TYPE_LINE = "line";
	public static final String XML_NODENAME_EMITTER_TYPE_POINT = "point";
	public static final String XML_NODENAME_EMITTER_TYPE_RECTANGLE = "rectangle";
	public static final String XML_NODENAME_EMITTER_WIDTH = "width";
	public static final String XML_NODENAME_FPS = "fps";
	public static final String XML_NODENAME_FRAMENUM = "frameNum";
	public static final String XML_NODENAME_FRAMES = "frames";
	public static final String XML_NODENAME_GREEN = "green";
	/**
	 * The constant name ends in NAME, but its text is just key.
	 */
	public static final String XML_NODENAME_KEYNAME = "key";
	public static final String XML_NODENAME_LIFE = "life";
	public static final String XML_NODENAME_LIFEVARIATION = "lifeVariation";
	public static final String XML_NODENAME_MOTIONRANDOMNESS = "motionRandomness";
	public static final String XML_NODENAME_MOTIONRANDOMNESSOVERLIFE = "motionRandomnessOverLife";
	public static final String XML_NODENAME_MOTIONRANDOMNESSVARIATION = "motionRandomnessVariation";
	public static final String XML_NODENAME_NAME = "name";
	public static final String XML_NODENAME_NUMBER = "number";
	public static final String XML_NODENAME_NUMBERVARIATION = "numberVariation";
	public static final String XML_NODENAME_PARTICLE = "particle";
	public static final String XML_NODENAME_PARTICLEEMITTER = "particleEmitter";
	public static final String XML_NODENAME_PARTICLELIBRARY = "particleLibrary";
	public static final String XML_NODENAME_PERCENTAGE = "percentage";
	public static final String XML_NODENAME_RED = "red";
	public static final String XML_NODENAME_REPEAT = "repeat";
	public static final String XML_NODENAME_SHAPE = "shape";
	public static final String XML_NODENAME_SINGLEPARTICLE = "singleParticle";
	public static final String XML_NODENAME_SIZE = "size";
	public static final String XML_NODENAME_SIZEOVERLIFE = "sizeOverLife";
	public static final String XML_NODENAME_SIZEVARIATION = "sizeVariation";
	public static final String XML_NODENAME_SPIN = "spin";
	public static final String XML_NODENAME_SPINOVERLIFE = "spinOverLife";
	public static final String XML_NODENAME_SPINVARIATION = "spinVariation";
	/**
	 * The texture node is named texture, while its file name is held under source.
	 */
	public static final String XML_NODENAME_TEXTUREFILE = "texture";
	public static final String XML_NODENAME_TEXTUREFILE_NAME = "source";
	public static final String XML_NODENAME_TINT = "tint";
	public static final String XML_NODENAME_TINTSTRENGTH = "tintStrength";
	public static final String XML_NODENAME_TYPE = "type";
	public static final String XML_NODENAME_VALUE = "value";
	public static final String XML_NODENAME_VELOCITY = "velocity";
	public static final String XML_NODENAME_VELOCITYOVERLIFE = "velocityOverLife";
	public static final String XML_NODENAME_VELOCITYVARIATON = "velocityVariation";
	public static final String XML_NODENAME_VISIBILITY = "visibility";
	public static final String XML_NODENAME_WEIGHT = "weight";
	public static final String XML_NODENAME_WEIGHTOVERLIFE = "weightOverLife";
	public static final String XML_NODENAME_WEIGHTVARIATION = "weightVariation";
	public static final String XML_NODENAME_ZOOM = "zoom";
	/**
	 * This is the only constant without the XML_NODENAME_ or XML_ANGLETYPE_VALUE_ prefix; its text
	 * is the same words written in camel case.
	 */
	public static final String XML_USEEMITTERSRANGEANDANGLE = "useEmittersRangeAndAngle";
}
