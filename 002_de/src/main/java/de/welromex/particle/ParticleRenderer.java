/*
 * Draws one emitter instance as textured quads in immediate-mode OpenGL: each layer of the
 * emitter's config sets its blend factors and binds its texture, then draws the particle list at
 * the same index of getParticles, tinted by the emitter colour.
 */
package de.welromex.particle;

import static org.lwjgl.opengl.GL11.*;

import java.util.List;

public final class ParticleRenderer {
   
	public static void render(final ParticleEmitterInstance emitter, final int x, final int y) {
	   if(emitter.isFinished()) return;
		glPushMatrix();
		glTranslatef((float) x, (float) y, 0F);
		glTranslatef(emitter.position.x, emitter.position.y, emitter.position.z);
		int layerIndex= 0;
		for(; layerIndex < emitter.config.particles.size(); layerIndex++) {
			EmitterLayer layer = (EmitterLayer) emitter.config.particles.get(layerIndex);
			glBlendFunc(layer.blendingMode.getSourceFactor(), layer.blendingMode.getDestinationFactor());
			layer.texture.bind();
			List particles = (List) emitter.getParticles().get(layerIndex);
			for(int i = 0; i < particles.size(); i++) {
				Particle particle = (Particle) particles.get(i);
				glColor4f(emitter.color.getRed() / 255F * particle.tint.x, emitter.color.getGreen() / 255F
						* particle.tint.y, emitter.color.getBlue() / 255F * particle.tint.z, particle.tint.w
						* emitter.scale);
				glPushMatrix();
				glRotatef(emitter.spin, 0.0F, 0.0F, 1.0F);
				glScalef(emitter.speedScale, emitter.speedScale, 1.0F);
				// Undoing the emitter position makes the spin and speedScale above pivot on it:
				// with spin 90, scale 1, position (10,0) and location (20,0), the offset (10,0)
				// turns to (0,10) and lands at (10,10).
				glTranslatef(-emitter.position.x, -emitter.position.y, 0.0F);
				glTranslatef(particle.location.x, particle.location.y, 0.0F);
				glRotatef(particle.rotation + particle.fade, 0.0F, 0.0F, 1.0F);
				glBegin(7);
				glTexCoord2f(0.0F, 0.0F);
				glVertex2f(-particle.scaleY, -particle.scaleY);
				glTexCoord2f(1.0F, 0.0F);
				glVertex2f(particle.scaleY, -particle.scaleY);
				glTexCoord2f(1.0F, 1.0F);
				glVertex2f(particle.scaleY, particle.scaleY);
				glTexCoord2f(0.0F, 1.0F);
				glVertex2f(-particle.scaleY, particle.scaleY);
				glEnd();
				glPopMatrix();
			}
		}
		glPopMatrix();
		// Leaves source-alpha blending set, whatever the last layer used.
		glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	}

	private ParticleRenderer() {}
}
