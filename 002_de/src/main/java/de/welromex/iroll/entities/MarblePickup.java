package de.welromex.iroll.entities;

import de.zenrarix.util.DefaultClock;
import de.welromex.render.Renderer;
import de.welromex.particle.ParticleLibrary;
import de.welromex.sprite.AnimatedSprite;
import de.welromex.sprite.StillSprite;
import de.welromex.iroll.AnimatedSprites;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SoundId;
import de.welromex.iroll.SpriteType;

import org.lwjgl.util.ReadableColor;

/**
 * Represents an extra life/marble pickup.
 */
public class MarblePickup extends AnimatedPickup {

   /** Base scale of the marble body layer. */
   private float          bodyScale;

   /** Base scale of the marble shadow layer. */
   private float          shadowScale;

   /** Base scale of the specular layer. */
   private float          specularScale;

   /** Base scale of the shield layer. */
   private float          shieldScale;

   /** Base scale of the animated body sprite. */
   private float          highlightScale;

   /** Base scale of the animated highlight sprite. */
   private float          highlightAlpha;

   /** The marble body sprite. */
   private AnimatedSprite bodyTexture;

   /** The marble shine sprite. */
   private AnimatedSprite highlightTexture;

   private StillSprite         bodyLayer;

   private StillSprite         shadowLayer;

   private StillSprite         specularLayer;

   private StillSprite         shieldLayer;

   /**
    * Creates a new marble pickup.
    * 
    * @param level Level context
    * @param centerX Center X coordinate
    * @param centerY Center Y coordinate
    * @param cellX Size cell X
    * @param cellY Size cell Y
    */
   public MarblePickup(Level2 level, int centerX, int centerY, int cellX, int cellY) {
      super(level, centerX, centerY, cellX, cellY);
      this.pickupSound = Assets.getSound(SoundId.PICKUP_EXTRALIFE);
      this.collectTexture = ParticleLibrary.getEmitter("collectColor");
      this.collectWhiteTexture = ParticleLibrary.getEmitter("collectWhite");
      this.tint = ReadableColor.WHITE;
   }

   @Override
   public final void update() {
      super.update();

      // Initialize the base variables
      DefaultClock cl = new DefaultClock();
      // Both animated sprites take the same timer, so the body and highlight animations stay in
      // step.
      DefaultClock timer = cl.startClock(false);
      // All layers start at a base scale of 0.8, except the shield at 1.
      this.bodyScale = this.shadowScale = this.highlightScale = this.highlightAlpha = this.specularScale = 0.8f;
      this.shieldScale = 1f;

      // Load the render views
      this.bodyLayer = Assets.getTile(SpriteType.MARBLE_BODY).create();
      this.shadowLayer = Assets.getTile(SpriteType.MARBLE_SHADOW).create();
      this.bodyTexture = Assets.getSprite(AnimatedSprites.MARBLE).create(timer);
      this.highlightTexture = Assets.getSprite(AnimatedSprites.MARBLE).create(timer);
      this.specularLayer = Assets.getTile(SpriteType.MARBLE_SPECULAR).create();

      // Configure the textures
      this.bodyTexture.setAlpha(0.6f);
      this.highlightTexture.setAlpha(0.6f);
      this.highlightTexture.setAdditive(true);

      // Configure the body sprite animation
      this.bodyTexture.setFrameLimit(5000);
      this.bodyTexture.setRotation(90f);
      this.bodyTexture.start(false);
      this.highlightTexture.start(true);

      // Load the shield texture
      this.shieldLayer = Assets.getTile(SpriteType.MARBLE_SHIELD).create();
      this.shieldLayer.setColor(ReadableColor.WHITE);
   }

   @Override
   public final boolean onCollisionExit(Collision collision, Marble marble) {
      // Accept no more collisions after the pickup has been collected
      if (this.launched) {
         return false;
      }

      super.onCollisionExit(collision, marble);

      // Spawn particles at this position
      this.level.host.particles.spawn(true, this.tileX, this.tileY,
            (int) (this.height + 16f));

      startFade(250, 750);

      return true;
   }

   @Override
   public final void draw(RenderLayer layer, int ox, int oy) {
      super.draw(layer, ox, oy);

      if (layer == RenderLayer.SHADOW) {
         // setup2dView changes the matrices, so they are pushed here and popped after drawing.
         Renderer.pushMatrices();
         Renderer.getInstance().setup2dView();

         this.shadowLayer.setAlpha(this.fade);
         // The scale grows as fade drops, while alpha shrinks. With fade 0.5, a base of 0.8 draws
         // at 0.8 + 0.5 = 1.3.
         this.shadowLayer.setScale(this.shadowScale + (1f - this.fade));
         // The shadow and all object layers are drawn at the same point, 15 units above the screen
         // position.
         this.shadowLayer.draw(this.screenX + ox, this.screenY + oy - 15,
               true);

         Renderer.popMatrices();
      }
      else if (layer == RenderLayer.OBJECT) {
         // Initialize the 2d rendering mode
         Renderer.pushMatrices();
         Renderer.getInstance().setup2dView();

         this.bodyLayer.setAlpha(this.fade);
         this.bodyLayer.setScale(this.bodyScale + (1f - this.fade));
         // The base alphas set in update (0.6, and 0.3 for the shield) are scaled by fade, so
         // every layer reaches zero together.
         this.bodyTexture.setAlpha(0.6f * this.fade);
         this.bodyTexture.setScale(this.highlightScale + (1f - this.fade));
         this.highlightTexture.setAlpha(0.6f * this.fade);
         this.highlightTexture.setScale(this.highlightAlpha + (1f - this.fade));
         this.specularLayer.setAlpha(SpriteType.MARBLE_SPECULAR.alphaScale * this.fade);
         this.specularLayer.setScale(this.specularScale + (1f - this.fade));
         this.shieldLayer.setAlpha(0.3f * this.fade);
         this.shieldLayer.setScale(this.shieldScale + (1f - this.fade));

         // The draw order stacks back to front: the body, then the animated body and highlight,
         // then the specular, with the shield on top.
         this.bodyLayer.draw(this.screenX + ox, this.screenY + oy - 15, true);
         this.bodyTexture.draw(this.screenX + ox, this.screenY + oy - 15,
               true);
         this.highlightTexture.draw(this.screenX + ox,
               this.screenY + oy - 15, true);
         this.specularLayer
               .draw(this.screenX + ox, this.screenY + oy - 15, true);
         this.shieldLayer.draw(this.screenX + ox, this.screenY + oy - 15,
               true);

         // Restore rendering mode
         Renderer.popMatrices();
      }
   }
}
