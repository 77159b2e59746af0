/*
 * A floor tile that adds a fixed push to the marble's velocity in one of four directions, chosen
 * by variantX. update rebuilds a 64 by 64 textured quad into a display list, with corner heights
 * taken from the terrain and texture corners rearranged per direction. onCollisionEnter applies
 * the push, starts a particle emitter and plays a sound. draw calls the display list on the OBJECT
 * layer and renders the emitter on the LAYER layer, and updateFade advances that emitter and drops
 * it once finished. draw relies on update having built the display list first.
 */
package de.welromex.iroll.entities;

import de.welromex.audio.Sample;
import de.welromex.particle.ParticleEmitter;
import de.welromex.particle.ParticleEmitter2;
import de.welromex.particle.ParticleLibrary;
import de.welromex.particle.ParticleRenderer;
import de.welromex.texture.Texture;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SoundManager;
import de.welromex.iroll.SpriteAsset;
import de.welromex.iroll.shape.RectShape;

import org.lwjgl.util.vector.Vector2f;

import static org.lwjgl.opengl.GL11.*;

/**
 * Represents a speed boost.
 */
public class SpeedBoost extends LevelObject {

   /** The speed boosting offsets applied to the ball. */
   private static final Vector2f[] boostOffsets = new Vector2f[4];
   static {
      // Each boost adds 640 units along a single axis, whatever the marble's current speed.
      final float speed = 640f;

      // Initialize offsets
      boostOffsets[0] = new Vector2f(0f, speed);
      // The array index is the variantX value: 0 pushes toward +Y, 1 toward +X, 2 toward -Y and 3
      // toward -X.
      boostOffsets[1] = new Vector2f(speed, 0f);
      boostOffsets[2] = new Vector2f(0f, -speed);
      boostOffsets[3] = new Vector2f(-speed, 0f);
   }

   /** The pre-compiled texture view of the boost spawn. */
   private int            displayList;

   /** The boost sprite texture. */
   private Texture        boostTexture;

   /** The particle based effect for this boost. */
   private ParticleEmitter2 boostEffect;

   /** The particle effect specification */
   private ParticleEmitter effectSpec;

   /** The sound played when boosting. */
   private Sample         boostSprite;

   /**
    * Creates a new speed boost level object.
    * 
    * @param level Level context
    * @param centerX Center X coordinate
    * @param centerY Center Y coordinate
    * @param cellX Size cell X
    * @param cellY Size cell Y
    */
   public SpeedBoost(Level2 level, int centerX, int centerY, int cellX, int cellY) {
      super(level, centerX, centerY, cellX, cellY);
      this.boostTexture = Assets.getTexture(SpriteAsset.ARROW_BOOST);

      // Stays null until the first collision; draw and updateFade skip the effect while it is
      // null.
      this.boostEffect = null;
      this.effectSpec = ParticleLibrary.getEmitter("speedBoost");
      this.boostSprite = Assets.getSound(SoundId.ARROW_BOOST);
      this.secondaryBehavior = new RectShape(this);
   }

   @Override
   public final boolean isBlocking() {
      return false;
   }

