package de.welromex.mithril.particle;

import de.zenrarix.util.Clock;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A particle emitter
 *
 */
public class ParticleEmitter {

    private static final Logger LOG = LoggerFactory.getLogger(ParticleEmitter.class);

    static {
        LOG.debug("Class {} loaded.", ParticleEmitter.class.getName());
    }

    /**
     * How much to blend with the particle color before rendering
     */
    protected Color blendingColor;

    /**
     * The clock used to get the game time
     */
    protected Clock clock;

    /**
     * The current cycle frame
     */
    private float currentFrame;

    /**
     * The clock time of the latest update
     */
    private long currentTime;

    /**
     * The data shared by all emitters of the same kind
     */
    protected ParticleEmitterData data;

    /**
     * ArrayList for storing the dead particles.
     */
    private List<Particle> deadParticles;

    /**
     * The frame amount to advance since last particle update
     */
    private float framesDelta;

    /**
     * The last cycle frame
     */
    private float lastFrame;

    /**
     * The clock time of the last processed update
     */
    private long lastTime;

    /**
     * The position of the emitter (on this layer), in terms of X, Y, and Z.
     */
    public Vector3f location;

    /**
     * The opacity (0-1.0) to blend with in the final render.
     */
    public float opacity;

    /**
     * The ArrayLists for storing the Particle objects (on this layer)
     */
    private List<List<Particle>> particles;

    /**
     * The amount of particles to emit
     */
    private float[] particlesToEmit;

    /**
     * Whether the emitter is currently paused (on this layer)
     */
    private boolean pauseEmission;

    /**
     * A random number generator
     */
    private Random rand;

    /**
     * The rotation (0 - 360) applied to the emitter (on this layer).
     */
    public float rotation;

    /**
     * The scaling to apply to the emitter (layer specific).
     */
    public float scaling;

    /**
     * The system time when the emitter (on this layer) was first run
     */
    private long startTime;

    /**
     * The time passed since the last particle update
     */
    private float timeDelta;

    /**
     * The system time when the particle emission was paused
     */
    private long timePaused;

    /**
     * A temporary line vector for calculating spawn positions
     */
    private Vector3f tempLine;

    /**
     * A temporary momentum vector for new particles
     */
    private Vector3f tempMomentum;

    /**
     * The temporary particle color
     */
    private Vector4f tempColor;


    /**
     * Instantiates a new particle emitter responsible for one layer
     *
     * @param clock
     *          The clock used to get game time
     * @param data
     *          The emitter data shared with other ParticleEmitter objects
     */
    public ParticleEmitter(Clock clock, ParticleEmitterData data)
    {
        // Initialize fields and data structures
        this.clock = clock;
        this.data = data;
        this.opacity = 1.0f;
        this.rotation = 0;
        this.scaling = 1.0f;
        this.blendingColor = new Color(255, 255, 255);
        // There is one particle list per particle type, index-aligned with data.particleTypes and
        // particlesToEmit. The type count is read once here, so data.particleTypes must not grow
        // after construction.
        this.particles = new ArrayList<List<Particle>>(data.particleTypes.size());
        this.deadParticles = new ArrayList<Particle>();
        this.location = new Vector3f();
        this.tempLine = new Vector3f();
        this.tempMomentum = new Vector3f();
        this.tempColor = new Vector4f();

        // Long.MIN_VALUE marks "not started". The first update replaces it with the clock time,
        // and reset() puts it back.
        this.startTime = Long.MIN_VALUE;
        this.currentTime = 0;
        this.currentFrame = 0;
        this.lastFrame = 0;
        this.rand = new Random();
        this.particlesToEmit = new float[data.particleTypes.size()];

        for (int i = 0; i < data.particleTypes.size(); i++) {
            this.particlesToEmit[i] = 0;

            this.particles.add(new ArrayList<Particle>(100));
        }
    }


    /**
     * Continues the emission
     */
    public void continueEmission()
    {
        // This does nothing unless the emitter is paused, so calling it while running leaves the
        // timing untouched.
        if (this.pauseEmission) {
            this.pauseEmission = false;
        }
    }

    /**
     * Returns The color to blend with in the final render.
     */
    public Color getBlendingColor()
    {
        // Returns the live instance; changing it changes this emitter's blending color directly.
        return blendingColor;
    }

