/*
 * Simulates a layered 2D particle effect driven by a ParticleEmitter configuration and a tick
 * clock. Each call to update reads the clock and, once at least 50 ms have passed, converts the
 * elapsed time into emitter frames. It then spawns new particles per layer from the
 * configuration's curves and advances, recolours and culls every live particle. The per-layer
 * lists returned by getParticles share their index with config.particles, and spawnAccum carries
 * fractional spawn counts between updates. Emitter age drives the configuration curves, while each
 * particle's fraction of life used drives its over-life curves.
 */
package de.welromex.particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import de.zenrarix.util.DefaultClock;
import org.lwjgl.util.Color;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector3f;
import org.lwjgl.util.vector.Vector4f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ParticleEmitter2 {
	
	private static final Logger LOG = LoggerFactory.getLogger(ParticleEmitter2.class);
	
	/**
	 * Scratch list of particles whose life ran out; it is filled while scanning one layer, then
	 * removed from that layer and cleared before the next layer.
	 */
	private List dead;
	
	protected Color color;
	
	private Random random;
	
	public Vector3f position;
	
	protected ParticleEmitter config;
	
	public float speedScale;
	
	/**
	 * Per-layer fractional spawn count left over from earlier updates, so low rates still emit;
	 * e.g. 0.4 per update yields one particle on every third update with 0.2 carried.
	 */
	private float[] spawnAccum;
	
	/**
	 * List of lists: entry i holds the live Particle objects of layer i of config.particles.
	 */
	private List particles;
	
	public float scale;
	
	public float spin;
	
	/**
	 * Reused vectors that avoid allocating per spawned particle; their contents are only
	 * meaningful within a single spawn step.
	 */
	private Vector3f scratchVec3;
	
	private Vector3f scratchVec3b;
	
	private Vector4f scratchVec4;
	
	/**
	 * Emitter frames advanced since the previous accepted update, counted across a repeat wrap.
	 */
	private float elapsed;
	
	/**
	 * Clock ticks since the last accepted update; the conversions in update read them as
	 * nanoseconds.
	 */
	private float deltaTime;
	
	/**
	 * Emitter position in frames (clock time since start divided by spawnIntervalNanos), wrapped
	 * or clamped to frameCount.
	 */
	private float age;
	
	private float previousAge;
	
	/**
	 * Long.MIN_VALUE marks "not started"; the first update latches the clock here.
	 */
	private long startTime;
	
	/**
	 * Clock reading at the last update that passed the 50 ms gate.
	 */
	private long lastSpawnTime;
	
	private long time;
	
	private DefaultClock clock;
	
	/**
	 * Allocates one empty particle list and a zero spawn accumulator per layer of
	 * config.particles; the clock is not read until the first update, so timing starts then rather
	 * than at construction.
	 */
	public ParticleEmitter2(DefaultClock clock, ParticleEmitter config) {
		this.clock = clock;
		this.config = config;
		
		scale = 1;
		spin = 0;
		speedScale = 1;
		color = new Color(255, 255, 255);
		particles = new ArrayList(config.particles.size());
		dead = new ArrayList();
		position = new Vector3f();
		scratchVec3 = new Vector3f();
		scratchVec3b = new Vector3f();
		scratchVec4 = new Vector4f();
		startTime = Long.MIN_VALUE;
		time = 0;
		age = 0;
		previousAge = 0;
		random = new Random();
		spawnAccum = new float[config.particles.size()];
		
		for (int i = 0; i < config.particles.size(); i++) {
			spawnAccum[i] = 0;
			particles.add(new ArrayList(100));
		}
	}
	
	public final List getParticles() {
		return particles;
	}
	
	/**
	 * True once age reaches frameCount; with repeat on, the modulo in update keeps a non-negative
	 * age below frameCount, so this stays false.
	 */
	public final boolean isFinished() {
		if (age >= config.frameCount) {
			return true;
		}
		
		return false;
	}
	
	public final void setColor(ReadableColor readableColor) {
		color.setColor(readableColor);
	}
	
	/**
	 * Callers may invoke this every frame: calls closer than 50 ms apart return without changing
	 * state, and the pending interval keeps growing until it passes the gate.
	 */
	public final void update() {
		if (startTime == Long.MIN_VALUE) {
			startTime = clock.getTicks();
			lastSpawnTime = startTime;
		}
		
		time = clock.getTicks();
		// lastSpawnTime only moves when the gate passes, so skipped calls lose no time.
		deltaTime = (time - lastSpawnTime);
		
		// update at most every 50 ms
		if ((deltaTime / 1000000.0f) < 50.0f) {
			return;
		}
		
		lastSpawnTime = time;
		
		previousAge = age;
		// e.g. 3.3 s after start with a 100 ms interval gives age 33.
		age = (float) (time - startTime) / config.spawnIntervalNanos;
		
		if (config.repeat) {
			age %= config.frameCount;
		} else if (age > config.frameCount) {
			age = config.frameCount;
		}
		
		elapsed = 0;
		
		// A smaller age means repeat wrapped; e.g. frameCount 100, previousAge 95 and age 3 give
		// elapsed 5 + 3 = 8.
		if (age < previousAge) {
			elapsed = (config.frameCount - previousAge) + age;
		} else {
			elapsed = age - previousAge;
		}
		
		final float deltaTimeSeconds = (deltaTime / 1000000000.0f);
		// Unlike elapsed, this counts frames in the raw interval without wrapping; it scales the
		// per-update momentum changes below.
		final float unitsToUpdate = deltaTime / config.spawnIntervalNanos;
		
		for (int i = 0; i < config.particles.size(); i++) {
			EmitterLayer emitterLayer = (EmitterLayer) config.particles.get(i);
			List list = (List) particles.get(i);
			float numToSpawn = emitterLayer.numberCurve.getValue(age);
			numToSpawn += random.nextFloat() * emitterLayer.numberVariationCurve.getValue(age);
			numToSpawn *= config.numberCurve.getValue(age);
			
			if (config.activeCurve.getValue(age) == 0) {
				numToSpawn = 0;
			}
			
			// Turns the per-second rate into a count for this update: rate 30 at fps 30 over
			// elapsed 1.5 gives 1.5, plus a carried 0.4 makes 1.9, so one particle spawns and 0.9
			// carries over.
			numToSpawn = numToSpawn / config.fps;
			numToSpawn *= elapsed;
			numToSpawn += spawnAccum[i];
			
			// Single-particle layers ignore rates: one particle is created when the list is empty
			// and none otherwise, so the layer holds at most one.
			if (emitterLayer.singleParticle) {
				if (list.size() == 0) {
					numToSpawn = 1;
				} else {
					numToSpawn = 0f;
				}
			}
			
			spawnAccum[i] = numToSpawn;
			
			if (numToSpawn >= 1) {
				for (int j = 0; j < (int) numToSpawn; j++) {
					Particle particle = new Particle(emitterLayer, position);
					
					// LINE offsets the spawn point along the emitter angle's direction by a
					// uniform amount within half the width on either side.
					if (config.shape == EmitterShape.LINE) {
						float emitterWidth = config.emitterWidthCurve.getValue(age);
						float angle = config.angleCurve.getValue(age);
						ParticleMath.setDirectionFromAngle(angle, scratchVec3);
						scratchVec3.scale(emitterWidth * (random.nextFloat() - 0.5f));
						particle.location.x += scratchVec3.x;
						particle.location.y += scratchVec3.y;
					} else if (config.shape == EmitterShape.ELLIPSE) {
						float emitterWidth = config.emitterWidthCurve.getValue(age);
						float emitterHeight = config.emitterHeightCurve.getValue(age);
						float angle = config.angleCurve.getValue(age);
						float ellipseAngle = (float) Math.toRadians(angle);
						// Picks a random point on the ellipse edge with semi-axes width and
						// height, rotated by the emitter angle in degrees; emitWithinArea pulls x
						// and y inward by separate random factors.
						float angle2 = (float) (random.nextFloat() * (Math.PI * 2));
						float cos = (float) Math.cos(angle2);
						float sin = (float) Math.sin(angle2);
						float x = cos * emitterWidth;
						float y = sin * emitterHeight;
						
						if (config.emitWithinArea) {
							x *= random.nextFloat();
							y *= random.nextFloat();
						}
						
						float nx = (float) ((x * Math.cos(ellipseAngle)) - (y * Math.sin(ellipseAngle)));
						float ny = (float) ((x * Math.sin(ellipseAngle)) + (y * Math.cos(ellipseAngle)));
						particle.location.x += nx;
						particle.location.y += ny;
					} else if (config.shape == EmitterShape.RECTANGLE) {
						float emitterWidth = config.emitterWidthCurve.getValue(age);
						float emitterHeight = config.emitterHeightCurve.getValue(age);
						float angle = config.angleCurve.getValue(age);
						float rectAngle = (float) Math.toRadians(angle);
						float x = 0, y = 0;
						// nextInt picks one side of a pair; the comparison moves to sides 2 and 3
						// with probability height/(width+height), so width 3 and height 1 put 75%
						// of spawns on the y = ±1 edges.
						int side = random.nextInt(2);
						
						if (random.nextFloat() > (emitterWidth / (emitterWidth + emitterHeight))) {
							side += 2;
						}
						
						switch (side) {
							case 0:
								y = -1;
								x = (random.nextFloat() * 2) - 1;
								break;
							
							case 1:
								y = 1;
								x = (random.nextFloat() * 2) - 1;
								break;
							
							case 2:
								y = (random.nextFloat() * 2) - 1;
								x = -1;
								break;
							
							case 3:
								y = (random.nextFloat() * 2) - 1;
								x = 1;
								break;
						}
						
						// The unit-square coordinates become half-extents, so the edges lie at
						// ±width and ±height before rotation.
						x *= emitterWidth;
						y *= emitterHeight;
						
						if (config.emitWithinArea) {
							x *= random.nextFloat();
							y *= random.nextFloat();
						}
						
						float nx = (float) ((x * Math.cos(rectAngle)) - (y * Math.sin(rectAngle)));
						float ny = (float) ((x * Math.sin(rectAngle)) + (y * Math.cos(rectAngle)));
						particle.location.x += nx;
						particle.location.y += ny;
					}
					
					float life = emitterLayer.lifeCurve.getValue(age);
					life += random.nextFloat() * emitterLayer.lifeVariationCurve.getValue(age);
					life *= config.lifeCurve.getValue(age);
					// lifeLeft counts down while age keeps the full lifetime as the denominator
					// for the life fraction below; both are in emitter frames, since elapsed is
					// subtracted.
					particle.lifeLeft = life;
					particle.age = life;
					float spin = emitterLayer.spinCurve.getValue(age);
					spin += random.nextFloat() * emitterLayer.spinVariationCurve.getValue(age);
					spin *= config.spinCurve.getValue(age);
					// drift keeps the base spin; each update recomputes spin as drift times
					// spinOverLife.
					particle.spin = spin;
					particle.drift = spin;
					float size = emitterLayer.sizeCurve.getValue(age);
					size += random.nextFloat() * emitterLayer.sizeVariationCurve.getValue(age);
					size *= config.sizeCurve.getValue(age);
					size *= config.zoomCurve.getValue(age);
					// scaleX holds the base size; scaleY is later recomputed as scaleX times
					// sizeOverLife.
					particle.scaleY = size;
					particle.scaleX = size;
					float weight = emitterLayer.weightCurve.getValue(age);
					weight += random.nextFloat() * emitterLayer.weightVariationCurve.getValue(age);
					weight *= config.weightCurve.getValue(age);
					// visibility keeps the base weight, from which weight is recomputed each
					// update.
					particle.weight = weight;
					particle.visibility = weight;
					float velocity = emitterLayer.velocityCurve.getValue(age);
					velocity += random.nextFloat() * emitterLayer.velocityVariationCurve.getValue(age);
					particle.velocity = velocity * config.velocityCurve.getValue(age) * config.zoomCurve.getValue(age);
					particle.drag = emitterLayer.motionRandomnessCurve.getValue(age);
					particle.drag += random.nextFloat() * emitterLayer.motionRandomnessVariationCurve.getValue(age);
					particle.drag *= config.motionRandomnessCurve.getValue(age);
					float range;
					float angle;
					
					if (emitterLayer.useEmittersRangeAndAngle) {
						range = config.emissionRangeCurve.getValue(age);
						angle = config.emissionAngleCurve.getValue(age);
					} else {
						range = emitterLayer.emissionRangeCurve.getValue(age);
						angle = config.emissionAngleCurve.getValue(age) + emitterLayer.emissionAngleCurve.getValue(age);
					}
					
					// The direction written into scratchVec3b is scaled by velocity and copied
					// into momentum, and it also feeds the motion-aligned angle below.
					ParticleMath.randomDirectionInRange(angle, range, scratchVec3b);
					scratchVec3b.scale(particle.velocity);
					particle.momentum.set(scratchVec3b);
					
					// Colour curves are sampled at life fraction 0, and mix blends linearly toward
					// config.tint; e.g. mix 0.25, red 0.8 and tint red 0 give 0.6, while alpha is
					// not blended.
					float r = emitterLayer.redCurve.getValue(0);
					float g = emitterLayer.greenCurve.getValue(0);
					float b = emitterLayer.blueCurve.getValue(0);
					float a = emitterLayer.alphaCurve.getValue(0) * config.visibilityCurve.getValue(age);
					a = a * emitterLayer.visibilityCurve.getValue(age);
					scratchVec4.set(r, g, b, a);
					float mix = config.tintStrengthCurve.getValue(age);
					scratchVec4.x = (scratchVec4.x * (1 - mix)) + (config.tint.x * mix);
					scratchVec4.y = (scratchVec4.y * (1 - mix)) + (config.tint.y * mix);
					scratchVec4.z = (scratchVec4.z * (1 - mix)) + (config.tint.z * mix);
					particle.tint.set(scratchVec4);
					float fade;
					
					// fade holds the particle's angle: motion-aligned adds the heading of the
					// initial momentum, and RANDOM adds a uniform offset in [-range/2, range/2).
					if (emitterLayer.angleType == AngleType.MOTION_ALIGNED) {
						fade = emitterLayer.angleCurve.getValue(age);
						fade += ParticleMath.angleOf(scratchVec3b);
					} else if (emitterLayer.angleType == AngleType.RANDOM) {
						fade = emitterLayer.angleCurve.getValue(age);
						float randomAmount = emitterLayer.angleRangeCurve.getValue(age);
						fade += (random.nextFloat() * randomAmount) - (randomAmount / 2);
					} else {
						fade = emitterLayer.angleCurve.getValue(age);
					}
					
					particle.fade = fade;
					list.add(particle);
				}
				
				// Subtracting only the whole part keeps the fraction for the next update.
				spawnAccum[i] -= (int) numToSpawn;
			}
			
			for (int j = 0; j < list.size(); j++) {
				Particle particle = (Particle) list.get(j);
				
				// Single-particle lifeLeft is pinned at 1, so that particle never dies and its f
				// stays 0.
				if (!emitterLayer.singleParticle) {
					particle.lifeLeft -= elapsed;
				} else {
					particle.lifeLeft = 1;
				}
				
				float norm = particle.lifeLeft;
				float f = 0;
				
				if (norm > 0) {
					// f is the fraction of life used: a life of 20 with 15 left gives 0.25.
					f = !emitterLayer.singleParticle ? (particle.age - particle.lifeLeft) / particle.age : 0;
					
					float motionRandomness = emitterLayer.motionRandomnessOverLifeCurve.getValue(f);
					float sizeOverLife = emitterLayer.sizeOverLifeCurve.getValue(f);
					float velocityOverLife = emitterLayer.velocityOverLifeCurve.getValue(f);
					float weightOverLife = emitterLayer.weightOverLifeCurve.getValue(f);
					float spinOverLife = emitterLayer.spinOverLifeCurve.getValue(f);
					
					// Jitter: a random direction of length drag times motionRandomness, scaled by
					// the frames since the last update, is added to momentum.
					if ((motionRandomness > 0) && (particle.drag > 0)) {
						float angle = (float) (random.nextFloat() * (Math.PI * 2));
						float cos = (float) Math.cos(angle);
						float sin = (float) Math.sin(angle);
						float x = cos * particle.drag;
						float y = sin * particle.drag;
						x *= motionRandomness;
						y *= motionRandomness;
						particle.momentum.x += x * unitsToUpdate;
						particle.momentum.y += y * unitsToUpdate;
					}
					
					particle.weight = particle.visibility * weightOverLife;
					// Weight acts as a constant acceleration along y, again scaled by the frames
					// since the last update.
					particle.momentum.y += particle.weight * unitsToUpdate;
					float dx = particle.momentum.x * deltaTimeSeconds;
					float dy = particle.momentum.y * deltaTimeSeconds;
					dx *= velocityOverLife;
					dy *= velocityOverLife;
					particle.location.x += dx;
					particle.location.y += dy;
					
					// The single particle is snapped back to the emitter position, overriding the
					// movement just applied.
					if (emitterLayer.singleParticle) {
						particle.location.x = position.x;
						particle.location.y = position.y;
					}
					
					particle.spin = (particle.drift * spinOverLife);
					particle.rotation += particle.spin * deltaTimeSeconds;
					
					if (emitterLayer.angleType == AngleType.MOTION_ALIGNED) {
						if (emitterLayer.keepAlignedWithMotion) {
							particle.fade = emitterLayer.angleCurve.getValue(age);
							particle.fade += ParticleMath.angleOf(particle.momentum);
						}
					}
					
					float mix = config.tintStrengthCurve.getValue(age);
					// Recomputed from the over-life colour curves each update, so the spawn-time
					// tint only lasts until the next update.
					particle.tint.x = emitterLayer.redCurve.getValue(f) * (1 - mix);
					particle.tint.x += config.tint.x * mix;
					particle.tint.y = emitterLayer.greenCurve.getValue(f) * (1 - mix);
					particle.tint.y += config.tint.y * mix;
					particle.tint.z = emitterLayer.blueCurve.getValue(f) * (1 - mix);
					particle.tint.z += config.tint.z * mix;
					particle.tint.w = emitterLayer.alphaCurve.getValue(f);
					particle.tint.w *= config.visibilityCurve.getValue(age);
					particle.tint.w *= emitterLayer.visibilityCurve.getValue(age);
					particle.scaleY = particle.scaleX * sizeOverLife;
				} else {
					// Removal is deferred so the index loop over list is not disturbed.
					dead.add(particle);
				}
			}
			
			// remove(Object) drops the first equal entry from the layer list; dead is then cleared
			// for reuse by the next layer.
			for (int j = 0; j < dead.size(); j++) {
				list.remove(dead.get(j));
			}
			
			dead.clear();
		}
	}
	
	static {
		LOG.debug("Class {} loaded.", ParticleEmitter2.class.getName());
	}
}
