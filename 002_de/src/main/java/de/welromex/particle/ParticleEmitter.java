/*
 * Builds one emitter's configuration from an XML DOM node. The constructor reads the animation
 * curves through CurveLoader, then the tint, repeat flag, emitter shape and size curves, fps, name
 * and frame count, and creates an EmitterLayer for each particle child node. At the end it
 * rescales the percentage curves. The steps must keep this order: the shape has to be known before
 * the size curves are loaded, and every curve must be loaded before it is normalized.
 */
package de.welromex.particle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lwjgl.util.vector.Vector4f;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

//just holds all data from a xml node

public final class ParticleEmitter {

	public String name;
	/**
	 * Raw list that holds one EmitterLayer per particle child node, in document order.
	 */
	public List particles;

	/**
	 * Keys are frame numbers; the value curves that are normalized at the end of the constructor
	 * end up in the 0-1 range.
	 */
	public Interpolation lifeCurve, numberCurve, sizeCurve,
			velocityCurve, weightCurve, spinCurve, motionRandomnessCurve,
			visibilityCurve, zoomCurve, tintStrengthCurve,
			emissionAngleCurve, emissionRangeCurve, angleCurve, activeCurve;
	private Interpolation bounceCurve;
	public EmitterShape shape;
	/**
	 * Both size curves stay at their default single point (0,0) for POINT emitters, and LINE fills
	 * only the width curve.
	 */
	public Interpolation emitterWidthCurve;
	public Interpolation emitterHeightCurve;
	public boolean emitWithinArea;

	public int fps;
	public int frameCount;
	/**
	 * One second in nanoseconds divided by fps, truncated; fps 30 gives 33333333.
	 */
	public long spawnIntervalNanos;
	public Vector4f tint;
	public boolean repeat;