    /**
     * Returns the ArrayList for storing the Particle objects (on this layer).
     */
    public List<List<Particle>> getParticles()
    {
        // These are the live lists, indexed like data.particleTypes; update() adds and removes
        // entries in them.
        return particles;
    }

    /**
     * Returns whether the emitter (on this layer) has finished running.
     */
    public boolean isFinished()
    {
        // With repeat, the modulo in update() keeps currentFrame below a positive maxFrame. So
        // this turns true only for non-repeating data, once the clamp is reached.
        return currentFrame >= data.maxFrame;
    }

    /**
     * Pauses the particle emission.
     */
    public void pauseEmission()
    {
        // Pausing only stops new particles from being emitted. The frame still advances with the
        // clock, and existing particles keep moving, ageing and dying.
        this.pauseEmission = true;
        this.timePaused = this.currentTime;
    }

    /**
     * Resets the emitter so that it can run again from the beginning (on this layer).
     */
    public void reset()
    {
        // pauseEmission is left as it is, so a paused emitter stays paused after reset.
        startTime = Long.MIN_VALUE;
        currentTime = 0;
        currentFrame = 0;
        lastFrame = 0;

        for (int i = 0; i < data.particleTypes.size(); i++) {
            particlesToEmit[i] = 0;
            particles.get(i).clear();
        }
    }

    /**
     * Sets the color to blend with in the final render.
     *
     * @param blendingColor
     */
    public void setBlendingColor(ReadableColor blendingColor)
    {
        // Copies the channels into the existing Color, so references obtained from
        // getBlendingColor() stay valid.
        this.blendingColor.setColor(blendingColor);
    }


