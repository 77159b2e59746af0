/*
 * Catalogues every texture the game loads as an enum constant holding its path, declared width and
 * height, filtering mode and optional grid layout. Each constant uses one of four shorthand
 * constructors, and all of them delegate to the nine-argument constructor that assigns the public
 * final fields, so each default is set in one of those delegations. A non-grid entry ends up with
 * a single cell the size of the whole texture and zero spacing. A grid entry records the cell size
 * that its sheet is cut into. No constant passes separate minification and magnification filters,
 * so the two filter fields are equal on every entry.
 */
package de.welromex.iroll;

import de.welromex.mithril.texture.TextureFilter;

public enum TextureResource {

    /**
     * An entry given one filter uses it for both minification and magnification with no grid, so
     * ARROW_BOOST becomes one 64x64 cell filtered LINEAR.
     */
    ARROW_BOOST("resources/arrowBoost", 64, 64, TextureFilter.LINEAR),
    ARROW_ONE_WAY("resources/arrowOneWay", 64, 64, TextureFilter.LINEAR),
    /**
     * An entry given only a path and size falls back to NEAREST filtering and no grid through the
     * three-argument constructor.
     */
    BUMPER_GREEN("resources/bumperGreen", 64, 64),
    BUMPER_RED("resources/bumperRed", 64, 64),
    BUMPER_SHADOW("resources/bumperShadow", 64, 32),
    /**
     * A grid entry with explicit cells: a 128x128 sheet cut into 128x64 cells with no spacing
     * gives one column and two rows.
     */
    BUTTONS_AQUA_128("resources/buttonsAqua128", 128, 128, TextureFilter.LINEAR, true, 128, 64, 0),
    BUTTONS_AQUA_256("resources/buttonsAqua256", 256, 128, TextureFilter.LINEAR, true, 256, 64, 0),
    /**
     * COIN splits 128x128 into 32x32 cells, which gives 4 columns by 4 rows, and keeps NEAREST
     * filtering.
     */
    COIN("resources/coin", 128, 128, TextureFilter.NEAREST, true, 32, 32, 0),
    CRATE_DARK("resources/crateDark", 64, 64),
    CRATE_GLOW("resources/crateGlow", 64, 64),
    CRATE_LIGHT("resources/crateLight", 64, 64),
    CRATE_TARGET("resources/crateTarget", 64, 32),
    CREDITS("resources/credits", 1024, 512),
    FLOOR_SLIPPERY("resources/floorSlippery", 128, 128, TextureFilter.LINEAR),
    FLOOR_STICKY("resources/floorSticky", 32, 32, TextureFilter.LINEAR),
    FONT_COOPER_BLACK_14("resources/fonts/cooperBlack14", 256, 128),
    FONT_COOPER_BLACK_36("resources/fonts/cooperBlack36", 512, 512),
    FONT_COOPER_BLACK_36_CONTOUR("resources/fonts/cooperBlack36Contour2", 512, 512),
    FONT_COOPER_BLACK_36_CONTOUR_RED("resources/fonts/cooperBlack36ContourRed2", 512, 512),
    FONT_COOPER_BLACK_48("resources/fonts/cooperBlack48", 1024, 512),
    FONT_COOPER_BLACK_48_CONTOUR("resources/fonts/cooperBlack48Contour3", 1024, 512),
    FONT_COOPER_BLACK_48_CONTOUR_RED("resources/fonts/cooperBlack48ContourRed3", 1024, 512),
    FORCEFIELD_BLUE("resources/forcefieldBlue", 64, 32, TextureFilter.LINEAR),
    FORCEFIELD_CYAN("resources/forcefieldCyan", 64, 32, TextureFilter.LINEAR),
    FORCEFIELD_GREEN("resources/forcefieldGreen", 64, 32, TextureFilter.LINEAR),
    FORCEFIELD_PURPLE("resources/forcefieldPurple", 64, 32, TextureFilter.LINEAR),
    FORCEFIELD_RED("resources/forcefieldRed", 64, 32, TextureFilter.LINEAR),
    FORCEFIELD_YELLOW("resources/forcefieldYellow", 64, 32, TextureFilter.LINEAR),
    FRAME_24("resources/frame24", 64, 64, TextureFilter.LINEAR),
    HUD_AQUA("resources/hudAqua", 256, 128, TextureFilter.LINEAR),
    INTRO_0_0("resources/intro00", 1024, 256),
    INTRO_0_1("resources/intro01", 512, 32),
    INTRO_1_0("resources/intro10", 1024, 512),
    INTRO_1_1("resources/intro11", 1024, 64),
    LOGO("resources/logo", 512, 256, TextureFilter.LINEAR),
    LOGO_MARBLE("resources/blueMarble", 256, 256, TextureFilter.LINEAR),
    LOGO_MARBLE_SHADOW("resources/whiteMarbleShadow", 256, 128, TextureFilter.LINEAR),
    /**
     * 512 divided by 64 gives 8 by 8, so MARBLE and MARBLE_PLATING each hold 64 cells.
     */
    MARBLE("resources/marble", 512, 512, TextureFilter.LINEAR, true, 64, 64, 0),
    MARBLE_BODY("resources/marbleBody", 64, 64, TextureFilter.LINEAR),
    MARBLE_PLATING("resources/marblePlating", 512, 512, TextureFilter.LINEAR, true, 64, 64, 0),
    MARBLE_SHIELD("resources/marbleShield", 64, 64, TextureFilter.LINEAR),
    MARBLE_SPECULAR("resources/marbleSpecular", 32, 32, TextureFilter.LINEAR),
    MEMORY_BASE("resources/memoryBase", 128, 64),
    MEMORY_BASE_GOLD("resources/memoryBaseGold", 128, 64),
    MEMORY_GLOBE("resources/memoryGlobe", 128, 64),
    MEMORY_INNER("resources/memoryInner", 128, 64, TextureFilter.LINEAR),
    MEMORY_SHADOW("resources/memoryShadow", 128, 64),
    MEMORY_SYMBOL_0("resources/memorySymbol0", 128, 64),
    MEMORY_SYMBOL_1("resources/memorySymbol1", 128, 64),
    MEMORY_SYMBOL_2("resources/memorySymbol2", 128, 64),
    MEMORY_SYMBOL_3("resources/memorySymbol3", 128, 64),
    MEMORY_SYMBOL_4("resources/memorySymbol4", 128, 64),
    MEMORY_SYMBOL_5("resources/memorySymbol5", 128, 64),
    MEMORY_SYMBOL_6("resources/memorySymbol6", 128, 64),
    MEMORY_SYMBOL_7("resources/memorySymbol7", 128, 64),
    /**
     * Each 256x128 mob sheet with 64x64 cells gives 4 columns by 2 rows.
     */
    MOB_BLUE("resources/mobBlue", 256, 128, TextureFilter.NEAREST, true, 64, 64, 0),
    MOB_GREEN("resources/mobGreen", 256, 128, TextureFilter.NEAREST, true, 64, 64, 0),
    MOB_ORANGE("resources/mobOrange", 256, 128, TextureFilter.NEAREST, true, 64, 64, 0),
    MOB_RED("resources/mobRed", 256, 128, TextureFilter.NEAREST, true, 64, 64, 0),
    MONEY("resources/money", 512, 256, TextureFilter.LINEAR, true, 64, 64, 0),
    MONEY_SHADOWS("resources/moneyShadows", 512, 256, TextureFilter.NEAREST, true, 64, 64, 0),
    PATTERN_SQUARES_64("resources/patternSquares64", 64, 64, TextureFilter.NEAREST),
    PLACEHOLDER("resources/placeholder", 64, 32),
    PLACEHOLDER_FLAT("resources/placeholderFlat", 64, 64, TextureFilter.LINEAR),
    PLATING("resources/plating", 512, 512, TextureFilter.NEAREST, true, 64, 64, 0),
    PLATING_COLLECT("resources/platingCollect", 256, 256, TextureFilter.LINEAR, true, 64, 64, 0),
    SHADOW_SPHERE("resources/roundShadow", 64, 32, TextureFilter.LINEAR),
    SHIELD_COLLECT("resources/shieldCollect", 128, 128, TextureFilter.NEAREST, true, 64, 64, 0),
    SWITCH_BLUE("resources/switchBlue", 64, 64),
    SWITCH_CYAN("resources/switchCyan", 64, 64),
    SWITCH_GLOW("resources/switchGlow", 64, 64, TextureFilter.LINEAR),
    SWITCH_GREEN("resources/switchGreen", 64, 64),
    SWITCH_OFF("resources/switchOff", 64, 64),
    SWITCH_PURPLE("resources/switchPurple", 64, 64),
    SWITCH_RED("resources/switchRed", 64, 64),
    SWITCH_SHADOW("resources/switchShadow", 64, 64),
    SWITCH_YELLOW("resources/switchYellow", 64, 64),
    TELEPORTER_BASE("resources/teleporterBase", 64, 32),
    TUTORIAL_ARROW_BOOST_0("resources/tutorials/arrowBoost0", 128, 128),
    TUTORIAL_ARROW_BOOST_1("resources/tutorials/arrowBoost1", 128, 128),
    TUTORIAL_ARROW_ONE_WAY_0("resources/tutorials/arrowOneWay0", 128, 128),
    TUTORIAL_ARROW_ONE_WAY_1("resources/tutorials/arrowOneWay1", 128, 128),
    TUTORIAL_BUMPER_0("resources/tutorials/bumper0", 128, 128),
    TUTORIAL_CRATE_0("resources/tutorials/crate0", 128, 128),
    TUTORIAL_CRATE_1("resources/tutorials/crate1", 128, 128),
    TUTORIAL_CRATE_2("resources/tutorials/crate2", 128, 128),
    TUTORIAL_EXTRA_LIFE_0("resources/tutorials/extraLife0", 128, 128),
    TUTORIAL_EXTRA_LIFE_1("resources/tutorials/extraLife1", 128, 128),
    TUTORIAL_FRAGILE_0("resources/tutorials/fragile0", 128, 128),
    TUTORIAL_FRAGILE_1("resources/tutorials/fragile1", 128, 128),
    TUTORIAL_ICE_0("resources/tutorials/ice0", 128, 128),
    TUTORIAL_MEMORY_0("resources/tutorials/memory0", 128, 128),
    TUTORIAL_MEMORY_1("resources/tutorials/memory1", 128, 128),
    TUTORIAL_MOB_0("resources/tutorials/mob0", 128, 128),
    TUTORIAL_PLATING_0("resources/tutorials/plating0", 128, 128),
    TUTORIAL_PLATING_1("resources/tutorials/plating1", 128, 128),
    TUTORIAL_PLATING_2("resources/tutorials/plating2", 128, 128),
    TUTORIAL_SHIELD_0("resources/tutorials/shield0", 128, 128),
    TUTORIAL_SHIELD_1("resources/tutorials/shield1", 128, 128),
    TUTORIAL_SHIELD_2("resources/tutorials/shield2", 128, 128),
    TUTORIAL_STICKY_0("resources/tutorials/sticky0", 128, 128),
    TUTORIAL_STOPPER_0("resources/tutorials/stopper0", 128, 128),
    TUTORIAL_SWITCH_0("resources/tutorials/switch0", 128, 128),
    TUTORIAL_SWITCH_1("resources/tutorials/switch1", 128, 128),
    TUTORIAL_TELEPORTER_0("resources/tutorials/teleporter0", 128, 128),
    TUTORIAL_TELEPORTER_1("resources/tutorials/teleporter1", 128, 128),
    TUTORIAL_WINZONE_0("resources/tutorials/winZone0", 128, 128),
    VOID_BLUE("resources/voidBlue", 512, 512, TextureFilter.LINEAR),
    VOID_GREEN("resources/voidGreen", 512, 512, TextureFilter.LINEAR),
    VOID_ORANGE("resources/voidOrange", 512, 512, TextureFilter.LINEAR),
    VOID_RED("resources/voidRed", 512, 512, TextureFilter.LINEAR),
    VOID_VIOLET("resources/voidViolet", 512, 512, TextureFilter.LINEAR),
    WALL_BREAKABLE("resources/wallBreakable", 64, 64),
    /**
     * The WALLS_* entries use the five-argument constructor, where grid true implies 32x32 cells,
     * so each 128x64 sheet holds 4 by 2 cells.
     */
    WALLS_BLUE("resources/wallsBlue", 128, 64, TextureFilter.LINEAR, true),
    WALLS_GREEN("resources/wallsGreen", 128, 64, TextureFilter.LINEAR, true),
    WALLS_ORANGE("resources/wallsOrange", 128, 64, TextureFilter.LINEAR, true),
    WALLS_RED("resources/wallsRed", 128, 64, TextureFilter.LINEAR, true),
    WALLS_VIOLET("resources/wallsViolet", 128, 64, TextureFilter.LINEAR, true),
    WIN_ZONE("resources/winZone", 128, 128, TextureFilter.LINEAR);

