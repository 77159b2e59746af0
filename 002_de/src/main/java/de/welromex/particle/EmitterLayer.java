/*
 * Builds one particle layer from its XML node. The constructor reads the keyframe curves through
 * CurveParser and DomHelper, resolves the angle mode and blending mode, fills the colour curves,
 * loads the shape image into an ImageTexture and finally normalizes curves. Results land in public
 * fields that ParticleRenderer and other callers read directly, and nothing in this class changes
 * them after construction. A missing required child or attribute, or an unparsable value, aborts
 * construction with a DOMException, NumberFormatException or IOException.
 */
package de.welromex.particle;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public final class EmitterLayer {

	/**
	 * These curves, through motionRandomnessVariationCurve, are keyed by each key's 'frameNum'
	 * attribute; all but visibilityCurve take 'value' as the value, while visibility reads
	 * 'percentage'.
	 */
	public Interpolation lifeCurve;
	public Interpolation numberCurve;
	public Interpolation sizeCurve;
	public Interpolation velocityCurve;
	public Interpolation weightCurve;
	public Interpolation spinCurve;
	public Interpolation motionRandomnessCurve;
	public Interpolation visibilityCurve;
	public Interpolation lifeVariationCurve;
	public Interpolation numberVariationCurve;
	public Interpolation sizeVariationCurve;
	public Interpolation velocityVariationCurve;
	public Interpolation weightVariationCurve;
	public Interpolation spinVariationCurve;
	public Interpolation motionRandomnessVariationCurve;
	/**
	 * Over-life curves are keyed by the 'life' attribute with 'percentage' values, and are
	 * normalized at the end of the constructor.
	 */
	public Interpolation sizeOverLifeCurve;
	public Interpolation velocityOverLifeCurve;
	public Interpolation weightOverLifeCurve;
	public Interpolation spinOverLifeCurve;
	public Interpolation motionRandomnessOverLifeCurve;
	/**
	 * Stay empty unless the layer sets useEmittersRangeAndAngle to false.
	 */
	public Interpolation emissionAngleCurve;
	public Interpolation emissionRangeCurve;
	/**
	 * angleRangeCurve only receives points in RANDOM mode and otherwise stays empty.
	 */
	public Interpolation angleCurve;
	public Interpolation angleRangeCurve;
	public AngleType angleType;
	/**
	 * Read only for the 'aligned' angle type; false for every other type.
	 */
	public boolean keepAlignedWithMotion;
	public boolean useEmittersRangeAndAngle;
	/**
	 * The three colour curves share key positions taken from each colour key's 'life' attribute;
	 * alpha comes from its own 'alpha' node.
	 */
	public Interpolation redCurve;
	public Interpolation greenCurve;
	public Interpolation blueCurve;
	public Interpolation alphaCurve;
	public ImageTexture texture;
	public boolean singleParticle;
	/**
	 * Either a preset instance shared through BlendingModes.presets or a new 'specific' mode built
	 * from the factor tables.
	 */
	public BlendingMode blendingMode;

	public EmitterLayer(Node layerNode) throws IOException, DOMException, NumberFormatException {
		lifeCurve = CurveParser.loadCurve(layerNode, "life", "key", "frameNum", "value");
		numberCurve = CurveParser.loadCurve(layerNode, "number", "key", "frameNum", "value");
		sizeCurve = CurveParser.loadCurve(layerNode, "size", "key", "frameNum", "value");
		velocityCurve = CurveParser.loadCurve(layerNode, "velocity", "key", "frameNum", "value");
		weightCurve = CurveParser.loadCurve(layerNode, "weight", "key", "frameNum", "value");
		spinCurve = CurveParser.loadCurve(layerNode, "spin", "key", "frameNum", "value");
		motionRandomnessCurve = CurveParser.loadCurve(layerNode, "motionRandomness", "key", "frameNum", "value");
		CurveParser.loadCurve(layerNode, "bounce", "key", "frameNum", "value");
		visibilityCurve = CurveParser.loadCurve(layerNode, "visibility", "key", "frameNum", "percentage");
		lifeVariationCurve = CurveParser.loadCurve(layerNode, "lifeVariation", "key", "frameNum", "value");
		numberVariationCurve = CurveParser.loadCurve(layerNode, "numberVariation", "key", "frameNum", "value");
		sizeVariationCurve = CurveParser.loadCurve(layerNode, "sizeVariation", "key", "frameNum", "value");
		velocityVariationCurve = CurveParser.loadCurve(layerNode, "velocityVariation", "key", "frameNum", "value");
		weightVariationCurve = CurveParser.loadCurve(layerNode, "weightVariation", "key", "frameNum", "value");
		spinVariationCurve = CurveParser.loadCurve(layerNode, "spinVariation", "key", "frameNum", "value");
		motionRandomnessVariationCurve = CurveParser.loadCurve(layerNode, "motionRandomnessVariation", "key",
				"frameNum", "value");
		CurveParser.loadCurve(layerNode, "bounceVariation", "key", "frameNum", "value");
		sizeOverLifeCurve = CurveParser.loadCurve(layerNode, "sizeOverLife", "key", "life", "percentage");
		velocityOverLifeCurve = CurveParser.loadCurve(layerNode, "velocityOverLife", "key", "life", "percentage");
		weightOverLifeCurve = CurveParser.loadCurve(layerNode, "weightOverLife", "key", "life", "percentage");
		spinOverLifeCurve = CurveParser.loadCurve(layerNode, "spinOverLife", "key", "life", "percentage");
		motionRandomnessOverLifeCurve = CurveParser.loadCurve(layerNode, "motionRandomnessOverLife", "key", "life",
				"percentage");
		CurveParser.loadCurve(layerNode, "bounceOverLife", "key", "life", "percentage");

		// The 'angle' child gives the type attribute here, and below CurveParser finds the same
		// child by name to read its keys.
		final Node angleNode = DomHelper.getChild(layerNode, "angle");
		final String angleTypeName = DomHelper.getStringAttribute(angleNode, "type");
		angleCurve = new Interpolation();
		angleRangeCurve = new Interpolation();
		// Defaults to true when the attribute is absent; only an explicit false makes the layer
		// load its own emission curves.
		useEmittersRangeAndAngle = true;
		if(DomHelper.hasAttribute(layerNode, "useEmittersRangeAndAngle")) {
			useEmittersRangeAndAngle = DomHelper.getBooleanAttribute(layerNode, "useEmittersRangeAndAngle");
		}
		emissionAngleCurve = new Interpolation();
		emissionRangeCurve = new Interpolation();
		if(!useEmittersRangeAndAngle) {
			CurveParser.loadCurveInto(layerNode, "emissionAngle", "key", "frameNum", emissionAngleCurve, "angle");
			CurveParser.loadCurveInto(layerNode, "emissionRange", "key", "frameNum", emissionRangeCurve, "angle");
		}
		// Type names match ignoring case, so 'Random' selects RANDOM; any other value fails with
		// SYNTAX_ERR.
		if(angleTypeName.equalsIgnoreCase("aligned")) {
			angleType = AngleType.MOTION_ALIGNED;
			keepAlignedWithMotion = false;
			if(DomHelper.hasAttribute(angleNode, "keepAlignedWithMotion"))
				keepAlignedWithMotion = DomHelper.getBooleanAttribute(angleNode, "keepAlignedWithMotion");
			CurveParser.loadCurveInto(layerNode, "angle", "key", "frameNum", angleCurve, "angle");
		}
		else if(angleTypeName.equalsIgnoreCase("random")) {
			angleType = AngleType.RANDOM;
			// Angle and range come from the same keys, so every angle point has a range point at
			// the same frame.
			CurveParser
					.loadCurvePairInto(layerNode, "angle", "key", "frameNum", angleCurve, "angle", angleRangeCurve, "angleRange");
		}
		else if(angleTypeName.equalsIgnoreCase("specific")) {
			angleType = AngleType.SPECIFIC;
			CurveParser.loadCurveInto(layerNode, "angle", "key", "frameNum", angleCurve, "angle");
		}
		else {
			throw new DOMException(DOMException.SYNTAX_ERR, "The type property of the angle node should be" +
					" one of ('aligned', 'random' or 'specific') not '" + angleTypeName + "'.");
		}
		if(DomHelper.hasAttribute(layerNode, "blendingMode")) {
			final String blendingModeName = DomHelper.getStringAttribute(layerNode, "blendingMode");
			// The 'specific' keyword is matched case-sensitively, while factor names are matched
			// ignoring case against the BlendingModes tables.
			if(blendingModeName.equals("specific")) {
				final String sourceFactorName = DomHelper.getStringAttribute(layerNode, "blendingSourceFactor");
				final String destinationFactorName = DomHelper.getStringAttribute(layerNode, "blendingDestinationFactor");
				// -1 marks 'not found'; neither value table contains it, so it cannot collide with
				// a real factor.
				int sourceFactor = -1;
				int destinationFactor = -1;
				for(int j = 0; j < BlendingModes.sourceFactorNames.length; j++) {
					if(BlendingModes.sourceFactorNames[j].equalsIgnoreCase(sourceFactorName)) {
						sourceFactor = BlendingModes.sourceFactorValues[j];
						break;
					}
				}

				if(sourceFactor == -1) {
					throw new DOMException(DOMException.NOT_FOUND_ERR, "Specific source blending mode " +
							"('" + sourceFactorName + "') not recognized.");
				}
				for(int j = 0; j < BlendingModes.destinationFactorNames.length; j++) {
					if(BlendingModes.destinationFactorNames[j].equalsIgnoreCase(destinationFactorName)) {
						destinationFactor = BlendingModes.destinationFactorValues[j];
						break;
					}
				}

				if(destinationFactor == -1) {
					throw new DOMException(DOMException.NOT_FOUND_ERR, "Specific destination blending " +
							"mode ('" + destinationFactorName + "') not recognized.");
				}
				blendingMode = new BlendingMode("specific", sourceFactor, destinationFactor);
			}
			else {
				// Preset names need an exact, case-sensitive match: 'add' is found, 'Add' is
				// rejected.
				blendingMode = null;
				final BlendingMode[] presets = BlendingModes.presets;
				for(int i = 0; i < presets.length; i++) {
					BlendingMode blendingModePre = presets[i];
					if(blendingModePre.getName().equals(blendingModeName)) {
						blendingMode = blendingModePre;
						break;
					}
				}

				if(blendingMode == null) {
					throw new DOMException(DOMException.NOT_FOUND_ERR, "Preset blending mode " + "('" + blendingModeName
							+ "') not recognized.");
				}
			}
		}
		else {
			// Without the attribute the layer uses the first preset.
			blendingMode = BlendingModes.presets[0];
		}
		if(DomHelper.hasAttribute(layerNode, "singleParticle")) singleParticle = DomHelper.getBooleanAttribute(layerNode,
				"singleParticle");
		else singleParticle = false;
		redCurve = new Interpolation();
		greenCurve = new Interpolation();
		blueCurve = new Interpolation();
      
      // The aliases refer to the same objects as the fields, so points added through them end up
      // in redCurve, greenCurve and blueCurve.
      Interpolation redCurveAlias= redCurve;
      Interpolation greenCurveAlias= greenCurve;
      Interpolation blueCurveAlias= blueCurve;
      
      String redName= "red";
      String greenName= "green";
      String blueName= "blue";
      
      String lifeKey= "life";
		// Every colour key must carry life, red, green and blue; one missing attribute aborts the
		// whole layer.
		for(Iterator it = DomHelper.getChildrenNamed(DomHelper.getChild(layerNode, "color"), "key").iterator(); it.hasNext();) {
			Node keyNode = (Node) it.next();
         float life = DomHelper.getFloatAttribute(keyNode, lifeKey);
         float red = DomHelper.getFloatAttribute(keyNode, redName);
         float green = DomHelper.getFloatAttribute(keyNode, greenName);
         float blue = DomHelper.getFloatAttribute(keyNode, blueName);
         
         redCurveAlias.addPoint(life, red);
         greenCurveAlias.addPoint(life, green);
         blueCurveAlias.addPoint(life, blue);
		}

		alphaCurve = CurveParser.loadCurve(layerNode, "alpha", "key", "life", "percentage");
		DomHelper.getStringAttribute(layerNode, "name");
		final String shapePath = DomHelper.getStringAttribute(layerNode, "shape");
		// Class.getResource resolves a path without a leading slash against ParticleBase's
		// package, and one with a slash from the classpath root.
		final URL shapeUrl = ParticleBase.class.getResource(shapePath);
		if(shapeUrl == null) throw new IOException("Resource '" + shapePath + "' not found");
		final InputStream shapeResourceAsStream = shapeUrl.openStream();
		BufferedImage shape = null;
		Image shapeImage;
		try {
			shapeImage = ImageIO.read(shapeResourceAsStream);
		}
		finally {
			// Closing in finally frees the stream even when ImageIO.read throws.
			shapeResourceAsStream.close();
		}
		// ImageIO.read returns null when no installed reader recognizes the data, so that case
		// becomes an IOException.
		if(shapeImage == null) throw new IOException("Unsupported image format");
		// The decoded image is redrawn onto a new BufferedImage of the same size, so ImageTexture
		// gets one fixed image type whatever format was decoded.
		shape = new BufferedImage(shapeImage.getWidth(null), shapeImage.getHeight(null), 6);
		shape.createGraphics().drawImage(shapeImage, 0, 0, null);
		texture = new ImageTexture(shape);
		// Runs only after every point is added; the colour curves pass 255 as the second argument,
		// alpha and the over-life curves pass 100, and visibility normalizes only its values.
		redCurve.normalize(100.0F, 255F);
		greenCurve.normalize(100.0F, 255F);
		blueCurve.normalize(100.0F, 255F);
		alphaCurve.normalize(100F, 100F);
		sizeOverLifeCurve.normalize(100.0F, 100F);
		motionRandomnessOverLifeCurve.normalize(100.0F, 100F);
		spinOverLifeCurve.normalize(100.0F, 100F);
		weightOverLifeCurve.normalize(100.0F, 100F);
		velocityOverLifeCurve.normalize(100.0F, 100F);
		visibilityCurve.normalizeValues(100.0F);
	}
}
