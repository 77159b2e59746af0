/*
 * Once 2300 ms have elapsed it either ends the game when remaining lives are below zero, playing
 * the game-over sound and pushing the options screen, or restarts the level and pushes the goals
 * screen.
 */
package de.welromex.iroll;

import de.zenrarix.util.timing.TimeCondition;

final class RestartLevel implements TimeCondition {

  private Game game;

  RestartLevel(Game game) {
    this.game = game;
  }


  public final boolean test(float elapsed) {

    if (elapsed < 2300) {
      return false;
    }

    final EffectTimers lives = game.lives;

    if (lives.owner.getRemaining() < 0) {
      SoundManager.INSTANCE.playWith(game.services.gameOverSound, null);
      game.setState(GameState.MENU_IN_GAME);
      game.stateMachine.push(game.optionsScreen);
    } else {

      game.resetLevel();

      game.ball.reset();
      game.ball.setState(0);

      game.lives.reset();

      // A finished level that isn't paused is resumed so play can continue.
      if (game.currentLevel.isFinished() && !game.currentLevel.isPaused()) {
        game.currentLevel.resume();
      }

      // The ball restarts at the lives' target tile when one is set, otherwise at the level's
      // start position.
      if (game.lives.target != null) {
        game.ball.position.set(game.lives.target.tileX, game.lives.target.tileY);
      } else {
        game.ball.position.set(game.currentGame.host.startPosition);
      }

      game.resetView();
      SoundManager.INSTANCE.playWith(game.services.levelStartSound, null);
      game.setState(GameState.MENU_IN_GAME);
      game.stateMachine.push(game.goalsScreen);
    }

    return true;
  }
}