    /**
     * Declared texture dimensions; every constant uses a power of two from 32 to 1024.
     */
    public final int width;
    public final int height;
    /**
     * Path of the image as the constant gives it, with no file extension.
     */
    public final String file;
    /**
     * When false, gridCellWidth and gridCellHeight equal width and height, so the whole texture
     * counts as one cell.
     */
    public final boolean grid;
    public final int gridCellWidth;
    public final int gridCellHeight;
    /**
     * Gap between grid cells; every constant passes 0.
     */
    public final int gridSpacing;
    /**
     * Filters for a shrunk or an enlarged texture; they differ only if the nine-argument
     * constructor gets two different values, which no constant does.
     */
    public final TextureFilter minFilter;
    public final TextureFilter magFilter;

    /**
     * Defaults to NEAREST, then goes through the grid constructor with grid false, which sets the
     * cell to the full width and height.
     */
    TextureResource(String file, int width, int height) {
        this(file, width, height, TextureFilter.NEAREST, false);
    }

    TextureResource(String file, int width, int height, TextureFilter filters) {
        this(file, width, height, filters, filters, false, width, height, 0);
    }

    /**
     * With grid true the cell is fixed at 32x32 whatever the texture size; with false the cell
     * matches the texture.
     */
    TextureResource(String file, int width, int height, TextureFilter filters, boolean grid) {
        this(file, width, height, filters, filters, grid, grid ? 32 : width, grid ? 32 : height, 0);
    }

    /**
     * Copies the single filter into both filter slots and passes the caller's cell size and
     * spacing through unchanged.
     */
    TextureResource(String file, int width, int height, TextureFilter filters, boolean grid, int gridCellWidth,
            int gridCellHeight, int gridCellSpacing) {
        this(file, width, height, filters, filters, grid, gridCellWidth, gridCellHeight, gridCellSpacing);
    }

    /**
     * The only constructor that assigns fields; it checks nothing, so any cell size or spacing is
     * stored as given.
     */
    TextureResource(String file, int width, int height, TextureFilter minFilter, TextureFilter magFilter, boolean grid,
            int gridCellWidth, int gridCellHeight, int gridCellSpacing) {
        this.file = file;
        this.width = width;
        this.height = height;
        this.minFilter = minFilter;
        this.magFilter = magFilter;
        this.grid = grid;
        this.gridCellWidth = gridCellWidth;
        this.gridCellHeight = gridCellHeight;
        this.gridSpacing = gridCellSpacing;
    }
}
