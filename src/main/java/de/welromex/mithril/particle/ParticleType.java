/*
 * Builds one particle type's settings from an XML DOM node, mostly as Interpolation curves read
 * through InterpolationTool, then picks an angle mode, a blending mode and a texture. All reading
 * happens in the constructor, in a fixed order: base curves, variations, over-life curves, angle
 * and emission settings, blending, the single-particle flag, color, name and texture. Last, it
 * normalizes the color, alpha, over-life and visibility curves. Unknown angle types or blending
 * names make the constructor throw a DOMException, so a half-built object is never returned.
 */
package de.welromex.mithril.particle;

import java.io.IOException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * Simple struct storing all information about a particle type in a particle emitter.
 * 
 */
public class ParticleType {
	
	/**
	 * Interpolation data for particles of this particle type.
	 */
	public Interpolation life, number, size, velocity, weight, spin, motionRandomness, bounce, visibility;
	
	/**
	 * Variation of some particle properties.
	 */
	public Interpolation lifeVariation, numberVariation, sizeVariation, velocityVariation, weightVariation, spinVariation, motionRandomnessVariation, bounceVariation;
	
	/**
	 * Over-life multipliers for some properties.
	 */
	public Interpolation sizeOverLife, velocityOverLife, weightOverLife, spinOverLife, motionRandomnessOverLife, bounceOverLife;
	
	/**
	 * Angle of the emitters for this particle type.
	 */
	public Interpolation emissionAngle, emissionRange;
	
	/*
	 * Data for particle angle (Orientation on screen).
	 */
	public Interpolation angle, angleRange;
	/**
	 * Taken from the "type" attribute of the "angle" child node, matched case-insensitively to one
	 * of three values; any other value makes the constructor throw.
	 */
	public ParticleEngineConstants.AngleType angleType;
	/**
	 * Read only when the angle type is aligned, and then it defaults to false if the attribute is
	 * absent; for random and specific types it keeps the field default of false.
	 */
	public boolean angleKeepAlignedToMotion;
	/**
	 * Defaults to true when the attribute is missing; only when it is false are the emissionAngle
	 * and emissionRange curves filled from XML.
	 */
	public boolean useEmittersRangeAndAngle;
	
	/*
	 * Red, green, blue and alpha information for particle color.
	 */
	public Interpolation colorRed, colorGreen, colorBlue, colorAlpha;
	
	/**
	 * Blending mode for particles of this particle type.
	 */
	public BlendingMode blendingMode;
	
	/**
	 * If this flag is set it will treat all particles as one particle.
	 */
	public boolean singleParticle;
	
	/**
	 * Name of the particle type.
	 */
	public String name;
	
	/**
	 * Texture that will be used when rendering a particle.
	 */
	public Texture texture;
	
