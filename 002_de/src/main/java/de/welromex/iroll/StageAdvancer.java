/*
 * Decides, once a timer reaches 2300, which level to start next and which screen to show,
 * returning true to signal that it has acted. A pending levelClass wins, then a finished level or
 * a Maze (replayed, then the goals screen), then a level with a special goal (back to the menu).
 * In any other case it first records progress for a level that is not yet unlocked and ends the
 * game on the last VIOLET level, then starts the next level of the theme or the first level of the
 * next theme.
 */
package de.welromex.iroll;

import de.zenrarix.util.timing.TimeCondition;

/**
 * Timer condition that moves on to the next stage once enough time has passed.
 */
final class StageAdvancer implements TimeCondition
{
    private Game host;

    StageAdvancer(Game in)
    {
        this.host = in;
    }

    @Override
    public final boolean test(float time)
    {
        // Below 2300 nothing happens and the condition keeps returning false.
        if (time < 2300)
        {
            return false;
        }

        int i;
        if (host.levelClass != null)
        {
            host.startLevel(host.levelClass);
            return true;
        }
        else if (host.levelDone || host.currentLevel.getClass() == Maze.class)
        {
            host.startLevel(host.currentLevel.getClass());
            host.setState(GameState.MENU_IN_GAME);
            host.stateMachine.setScreen(host.goalsScreen);
            return true;
        }
        else if (host.currentLevel.hasSpecialGoal())
        {
            host.services.rollingPlayer.setGain(0);
            host.stateMachine.setScreen(host.gameScreen);
            host.setState(GameState.MENU);
            return true;
        }

        Theme c = host.currentGame.background;
        i = c.indexOfLogic(host.currentLevel.getClass());

        // Progress is saved only the first time a level is cleared.
        if (!host.lives.profile.isUnlocked(c, host.currentLevel.getClass()))
        {
            host.lives.profile.setProgress(c, c.indexOfLogic(host.currentLevel.getClass()));

            // The last level of the VIOLET theme marks the profile as finished and shows the
            // profile screen instead of starting another level.
            if (c == Theme.VIOLET &&
                c.indexOfLogic(host.currentLevel.getClass()) == c.logicCount() - 1)
            {
                SoundManager.INSTANCE.playWith(host.services.sound, null);
                host.lives.profile.markFinished(true);
                Profile.save(host.profiles);
                host.setState(GameState.MENU_IN_GAME);
                host.stateMachine.setScreen(host.profileScreen);
                return true;
            }

            Profile.save(host.profiles);
        }

        // A theme with no levels falls back to the first BLUE level.
        if (c.logicCount() == 0)
        {
            host.startLevel(Theme.BLUE.logicClassAt(0));
        }
        else if (i + 1 >= c.logicCount())
        {
            i = (c.ordinal() + 1) % Theme.values().length;
            host.startLevel(Theme.values()[i].logicClassAt(0));
        }
        else
        {
            i = (i + 1) % c.logicCount();
            host.startLevel(c.logicClassAt(i));
        }
        host.setState(GameState.MENU_IN_GAME);
        host.stateMachine.setScreen(host.goalsScreen);
        return true;
    }
}
