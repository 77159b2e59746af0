/*
 * Advances the ball by one timed step: velocity is damped by drag, arrow keys add steering, and
 * the slope normal of the tile under the ball pushes it when it is not grounded. Speed is then
 * capped and the next target position is set from the velocity. The step also places the mixer at
 * the ball's projected screen position and, with effects on, swaps the rolling sound per surface
 * and sets its volume from speed. All state it reads and writes besides its own fields lives on
 * the shared Game object.
 */
package de.welromex.iroll;

import de.zenrarix.util.Numbers;
import de.zenrarix.util.timing.TimeCondition;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;

final class BallPhysics implements TimeCondition {

  private float friction;
  private Surface surface;
  private Vector2f gravity;
  private Vector3f normal;
  private Game game;

  public BallPhysics(Game game) {
    this.game = game;

    friction = 0.001f;
    surface = Surface.DEFAULT;
    normal = new Vector3f();
    gravity = new Vector2f();
  }

  /**
   * Below 10 ms nothing happens and false is returned; elapsed is taken as milliseconds, as the
   * division by 1000 shows.
   */
  public final boolean test(float elapsed) {

    if (elapsed < 10) {
      return false;
    }

    final float seconds = elapsed / 1000f;

    // Linear damping: drag 2 over 50 ms gives 1 - 0.1 = 0.9, and drag times seconds of 1 or more
    // clamps to a full stop.
    final float accel = 1.0f - Numbers.clamp(game.ball.drag * seconds, 0.f, 1.f);
    game.ball.velocity.scale(accel);


    if (!game.ui.isOpen() && Display.isActive()) {
      float velocityX = 0.f;
      float velocityY = 0.f;


      // Each arrow adds sensitivity to both axes with signs along a diagonal, so up plus right
      // gives (2s, 0) and up plus down cancels out.
      if (Keyboard.isKeyDown(Keyboard.KEY_UP)) {
        velocityX += game.settings.mouseSensitivity;
        velocityY += game.settings.mouseSensitivity;
      }

      if (Keyboard.isKeyDown(Keyboard.KEY_DOWN)) {
        velocityX -= game.settings.mouseSensitivity;
        velocityY -= game.settings.mouseSensitivity;
      }

      if (Keyboard.isKeyDown(Keyboard.KEY_LEFT)) {
        velocityX -= game.settings.mouseSensitivity;
        velocityY += game.settings.mouseSensitivity;
      }

      if (Keyboard.isKeyDown(Keyboard.KEY_RIGHT)) {
        velocityX += game.settings.mouseSensitivity;
        velocityY -= game.settings.mouseSensitivity;
      }

      // keyboard input is scaled by the elapsed milliseconds
      game.ball.velocity.x += velocityX * elapsed * game.ball.accel;
      game.ball.velocity.y += velocityY * elapsed * game.ball.accel;
    }


    //update normal

    {

      final Level2 map = game.currentGame;
      final int gridX = (int) game.ball.position.x;
      final int gridY = (int) game.ball.position.y;
      final int mapWidth = map.gridWidth;
      final int mapHeight = map.gridHeight;
      // Tiles are 32 units wide, so position (70, 10) maps to tile (2, 0); clamping keeps a ball
      // past the map edge on its border tile.
      final int tileX = Numbers.clamp((gridX >> 5), 0, mapWidth - 1);
      final int tileY = Numbers.clamp((gridY >> 5), 0, mapHeight - 1);

      normal = map.tileNormals[tileX + tileY * mapWidth];
    }

    //update force

    if (game.ball.isGrounded()) {
      game.ball.force.set(0.f, 0.f);
    } else {
      // When not grounded the tile normal's x and y times 4096 become the force, added to velocity
      // per second below.
      game.ball.force.x = normal.x * 4096.f;
      game.ball.force.y = normal.y * 4096.f;
    }

    game.ball.velocity.x += game.ball.force.x * seconds;
    game.ball.velocity.y += game.ball.force.y * seconds;

    final float vel;
    // Speed is capped at 4000 with direction kept: velocity (3000, 4000) has length 5000 and
    // becomes (2400, 3200).
    if ((vel = game.ball.velocity.length()) > 4000f) {
      game.ball.velocity.normalise();
      game.ball.velocity.scale(4000f);
    }

    game.ball.pull.x = game.ball.velocity.x - game.ball.force.x;
    game.ball.pull.y = game.ball.velocity.y - game.ball.force.y;


    float offsetX = 0f;
    float offsetY = 0f;

    // Components of magnitude 4 or less add nothing, so a nearly stopped ball keeps its target at
    // its position.
    if (Math.abs(game.ball.velocity.x) > 4f) {
      offsetX = game.ball.velocity.x * seconds;
    }

    if (Math.abs(game.ball.velocity.y) > 4f) {
      offsetY = game.ball.velocity.y * seconds;
    }

    game.ball.target.set(game.ball.position.x + offsetX, game.ball.position.y + offsetY);

    // The ball centre is projected into gravity, which here only serves as the output vector whose
    // x and y place the mixer.
    game.display.project(
        game.ball.getCenterX(), game.ball.getCenterY(), 0f, gravity);

    game.services.mixer.setX(gravity.x);
    game.services.mixer.setY(gravity.y);

    if (game.settings.fx) {

      // The rolling loop is restarted only when the surface changes; friction here only sets how
      // quickly the rolling sound gets loud.
      if (surface != game.ball.surface) {
        surface = game.ball.surface;

        game.services.rollingPlayer.stop();

        switch (surface) {
          case GLUE:
            game.services.rollingPlayer.setSound(game.services.rollingGlueSound);
            friction = 0.01f;
            break;

          case ICE:
            game.services.rollingPlayer.setSound(game.services.rollingIceSound);
            friction = 0.005f;
            break;

          default:
            game.services.rollingPlayer.setSound(game.services.rollingDarkSound);
            friction = 0.001f;
            break;
        }

        game.services.rollingPlayer.start();
      }

      final float speed;
      // Gain grows with speed: speed 500 gives 0.5 with the default friction, while ice gives 2.5,
      // clamped to 1.
      final float gain = Numbers.clamp(speed = game.ball.velocity.length() * friction, 0.f, 1.f);


      game.services.rollingPlayer.setGain(gain * game.settings.volumeRolling);
    }

    return true;
  }
}
