/*
 * Runs an enemy that walks a 32-pixel grid, stepping from one cell centre to a neighbouring cell
 * centre in one of eight directions. update() drives it: while idle it picks a direction (keep the
 * last heading, move relative to the marble, or take a random free neighbour), checking each
 * candidate with isMobBlockerPresent, then interpolates x/y over MOVE_TIME ms. onMarbleEnterRim
 * settles contact: with plating the mob bursts into debris and gives points, otherwise the marble
 * is destroyed unless the player is shielded or spawning. compileGraphics must run before update
 * or render, because spriteEnemy is only created there.
 */
package de.welromex.iroll.gameobject;

import de.zenrarix.util.Dice;
import de.zenrarix.util.Numbers;
import de.welromex.iroll.AnimatedSpriteDataResource;
import de.welromex.iroll.Collision;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.Marble;
import de.welromex.iroll.Player;
import de.welromex.iroll.ResourceManager;
import de.welromex.iroll.SampleResource;
import de.welromex.iroll.SampleSourcePool;
import de.welromex.iroll.StillSpriteDataResource;
import de.welromex.iroll.collisionmask.CircleMask;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.particle.ParticleEffectsManager;
import de.welromex.mithril.particle.ParticleEmitter;
import de.welromex.mithril.particle.ParticleEmitterData;
import de.welromex.mithril.particle.SimpleOpenGLRenderer;
import de.welromex.mithril.sprite.AnimatedSprite;
import de.welromex.mithril.sprite.StillSprite;
import de.welromex.silence.Sample;

public class Mob extends GameObject {

   /**
    * Duration of one cell step in milliseconds; 75 ms into a step gives way = 75 / 150 = 0.5, so
    * the mob is halfway.
    */
   protected static final long MOVE_TIME = 150;

   /**
    * Clock time in milliseconds at which the current step started.
    */
   private float begin;
   /**
    * Set once every neighbour is blocked; from then on update returns early and the mob never
    * moves again.
    */
   private boolean blocked;
   /**
    * Blocked flag per direction index 0..7, refreshed only for the directions checked during the
    * current decision.
    */
   private boolean[] blockedCells;
   private float chanceLastWay;
   private float chanceTarget;
   private boolean dead;
   private ParticleEmitter emitterBoom;
   private ParticleEmitterData emitterDataBoom;
   /**
    * Direction index of the current or last step; it also selects the sprite frame.
    */
   private int lastDir;
   private boolean moving;
   private Sample sampleBoom;
   private StillSprite spriteShadow;

   private AnimatedSprite spriteEnemy;
   private int startX;
   private int startY;
   private int targetX;
   private int targetY;
   /**
    * Progress of the current step as a fraction of MOVE_TIME; 1 or more means the target has been
    * reached.
    */
   private float way;
   /**
    * Total pixel displacement of the step, scaled by way during interpolation.
    */
   private float wayX;
   private float wayY;

   public Mob(Level level, int x, int y, int shape, int variant) {
      super(level, x, y, shape, variant);

      spriteShadow = ResourceManager.get(StillSpriteDataResource.MOB_SHADOW).createSprite();

      emitterBoom = null;
      emitterDataBoom = ParticleEffectsManager.getEmitterData("debris");
      sampleBoom = ResourceManager.get(SampleResource.BREAK_STONE);

      setZoneMask(new CircleMask(this));

      dead = false;
      blockedCells = new boolean[8];
      // The initial heading is a dice roll over 0..7, matching the eight direction slots.
      lastDir = Dice.getDice().roll(0, 7);
      moving = false;
      blocked = false;
   }

   @Override
   public boolean blocksMobs() {
      return false;
   }

   @Override
   public boolean castsShadow() {
      return true;
   }

   @Override
   public void compileGraphics() {
      super.compileGraphics();

      // Environments past the fourth have no mob colour of their own, so the variant (getVariants
      // reports 4) picks the colour instead.
      int environment = level.getEnvironment().ordinal();
      if (environment > 3) {
         environment = variant;
      }

      if (environment == 0) {
         spriteEnemy = ResourceManager.get(AnimatedSpriteDataResource.MOB_BLUE)
               .createSprite();
      } else if (environment == 1) {
         spriteEnemy = ResourceManager.get(AnimatedSpriteDataResource.MOB_GREEN)
               .createSprite();
      } else if (environment == 2) {
         spriteEnemy = ResourceManager.get(AnimatedSpriteDataResource.MOB_ORANGE)
               .createSprite();
      } else if (environment == 3) {
         spriteEnemy = ResourceManager.get(AnimatedSpriteDataResource.MOB_RED)
               .createSprite();
      }

      spriteEnemy.start(true);
   }

