package de.welromex.mithril.particle;

import de.welromex.mithril.particle.ParticleEngineConstants.EmitterType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector4f;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

/**
 * The data of one emitter layer.
 *
 */
public class ParticleEmitterData {

    public Interpolation active;
    public Interpolation angle;
    public Interpolation bounce;
    public Interpolation emissionAngle;
    public Interpolation emissionRange;
    public boolean emitWithinArea;
    public int fps;

    public Interpolation height;
    public Interpolation life;           // particle's startAt value
    /**
     * The amount of keyframes for a full emitter run.
     */
    public int maxFrame;
    public Interpolation motionRandomness; // particle's startAt value
    public String name;
    public Interpolation number;           // particle's startAt value
    public List<ParticleType> particleTypes;
    /**
     * Whether the emitter data should be repeated upon reaching frames
     */
    public boolean repeat;
    public Interpolation size;         // particle's startAt value
    public Interpolation spin;         // particle's startAt value
    /**
     * Nanoseconds per frame, computed as NANOSPERSECOND / fps with integer division; fps 30 gives
     * 33,333,333.
     */
    public long timeUnitsPerFrame;
    public Vector4f tint;
    public Interpolation tintStrength;
    /**
     * The emitter type (point, line, rectangle or ellipse).
     */
    public EmitterType type;

    public Interpolation velocity;         // particle's startAt value
    public Interpolation visibility;       // particle's startAt value
    public Interpolation weight;       // particle's startAt value
    public Interpolation width;
    public Interpolation zoom;