	/**
	 * Loads the particle struct settings from a particle type XML node.
	 * @param particleTypeNode XML node containing particle type information.
	 */
	public ParticleType( Node particleTypeNode ) throws IOException, DOMException, NumberFormatException {
		// Particle settings
		life = InterpolationTool.buildInterpolation( particleTypeNode, "life", "key", "frameNum", "value" );
		number = InterpolationTool.buildInterpolation( particleTypeNode, "number", "key", "frameNum", "value" );
		size = InterpolationTool.buildInterpolation( particleTypeNode, "size", "key", "frameNum", "value" );
		velocity = InterpolationTool.buildInterpolation( particleTypeNode, "velocity", "key", "frameNum", "value" );
		weight = InterpolationTool.buildInterpolation( particleTypeNode, "weight", "key", "frameNum", "value" );
		spin = InterpolationTool.buildInterpolation( particleTypeNode, "spin", "key", "frameNum", "value" );
		motionRandomness = InterpolationTool.buildInterpolation( particleTypeNode, "motionRandomness", "key", "frameNum", "value" );
		bounce = InterpolationTool.buildInterpolation( particleTypeNode, "bounce", "key", "frameNum", "value" );
		// Unlike the other base curves, visibility reads its values from a "percentage" attribute,
		// and it is normalized at the end with a single argument.
		visibility = InterpolationTool.buildInterpolation( particleTypeNode, "visibility", "key", "frameNum", "percentage" );
		
		// Particle settings variation (The difference between the original particle settings and this).
		lifeVariation = InterpolationTool.buildInterpolation( particleTypeNode, "lifeVariation", "key", "frameNum", "value" );
		// Variation curves use the same element, frameNum key and value attribute layout as the
		// base settings above, just under their own element names.
		numberVariation = InterpolationTool.buildInterpolation( particleTypeNode, "numberVariation", "key", "frameNum", "value" );
		sizeVariation = InterpolationTool.buildInterpolation( particleTypeNode, "sizeVariation", "key", "frameNum", "value" );
		velocityVariation = InterpolationTool.buildInterpolation( particleTypeNode, "velocityVariation", "key", "frameNum", "value" );
		weightVariation = InterpolationTool.buildInterpolation( particleTypeNode, "weightVariation", "key", "frameNum", "value" );
		spinVariation = InterpolationTool.buildInterpolation( particleTypeNode, "spinVariation", "key", "frameNum", "value" );
		motionRandomnessVariation = InterpolationTool.buildInterpolation( particleTypeNode, "motionRandomnessVariation", "key", "frameNum", "value" );
		bounceVariation = InterpolationTool.buildInterpolation( particleTypeNode, "bounceVariation", "key", "frameNum", "value" );
		
		// Over-particle-life settings
		sizeOverLife = InterpolationTool.buildInterpolation( particleTypeNode, "sizeOverLife", "key", "life", "percentage" );
		// Over-life curves are keyed by a "life" attribute instead of "frameNum" and store
		// "percentage" values; each is normalized at the end of the constructor.
		velocityOverLife = InterpolationTool.buildInterpolation( particleTypeNode, "velocityOverLife", "key", "life", "percentage" );
		weightOverLife = InterpolationTool.buildInterpolation( particleTypeNode, "weightOverLife", "key", "life", "percentage" );
		spinOverLife = InterpolationTool.buildInterpolation( particleTypeNode, "spinOverLife", "key", "life", "percentage" );
		motionRandomnessOverLife = InterpolationTool.buildInterpolation( particleTypeNode, "motionRandomnessOverLife", "key", "life", "percentage" );
		bounceOverLife = InterpolationTool.buildInterpolation( particleTypeNode, "bounceOverLife", "key", "life", "percentage" );
		
		// Angle settings
		Node angleNode = XMLTool.getNodeWithName( particleTypeNode, "angle" );
		// The type string is read before any branching so that the check further down can choose
		// the angle mode or reject the file.
		String angleTypeStr = XMLTool.getStringAttributeValue( angleNode, "type" );
		
		// Both are created empty here because this overload of buildInterpolation fills the
		// objects it is given; angleRange is filled only in the random branch and stays empty
		// otherwise.
		angle = new Interpolation();
		angleRange = new Interpolation();
		
		useEmittersRangeAndAngle = true; // Default is to use the emitter's emission range and angle for the particle's angle and range.
		if( XMLTool.hasAttribute( particleTypeNode, "useEmittersRangeAndAngle" ) ) {
			useEmittersRangeAndAngle = XMLTool.getBooleanAttributeValue( particleTypeNode, "useEmittersRangeAndAngle" );
		}
		
		// Allocated even when the emitter's values are used, so these fields are never null after
		// construction.
		emissionAngle = new Interpolation();
		emissionRange = new Interpolation();
		
		// When the emitter's angle and range are used, these two curves stay empty.
		if( !useEmittersRangeAndAngle ) {
			InterpolationTool.buildInterpolation( particleTypeNode, "emissionAngle", "key", "frameNum", emissionAngle, "angle" );
			InterpolationTool.buildInterpolation( particleTypeNode, "emissionRange", "key", "frameNum", emissionRange, "angle" );
		}
		
		// The comparison ignores case, so "Aligned" or "RANDOM" are accepted as well.
		if( angleTypeStr.equalsIgnoreCase( "aligned" ) ) {
			// Particle angle relative to motion.
			angleType = ParticleEngineConstants.AngleType.MOTION_ALIGNED;
			
			angleKeepAlignedToMotion = false;
			if( XMLTool.hasAttribute( angleNode, "keepAlignedWithMotion" ) ) {
				angleKeepAlignedToMotion = XMLTool.getBooleanAttributeValue( angleNode, "keepAlignedWithMotion" );
			}
			
			InterpolationTool.buildInterpolation( particleTypeNode, "angle", "key", "frameNum", angle, "angle" );
		} else  if( angleTypeStr.equalsIgnoreCase( "random" ) ) {
			// Random particle angle.
			angleType = ParticleEngineConstants.AngleType.RANDOM;
			
			// A single pass over the angle key elements fills two curves: the angle from the
			// "angle" attribute and its spread from "angleRange".
			InterpolationTool.buildInterpolation( particleTypeNode, "angle", "key", "frameNum", angle, "angle", angleRange, "angleRange" );
		} else if( angleTypeStr.equalsIgnoreCase( "specific" ) ) {
			// Set particle angle to a specified amount.
			angleType = ParticleEngineConstants.AngleType.SPECIFIC;
			
			InterpolationTool.buildInterpolation( particleTypeNode, "angle", "key", "frameNum", angle, "angle" );
		} else {
			// Any other type string, including an empty one, stops construction with SYNTAX_ERR.
			throw new DOMException( DOMException.SYNTAX_ERR, "The type property of the angle node should be one of ('aligned', 'random' or 'specific') not '" + angleTypeStr + "'." );
		}
		
		// Blending mode
		if( XMLTool.hasAttribute( particleTypeNode, "blendingMode" ) ) {
			String blendingModeName = XMLTool.getStringAttributeValue( particleTypeNode, "blendingMode" );
			// The "specific" check is case-sensitive, unlike the angle type check, so "Specific"
			// is looked up as a preset name instead.
			if( blendingModeName.equals( "specific" ) ) {
				String srcBlendingModeName = XMLTool.getStringAttributeValue( particleTypeNode, "blendingSourceFactor" );
				String dstBlendingModeName = XMLTool.getStringAttributeValue( particleTypeNode, "blendingDestinationFactor" );
				
				// -1 marks "no match found" once each lookup loop ends.
				int srcBlendingMode = -1;
				int dstBlendingMode = -1;
				// NAMES and VALUES are parallel arrays: a case-insensitive name match at index i
				// picks the GL factor at the same index i, and the first match wins.
				for( int i = 0; i < ParticleEngineConstants.BLENDING_SOURCE_MODE_NAMES.length; i++ ) {
					if( ParticleEngineConstants.BLENDING_SOURCE_MODE_NAMES[i].equalsIgnoreCase( srcBlendingModeName ) ) {
						srcBlendingMode = ParticleEngineConstants.BLENDING_SOURCE_MODE_VALUES[i];
						break;
					}
				}
				// An unknown source name throws NOT_FOUND_ERR before the destination factor is
				// looked up at all.
				if( srcBlendingMode == -1 ) {
					throw new DOMException( DOMException.NOT_FOUND_ERR, "Specific source blending mode ('" + srcBlendingModeName + "') not recognized." );
				}
				
				for( int i = 0; i < ParticleEngineConstants.BLENDING_DESTINATION_MODE_NAMES.length; i++ ) {
					if( ParticleEngineConstants.BLENDING_DESTINATION_MODE_NAMES[i].equalsIgnoreCase( dstBlendingModeName ) ) {
						dstBlendingMode = ParticleEngineConstants.BLENDING_DESTINATION_MODE_VALUES[i];
						break;
					}
				}
				if( dstBlendingMode == -1 ) {
					throw new DOMException( DOMException.NOT_FOUND_ERR, "Specific destination blending mode ('" + dstBlendingModeName + "') not recognized." );
				}
				
				blendingMode = new BlendingMode( "specific", srcBlendingMode, dstBlendingMode );
			} else {
				blendingMode = null;
				// Preset names are compared case-sensitively, and the matching preset object
				// itself is stored, so every particle type that names that preset shares one
				// instance.
				for( int i = 0; i < ParticleEngineConstants.BLENDING_PRESETS.length; i++ ) {
					BlendingMode mode = ParticleEngineConstants.BLENDING_PRESETS[i];
					if( mode.getName().equals( blendingModeName ) ) {
						blendingMode = mode;
						break;
					}
				}
				if( blendingMode == null ) {
					throw new DOMException( DOMException.NOT_FOUND_ERR, "Preset blending mode ('" + blendingModeName + "') not recognized." );
				}
			}
		} else {
			// Default fall-back.
			blendingMode = ParticleEngineConstants.BLENDING_PRESETS[0];
		}
		
		// Single particle
		if( XMLTool.hasAttribute( particleTypeNode, "singleParticle" ) ) {
			// When the attribute is absent, the flag falls back to false.
			singleParticle = XMLTool.getBooleanAttributeValue( particleTypeNode, "singleParticle" );
		} else {
			singleParticle = false;
		}
		
		// Color settings
		colorRed = new Interpolation();
		colorGreen = new Interpolation();
		colorBlue = new Interpolation();
		
		// One set of "color" key elements, keyed by life, fills all three channel curves in one
		// call from the red, green and blue attributes.
		InterpolationTool.buildInterpolation( particleTypeNode, "color", "key", "life", colorRed, "red", colorGreen, "green", colorBlue, "blue" );
		colorAlpha = InterpolationTool.buildInterpolation( particleTypeNode, "alpha", "key", "life", "percentage" );
		
		
		// Type specific particle settings
		name = XMLTool.getStringAttributeValue( particleTypeNode, "name" );
		// The "shape" attribute holds the texture location, which is handed to
		// ImageIOTool.buildFrame to produce the Texture.
		String textureLocation = XMLTool.getStringAttributeValue( particleTypeNode, "shape" );
		
		texture = ImageIOTool.buildFrame( textureLocation );
		
		// Normalize values
		colorRed.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXRGB );
		// Normalization has to run after every curve above is filled. The color channels pass
		// MAXPERCENTAGE and MAXRGB, while alpha and the over-life curves pass MAXPERCENTAGE for
		// both arguments.
		colorGreen.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXRGB );
		colorBlue.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXRGB );
		colorAlpha.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXPERCENTAGE );
		sizeOverLife.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXPERCENTAGE );
		motionRandomnessOverLife.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXPERCENTAGE );
		spinOverLife.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXPERCENTAGE );
		weightOverLife.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXPERCENTAGE );
		velocityOverLife.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXPERCENTAGE );
		// Only these curves and visibility are normalized; the base settings, their variations and
		// the angle and emission curves keep the values read from XML.
		bounceOverLife.normalize( ParticleEngineConstants.MAXPERCENTAGE, ParticleEngineConstants.MAXPERCENTAGE );
		
		// Normalize XML data without variation
		visibility.normalize( ParticleEngineConstants.MAXPERCENTAGE );
	}
	
}