   /**
    * Maps a direction index to its neighbour cell and asks the level whether something blocks mobs
    * there. For example, direction 3 from cell (5,5) checks (6,4). The offsets must match the
    * switch in update that applies the move. An index outside 0..7 counts as blocked.
    */
   private boolean isMobBlockerPresent(int direction, int col, int row) {
      switch (direction) {
      case 0:
         return (level.isMobBlockerPresent(this, col, row + 1));

      case 1:
         return (level.isMobBlockerPresent(this, col + 1, row + 1));

      case 2:
         return (level.isMobBlockerPresent(this, col + 1, row));

      case 3:
         return (level.isMobBlockerPresent(this, col + 1, row - 1));

      case 4:
         return (level.isMobBlockerPresent(this, col, row - 1));

      case 5:
         return (level.isMobBlockerPresent(this, col - 1, row - 1));

      case 6:
         return (level.isMobBlockerPresent(this, col - 1, row));

      case 7:
         return (level.isMobBlockerPresent(this, col - 1, row + 1));
      }

      return true;
   }

   @Override
   public boolean isZoneMaskDynamic() {
      return true;
   }

   @Override
   public int getHeight() {
      return 64;
   }

   @Override
   public int getVariants() {
      return 4;
   }

   @Override
   public int getWidth() {
      return 64;
   }

   @Override
   public boolean isMovable() {
      return true;
   }

   @Override
   public boolean onMarbleEnterRim(Collision collision, Marble marble) {
      // The checks run in this order: spawning without plating ignores contact, plating kills the
      // mob, and only then can the marble die.
      Player player = level.logic.getGame().getPlayer();

      if (player.isSpawing() && !player.hasPlating()) {
         return false;
      }

      if (player.hasPlating()) {
         // A dead mob no longer destroys the marble, and render starts scaling it up as it fades.
         dead = true;
         emitterBoom = new ParticleEmitter(clock, emitterDataBoom);
         // The debris burst sits 12 px above the mob's centre.
         emitterBoom.location.set(compiledX, compiledY - 12);
         SampleSourcePool.DEFAULT.play(sampleBoom, compiledX, compiledY);

         level.logic.game.addPoints(1000, x, y, (int) (z + 32));

         fadeOut(250, 750);

         return true;
      }

      if (!dead && !player.hasShield()) {
         // The marble is slowed and loses control before the level logic handles its destruction
         // by a hit.
         marble.brake(50);
         marble.control = 0;
         level.logic.onMarbleDestroyed(collision, marble, Marble.DeathType.HIT);
         return true;
      }

      return false;
   }

   @Override
   public void render(RenderStage stage, int offsetX, int offsetY) {
      super.render(stage, offsetX, offsetY);

      // Each stage pushes and pops the view, so the view stack stays balanced whichever branch
      // runs.
      if (stage == RenderStage.SHADOW) {
         Mithril.getMithril().pushView();
         Mithril.getMithril().setView2D();
         spriteShadow.setOpacity(visibility);

         if (dead) {
            // While fading out after death the sprite grows as visibility falls, e.g. visibility
            // 0.25 gives scaling 1.75, and visibility 0 gives 2.
            spriteShadow.setScaling(1 + 1 - visibility);
         }

         spriteShadow.render(compiledX + offsetX, compiledY + offsetY);
         Mithril.getMithril().popView();
      } else if (stage == RenderStage.OBJECT) {
         Mithril.getMithril().pushView();
         Mithril.getMithril().setView2D();
         spriteEnemy.setOpacity(visibility);

         if (dead) {
            spriteEnemy.setScaling(1 + 1 - visibility);
         }

         spriteEnemy.render(compiledX + offsetX, compiledY + offsetY);
         Mithril.getMithril().popView();
      } else if (stage == RenderStage.LAYER && emitterBoom != null) {
         Mithril.getMithril().pushView();
         Mithril.getMithril().setView2D();
         SimpleOpenGLRenderer.render(emitterBoom, offsetX, offsetY);
         Mithril.getMithril().popView();
      }
   }