    /**
     * Read the particle data from the xml node
     *
     * @param xmlNode
     *          The particle XML node
     * @throws IOException
     *           if the data cannot be read
     * @throws DOMException
     *           if the xml structure is not valid
     * @throws NumberFormatException
     *           if attribute values cannot be parsed as numbers
     */
    public ParticleEmitterData(Node xmlNode) throws IOException, DOMException, NumberFormatException
    {
        // Read interpolation objects
        this.life = InterpolationTool.buildInterpolation(xmlNode, "life", "key", "frameNum", "percentage");
        this.number = InterpolationTool.buildInterpolation(xmlNode, "number", "key", "frameNum", "percentage");
        this.size = InterpolationTool.buildInterpolation(xmlNode, "size", "key", "frameNum", "percentage");
        this.velocity = InterpolationTool.buildInterpolation(xmlNode, "velocity", "key", "frameNum", "percentage");
        this.weight = InterpolationTool.buildInterpolation(xmlNode, "weight", "key", "frameNum", "percentage");
        this.spin = InterpolationTool.buildInterpolation(xmlNode, "spin", "key", "frameNum", "percentage");
        this.motionRandomness = InterpolationTool.buildInterpolation(xmlNode, "motionRandomness", "key", "frameNum", "percentage");
        this.bounce = InterpolationTool.buildInterpolation(xmlNode, "bounce", "key", "frameNum", "percentage");
        this.visibility = InterpolationTool.buildInterpolation(xmlNode, "visibility", "key", "frameNum", "percentage");
        this.zoom = InterpolationTool.buildInterpolation(xmlNode, "zoom", "key", "frameNum", "percentage");
        this.tintStrength = InterpolationTool.buildInterpolation(xmlNode, "tintStrength", "key", "frameNum", "percentage");
        // Angles, range and active are read under other keys and are not normalized below.
        this.emissionAngle = InterpolationTool.buildInterpolation(xmlNode, "emissionAngle", "key", "frameNum", "angle");
        this.emissionRange = InterpolationTool.buildInterpolation(xmlNode, "emissionRange", "key", "frameNum", "angle");
        this.active = InterpolationTool.buildInterpolation(xmlNode, "active", "key", "frameNum", "value");
        this.angle = InterpolationTool.buildInterpolation(xmlNode, "angle", "key", "frameNum", "angle");

        // Read the emitter tint
        Node tintNode = XMLTool.getNodeWithName(xmlNode, "tint");
        float tintRed = XMLTool.getFloatAttributeValue(tintNode, "red");
        float tintGreen = XMLTool.getFloatAttributeValue(tintNode, "green");
        float tintBlue = XMLTool.getFloatAttributeValue(tintNode, "blue");

        // Each channel above 1 is taken as 0-255 and scaled down, so 128 becomes about 0.502.
        // Exactly 1 stays full, and each channel is checked separately.
        if (tintRed > 1.0f) {
            tintRed /= ParticleEngineConstants.MAXRGB;
        }

        if (tintGreen > 1.0f) {
            tintGreen /= ParticleEngineConstants.MAXRGB;
        }

        if (tintBlue > 1.0f) {
            tintBlue /= ParticleEngineConstants.MAXRGB;
        }

        this.tint = new Vector4f(tintRed, tintGreen, tintBlue, 1);

        // Read if the repeat attribute was set
        if (XMLTool.hasAttribute(xmlNode, "repeat")) {
            // repeat defaults to true when the attribute is absent.
            this.repeat = XMLTool.getBooleanAttributeValue(xmlNode, "repeat");
        }
        else {
            this.repeat = true;
        }

        // Read the type of the emitter
        if (XMLTool.hasAttribute(xmlNode, "type")) {
            String emitterTypeStr = XMLTool.getStringAttributeValue(xmlNode, "type");

            // Names are matched case-sensitively. A missing type means POINT, and any other
            // unrecognised value throws.
            if (emitterTypeStr.equals("point")) {
                this.type = EmitterType.POINT;
            }
            else if (emitterTypeStr.equals("line")) {
                this.type = EmitterType.LINE;
            }
            else if (emitterTypeStr.equals("ellipse")) {
                this.type = EmitterType.ELLIPSE;
            }
            else if (emitterTypeStr.equals("rectangle")) {
                this.type = EmitterType.RECTANGLE;
            }
            else {
                throw new DOMException(DOMException.SYNTAX_ERR, "The type property of the particleEmitter node should be one of ('point', 'line', 'ellipse' or 'rectangle') not '" + emitterTypeStr + "'.");
            }
        }
        else {
            this.type = EmitterType.POINT;
        }


        // Read size if the emitter is not a point
        this.width = new Interpolation();
        this.height = new Interpolation();
        if (this.type != EmitterType.POINT) {
            if (this.type == EmitterType.LINE) {
                InterpolationTool.buildInterpolation(xmlNode, "emitterSize", "key", "frameNum", this.width, "width");
            }
            else {
                InterpolationTool.buildInterpolation(xmlNode, "emitterSize", "key", "frameNum", this.width, "width", this.height, "height");
            }
        }

        // Read if particles should only be emitted within the area
        this.emitWithinArea = false;
        // Defaults to false when the attribute is absent.
        if (XMLTool.hasAttribute(xmlNode, "emitWithinArea")) {
            this.emitWithinArea = XMLTool.getBooleanAttributeValue(xmlNode, "emitWithinArea");
        }

        // Read basic values
        this.fps = XMLTool.getIntegerAttributeValue(xmlNode, "fps");
        this.name = XMLTool.getStringAttributeValue(xmlNode, "name");
        // maxFrame is where a repeating run wraps and a non-repeating run stops.
        this.maxFrame = XMLTool.getIntegerAttributeValue(xmlNode, "frames");

        // Read particle types
        this.particleTypes = new ArrayList<ParticleType>();

        // Fill other fields
        this.timeUnitsPerFrame = ParticleEngineConstants.NANOSPERSECOND / this.fps;

        // Build all particle objects individually
        List<Node> particleTypeNodes = XMLTool.getNodesWithName(xmlNode, "particle");

        // Node order sets each type's index, which ParticleEmitter uses for its per-type lists.
        for (Node n : particleTypeNodes) {
            ParticleType newParticleType = new ParticleType(n);

            this.particleTypes.add(newParticleType);
        }

        // Normalize interpolations
        this.life.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.number.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.size.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.velocity.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.weight.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.spin.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.motionRandomness.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.bounce.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.visibility.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.zoom.normalize(ParticleEngineConstants.MAXPERCENTAGE);
        this.tintStrength.normalize(ParticleEngineConstants.MAXPERCENTAGE);
    }


    /**
     * Returns the name of the particle emitter layer.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Returns the particle types
     */
    public List<ParticleType> getParticleTypes()
    {
        return particleTypes;
    }
}
