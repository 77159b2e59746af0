package de.welromex.iroll.entities;

import de.welromex.texture.Texture;
import de.welromex.iroll.Assets;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Level2;
import de.welromex.iroll.LevelObject;
import de.welromex.iroll.Marble;
import de.welromex.iroll.RenderLayer;
import de.welromex.iroll.SpriteAsset;
import de.welromex.iroll.Surface;
import de.welromex.iroll.shape.RectShape;

import static org.lwjgl.opengl.GL11.*;

/**
 * Represents a slippery floor tile.
 */
public class IceTile extends LevelObject {

   /** The pre-compiled texture view of the ice floor. */
   private int       displayList;

   /** The OpenGL texture of the ice floor. */
   private Texture   floorTexture;

   /** The width of the tile. */
   private int       tileWidth;

   /** The height of the tile. */
   private int       tileHeight;

   /**
    * Creates a new ice tile floor.
    * 
    * @param level Level context
    * @param x Center X coordinate
    * @param y Center Y coordinate
    * @param cellX Tile width in cells
    * @param cellY Tile height in cells
    */
   public IceTile(Level2 level, int x, int y, int cellX, int cellY) {
      super(level, x, y, cellX, cellY);
      this.floorTexture = Assets.getTexture(SpriteAsset.FLOOR_SLIPPERY);
      // Shifting left by 5 multiplies by 32 units per cell, e.g. 3 cells give 96. The minimum of
      // 32 keeps a zero or negative cell count at a one-cell tile.
      this.tileWidth = Math.max(cellX << 5, 32);
      this.tileHeight = Math.max(cellY << 5, 32);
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
      // The previous list is deleted before a new one is compiled, so each update replaces the
      // cached quad rather than adding another list.
      this.displayList = glGenLists(1);
      glNewList(this.displayList, GL_COMPILE);

      // Get the tile vertex heights
      float z0 = this.level.heightAtFine(this.tileX - (this.tileWidth >> 1),
            this.tileY - (this.tileHeight >> 1));
      // Corner heights follow the terrain: z0 is (-x,-y), z1 is (-x,+y), z2 is (+x,-y), z3 is
      // (+x,+y). The quad below uses them in the order z0, z2, z3, z1.
      float z1 = this.level.heightAtFine(this.tileX - (this.tileWidth >> 1),
            this.tileY + (this.tileHeight >> 1));
      float z2 = this.level.heightAtFine(this.tileX + (this.tileWidth >> 1),
            this.tileY - (this.tileHeight >> 1));
      float z3 = this.level.heightAtFine(this.tileX + (this.tileWidth >> 1),
            this.tileY + (this.tileHeight >> 1));

      this.floorTexture.bind();

      int lx1 = this.tileX - (this.tileWidth >> 1);
      int ly1 = this.tileY - (this.tileHeight >> 1);
      int lx2 = this.tileX + (this.tileWidth >> 1);
      int ly2 = this.tileY + (this.tileHeight >> 1);

      // Texture repeats every 6 cells of 32 units
      float u1 = (lx1 / 32f) / 6;
      // Coordinates come from world position, so neighbouring tiles continue the same texture. For
      // example, lx1 = 96 gives 96 / 32 / 6 = 0.5.
      float u2 = (lx2 / 32f) / 6;
      float v1 = (ly1 / 32f) / 6;
      float v2 = (ly2 / 32f) / 6;

      // Draw the tile
      glBegin(GL_QUADS);
      glColor3f(1f, 1f, 1f);
      glTexCoord2f(u1, v1);
      glVertex3f(lx1, ly1, z0);
      glTexCoord2f(u2, v1);
      glVertex3f(lx2, ly1, z2);
      glTexCoord2f(u2, v2);
      glVertex3f(lx2, ly2, z3);
      glTexCoord2f(u1, v2);
      glVertex3f(lx1, ly2, z1);
      glEnd();

      glEndList();
   }

   @Override
   public final int getHeight2() {
      return this.tileHeight;
   }

   @Override
   public final int getElevation() {
      return 0;
   }

   @Override
   public final int getVariantsX() {
      return 22;
   }

   @Override
   public final int getVariantsY() {
      return 22;
   }

   @Override
   public final int getWidth2() {
      return this.tileWidth;
   }

   @Override
   public final boolean onCollisionEnter(Collision collision, Marble marble) {
      super.onCollisionEnter(collision, marble);

      // Apply glow to ball
      marble.glowScale = 0.25f;
      marble.bodyScale = 0f;
      // Contact with the tile's shape sets the ice surface and dims the marble body.
      marble.state = Surface.ICE;

      return true;
   }

   @Override
   public final boolean onContact(Collision collision, Marble marble) {
      super.onContact(collision, marble);

      // Apply glow to ball
      marble.glowScale = 1f;
      marble.bodyScale = 0.6f;
      marble.state = Surface.DEFAULT;

      return false;
   }

   @Override
   public final void draw(RenderLayer layer, int ox, int oy) {
      super.draw(layer, ox, oy);

      // Reposition texture
      glMatrixMode(GL_TEXTURE);
      glPushMatrix();
      // The texture matrix turns the ice pattern by 30 degrees and shifts it by the ball position
      // / 1024, so the floor appears to slide under the ball.
      glRotatef(30f, 0f, 0f, 1f);
      glTranslatef(-this.level.ball.position.x / 1024f,
            -this.level.ball.position.y / 1024f, 0f);
      glMatrixMode(GL_MODELVIEW);

      // The push and pop happen on every layer, so the texture stack stays balanced even though
      // only the OBJECT layer draws the tile.
      if (layer == RenderLayer.OBJECT) {
         glCallList(this.displayList);
      }

      // Reposition texture
      glMatrixMode(GL_TEXTURE);
      glPopMatrix();
      glMatrixMode(GL_MODELVIEW);
   }
}
