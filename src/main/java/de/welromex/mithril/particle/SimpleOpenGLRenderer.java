package de.welromex.mithril.particle;

import java.util.List;

import org.lwjgl.opengl.GL11;

/**
 * Renderer for particle engine with OpenGL.
 * 
 */
public class SimpleOpenGLRenderer {
	
	/**
	 * All members are static, so instances have no use.
	 */
	private SimpleOpenGLRenderer() {
		// Prevent instantiating this class.
	}
	
	/**
	 * Prepares the emitter geometry for rendering.
	 * You should do this when the loading screen is shown.
	 * @param emitterData Emitter data to prepare
	 */
	public static void initialize( ParticleEmitterData emitterData ) {
		// Prepare for rendering (mostly allocate memory needed to render this emitter)
		List<ParticleType> particleTypes = emitterData.getParticleTypes();
		ParticleType particleType;
		
		for( int i = 0; i < particleTypes.size(); i++ ) {
			particleType = particleTypes.get( i );
			// Call this once per emitter data before render, which binds each particle type's
			// texture.
			TextureTool.allocateTexture( particleType.texture );
		}
	}
	
	/**
	 * Render the ParticleEmitter to the screen.
	 * @param emitter Emitter to render to the screen.
	 * @param offsetX Horizontal offset applied before the emitter location.
	 * @param offsetY Vertical offset applied before the emitter location.
	 */
	public static void render( ParticleEmitter emitter, int offsetX, int offsetY ) {
		// A finished emitter returns before any GL call, so the blend function is not reset
		// either.
		if( emitter.isFinished() ) {
			return;
		}
		
		// Apply emitter matrix to currently loaded OpenGL matrix.
		GL11.glPushMatrix();
		GL11.glTranslatef( offsetX, offsetY, 0.0f );
		GL11.glTranslatef( emitter.location.x, emitter.location.y, emitter.location.z );
		
		// Render particles.
		for( int i = 0; i < emitter.data.getParticleTypes().size(); i++ ) {
			ParticleType particleType = emitter.data.getParticleTypes().get( i );
			
			// Apply blending mode
			GL11.glBlendFunc( particleType.blendingMode.getSrcFactor(), particleType.blendingMode.getDstFactor() );
			
			particleType.texture.bind();
			
			// The particle lists are indexed like the particle types, so both lists must stay the
			// same length and order.
			List<Particle> particlesList = emitter.getParticles().get( i );
			for( int j = 0; j < particlesList.size(); j++ ) {
				Particle particle = particlesList.get( j );
				
				// blendingColor's 0–255 channels are scaled to 0–1. For example, red 255 with
				// particle red 0.5 gives 0.5. Alpha uses emitter.opacity instead of
				// blendingColor's alpha.
				GL11.glColor4f( 
					emitter.blendingColor.getRed() / ParticleEngineConstants.MAXRGB * particle.color.x, 
					emitter.blendingColor.getGreen() / ParticleEngineConstants.MAXRGB * particle.color.y, 
					emitter.blendingColor.getBlue() / ParticleEngineConstants.MAXRGB * particle.color.z, 
					particle.color.w * emitter.opacity
				);
				
				
				// The per-particle push/pop keeps each particle's transforms from accumulating
				// into the next.
				GL11.glPushMatrix();
				
				// Render region
				GL11.glRotatef( emitter.rotation, 0.0f, 0.0f, 1.0f );	// Rotation
				GL11.glScalef( emitter.scaling, emitter.scaling, 1.0f );	// Scaling
				// This undoes the outer location translation in x and y only. Particle positions
				// are therefore absolute, while rotation and scaling pivot on the emitter
				// location.
				GL11.glTranslatef( -emitter.location.x, -emitter.location.y, 0.0f ); // Translate to center of rotation
				
				// Render particle
				GL11.glTranslatef( particle.position.x, particle.position.y, 0.0f );
				GL11.glRotatef( particle.rotation + particle.angle, 0.0f, 0.0f, 1.0f );
				
				// Render particle quad at the specified location
				GL11.glBegin( GL11.GL_QUADS );
				
					// particle.size is half the edge. For example, size 8 draws a 16 by 16 quad.
					GL11.glTexCoord2f( 0, 0);	GL11.glVertex2f( -particle.size, -particle.size );
					GL11.glTexCoord2f( 1, 0);	GL11.glVertex2f(  particle.size, -particle.size );
					GL11.glTexCoord2f( 1, 1);	GL11.glVertex2f(  particle.size, particle.size );
					GL11.glTexCoord2f( 0, 1);	GL11.glVertex2f( -particle.size, particle.size );
					
				GL11.glEnd();
				
				// Restore regional matrix.
				GL11.glPopMatrix();
			}
		}
		
		// Restore regular matrix.
		GL11.glPopMatrix();
		
		// Restore regular GL blending function.
		GL11.glBlendFunc( GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA );
	}
	
}