   @Override
   public final void update() {
      super.update();

      // Create the display list (since the vertices don't change)
      glDeleteLists(this.displayList, 1);
      // Deleting the previous list before generating a new one keeps repeated update calls from
      // piling up display lists; GL ignores names that are not in use.
      this.displayList = glGenLists(1);
      glNewList(this.displayList, GL_COMPILE);

      // Get vertex heights
      float z0 = this.level.heightAtFine(this.tileX - (64 >> 1),
            this.tileY - (64 >> 1));
      // Corners lie 32 units from the center on each axis, giving the 64 unit square that
      // getWidth2 and getHeight2 report, so the quad follows the terrain slope.
      float z1 = this.level.heightAtFine(this.tileX - (64 >> 1),
            this.tileY + (64 >> 1));
      float z2 = this.level.heightAtFine(this.tileX + (64 >> 1),
            this.tileY - (64 >> 1));
      float z3 = this.level.heightAtFine(this.tileX + (64 >> 1),
            this.tileY + (64 >> 1));

      // Set the texture data
      this.boostTexture.bind();

      // Every case emits the corners in the same order: (-x,-y), (+x,-y), (+x,+y), (-x,+y).
      glBegin(GL_QUADS);
      glColor3f(1f, 1f, 1f);

      // Texture coordinates are rotated by the boost direction
      switch (this.variantX) {
         // Here u follows x and v runs against y, so this is case 2 flipped vertically.
         case 0:
            glTexCoord2f(0f, 1f);
            glVertex3f(this.tileX - (64 >> 1), this.tileY - (64 >> 1), z0);
            glTexCoord2f(1f, 1f);
            glVertex3f(this.tileX + (64 >> 1), this.tileY - (64 >> 1), z2);
            glTexCoord2f(1f, 0f);
            glVertex3f(this.tileX + (64 >> 1), this.tileY + (64 >> 1), z3);
            glTexCoord2f(0f, 0f);
            glVertex3f(this.tileX - (64 >> 1), this.tileY + (64 >> 1), z1);
            break;

         // u runs against y and v runs against x, i.e. case 3 with both axes reversed.
         case 1:
            glTexCoord2f(1f, 1f);
            glVertex3f(this.tileX - (64 >> 1), this.tileY - (64 >> 1), z0);
            glTexCoord2f(1f, 0f);
            glVertex3f(this.tileX + (64 >> 1), this.tileY - (64 >> 1), z2);
            glTexCoord2f(0f, 0f);
            glVertex3f(this.tileX + (64 >> 1), this.tileY + (64 >> 1), z3);
            glTexCoord2f(0f, 1f);
            glVertex3f(this.tileX - (64 >> 1), this.tileY + (64 >> 1), z1);
            break;

         // The plain mapping: u follows x and v follows y.
         case 2:
            glTexCoord2f(0f, 0f);
            glVertex3f(this.tileX - (64 >> 1), this.tileY - (64 >> 1), z0);
            glTexCoord2f(1f, 0f);
            glVertex3f(this.tileX + (64 >> 1), this.tileY - (64 >> 1), z2);
            glTexCoord2f(1f, 1f);
            glVertex3f(this.tileX + (64 >> 1), this.tileY + (64 >> 1), z3);
            glTexCoord2f(0f, 1f);
            glVertex3f(this.tileX - (64 >> 1), this.tileY + (64 >> 1), z1);
            break;

         // Axes are swapped, so u follows y and v follows x.
         case 3:
            glTexCoord2f(0f, 0f);
            glVertex3f(this.tileX - (64 >> 1), this.tileY - (64 >> 1), z0);
            glTexCoord2f(0f, 1f);
            glVertex3f(this.tileX + (64 >> 1), this.tileY - (64 >> 1), z2);
            glTexCoord2f(1f, 1f);
            glVertex3f(this.tileX + (64 >> 1), this.tileY + (64 >> 1), z3);
            glTexCoord2f(1f, 0f);
            glVertex3f(this.tileX - (64 >> 1), this.tileY + (64 >> 1), z1);
            break;
      }

      glEnd();

      glEndList();
   }

   @Override
   public final int getHeight2() {
      return 64;
   }

   @Override
   public final int getElevation() {
      return 0;
   }

   @Override
   public final int getVariantsX() {
      // Four variants, one per entry in boostOffsets; variantX must stay within 0 to 3 because it
      // indexes that array.
      return 4;
   }

   @Override
   public final int getWidth2() {
      return 64;
   }

   @Override
   public final boolean onCollisionEnter(Collision collision, Marble marble) {
      super.onCollisionEnter(collision, marble);

      // Create boost effect
      this.boostEffect = new ParticleEmitter2(this.clock, this.effectSpec);
      // A new emitter replaces any effect still running from an earlier collision.
      this.boostEffect.position.set(this.tileX, this.tileY, this.height);
      // Gives spin 180 for variant 0, 90 for 1, 0 for 2 and -90 for 3.
      this.boostEffect.spin = 180 - (this.variantX * 90);

      // Boost the ball's velocity
      Vector2f.add(marble.velocity, SpeedBoost.boostOffsets[this.variantX], marble.velocity);

      // Play boosting sound
      SoundManager.INSTANCE.playAt(this.boostSprite, this.screenX, this.screenY);

      return true;
   }

   @Override
   public final void draw(RenderLayer layer, int ox, int oy) {
      super.draw(layer, ox, oy);

      // Render the cached view of the tile
      if (layer == RenderLayer.OBJECT) {
         // Draws the quad compiled by update; nothing is rebuilt here.
         glCallList(this.displayList);
      }
      else if (layer == RenderLayer.LAYER && this.boostEffect != null) {
         // Render boosting effect
         ParticleRenderer.render(this.boostEffect, 0, 0);
      }
   }

   @Override
   public final void updateFade() {
      super.updateFade();

      // Update boost effect
      if (this.boostEffect != null) {
         // The emitter is advanced only here, not in draw, so its timing follows the fade updates.
         this.boostEffect.update();

         // Remove the boost effect
         if (this.boostEffect.isFinished()) {
            // Clearing the reference ends both rendering and updating of the finished effect.
            this.boostEffect = null;
         }
      }
   }
}