   @Override
   public void update() {
      super.update();

      // The debris emitter keeps updating even when the mob is blocked, because this runs before
      // the early return. Clearing it once finished stops the LAYER stage from drawing it.
      if (emitterBoom != null) {
         emitterBoom.update();

         if (emitterBoom.isFinished()) {
            emitterBoom = null;
         }
      }

      Player player = level.logic.getGame().getPlayer();
      // The mob is drawn at half visibility while the player is spawning or shielded, the same
      // states in which contact does not kill the marble.
      visibility *= player.isSpawing() || player.hasShield() ? 0.5f : 1f;

      // Sprite frames are offset by one from direction indices: direction 0 shows frame 7, and
      // direction 1 shows frame 0.
      spriteEnemy.setFrame((lastDir + 7) % 8);

      // With no movement the mob also skips compilePosition.
      if (blocked || level.inEdit) {
         return;
      }

      if (!moving) {
         // Positions rest on cell centres (col * 32 + 16), so integer division gives the current
         // cell.
         int col = x / 32;
         int row = y / 32;

         int target = -1;

         // With plating the mob rarely keeps its heading (0.2) and mostly moves relative to the
         // marble (0.9), which here means fleeing.
         if (level.logic.game.getPlayer().hasPlating()) {
            chanceLastWay = 0.2f;
            chanceTarget = 0.9f;
         } else {
            chanceLastWay = 0.8f;
            chanceTarget = 0.8f;
         }

         blockedCells[lastDir] = isMobBlockerPresent(lastDir, col, row);

         // Keeping the last heading needs only that one cell to be free.
         if (!blockedCells[lastDir] && Dice.getDice().rollBoolean(chanceLastWay)) {
            target = lastDir;
         } else if (Dice.getDice().rollBoolean(chanceTarget)) {
            int playerDir = -1;
            // The cell difference to the marble is clamped to its sign. For example, a marble
            // three columns left and one row below gives dx -1 and dy 1, which maps to direction
            // 7.
            int dx = Numbers.clamp(level.marble.getX() / 32 - x / 32, -1, 1);
            int dy = Numbers.clamp(level.marble.getY() / 32 - y / 32, -1, 1);

            // with plating the mob flees from the marble
            if (level.logic.game.getPlayer().hasPlating()) {
               dx = -dx;
               dy = -dy;
            }

            if (dx == -1) {
               if (dy == -1) {
                  playerDir = 5;
               } else if (dy == 0) {
                  playerDir = 6;
               } else {
                  playerDir = 7;
               }
            } else if (dx == 0) {
               if (dy == -1) {
                  playerDir = 4;
               } else if (dy == 0) {
                  // Same cell as the marble: there is no preferred direction, so the random
                  // fallback decides.
                  playerDir = -1;
               } else {
                  playerDir = 0;
               }
            } else {
               if (dy == -1) {
                  playerDir = 3;
               } else if (dy == 0) {
                  playerDir = 2;
               } else {
                  playerDir = 1;
               }
            }

            if (playerDir != -1) {
               blockedCells[playerDir] = isMobBlockerPresent(playerDir, col, row);

               if (!blockedCells[playerDir]) {
                  target = playerDir;
               }
            }
         }

         // Fallback: refresh the other seven slots; lastDir was already checked above, so all
         // eight flags now hold for the current cell.
         if (target == -1) {
            for (int i = 0; i <= 7; i++) {
               if (i != lastDir) {
                  blockedCells[i] = isMobBlockerPresent(i, col, row);
               }
            }

            int freeCells = 0;

            for (int i = 0; i < 8; i++) {
               if (!blockedCells[i]) {
                  freeCells++;
               }
            }

            // Boxed in on all sides: the mob fades out and is frozen for good.
            if (freeCells == 0) {
               fadeOut(250, true);
               blocked = true;
               return;
            }

            target = 0;
            // The roll picks the count-th free direction. For example, with directions {2,5,6}
            // free, a roll of 2 selects 5.
            int count = Dice.getDice().roll(1, freeCells);

            for (int i = 0; i < 8; i++) {
               if (!blockedCells[i]) {
                  if (--count == 0) {
                     target = i;
                     break;
                  }
               }
            }
         }

         // Applies the same offsets as isMobBlockerPresent, turning the chosen direction into the
         // target cell.
         switch (target) {
         case 0:
            row++;
            break;

         case 1:
            col++;
            row++;
            break;

         case 2:
            col++;
            break;

         case 3:
            col++;
            row--;
            break;

         case 4:
            row--;
            break;

         case 5:
            col--;
            row--;
            break;

         case 6:
            col--;
            break;

         case 7:
            col--;
            row++;
            break;
         }

         lastDir = target;

         begin = clock.getMillisAsFloat();
         moving = true;
         startX = x;
         startY = y;
         // Targets are cell centres, which keeps the x / 32 cell lookup exact after each step.
         targetX = col * 32 + 16;
         targetY = row * 32 + 16;
         wayX = targetX - startX;
         wayY = targetY - startY;
         way = 0;

      } else {
         // Linear interpolation by elapsed time. For example, startX 80 and targetX 112 give wayX
         // 32; at way 0.5, x is 96.
         way = (clock.getMillisAsFloat() - begin) / MOVE_TIME;

         if (way >= 1) {
            // Snapping to the exact target and clearing moving lets the next update choose a new
            // direction.
            x = targetX;
            y = targetY;
            moving = false;
         } else {
            x = (int) (startX + way * wayX);
            y = (int) (startY + way * wayY);
         }
      }

      // Recomputes compiledX/compiledY, which render and the debris emitter use.
      compilePosition();
   }
}
