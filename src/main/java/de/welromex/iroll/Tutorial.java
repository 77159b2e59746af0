/*
 * Lists each in-game tutorial with a localized title, three localized text paragraphs and one to
 * three still sprite images, looking up every text when the enum is initialized from keys built
 * from the constant's name.
 */
package de.welromex.iroll;

public enum Tutorial {

    ARROW_BOOST(StillSpriteDataResource.TUTORIAL_ARROW_BOOST_0,
            StillSpriteDataResource.TUTORIAL_ARROW_BOOST_1),
    ARROW_ONE_WAY(StillSpriteDataResource.TUTORIAL_ARROW_ONE_WAY_0,
            StillSpriteDataResource.TUTORIAL_ARROW_ONE_WAY_1),
    BUMPER(StillSpriteDataResource.TUTORIAL_BUMPER_0),
    CRATE(StillSpriteDataResource.TUTORIAL_CRATE_0,
            StillSpriteDataResource.TUTORIAL_CRATE_1,
            StillSpriteDataResource.TUTORIAL_CRATE_2),
    FRAGILE(StillSpriteDataResource.TUTORIAL_FRAGILE_0,
            StillSpriteDataResource.TUTORIAL_FRAGILE_1),
    ICE(StillSpriteDataResource.TUTORIAL_ICE_0),
    MEMORY(StillSpriteDataResource.TUTORIAL_MEMORY_0,
            StillSpriteDataResource.TUTORIAL_MEMORY_1),
    MOB(StillSpriteDataResource.TUTORIAL_MOB_0),
    PLATING(StillSpriteDataResource.TUTORIAL_PLATING_0,
            StillSpriteDataResource.TUTORIAL_PLATING_1,
            StillSpriteDataResource.TUTORIAL_PLATING_2),
    SHIELD(StillSpriteDataResource.TUTORIAL_SHIELD_0,
            StillSpriteDataResource.TUTORIAL_SHIELD_1,
            StillSpriteDataResource.TUTORIAL_SHIELD_2),
    STICKY(StillSpriteDataResource.TUTORIAL_STICKY_0),
    STOPPER(StillSpriteDataResource.TUTORIAL_STOPPER_0),
    SWITCH(StillSpriteDataResource.TUTORIAL_SWITCH_0,
            StillSpriteDataResource.TUTORIAL_SWITCH_1),
    TELEPORTER(StillSpriteDataResource.TUTORIAL_TELEPORTER_0,
            StillSpriteDataResource.TUTORIAL_TELEPORTER_1),
    WINZONE(StillSpriteDataResource.TUTORIAL_WINZONE_0);

    /**
     * Field initializers run before the constructor body, and name() is already set by then, so
     * WINZONE looks up TUTORIAL_WINZONE_TITLE.
     */
    public final String title = IRoll.I18N.getString("TUTORIAL_" + name() + "_TITLE");
    public final String[] text = new String[3];
    public final StillSpriteDataResource[] images;

    /**
     * Always fetches exactly three paragraphs, keys TUTORIAL_<name>_TEXT_0 to _TEXT_2, however
     * many images are passed; the varargs array is stored as given.
     */
    private Tutorial(StillSpriteDataResource... images) {
        text[0] = IRoll.I18N.getString("TUTORIAL_" + name() + "_TEXT_0");
        text[1] = IRoll.I18N.getString("TUTORIAL_" + name() + "_TEXT_1");
        text[2] = IRoll.I18N.getString("TUTORIAL_" + name() + "_TEXT_2");
        this.images = images;
    }
}
