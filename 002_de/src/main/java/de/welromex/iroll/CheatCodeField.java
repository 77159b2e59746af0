package de.welromex.iroll;

import de.welromex.gui.Component;

// -----------------------------------------------------------------------------
/**
 * Text field for (easter-egg) cheat codes.
 */
// -----------------------------------------------------------------------------
final class CheatCodeField extends Component {

    // -------------------------------------------------------------------------
    /**
     * The cheat code.
     */
    String target;

    // -------------------------------------------------------------------------
    /**
     * Key buffer.
     */
    private String typed;

    // -------------------------------------------------------------------------
    /**
     * Is successfully solved?
     */
    boolean solved;

    // -------------------------------------------------------------------------
    /**
     * The game instance.
     */
    private IRoll game;

    // -------------------------------------------------------------------------
    /**
     * Create a new instance of {@link CheatCodeField}.
     */
    public CheatCodeField(IRoll game, String targetText) {
        super(4, 4);

        this.game = game;
        target = targetText;
        solved = false;

        // Key buffer starts as spaces, as long as the cheat code
        if (targetText.length() > 0) {
            StringBuffer buffer = new StringBuffer(targetText.length());
            for (int i = 0; i < targetText.length(); i++) {
                buffer.append(' ');
            }
            typed = buffer.toString();
        } else {
            typed = "";
        }

        assert typed.length() == target.length();
    }

    // -------------------------------------------------------------------------
    /**
     * This field receives key input.
     */
    @Override
    protected final boolean acceptsKeys() {
        return true;
    }

    // -------------------------------------------------------------------------
    /**
     * A key has been pressed.
     */
    @Override
    public final void onKeyPressed2(int keyCode, char keyChar) {
        super.onKeyPressed2(keyCode, keyChar);

        // This is a sliding window: the oldest character is dropped and the new one appended. With
        // target "abc", " ab" plus 'c' gives "abc". An empty target makes this throw, because
        // "".substring(1) is out of range.
        typed = typed.substring(1) + keyChar;

        assert typed.length() == target.length();

        // Once solved is set it stays set, so later matches of the same code do nothing.
        if (!solved && typed.equals(target)) {
            solved = true;

            // Unlock everything!
            if (this == game.ui.gladstoneSprite) {
                // Unlocks all five colours for the currently selected profile.
                game.profiles[game.settings.selectedProfile].unlock(
                        Color2.BLUE, 11);
                game.profiles[game.settings.selectedProfile].unlock(
                        Color2.GREEN, 11);
                game.profiles[game.settings.selectedProfile].unlock(
                        Color2.ORANGE, 11);
                game.profiles[game.settings.selectedProfile].unlock(
                        Color2.RED, 11);
                game.profiles[game.settings.selectedProfile].unlock(
                        Color2.VIOLET, 11);

                SoundManager.INSTANCE.playWith(game.services.unlockSound, null);
                game.ui.titleBanner.effectLayer.spawnText(
                        game.ui.adventureButton.getX(),
                        game.ui.adventureButton.getY(),
                        "*** ALL LEVELS UNLOCKED! ***");
            }

            // Runs once, on the first match, for every field.
            game.updateStatusText();
        }
    }

    // -------------------------------------------------------------------------
    /**
     * Draw this text field to the screen (nothing!)
     *
     * @param x The X position to draw at.
     * @param y The Y position to draw at.
     */
    @Override
    public final void draw(int x, int y) {}
}