	/**
	 * Creates particle system data from XML.
	 *
	 * @param particleNode the node with properties
	 *          <ul>
	 *          <li> name </li>
	 *          <li> tint </li>
	 *          <li> fps </li>
	 *          <li> repeat </li>
	 *          <li> emitWithinArea </li>
	 *          <li> velocity </li>
	 *          <li> visibility </li>
	 *          <li> spin </li>
	 *          <li> motionRandomness </li>
	 *          <li> bounce </li>
	 *          <li> size </li>
	 *          <li> angle </li>
	 *          <li> emissionAngle </li>
	 *          <li> emissionRange </li>
	 *          <li> number </li>
	 *          <li> tintStrength </li>
	 *          <li> life </li>
	 *          </ul>
	 */
	public ParticleEmitter(final Node particleNode)
			throws IOException, DOMException, NumberFormatException {

		// Most curves use frame numbers on x and percentages on y; the angle curves use "angle"
		// and the active curve uses "value".
		final String defaultXUnits = "frameNum", defaultYUnits = "percentage";
		this.lifeCurve = CurveLoader.loadCurve(particleNode, "life", "key", defaultXUnits, defaultYUnits);

		// CHECKSTYLE:OFF
		this.numberCurve = CurveLoader.loadCurve(particleNode, "number", "key", defaultXUnits, defaultYUnits);
		this.sizeCurve = CurveLoader.loadCurve(particleNode, "size", "key", defaultXUnits, defaultYUnits);
		this.velocityCurve = CurveLoader.loadCurve(particleNode, "velocity", "key", defaultXUnits, defaultYUnits);
		this.weightCurve = CurveLoader.loadCurve(particleNode, "weight", "key", defaultXUnits, defaultYUnits);
		this.spinCurve = CurveLoader.loadCurve(particleNode, "spin", "key", defaultXUnits, defaultYUnits);
		this.motionRandomnessCurve = CurveLoader.loadCurve(particleNode, "motionRandomness", "key", defaultXUnits, defaultYUnits);
		this.bounceCurve = CurveLoader.loadCurve(particleNode, "bounce", "key", defaultXUnits, defaultYUnits);
		this.visibilityCurve = CurveLoader.loadCurve(particleNode, "visibility", "key", defaultXUnits, defaultYUnits);
		this.zoomCurve = CurveLoader.loadCurve(particleNode, "zoom", "key", defaultXUnits, defaultYUnits);
		this.tintStrengthCurve = CurveLoader.loadCurve(particleNode, "tintStrength", "key", defaultXUnits, defaultYUnits);

		this.emissionAngleCurve = CurveLoader.loadCurve(particleNode, "emissionAngle", "key", defaultXUnits, "angle");
		this.emissionRangeCurve = CurveLoader.loadCurve(particleNode, "emissionRange", "key", defaultXUnits, "angle");

		this.activeCurve = CurveLoader.loadCurve(particleNode, "active", "key", defaultXUnits, "value");
		this.angleCurve = CurveLoader.loadCurve(particleNode, "angle", "key", defaultXUnits, "angle");
		// CHECKSTYLE:ON

		Node childNode = XmlUtil.getChild(particleNode, "tint");
		// A channel above 1 is read as a 0-255 value and divided, so red 128 becomes about 0.502;
		// exactly 1 stays 1.0 because the check is strictly greater. Alpha is always 1.
		float r = XmlUtil.getFloat(childNode, "red");
		float g = XmlUtil.getFloat(childNode, "green");
		float b = XmlUtil.getFloat(childNode, "blue");
		if (r > 1) {
			r = r / 255.0f;
		}
		if (g > 1) {
			g = g / 255.0f;
		}
		if (b > 1) {
			b = b / 255.0f;
		}

		this.tint = new Vector4f(r, g, b, 1);

		// If the attribute is absent, the emitter repeats.
		if (XmlUtil.hasAttribute(particleNode, "repeat")) {
			this.repeat = XmlUtil.getBoolean(particleNode, "repeat");
		} else {
			this.repeat = true;
		}

		// The type is compared case-sensitively; any other string throws a DOMException with
		// SYNTAX_ERR, and a missing attribute means POINT.
		if (XmlUtil.hasAttribute(particleNode, "type")) {
			String type = XmlUtil.getString(particleNode, "type");
			if (type.equals("point")) {
				this.shape = EmitterShape.POINT;
			} else if (type.equals("line")) {
				this.shape = EmitterShape.LINE;
			} else if (type.equals("ellipse")) {
				this.shape = EmitterShape.ELLIPSE;
			} else if (type.equals("rectangle")) {
				this.shape = EmitterShape.RECTANGLE;
			} else {
				throw new DOMException(DOMException.SYNTAX_ERR,
						"The type property of the particleEmitter node should be"
						+ " one of ('point', 'line', 'ellipse' or 'rectangle')"
						+ " not '" + type + "'.");
			}
		} else {
			this.shape = EmitterShape.POINT;
		}

		// These are created before the shape check, so POINT emitters still get non-null curves; a
		// single-point Interpolation evaluates to 0 for every key.
		this.emitterWidthCurve = new Interpolation();
		this.emitterHeightCurve = new Interpolation();

		// RECTANGLE and ELLIPSE read width and height as a pair from emitterSize.
		if (this.shape != EmitterShape.POINT) {
			if (this.shape == EmitterShape.LINE) {
				CurveLoader.loadCurveInto(particleNode, "emitterSize", "key",
						defaultXUnits, this.emitterWidthCurve, "width");
			} else {
				CurveLoader.loadCurvePairInto(particleNode, "emitterSize", "key",
						defaultXUnits, this.emitterWidthCurve, "width",
						this.emitterHeightCurve, "height");
			}
		}

		this.emitWithinArea = false;
		if (XmlUtil.hasAttribute(particleNode, "emitWithinArea")) {
			this.emitWithinArea = XmlUtil.getBoolean(particleNode, "emitWithinArea");
		}

		// fps must be read before the spawn interval is computed; an fps of 0 makes the integer
		// division throw ArithmeticException.
		this.fps = XmlUtil.getInt(particleNode, "fps");
		this.name = XmlUtil.getString(particleNode, "name");
		this.frameCount = XmlUtil.getInt(particleNode, "frames");
		this.particles = new ArrayList();

		int spawnFreq = 1000000000;
		this.spawnIntervalNanos = spawnFreq / this.fps;

		Node node = null;
		List particleNodes = XmlUtil.getChildren(particleNode, "particle");
		Iterator iter = particleNodes.iterator();
		while (iter.hasNext()) {
			node = (Node) iter.next();
			EmitterLayer emitterLayer = new EmitterLayer(node);
			this.particles.add(emitterLayer);
		}

		// normalizeValues(100) divides by 100 only when some value is above 1, so percentages such
		// as 50 become 0.5, while a curve already in 0-1 stays unchanged. The emission angle,
		// emission range, active and angle curves are not normalized and keep their raw units.
		this.lifeCurve.normalizeValues(100);

		// CHECKSTYLE:OFF
		this.numberCurve.normalizeValues(100);
		this.sizeCurve.normalizeValues(100);
		this.velocityCurve.normalizeValues(100);
		this.weightCurve.normalizeValues(100);
		this.spinCurve.normalizeValues(100);
		this.motionRandomnessCurve.normalizeValues(100);
		this.bounceCurve.normalizeValues(100);
		this.visibilityCurve.normalizeValues(100);
		this.zoomCurve.normalizeValues(100);
		this.tintStrengthCurve.normalizeValues(100);
		// CHECKSTYLE:ON
	}
}
