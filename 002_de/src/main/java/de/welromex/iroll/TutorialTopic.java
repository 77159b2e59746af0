/*
 * Lists the tutorial topics. Each holds one to three TutorialAsset values, plus a title and three
 * texts read from IRoll.messages. The lookups run while the enum constants are created, so
 * IRoll.messages must be ready before TutorialTopic is first used.
 */
package de.welromex.iroll;

// -----------------------------------------------------------------------------
/**
 * List of all tutorial topics.
 */
// -----------------------------------------------------------------------------
public enum TutorialTopic {

    // -------------------------------------------------------------------------
    /*
     * Constants
     */
    // -------------------------------------------------------------------------
    ARROW_BOOST(TutorialAsset.TUTORIAL_ARROW_BOOST_0, TutorialAsset.TUTORIAL_ARROW_BOOST_1),

    /**
     * CRATE, PLATING and SHIELD have three assets each; BUMPER, ICE, MOB, STICKY, STOPPER and
     * WINZONE have one; the rest have two.
     */
    ARROW_ONE_WAY(TutorialAsset.TUTORIAL_ARROW_ONE_WAY_0, TutorialAsset.TUTORIAL_ARROW_ONE_WAY_1),

    BUMPER(TutorialAsset.TUTORIAL_BUMPER_0),

    CRATE(TutorialAsset.TUTORIAL_CRATE_0, TutorialAsset.TUTORIAL_CRATE_1, TutorialAsset.TUTORIAL_CRATE_2),

    FRAGILE(TutorialAsset.TUTORIAL_FRAGILE_0, TutorialAsset.TUTORIAL_FRAGILE_1),

    ICE(TutorialAsset.TUTORIAL_ICE_0),

    MEMORY(TutorialAsset.TUTORIAL_MEMORY_0, TutorialAsset.TUTORIAL_MEMORY_1),

    MOB(TutorialAsset.TUTORIAL_MOB_0),

    PLATING(TutorialAsset.TUTORIAL_PLATING_0, TutorialAsset.TUTORIAL_PLATING_1, TutorialAsset.TUTORIAL_PLATING_2),

    SHIELD(TutorialAsset.TUTORIAL_SHIELD_0, TutorialAsset.TUTORIAL_SHIELD_1, TutorialAsset.TUTORIAL_SHIELD_2),

    STICKY(TutorialAsset.TUTORIAL_STICKY_0),

    STOPPER(TutorialAsset.TUTORIAL_STOPPER_0),

    SWITCH(TutorialAsset.TUTORIAL_SWITCH_0, TutorialAsset.TUTORIAL_SWITCH_1),

    TELEPORTER(TutorialAsset.TUTORIAL_TELEPORTER_0, TutorialAsset.TUTORIAL_TELEPORTER_1),

    WINZONE(TutorialAsset.TUTORIAL_WINZONE_0);

    // -------------------------------------------------------------------------
    /**
     * Topic title.
     */
    public final String title;

    // -------------------------------------------------------------------------
    /**
     * Topic text.
     */
    public final String[] texts;

    // -------------------------------------------------------------------------
    /**
     * Assets belonging to this topic.
     */
    public final TutorialAsset[] textKeys;

    // -------------------------------------------------------------------------
    /**
     * Create a new instance of {@link TutorialTopic}.
     */
    private TutorialTopic(TutorialAsset... keys) {
        // Keys are built from the constant name, so ICE reads TUTORIAL_ICE_TITLE.
        title = IRoll.messages.getString("TUTORIAL_" + name() + "_TITLE");
        texts = new String[3];

        // All three text keys, TEXT_0 to TEXT_2, are looked up for every topic, also for one with
        // a single asset such as BUMPER.
        texts[0] = IRoll.messages.getString("TUTORIAL_" + name() + "_TEXT_0");
        texts[1] = IRoll.messages.getString("TUTORIAL_" + name() + "_TEXT_1");
        texts[2] = IRoll.messages.getString("TUTORIAL_" + name() + "_TEXT_2");

        // Keeps the varargs array as passed in; its length, one to three, is the number of assets
        // for the topic.
        textKeys = keys;
    }
}