    /**
     * Updates the particles of the emitter according to its data
     */
    public void update()
    {
        // If the startTime is Long.MIN_VALUE, this is the first update - so initialize the time values
        if (this.startTime == Long.MIN_VALUE) {
            // lastTime starts equal to startTime, so timeDelta is 0 on the first call and the
            // method returns at the 50 ms check. Emission begins on a later call.
            this.startTime = this.clock.getNanos();
            this.lastTime = this.startTime;
        }

        // Calculate the current time in terms of the current cycle
        this.currentTime = this.clock.getNanos();
        // lastTime moves only when an update is processed, so calls less than 50 ms apart add up
        // until the threshold is passed. Updates therefore run at most about 20 times per second.
        this.timeDelta = this.currentTime - this.lastTime;

        // Check if at least 50 miliseconds passed since the last call of this method
        if (this.timeDelta / ParticleEngineConstants.NANOSPERMILLISECOND < 50) {
            // No -> Stop further execution
            return;
        }
        else {
            // Yes -> Update the two time values that are required to track the operations interval
            this.lastTime = this.currentTime;
            // lastFrame must be saved before currentFrame is recomputed below, because framesDelta
            // is the difference between the two.
            this.lastFrame = this.currentFrame;
        }

        // Calculate current frame as time in terms of the current cycle
        this.currentFrame = (float) (this.currentTime - this.startTime) / data.timeUnitsPerFrame;
        if (data.repeat) {
            // Wraps into [0, maxFrame): with maxFrame 100, frame 137.5 becomes 37.5. A
            // non-repeating run is clamped at maxFrame instead.
            this.currentFrame = this.currentFrame % data.maxFrame;
        }
        else if (this.currentFrame > data.maxFrame) {
            this.currentFrame = data.maxFrame;
        }

        // Calculate the amount of frames the emission updates
        this.framesDelta = 0;
        if (this.currentFrame < this.lastFrame) {
            // The cycle wrapped since the last update. Example: lastFrame 95, currentFrame 3 and
            // maxFrame 100 give 8 frames.
            this.framesDelta = data.maxFrame - this.lastFrame + this.currentFrame;
        }
        else {
            this.framesDelta = this.currentFrame - this.lastFrame;
        }


        // Scale factors for the time passed in this update
        float effectPerSecondForThisUpdate = this.timeDelta / (float) ParticleEngineConstants.NANOSPERSECOND;
        float effectPerFrameForThisUpdate = this.timeDelta / (float) data.timeUnitsPerFrame;

        // Apply particle types
        for (int t = 0; t < data.particleTypes.size(); t++) {
            // Get the current particle type
            ParticleType type = data.particleTypes.get(t);

            // Get the particles for this type
            List<Particle> activeParticles = particles.get(t);

            // Calculate the amount of particles to add
            float newParticleCount = type.number.getValue(this.currentFrame);
            newParticleCount += this.rand.nextFloat() * type.numberVariation.getValue(this.currentFrame);
            newParticleCount *= data.number.getValue(this.currentFrame);

            // If the emitter is not active, no new particles should be added
            if (data.active.getValue(this.currentFrame) == 0) {
                newParticleCount = 0;
            }

            // If the emission is paused, no new particles should be added
            if (this.pauseEmission) {
                newParticleCount = 0;
            }

            // Calculate the effect
            newParticleCount = newParticleCount / (float) data.fps;
            newParticleCount *= this.framesDelta;
            newParticleCount += this.particlesToEmit[t];

            // If this particle type only allows one particle,
            // create exactly one if there are none right now and none otherwise
            if (type.singleParticle) {
                if (activeParticles.size() == 0) {
                    newParticleCount = 1;
                }
                else {
                    newParticleCount = 0;
                }
            }

            // Remember the amount of particles to emit for the upcoming frames, if the amount was too high now
            this.particlesToEmit[t] = newParticleCount;

            // Add all new particles
            if (newParticleCount >= 1) {
                // The cast truncates: 3.7 emits 3 particles and leaves 0.7 for later.
                for (int i = 0; i < (int) newParticleCount; i++) {
                    // Create new particle at the emitter's center
                    Particle newParticle = new Particle(type, this.location);

                    // Set the spawn position
                    if (data.type == ParticleEngineConstants.EmitterType.LINE) {
                        // Get data
                        float lineWidth = data.width.getValue(this.currentFrame);
                        float angle = data.angle.getValue(this.currentFrame);

                        // Calculate relative position and apply it
                        VectorTool.getVectorWithAngleDegrees(angle, tempLine);
                        tempLine.scale(lineWidth * (rand.nextFloat() - 0.5f));
                        newParticle.position.x += tempLine.x;
                        newParticle.position.y += tempLine.y;

                    }
                    else if (data.type == ParticleEngineConstants.EmitterType.ELLIPSE) {
                        // Get data
                        float width = data.width.getValue(this.currentFrame);
                        float height = data.height.getValue(this.currentFrame);
                        float angle = data.angle.getValue(this.currentFrame);
                        angle = (float) Math.toRadians(angle);

                        // Take a random angle for X and Y
                        float randAngle = (float) (rand.nextFloat() * ParticleEngineConstants.TWICE_PI);

                        // It is correct to take a cosine and sine combination here as x and y are relative
                        float x = (float) Math.cos(randAngle);
                        float y = (float) Math.sin(randAngle);

                        // Scale it to the ellipse size
                        x *= width;
                        y *= height;

                        // Scale it randomly into the area if allowed
                        if (data.emitWithinArea) {
                            // Each axis gets its own factor in [0, 1), which keeps the point
                            // inside the ellipse.
                            x *= rand.nextFloat();
                            y *= rand.nextFloat();
                        }

                        // Rotate it to the emitter's angle
                        float newX = (float) (x * Math.cos(angle) - y * Math.sin(angle));
                        float newY = (float) (x * Math.sin(angle) + y * Math.cos(angle));

                        // Apply it
                        newParticle.position.x += newX;
                        newParticle.position.y += newY;
                    }
                    else if (data.type == ParticleEngineConstants.EmitterType.RECTANGLE) {
                        // Get data
                        float width = data.width.getValue(this.currentFrame);
                        float height = data.height.getValue(this.currentFrame);
                        float angle = data.angle.getValue(this.currentFrame);
                        angle = (float) Math.toRadians(angle);

                        // Take a random side and relative point
                        float x = 0;
                        float y = 0;

                        // Decide on which side to spawn
                        // Giving every edge the same probability does not work - width or height or both have to be taken into portion
                        int side;

                        // First randomly choose one of two sides
                        side = rand.nextInt(2);

                        // To integrate the random choice with portion, map horizontal to the interval 0-width and vertical to the rest
                        float uniformFactor = width / (width + height);
                        // Width and height are half-extents, since x and y end up as a value in
                        // [-1, 1] times width or height. A horizontal edge is chosen with
                        // probability width / (width + height), in proportion to edge length;
                        // width 30 and height 10 give 0.75. If both are 0 the factor is NaN, the
                        // comparison fails and a horizontal edge is used, which still lands on the
                        // location.
                        if (rand.nextFloat() > uniformFactor) {
                            // It is vertical - make sides 2 and 3 (which represent the vertical edges) out of 0 and 1 (representing the horizontals)
                            side = side + 2;
                        }

                        // Sides 0 and 1 are the horizontal edges at y = -1 and y = 1; sides 2 and
                        // 3 are the vertical edges at x = -1 and x = 1.
                        switch (side) {
                            case 0:
                                y = -1;
                                x = rand.nextFloat() * 2 - 1;
                                break;
                            case 1:
                                y = 1;
                                x = rand.nextFloat() * 2 - 1;
                                break;
                            case 2:
                                y = rand.nextFloat() * 2 - 1;
                                x = -1;
                                break;
                            case 3:
                                y = rand.nextFloat() * 2 - 1;
                                x = 1;
                                break;
                        }

                        // Scale it to the rectangle size
                        x *= width;
                        y *= height;

                        // Scale it randomly into the area if allowed
                        if (data.emitWithinArea) {
                            // As for the ellipse, independent factors in [0, 1) move the point
                            // inside the rectangle.
                            x *= rand.nextFloat();
                            y *= rand.nextFloat();
                        }

                        // Rotate it to the emitter's angle
                        float newX = (float) (x * Math.cos(angle) - y * Math.sin(angle));
                        float newY = (float) (x * Math.sin(angle) + y * Math.cos(angle));

                        // Apply it
                        newParticle.position.x += newX;
                        newParticle.position.y += newY;
                    }

                    // Prepare the particle according to its data
                    float life = type.life.getValue(this.currentFrame);
                    life += this.rand.nextFloat() * type.lifeVariation.getValue(this.currentFrame);
                    life *= data.life.getValue(this.currentFrame);
                    newParticle.lifeLeft = life;
                    newParticle.totalLife = life;

                    float spin = type.spin.getValue(this.currentFrame);
                    spin += this.rand.nextFloat() * type.spinVariation.getValue(this.currentFrame);
                    spin *= data.spin.getValue(this.currentFrame);
                    newParticle.spin = spin;
                    newParticle.originalSpin = spin;

                    float size = type.size.getValue(this.currentFrame);
                    size += this.rand.nextFloat() * type.sizeVariation.getValue(this.currentFrame);
                    size *= data.size.getValue(this.currentFrame);
                    // Size and velocity are also scaled by zoom; spin, weight and life are not.
                    size *= data.zoom.getValue(this.currentFrame);
                    newParticle.size = size;
                    newParticle.originalSize = size;

                    float weight = type.weight.getValue(this.currentFrame);
                    weight += this.rand.nextFloat() * type.weightVariation.getValue(this.currentFrame);
                    weight *= data.weight.getValue(this.currentFrame);
                    newParticle.weight = weight;
                    newParticle.originalWeight = weight;

                    float velocity = type.velocity.getValue(this.currentFrame);
                    velocity += this.rand.nextFloat() * type.velocityVariation.getValue(this.currentFrame);
                    velocity *= data.velocity.getValue(this.currentFrame);
                    velocity *= data.zoom.getValue(this.currentFrame);
                    newParticle.velocity = velocity;

                    float motionRandomness = type.motionRandomness.getValue(this.currentFrame);
                    motionRandomness += this.rand.nextFloat() * type.motionRandomnessVariation.getValue(this.currentFrame);
                    motionRandomness *= data.motionRandomness.getValue(this.currentFrame);
                    newParticle.motionRandomness = motionRandomness;

                    // Now that the particle's variation stuff is set, calculate the current momentum vector
                    float emissionRange;
                    float emissionAngle;

                    // If useEmittersRangeAndAngle is set, ignore the particle's angle and range
                    if (type.useEmittersRangeAndAngle) {
                        emissionRange = data.emissionRange.getValue(this.currentFrame);
                        emissionAngle = data.emissionAngle.getValue(this.currentFrame);
                    }
                    else {
                        emissionRange = type.emissionRange.getValue(this.currentFrame);
                        emissionAngle = data.emissionAngle.getValue(this.currentFrame) + type.emissionAngle.getValue(this.currentFrame);
                    }

                    // Using the values from above, create a random vector
                    VectorTool.getRandomCircleVector(emissionAngle, emissionRange, tempMomentum);

                    // Multiply the vector with the velocity to actually creat the momentum vector
                    tempMomentum.scale(velocity);

                    // Apply it
                    newParticle.momentum.set(tempMomentum);

                    // Take the particle type's start color and apply the visibility
                    float r = type.colorRed.getValue(0);
                    float g = type.colorGreen.getValue(0);
                    float b = type.colorBlue.getValue(0);
                    float a = type.colorAlpha.getValue(0);
                    a *= data.visibility.getValue(this.currentFrame);
                    a *= type.visibility.getValue(this.currentFrame);

                    // Apply color change by emitter
                    tempColor.set(r, g, b, a);
                    float tintStr = data.tintStrength.getValue(this.currentFrame);
                    float oneMinusTintStr = 1.0f - tintStr;
                    // Linear blend toward the emitter tint, with alpha untouched. Example: tint
                    // strength 0.25, red 0.8 and tint red 0 give 0.6.
                    tempColor.x = tempColor.x * oneMinusTintStr + data.tint.x * tintStr;
                    tempColor.y = tempColor.y * oneMinusTintStr + data.tint.y * tintStr;
                    tempColor.z = tempColor.z * oneMinusTintStr + data.tint.z * tintStr;

                    // Apply it
                    newParticle.color.set(tempColor);

                    // Set the angle
                    float angle;
                    if (type.angleType == ParticleEngineConstants.AngleType.MOTION_ALIGNED) {
                        angle = type.angle.getValue(this.currentFrame);
                        // Adds the direction of the spawn momentum, in degrees, to the type's base
                        // angle.
                        angle += VectorTool.getAngleDegrees(tempMomentum);
                    }
                    else if (type.angleType == ParticleEngineConstants.AngleType.RANDOM) {
                        angle = type.angle.getValue(this.currentFrame);
                        float range = type.angleRange.getValue(this.currentFrame);
                        // The angle is uniform in [angle - range/2, angle + range/2) and chosen
                        // once at spawn. Example: angle 90 and range 40 give 70 to 110.
                        angle += (this.rand.nextFloat() * range - (range / 2.0f));
                    }
                    else {
                        angle = type.angle.getValue(this.currentFrame);
                    }
                    newParticle.angle = angle;

                    // Add the particle
                    activeParticles.add(newParticle);
                }

                // Save the remaining particles to emit
                this.particlesToEmit[t] = newParticleCount - (int) newParticleCount;
            }

            // For all active particles - move, rotate, color, kill them
            for (int i = 0; i < activeParticles.size(); i++) {
                // Get the current particle and decrease it's lifespan
                Particle p = activeParticles.get(i);

                // Particles added above are aged and moved in this same update. A single
                // particle's life is pinned to 1, so it never dies.
                if (!type.singleParticle) {
                    p.lifeLeft -= this.framesDelta;
                }
                else {
                    p.lifeLeft = 1;
                }

                // If the particle is beyond the end of it's life then remove it
                if (p.lifeLeft > 0) {
                    // Calculate the particle's current percentage of its total live
                    float lifePercentage;

                    // This is always 0% for particles that are the only one of their type
                    if (type.singleParticle) {
                        lifePercentage = 0;
                    }
                    else {
                        // The fraction of life used, from 0 to 1, at which the over-life curves
                        // are sampled. Example: totalLife 20 and lifeLeft 5 give 0.75.
                        lifePercentage = (p.totalLife - p.lifeLeft) / p.totalLife;
                    }

                    // Get the particle's current randomness over life value to move it as well as it's
                    // size over life value to size and it's velocity over life value to accelerate
                    float motionRandomnessOverLife = type.motionRandomnessOverLife.getValue(lifePercentage);
                    float sizeOverLife = type.sizeOverLife.getValue(lifePercentage);
                    float velocityOverLife = type.velocityOverLife.getValue(lifePercentage);
                    float weightOverLife = type.weightOverLife.getValue(lifePercentage);
                    float spinOverLife = type.spinOverLife.getValue(lifePercentage);

                    // Because randomness = 0 will mean nothing ever
                    // Because randomness over life = 0 will mean no randomness this update
                    if (motionRandomnessOverLife > 0) {
                        if (p.motionRandomness > 0) {
                            // Choose a random angle
                            float angle = (float) (this.rand.nextFloat() * ParticleEngineConstants.TWICE_PI);

                            // Convert it into a vector
                            float x = (float) Math.cos(angle);
                            float y = (float) Math.sin(angle);

                            // Multiply it with the particle's motion randomness and motion randomness over life value
                            x *= p.motionRandomness;
                            y *= p.motionRandomness;

                            x *= motionRandomnessOverLife;
                            y *= motionRandomnessOverLife;

                            // Then apply it to the particle's current momentum
                            p.momentum.x += x * effectPerFrameForThisUpdate;
                            p.momentum.y += y * effectPerFrameForThisUpdate;
                        }
                    }

                    // Handle the movement change by weight
                    p.weight = p.originalWeight * weightOverLife;
                    p.momentum.y += p.weight * effectPerFrameForThisUpdate;


                    // Handle the movement according to the particle's momentum
                    float finalMomentumVectorX = p.momentum.x * effectPerSecondForThisUpdate;
                    float finalMomentumVectorY = p.momentum.y * effectPerSecondForThisUpdate;

                    // Apply over life modifiers
                    finalMomentumVectorX *= velocityOverLife;
                    finalMomentumVectorY *= velocityOverLife;

                    // Move the particle according to the momentum
                    p.position.x += finalMomentumVectorX;
                    p.position.y += finalMomentumVectorY;

                    // If this particle type only allows one particle at a time, force it's emitter location
                    if (type.singleParticle) {
                        // Position is reset after moving, but momentum still changes on each
                        // update.
                        p.position.x = this.location.x;
                        p.position.y = this.location.y;
                    }

                    // Rotate the particle according to its spin
                    p.spin = p.originalSpin * spinOverLife;
                    // Spin is taken from the original each update, like weight. Rotation advances
                    // by spin per second.
                    p.rotation += p.spin * effectPerSecondForThisUpdate;

                    // If this particle is aligned to it's momentum, change angle
                    if (type.angleType == ParticleEngineConstants.AngleType.MOTION_ALIGNED && type.angleKeepAlignedToMotion) {
                        // This re-aligns the angle to the current momentum on every update, not
                        // just at spawn.
                        float angle = type.angle.getValue(this.currentFrame);
                        angle += VectorTool.getAngleDegrees(p.momentum);
                        p.angle = angle;
                    }

                    // Update the particle's color
                    float tintStr = data.tintStrength.getValue(this.currentFrame);
                    float oneMinusTintStr = 1.0f - tintStr;

                    // Color is rebuilt each update from the over-life curves and the current tint,
                    // replacing the spawn color.
                    p.color.x = type.colorRed.getValue(lifePercentage) * oneMinusTintStr;
                    p.color.x += data.tint.x * tintStr;
                    p.color.y = type.colorGreen.getValue(lifePercentage) * oneMinusTintStr;
                    p.color.y += data.tint.y * tintStr;
                    p.color.z = type.colorBlue.getValue(lifePercentage) * oneMinusTintStr;
                    p.color.z += data.tint.z * tintStr;
                    p.color.w = type.colorAlpha.getValue(lifePercentage);
                    p.color.w *= data.visibility.getValue(this.currentFrame);
                    p.color.w *= type.visibility.getValue(this.currentFrame);

                    // Update the particle's size
                    p.size = p.originalSize * sizeOverLife;

                }
                else {
                    // Dead particles are collected rather than removed here, since removing inside
                    // this index loop would skip the next element.
                    this.deadParticles.add(p);
                }
            }

            // Clean up dead particles
            for (int i = 0; i < deadParticles.size(); i++) {
                // remove(Object) drops the first matching entry, with a linear search each time.
                activeParticles.remove(deadParticles.get(i));
            }
            // Emptied per type, so the list only ever holds the current type's dead particles.
            deadParticles.clear();
        }
    }
}
