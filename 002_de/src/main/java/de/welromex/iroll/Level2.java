/*
 * Loads a level from a classpath resource into a terrain grid and a set of level objects, then
 * answers grid queries, advances objects, detects ball collisions and draws the scene. The static
 * load reads the binary level file and builds a Level2, which registers itself as host.data and
 * fills its arrays and its ObjectRegistry. prepare must run before render: it derives slopes and
 * normals from the corner heights, loads the theme textures, builds the terrain chunks and lets
 * objects compute their screen bounds. collectHits first picks candidate objects near the ball's
 * path, then steps along the movement and turns contacts into Collision events in the caller's
 * list. render uses the stencil buffer to separate terrain from collidable footprints and the
 * scrolling background, drawing three object layers with overlays merged into layer 2 by depth.
 * Scratch vectors and lists are held in fields and reused on every call, so two calls running at
 * once would overwrite each other's working values.
 */
package de.welromex.iroll;

import de.zenrarix.util.AlphaEnvelope;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.IntHolder;
import de.zenrarix.util.Numbers;
import de.welromex.iroll.entities.EntityKind00;
import de.welromex.iroll.entities.EntityKind01;
import de.welromex.iroll.entities.EntityKind02;
import de.welromex.iroll.entities.EntityKind03;
import de.welromex.iroll.entities.EntityKind04;
import de.welromex.iroll.entities.EntityKind05;
import de.welromex.iroll.entities.EntityKind06;
import de.welromex.iroll.entities.EntityKind07;
import de.welromex.iroll.entities.EntityKind08;
import de.welromex.iroll.entities.EntityKind09;
import de.welromex.iroll.entities.EntityKind10;
import de.welromex.iroll.entities.EntityKind11;
import de.welromex.iroll.entities.EntityKind12;
import de.welromex.iroll.entities.EntityKind13;
import de.welromex.iroll.entities.EntityKind15;
import de.welromex.iroll.entities.EntityKind16;
import de.welromex.iroll.entities.EntityKind17;
import de.welromex.iroll.entities.EntityKind18;
import de.welromex.iroll.entities.EntityKind19;
import de.welromex.iroll.entities.EntityKind20;
import de.welromex.iroll.entities.EntityKind21;
import de.welromex.iroll.entities.EntityKind22;
import de.welromex.iroll.entities.EntityKind24;
import de.welromex.iroll.entities.EntityKind25;
import de.welromex.iroll.entities.EntityKind26;
import de.welromex.iroll.entities.EntityKind27;
import de.welromex.iroll.entities.EntityKind28;
import de.welromex.iroll.entities.EntityKind29;
import de.welromex.iroll.entities.PlasticBumper;
import de.welromex.render.ClipView;
import de.welromex.render.GlUtil;
import de.welromex.render.Renderer;
import de.welromex.texture.Texture;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.util.FastList;
import javolution.util.FastTable;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.util.vector.Vector2f;
import org.lwjgl.util.vector.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Level data: terrain grid, objects, collision tests and rendering.
 */
public class Level2 {

    /**
     * Object classes indexed by their class key in the level file.
     */
    private static final Class[] objectClasses = {
        EntityKind00.class, EntityKind01.class, EntityKind02.class,
        EntityKind03.class, EntityKind04.class, EntityKind05.class,
        EntityKind06.class, EntityKind07.class, EntityKind08.class,
        EntityKind09.class, EntityKind10.class, EntityKind11.class, EntityKind12.class,
        EntityKind13.class, EntityKind07.class, EntityKind15.class,
        EntityKind16.class, EntityKind17.class, EntityKind18.class,
        EntityKind19.class, EntityKind20.class, EntityKind21.class,
        EntityKind22.class, PlasticBumper.class, EntityKind24.class,
        EntityKind25.class, EntityKind26.class, EntityKind27.class,
        EntityKind28.class, EntityKind29.class
    };

    /**
     * One shared comparator instance; it is static, so every level and any subclass use the same
     * object.
     */
    protected static final NodeComparator helper = new NodeComparator();

    /**
     * Maps each object class to the byte key it has in objectClasses, filled once by the static
     * block below.
     */
    private static Map classIds;
    private static Logger log = LoggerFactory.getLogger(Level2.class);

    static {
        classIds = new HashMap<Class,Byte>();
        // The byte counter is enough because objectClasses holds 30 entries. EntityKind07 sits at
        // keys 7 and 14, so the later put leaves it mapped to 14 and the map ends with 29 entries.
        for (byte i = 0; i < Level2.objectClasses.length; i++) {
            Level2.classIds.put(Level2.objectClasses[i], new Byte(i));
        }
        log.debug("Class {} loaded.", Level2.class.getName());
    }

    /**
     * Reads "<levelName>.lvl" from the classpath and builds a new Level2 for host. When the
     * resource is missing it only logs and returns, leaving host untouched. Any read or
     * construction failure is rethrown as an Error, so a corrupt file stops the caller. The file
     * is read in a fixed order: header, theme byte, a sized flag chunk, ball start, corner
     * heights, passable flags, then the object records.
     */
    public static void load(Level host, String levelName, boolean editor) {
        // The extension is appended here, so callers pass the bare name, for example "castle"
        // becomes "castle.lvl".
        String path = levelName + ".lvl";

        log.debug("Loading {}...", path);

        DataInputStream io = null;
        InputStream stream = null;

        // A null stream means the resource was not found. That is the only case that returns
        // quietly without an Error.
        if ((stream = Level2.class.getClassLoader().getResourceAsStream(path)) == null) {
            log.debug("File not found in classpath: {}", path);
        }
        else {
            try {
                io = new DataInputStream(stream);

                // Header: the level name as modified UTF-8, then grid width and height as signed
                // shorts. The constructor registers the new instance on host before any later step
                // runs.
                Level2 data = new Level2(host, io.readUTF(), (int) io.readShort(), (int) io.readShort(), editor);

                // The theme is stored as an ordinal byte. A negative or too large value throws an
                // index exception, which becomes an Error below.
                data.background = Theme.values()[io.readByte()];

                // Size in bytes of the optional chunk that follows. It is decremented as parts are
                // consumed, so the skip loop after the flags discards whatever is left.
                int
                // bytes remaining in this chunk
                length = io.readInt();

                // A chunk of at least 16 bytes starts with four ints whose values are not kept.
                // Smaller chunks skip this block.
                if (length >= 16) {
                    // four reserved ints, read and ignored
                    io.readInt();
                    io.readInt();
                    io.readInt();

                    io.readInt();

                    length -= 16;
                }
                // the rest of the chunk holds a short flag per tile
                if (length > 0) {
                    // Any remaining bytes are taken to hold one short per tile, so 2 bytes per
                    // tile are subtracted up front. Example: a 10x8 grid has 80 tiles, 160 bytes;
                    // with a chunk length of 180, 16 go to the ints, 160 to the flags and the loop
                    // after this block skips the last 4. If the chunk is shorter than the flags,
                    // length turns negative and nothing is skipped.
                    length -= data.tileFlags.length << 1;

                    for (int i = 0; i < data.tileFlags.length; i++) {
                        data.tileFlags[i] = io.readShort();
                    }
                }

                // skip whatever remains of the chunk
                while (length-- > 0) io.readByte();

                // ball start position
                data.ball = new Marble(host, (float) io.readInt(), (float) io.readInt());

                // read corner heights
                for (int i = 0; i < data.cornerHeights.length; i++) {
                    // Corner heights are signed bytes, so each corner holds -128 to 127 steps.
                    // There are (gridWidth + 1) * (gridHeight + 1) of them, read row by row.
                    data.cornerHeights[i] = (int) io.readByte();
                }

                // read passable flags for each tile
                for (int i = 0; i < data.passable.length; i++) {
                    // One boolean per tile, in the same row-major order as tileFlags. This
                    // replaces the all-true default set by the constructor.
                    data.passable[i] = io.readBoolean();
                }

                // read objects
                int objectCount = io.readInt();

                LevelObject levelObject = null;

                for (int i = 0; i < objectCount; i++) {
                    // Each object record starts with an unsigned class key from read(), two signed
                    // shorts for the position and two option bytes. The arguments are evaluated
                    // left to right, which matches the file order. At end of stream read() returns
                    // -1, which the factory rejects with an Error.
                    levelObject = Level2.load(data, io.read(), io.readShort(), io.readShort(), io.readByte(), io.readByte());

                    // The object's tag always follows its fixed fields, even when it is empty.
                    String tag = io.readUTF();

                    if (tag != null) {
                        // An empty tag or the literal "<noname>" leaves the tag the object already
                        // has. Any other value is trimmed, and a tag of only spaces becomes null.
                        if (tag.length() > 0 && !tag.equals("<noname>")) {
                            // blank tags are stored as null
                            tag = tag.trim();
                            levelObject.tag = tag.length() < 1 ? null : tag;
                        }
                    }
                    // The second argument is passed as false for every loaded object.
                    data.layers.addObject(levelObject, false);
                    
                    // Each object record ends with its own length-prefixed block, which is skipped
                    // in full. This lets records carry extra bytes without breaking the read of
                    // the next record.
                    length = io.readInt();

                    // jump to end of chunk
                    while (length-- > 0) io.readByte();
                }

                // add the ball to the game overlays
                data.layers.overlays.add(data.ball);

                // finally sort everything
                data.sortObjects();
                // Logged only after the ball has joined the overlays and the overlays have been
                // sorted, so toString reports the full object count.
                Level2.log.debug("Loaded {} to: {}", path, data);

                // Sorts each of the three layer tables once after loading, so renderLayer sees
                // them in their table order from the first frame.
                for (int i = 0; i < 3; i++) {
                    data.sortLayer(i);
                }
            }
            catch (Exception exception) {
                // Checked and unchecked exceptions alike are wrapped in an Error, so callers
                // cannot catch them as ordinary exceptions.
                throw new Error(exception);
            }
            finally {
                try {
                    // Closing the raw stream also ends reading through the DataInputStream wrapped
                    // around it. A failure while closing is ignored.
                    stream.close();
                }
                catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Creates the object stored under the given class key.
     */
    private static LevelObject load(Level2 level, int key, short x, short y, byte firstOption, byte secondOption) {
        // Maps a class key to a new object, passing this level, the position and the two option
        // bytes. The cases follow the order of objectClasses, so a new kind needs an entry in both
        // places at the same index.
        switch (key) {
            case 0:
                return new EntityKind00(level, x, y, firstOption, secondOption);
            case 1:
                return new EntityKind01(level, x, y, firstOption, secondOption);
            case 2:
                return new EntityKind02(level, x, y, firstOption, secondOption);
            case 3:
                return new EntityKind03(level, x, y, firstOption, secondOption);
            case 4:
                return new EntityKind04(level, x, y, firstOption, secondOption);
            case 5:
                return new EntityKind05(level, x, y, firstOption, secondOption);
            case 6:
                return new EntityKind06(level, x, y, firstOption, secondOption);
            case 7:
                return new EntityKind07(level, x, y, firstOption, secondOption);
            case 8:
                return new EntityKind08(level, x, y, firstOption, secondOption);
            case 9:
                return new EntityKind09(level, x, y, firstOption, secondOption);
            case 10:
                return new EntityKind10(level, x, y, firstOption, secondOption);
            case 11:
                return new EntityKind11(level, x, y, firstOption, secondOption);
            case 12:
                return new EntityKind12(level, x, y, firstOption, secondOption);
            case 13:
                return new EntityKind13(level, x, y, firstOption, secondOption);
            case 14:
                // Key 14 builds the same class as key 7, matching the repeated entry in
                // objectClasses.
                return new EntityKind07(level, x, y, firstOption, secondOption);
            case 15:
                return new EntityKind15(level, x, y, firstOption, secondOption);
            case 16:
                return new EntityKind16(level, x, y, firstOption, secondOption);
            case 17:
                return new EntityKind17(level, x, y, firstOption, secondOption);
            case 18:
                return new EntityKind18(level, x, y, firstOption, secondOption);
            case 19:
                return new EntityKind19(level, x, y, firstOption, secondOption);
            case 20:
                return new EntityKind20(level, x, y, firstOption, secondOption);
            case 21:
                return new EntityKind21(level, x, y, firstOption, secondOption);
            case 22:
                return new EntityKind22(level, x, y, firstOption, secondOption);
            case 23:
                return new PlasticBumper(level, x, y, firstOption, secondOption);
            case 24:
                return new EntityKind24(level, x, y, firstOption, secondOption);
            case 25:
                return new EntityKind25(level, x, y, firstOption, secondOption);
            case 26:
                return new EntityKind26(level, x, y, firstOption, secondOption);
            case 27:
                return new EntityKind27(level, x, y, firstOption, secondOption);
            case 28:
                return new EntityKind28(level, x, y, firstOption, secondOption);
            case 29:
                return new EntityKind29(level, x, y, firstOption, secondOption);
            default:
                // Any key outside 0 to 29, including -1 from the end of the stream, ends loading
                // with an Error.
                throw new Error("Class key " + key + " not mapped.");
        }
    }

    /**
     * Used for background scrolling.
     */
    private AlphaEnvelope
        scrollX,
        scrollY;

    /**
     * Working lists rebuilt on each call. candidates, collidingRim and collidingCenter serve
     * collectHits; chunks holds the TerrainRenderer blocks built by updateTiles; renderedObjects
     * gathers every drawable drawn in a frame and layerObjects those of the current layer;
     * stencilQueue collects finished objects in updateObjects.
     */
    private FastList
        /**
         * Temporary used list of all entities colliding with the surrounding of the ball.
         */
        candidates,

        chunks,

        renderedObjects,

        layerObjects,

        // objects to remove after an update
        stencilQueue;

    /**
     * Filled from the level file; heightAt reads it with clamped indices.
     */
    private int[]
        /**
         * Tile flags with same dimensions as the tile grid.
         */
        tileFlags;

    /**
     * Used for background effects.
     */
    public Theme
        background;

    /**
     * Registry of the level's objects, with lists such as allObjects, solids, walls, collidable,
     * updatable, overlays and the per-layer tables in objectsByType.
     */
    public ObjectRegistry
        layers;

    public int[]
        /**
         * Represents the tile height for each corner in 1 byte per corner. The size of the array is
         * 1 more for each dimension:
         * <p>
         * <code>(gridWidth + 1) * (gridHeight + 1)</code>
         */
        cornerHeights;

    /**
     * Slope class per tile, in row-major tile order. computeShading derives it from the four
     * corner heights, and isWalkable reads it.
     */
    public Slope[]
        tileSlopes;

    public boolean
        /**
         * Debug mode: enables depth testing and outlines tinted objects.
         */
        debug;

    /**
     * Light source direction for shading.
     */
    private Vector3f
        lightDirection;

    /**
     * An optional view to display on top of the level.
     */
    public Game
        overlay;

    public Level
        /**
         * Reference to the host.
         */
        host;

    /**
     * The constructor creates a default ball, and load replaces it with one at the start position
     * read from the file.
     */
    public Marble
        /**
         * The player controlled ball.
         */
        ball;

    private Renderer
        /**
         * Screen
         */
        display;

    private String
        levelName;

    private Vector3f[]
        /**
         * Used for terrain shading.
         */
        vertexNormals;

    public Vector3f[]
        tileNormals;

    /**
     * Scratch vectors reused by collectHits and computeShading instead of allocating per call.
     * Their values are only valid until the next such call.
     */
    private Vector2f
        scratchA, scratchB, scratchC, scratchD, scratchE, scratchF;

    private Vector3f
        scratchNormalA, scratchNormalB, scratchNormalC, scratchNormalD, scratchNormalE, scratchNormalF, scratchNormalG;

    private Vector2f[]
        scratchPoints;

    private IntHolder
        /**
         * Receives the hit count of the last intersection test.
         */
        hitResult;

    private Texture
        /**
         * Bound while the terrain is drawn.
         */
        backTexture,

        /**
         * Used for background effects.
         */
        detailTexture;

    /**
     * multiTexturing is decided in prepare and picks the background drawing path in render.
     */
    private boolean
        multiTexturing,

        dirty;

    public boolean[]
        /**
         * Passable flags with same dimensions as the tile grid.
         */
        passable;

    /**
     * Finds the object bound to the given tile.
     *
     * @param tx the x index of the wanted tile.
     * @param ty the y index of the wanted tile.
     *
     * @return the object found on the given tile or <code>null</code>.
     */
    public final PlasticBumper findObjectAt(int tx, int ty) {
        // The tile center in pixels: tiles are 32 pixels wide, so tile 3 gives 3 * 32 + 16 = 112.
        // An object matches only when its tileX and tileY equal that center exactly.
        int
            x = (tx << 5) + 16,
            y = (ty << 5) + 16;

        PlasticBumper object = null;

        // Walks the walls list between its head and tail sentinel nodes. Every value is cast to
        // PlasticBumper, so this list must hold only that type.
        for (FastList.Node n = this.layers.walls.head(), end = this.layers.walls.tail(); (n = n.getNext()) != end;) {
            if ((object = (PlasticBumper) n.getValue()).tileX == x && object.tileY == y) {
                return object;
            }
        }
        return null;
    }

    public final boolean isWalkable(int tx, int ty, boolean slopes) {
        // Tiles outside the grid are never walkable, which keeps the index math below inside the
        // arrays.
        if (tx < 0 || tx >= this.gridWidth) {
            return false;
        }
        if (ty < 0 || ty >= this.gridHeight) {
            return false;
        }
        // With slopes true, steep tiles are blocked, and oriented slopes also need every neighbor
        // inside the grid to be non-steep. With slopes false only the passable flag counts.
        if (slopes) {
            if (this.tileSlopes[tx + ty * this.gridWidth] == Slope.STEEP) {
                return false;
            }
            // for slopes that connect neighbor tiles, check the neighbor(s)
            if (this.tileSlopes[tx + ty * this.gridWidth].oriented) {
                // Each neighbor test is guarded by the grid bound, so edge tiles only check the
                // neighbors that exist.
                if (tx + 1 < this.gridWidth && this.tileSlopes[tx + 1 + ty * this.gridWidth] == Slope.STEEP) return false;
                if (ty + 1 < this.gridHeight && this.tileSlopes[tx + (ty + 1) * this.gridWidth] == Slope.STEEP) return false;
                if (tx > 0 && this.tileSlopes[tx - 1 + ty * this.gridWidth] == Slope.STEEP) return false;
                if (ty > 0 && this.tileSlopes[tx + (ty - 1) * this.gridWidth] == Slope.STEEP) return false;
            }
        }

        // Reached only when the slope rules allow the tile, so a passable flag of false still
        // blocks it.
        return this.passable[tx + ty * this.gridWidth];
    }

    /**
     * Tests whether another object would overlap the given object placed on the given tile.
     */
    public final boolean isOccupied(LevelObject object, int tx, int ty) {
        // Builds the object's box centered on the tile and shrunk by 2 pixels on every side.
        // Example: tx = 2 with a width of 32 gives x = 64 + 16 - 16 + 2 = 66 and a test width of
        // 28, spanning 66 to 94. The shrink lets objects that only touch edges count as free.
        int
            x = (tx << 5) + 16 - (object.getWidth2() >> 1) + 2,
            y = (ty << 5) + 16 - (object.getHeight2() >> 1) + 2;

        LevelObject other = null;

        // Only the solids list is checked, and the object itself is skipped so it never blocks its
        // own placement.
        for (FastList.Node n = this.layers.solids.head(), end = this.layers.solids.tail(); (n = n.getNext()) != end;) {
            if ((other = (LevelObject) n.getValue()) != object) {
                if (other.overlaps(x, y, object.getWidth2() - 4, object.getHeight2() - 4, 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * One visibility switch per render layer, all true after construction. renderLayer returns
     * early for a hidden layer, and a hidden layer 1 also skips the object shadows.
     */
    private boolean[]
        layerVisible = new boolean[3];

    public int
        gridWidth,
        gridHeight;

    private FastList
        /**
         * Objects whose rim touches the ball.
         */
        collidingRim,

        /**
         * Objects that contain the center of the ball.
         */
        collidingCenter;

    /**
     * Builds an empty flat level of the given size: all tiles passable with flag 0, flat slopes,
     * upward normals and zero corner heights. It registers itself as host.data at once, so any
     * Level2 built for a host replaces the previous one.
     */
    public Level2(Level host, String name, int gridWidth, int gridHeight, boolean debug) {
        this.host = host;
        // This assignment happens before the fields are set, so host.data refers to a partly built
        // level until the constructor returns.
        host.data = this;

        this.levelName = (name == null) ? "noname" : name;
        this.gridWidth = gridWidth;
        this.gridHeight = gridHeight;
        this.debug = debug;
        this.overlay = null;

        // Default ball at pixel 144, the center of tile 4 (4 * 32 + 16). load replaces it with the
        // file's start position.
        this.ball = new Marble(host, 144f, 144f);
        this.display = null;
        this.layers = new ObjectRegistry(this);

        // Corner arrays have one extra column and row compared with the tile arrays. Example: a
        // 10x8 grid has 80 tiles and 99 corners.
        this.cornerHeights = new int[(this.gridWidth + 1) * (this.gridHeight + 1)];
        this.vertexNormals = new Vector3f[(this.gridWidth + 1) * (this.gridHeight + 1)];
        this.tileNormals = new Vector3f[this.gridWidth * this.gridHeight];
        this.tileSlopes = new Slope[this.gridWidth * this.gridHeight];

        this.passable = new boolean[this.gridWidth * this.gridHeight];
        this.tileFlags = new int[this.gridWidth * this.gridHeight];

        // Every tile gets its own Vector3f, because computeShading overwrites these normals in
        // place.
        for (int i = 0; i < this.passable.length; i++) {
            this.passable[i] = true;
            this.tileFlags[i] = 0;
            this.tileNormals[i] = new Vector3f(0f, 0f, 1f);
            this.tileSlopes[i] = Slope.FLAT;
        }
        for (int i = 0; i < this.cornerHeights.length; i++) {
            this.cornerHeights[i] = 0;
            this.vertexNormals[i] = new Vector3f(0f, 0f, 1f);
        }

        // The capacities are starting sizes only. The lists grow as needed.
        this.candidates = new FastList(100);
        this.collidingRim = new FastList(50);
        this.collidingCenter = new FastList(50);

        this.background = Theme.BLUE;
        this.lightDirection = new Vector3f(-1f, 1f, 1f);
        this.lightDirection.normalise();

        // Sized for the chunk count updateTiles produces: one 16-tile chunk per started block plus
        // one, for example 3 columns for a width of 40.
        this.chunks = new FastList(((this.gridWidth >> 4) + 1) * ((this.gridHeight >> 4) + 1));
        this.renderedObjects = new FastList(5000);
        this.layerObjects = new FastList(5000);

        // All layers start visible.
        for (int i = 0; i < 3; i++) layerVisible[i] = true;

        this.scratchA = new Vector2f();
        this.scratchB = new Vector2f();
        this.scratchC = new Vector2f();
        this.scratchD = new Vector2f();
        this.scratchE = new Vector2f();
        this.scratchF = new Vector2f();

        this.scratchPoints = new Vector2f[2];
        this.scratchPoints[0] = new Vector2f();
        this.scratchPoints[1] = new Vector2f();

        this.hitResult = new IntHolder();

        this.scratchNormalA = new Vector3f();
        this.scratchNormalB = new Vector3f();
        this.scratchNormalC = new Vector3f();
        this.scratchNormalD = new Vector3f();
        this.scratchNormalE = new Vector3f();
        this.scratchNormalF = new Vector3f();
        this.scratchNormalG = new Vector3f();

        this.stencilQueue = new FastList(50);

        this.dirty = false;
    }

    /**
     * Computes vertex normals, tile normals and the slope of every tile from the corner heights.
     */
    private void computeShading() {
        // Vertex normals are computed only for interior corners (1 to gridWidth - 1 and 1 to
        // gridHeight - 1). Border corners keep the upward normal set by the constructor.
        for (int tx = 1; tx < this.gridWidth; tx++) {
            for (int ty = 1; ty < this.gridHeight; ty++) {
                this.computeVertexNormal(tx, ty);
            }
        }

        for (int tx = 0; tx < this.gridWidth; tx++) {
            for (int ty = 0; ty < this.gridHeight; ty++) {
                // The four tile corners in pixel space, 32 apart, with heights scaled by
                // tileHeight. Corner A is (tx, ty), B is one step right, C is one step down and D
                // is diagonal.
                this.scratchNormalA.set(0f, 0f, this.tileHeight(tx, ty));
                this.scratchNormalB.set(32f, 0f, this.tileHeight(tx + 1, ty));
                this.scratchNormalC.set(0f, 32f, this.tileHeight(tx, ty + 1));
                this.scratchNormalD.set(32f, 32f, this.tileHeight(tx + 1, ty + 1));

                // normal of the tile from its two diagonals
                Vector3f.sub(this.scratchNormalB, this.scratchNormalC, this.scratchNormalE);
                // The normal is the cross product of the diagonals B - C and D - A. For a flat
                // tile, (32, -32, 0) x (32, 32, 0) = (0, 0, 2048), which normalizes to (0, 0, 1),
                // so the normal points up.
                Vector3f.sub(this.scratchNormalD, this.scratchNormalA, this.scratchNormalF);
                Vector3f.cross(this.scratchNormalE, this.scratchNormalF, this.scratchNormalG);

                // The normal is written into the existing vector, so code holding a reference to
                // it sees the new value.
                Vector3f normal = this.tileNormals[tx + ty * this.gridWidth];
                normal.set(this.scratchNormalG);
                normal.normalise();
            }
        }

        for (int tx = 0; tx < this.gridWidth; tx++) {
            for (int ty = 0; ty < this.gridHeight; ty++) {
                // Raw corner steps, not scaled: h00 is corner (tx, ty), h10 the corner to its
                // right, h01 the corner below and h11 the diagonal one.
                int
                    h00 = this.cornerHeights[ty * (this.gridWidth + 1) + tx],
                    h10 = this.cornerHeights[ty * (this.gridWidth + 1) + (tx + 1)],
                    h01 = this.cornerHeights[(ty + 1) * (this.gridWidth + 1) + tx],
                    h11 = this.cornerHeights[(ty + 1) * (this.gridWidth + 1) + (tx + 1)];

                // Only the spread between the highest and lowest corner decides the class. When it
                // is 1, the pattern of low corners picks the variant.
                int min = Math.min(h00, Math.min(h01, Math.min(h10, h11)));
                int max = Math.max(h00, Math.max(h01, Math.max(h10, h11)));

                int index = ty * this.gridWidth + tx;

                // A difference of two or more steps makes the tile steep, whatever its shape.
                if (max - min > 1) {
                    this.tileSlopes[index] = Slope.STEEP;
                }
                else if (max == min) {
                    this.tileSlopes[index] = Slope.FLAT;
                }
                else {
                    // number of corners on the lower level
                    int low = 0;

                    if (h00 == min) low++;
                    if (h01 == min) low++;
                    if (h10 == min) low++;
                    if (h11 == min) low++;

                    // From here on the spread is exactly 1, so each corner is either min or min +
                    // 1. low is the number of corners at min and is never 0 or 4 here.
                    if (low == 2) {
                        // Two low corners on a diagonal (h00 equal to h11, so h10 equal to h01)
                        // form a twisted tile, which is classed as steep.
                        if (h00 == h11) {
                            this.tileSlopes[index] = Slope.STEEP;
                        }
                        else if (h00 < h10) {
                            this.tileSlopes[index] = Slope.LEFT;
                        }
                        else if (h00 > h10) {
                            this.tileSlopes[index] = Slope.RIGHT;
                        }
                        else if (h00 < h01) {
                            this.tileSlopes[index] = Slope.BOTTOM;
                        }
                        else {
                            this.tileSlopes[index] = Slope.TOP;
                        }
                    }
                    else if (low == 1) {
                        // One low corner: h00 < h10 means h00 is that corner, h10 < h00 means h10
                        // is, h01 < h00 means h01 is, and otherwise h11 is. The corner then picks
                        // the CORNER_DOWN constant in this order.
                        if (h00 < h10) {
                            this.tileSlopes[index] = Slope.CORNER_DOWN_BOTTOM_LEFT;
                        }
                        else if (h10 < h00) {
                            this.tileSlopes[index] = Slope.CORNER_DOWN_BOTTOM_RIGHT;
                        }
                        else if (h01 < h00) {
                            this.tileSlopes[index] = Slope.CORNER_DOWN_TOP_LEFT;
                        }
                        else {
                            this.tileSlopes[index] = Slope.CORNER_DOWN_TOP_RIGHT;
                        }
                    }
                    else {
                        // Three low corners means a single raised corner. The tests below find it
                        // the same way: h00, then h10, then h01, otherwise h11.
                        assert low == 3;

                        if (h00 > h10) {
                            this.tileSlopes[index] = Slope.CORNER_UP_TOP_RIGHT;
                        }
                        else if (h10 > h00) {
                            this.tileSlopes[index] = Slope.CORNER_UP_TOP_LEFT;
                        }
                        else if (h01 > h00) {
                            this.tileSlopes[index] = Slope.CORNER_UP_BOTTOM_RIGHT;
                        }
                        else {
                            this.tileSlopes[index] = Slope.CORNER_UP_BOTTOM_LEFT;
                        }
                    }
                }
            }
        }
    }

    /**
     * Averages the normals of the eight triangles around the given corner.
     */
    private void computeVertexNormal(int tx, int ty) {
        // New vectors are allocated on every call, once per interior corner each time
        // computeShading runs.
        Vector3f edgeA = new Vector3f();
        Vector3f edgeB = new Vector3f();
        Vector3f[] faceNormals = new Vector3f[8];

        for (int i = 0; i < faceNormals.length; i++) {
            faceNormals[i] = new Vector3f();
        }

        // Each face is spanned by two edges from the center corner to consecutive neighbors, going
        // around all eight. The horizontal step is 1, while heights are in scaled units from
        // tileHeight, so slopes weigh more here than in the tile normals, which use a step of 32.
        // Neighbor indices are clamped by tileHeight.
        edgeA.set(0f, 1f, this.tileHeight(tx, ty + 1) - this.tileHeight(tx, ty));
        edgeB.set(-1f, 1f, this.tileHeight(tx - 1, ty + 1) - this.tileHeight(tx, ty));
        Vector3f.cross(edgeA, edgeB, faceNormals[0]);

        edgeA.set(-1f, 1f, this.tileHeight(tx - 1, ty + 1) - this.tileHeight(tx, ty));
        edgeB.set(-1f, 0f, this.tileHeight(tx - 1, ty) - this.tileHeight(tx, ty));
        Vector3f.cross(edgeA, edgeB, faceNormals[1]);

        edgeA.set(-1f, 0f, this.tileHeight(tx - 1, ty) - this.tileHeight(tx, ty));
        edgeB.set(-1f, -1f, this.tileHeight(tx - 1, ty - 1) - this.tileHeight(tx, ty));
        Vector3f.cross(edgeA, edgeB, faceNormals[2]);

        edgeA.set(-1f, -1f, this.tileHeight(tx - 1, ty - 1) - this.tileHeight(tx, ty));
        edgeB.set(0f, -1f, this.tileHeight(tx, ty - 1) - this.tileHeight(tx, ty));
        Vector3f.cross(edgeA, edgeB, faceNormals[3]);

        edgeA.set(0f, -1f, this.tileHeight(tx, ty - 1) - this.tileHeight(tx, ty));
        edgeB.set(1f, -1f, this.tileHeight(tx + 1, ty - 1) - this.tileHeight(tx, ty));
        Vector3f.cross(edgeA, edgeB, faceNormals[4]);

        edgeA.set(1f, -1f, this.tileHeight(tx + 1, ty - 1) - this.tileHeight(tx, ty));
        edgeB.set(1f, 0f, this.tileHeight(tx + 1, ty) - this.tileHeight(tx, ty));
        Vector3f.cross(edgeA, edgeB, faceNormals[5]);

        edgeA.set(1f, 0f, this.tileHeight(tx + 1, ty) - this.tileHeight(tx, ty));
        edgeB.set(1f, 1f, this.tileHeight(tx + 1, ty + 1) - this.tileHeight(tx, ty));
        Vector3f.cross(edgeA, edgeB, faceNormals[6]);

        edgeA.set(1f, 1f, this.tileHeight(tx + 1, ty + 1) - this.tileHeight(tx, ty));
        edgeB.set(0f, 1f, this.tileHeight(tx, ty + 1) - this.tileHeight(tx, ty));
        Vector3f.cross(edgeA, edgeB, faceNormals[7]);

        // Each face normal is made unit length before summing, so every triangle counts equally
        // whatever its area.
        for (int i = 0; i < faceNormals.length; i++) {
            faceNormals[i].normalise();
        }

        // The sum of the eight unit normals is normalized and written in place into the corner's
        // stored vector.
        Vector3f normal = this.vertexNormals[tx + ty * (this.gridWidth + 1)];
        normal.set(faceNormals[0]);
        Vector3f.add(normal, faceNormals[1], normal);
        Vector3f.add(normal, faceNormals[2], normal);
        Vector3f.add(normal, faceNormals[3], normal);
        Vector3f.add(normal, faceNormals[4], normal);
        Vector3f.add(normal, faceNormals[5], normal);
        Vector3f.add(normal, faceNormals[6], normal);
        Vector3f.add(normal, faceNormals[7], normal);
        normal.normalise();
    }

    /**
     * Updates all objects and removes those that report <code>finished</code>.
     */
    public final void updateObjects() {
        // Finished objects are only collected during the walk over allObjects and removed
        // afterwards, so the list is not changed while it is being traversed.
        LevelObject object;

        // The queue holds only the current call's removals.
        this.stencilQueue.clear();

        // updateFade runs on every object, and the finished flag is read right after it, so an
        // object that finishes during this update is removed in the same call.
        for (FastList.Node n = this.layers.allObjects.head(), end = this.layers.allObjects.tail(); (n = n.getNext()) != end;) {
            (object = (LevelObject) n.getValue()).updateFade();

            if (object.finished) {
                this.stencilQueue.addLast(object);
            }
        }
        // Removal goes through the registry, which owns the object lists.
        for (FastList.Node n = this.stencilQueue.head(), end = this.stencilQueue.tail(); (n = n.getNext()) != end;) {
            this.layers.removeObject((LevelObject) n.getValue());
        }

        // The overlays are sorted again after each update, which renderLayer relies on when it
        // merges them by depth.
        this.layers.overlays.sort();
    }

    /**
     * Prepares rendering: shading, textures, terrain chunks and object positions.
     *
     * @return A clipping window.
     */
    public final ClipView prepare() {
        // prepare reads the renderer and its size, so it must run once a display exists and again
        // after the display changes.
        this.display = Renderer.getInstance();
        // Setting the system property de.welromex.nomultitexturing to true forces the
        // single-texture background path.
        this.multiTexturing = display.isMultitexturing() && !Boolean.getBoolean("de.welromex.nomultitexturing");

        // The scroll envelopes share this clock, and render reads their current values each frame
        // as background texture offsets.
        DefaultClock clock = new DefaultClock().startClock(false);

        this.scrollX = new AlphaEnvelope(clock, 0, 40000, 0, 0, 0);
        this.scrollY = new AlphaEnvelope(clock, 1, 30000, 0, 30000, 0);

        // The clip view is created with the current display width and height and returned to the
        // caller, who passes it back to render.
        ClipView clipping = new ClipView(this.display.getWidth(), this.display.getHeight(), this);

        // Runs before updateTiles, so tileSlopes, tileNormals and vertexNormals match the current
        // corner heights when the chunks are built.
        this.computeShading();

        // Textures come from the current background theme, so the theme must be set (as load does)
        // before prepare runs.
        this.backTexture = Assets.getTexture(this.background.patternTexture);
        this.detailTexture = Assets.getTexture(this.background.voidSprite);

        // Rebuilds every terrain chunk from scratch. Any earlier chunks are discarded.
        this.updateTiles();

        // let all objects determine their screen position(s) of interest...
        this.updateScreenRanges();

        return clipping;
    }

    /**
     * Height of a corner in scaled units. Indices are clamped to the corner grid (0 to gridWidth
     * and 0 to gridHeight), so neighbors outside the edge repeat the border value. Each step
     * counts 13.07, for example a stored 3 gives 39.21.
     */
    private float tileHeight(int tx, int ty) {
        tx = Numbers.clamp(tx, 0, this.gridWidth);
        ty = Numbers.clamp(ty, 0, this.gridHeight);

        return this.cornerHeights[tx + ty * (this.gridWidth + 1)] * 13.07F;
    }

    /**
     * Test for collisions at the current position and given acceleration.
     *
     * @param hits     fills a list with all objects hit.
     * @param position stores the position where a collision is assumed.
     */
    public final void collectHits(List hits, Vector2f position) {
        // Broad phase: selects objects whose bounding circle may meet the ball along its move. It
        // then records touches at the start position, steps along the move in 10-unit increments
        // until the first primary hit, and finally checks the end position. On return position
        // holds the ball position when the ball does not move, the step where the first hit
        // happened, or lastPosition otherwise.
        LevelObject object;

        // All working lists are reset, so state from an earlier call never leaks into this one.
        // Objects already touched are found again by the start-position checks.
        hits.clear();
        this.candidates.clear();
        this.collidingRim.clear();
        this.collidingCenter.clear();

        // position starts at the ball position, which is also its value if the ball does not move.
        position.set(this.ball.position);

        // speedSquared is the squared length of the move. When the move is zero, the projection
        // below becomes NaN, its range and distance tests fail, and only the current and last
        // position tests can select objects.
        float
            radiusSum,
            scratch,
            speedSquared = Vector2f.dot(this.ball.accel, this.ball.accel);

        // rough selection is done here: lists all objects that can possibly collide with the ball

        for (FastList.Node n = this.layers.allObjects.head(), end = this.layers.allObjects.tail(); (n = n.getNext()) != end;) {
            object = (LevelObject) n.getValue();

            // Objects without any behavior never collide and are skipped.
            if (object.primaryBehavior == null && object.secondaryBehavior == null) continue;

            // Hazard behaviors are refreshed before the geometry tests, so their center and radius
            // are current.
            if (object.primaryBehavior != null && object.isHazard()) {
                object.primaryBehavior.refresh();
            }
            if (object.secondaryBehavior != null  && object.isHazard()) {
                object.secondaryBehavior.refresh();
            }

            if (object.primaryBehavior != null) {
                // The touch distance is the ball radius plus the behavior's bounding radius. All
                // tests compare squared lengths against its square, which avoids square roots.
                radiusSum = this.ball.radius + object.primaryBehavior.getBoundingRadius();

                // sum of radiuses when objects touch: ball.radius + obj.bounding

                // 1. test if player is currently in contact
                Vector2f.sub(this.ball.position, object.primaryBehavior.getCenter(), this.scratchA);

                // Test 1: the ball already overlaps the bounding circle. An object added by its
                // primary behavior goes straight to the next object, so it enters candidates at
                // most once.
                if (this.scratchA.lengthSquared() < radiusSum * radiusSum) {
                    this.candidates.add(object);
                    continue;
                }
                else {
                    // 2. test if player has contact at the last position
                    Vector2f.sub(this.ball.lastPosition, object.primaryBehavior.getCenter(), this.scratchA);

                    // Test 2: the circle overlapped the ball's last position.
                    if (this.scratchA.lengthSquared() < radiusSum * radiusSum) {
                        if (!this.candidates.contains(object)) this.candidates.add(object);
                        continue;
                    }
                    else {
                        // 3. test the point of the movement closest to the object
                        Vector2f.sub(object.primaryBehavior.getCenter(), this.ball.position,this.scratchA);
                        // Test 3: t is the projection of the object center onto the move, as a
                        // fraction of it. Example: position (0, 0), move (10, 0), center (4, 3)
                        // gives t = 0.4, closest point (4, 0) and squared distance 9, which passes
                        // with a radius sum of 5.
                        scratch = Vector2f.dot(this.scratchA, this.ball.accel) / speedSquared;

                        // Outside the move, the secondary behaviour checks still run for this
                        // object.
                        if (scratch >= 0f && scratch <= 1f) {
                            // Only for t in 0 to 1 does the closest point lie on the move; outside
                            // that range the secondary checks still run for this object.
                            this.scratchA.set(this.ball.accel);
                            this.scratchA.scale(scratch);
                            Vector2f.add(this.ball.position, this.scratchA, this.scratchB);

                            Vector2f.sub(object.primaryBehavior.getCenter(), this.scratchB, this.scratchA);

                            if (this.scratchA.lengthSquared() < radiusSum * radiusSum) {
                                if (!this.candidates.contains(object)) this.candidates.add(object);
                                continue;
                            }
                        }
                    }
                }
            }

            // there's no else here, objects can have two behavior models and also use both

            if (object.secondaryBehavior != null) {
                radiusSum = this.ball.radius + object.secondaryBehavior.getBoundingRadius();

                // sum of radiuses when objects touch: ball.radius + obj.bounding

                // 1. test if player is currently in contact
                Vector2f.sub(this.ball.position, object.secondaryBehavior.getCenter(), this.scratchA);

                if (this.scratchA.lengthSquared() < radiusSum * radiusSum) {
                    this.candidates.add(object);
                }
                else {
                    // 2. test if player has contact at the last position
                    Vector2f.sub(this.ball.lastPosition, object.secondaryBehavior.getCenter(), this.scratchA);

                    if (this.scratchA.lengthSquared() < radiusSum * radiusSum) {
                        if (!this.candidates.contains(object)) this.candidates.add(object);
                    }
                    else {
                        // 3. test the point of the movement closest to the object
                        Vector2f.sub(object.secondaryBehavior.getCenter(), this.ball.position,this.scratchA);
                        scratch = Vector2f.dot(this.scratchA, this.ball.accel) / speedSquared;

                        // For the secondary behavior, a closest point outside the move ends the
                        // checks for this object.
                        if (scratch < 0f || scratch > 1f) continue;

                        this.scratchA.set(this.ball.accel);
                        this.scratchA.scale(scratch);
                        Vector2f.add(this.ball.position, this.scratchA, this.scratchB);

                        Vector2f.sub(object.secondaryBehavior.getCenter(), this.scratchB, this.scratchA);

                        if (this.scratchA.lengthSquared() < radiusSum * radiusSum
                            && !this.candidates.contains(object)) {

                            this.candidates.add(object);
                        }
                    }
                }
            }
        }

        // test if player is currently in contact

        for (FastList.Node n = this.candidates.head(), end = this.candidates.tail(); (n = n.getNext()) != end;) {
            // Objects already touching at the start get events before any stepping. Only secondary
            // behaviors are checked here.
            object = (LevelObject) n.getValue();

            if (object.secondaryBehavior != null) {
                if (object.secondaryBehavior.contains(this.ball.position)) {
                    // Only collectible or movable objects get the start-position events. The
                    // others are just marked as touching, so no later step reports an ENTER for
                    // them.
                    if (object.isCollectible() || object.isMovable()) {
                        // direction opposite to the movement
                        this.scratchA.set(this.ball.accel);

                        // The normal is the reversed move direction, clipped to unit length only
                        // when longer than 1, so a very short move keeps a short normal.
                        if (this.scratchA.lengthSquared() > 1.0F) {
                            this.scratchA.normalise();
                        }
                        this.scratchA.negate();
                        // Both rim and center events are emitted at distance 0 and time 0, with
                        // Integer.MAX_VALUE in the last argument.
                        hits.add(new Collision(object, this.ball.position, this.ball.position, this.ball.position, this.scratchA, 0.0F, 0.0F, CollisionEvent.ENTER_RIM, Integer.MAX_VALUE));
                        hits.add(new Collision(object, this.ball.position, this.ball.position, this.ball.position, this.scratchA, 0.0F, 0.0F, CollisionEvent.ENTER_CENTER, Integer.MAX_VALUE));
                    }

                    // A center inside the shape counts as touching both rim and center.
                    this.collidingCenter.add(object);
                    this.collidingRim.add(object);
                }
                // test if vertices intersect the ball
                else if (object.secondaryBehavior.intersects(this.ball.position, this.ball.radius, this.ball.radiusSquared, this.scratchA, this.scratchD, this.hitResult)) {
                    // An edge touch without the center inside marks only the rim. The contact
                    // point in scratchA and the normal in scratchD come from intersects.
                    if (object.isCollectible() || object.isMovable()) {
                        hits.add(new Collision(object, this.scratchA, this.ball.position, this.ball.position, this.scratchD, 0.0F, 0.0F, CollisionEvent.ENTER_RIM, Integer.MAX_VALUE));
                        hits.add(new Collision(object, this.scratchA, this.ball.position, this.ball.position, this.scratchD, 0.0F, 0.0F, CollisionEvent.ENTER_CENTER, Integer.MAX_VALUE));
                    }
                    this.collidingRim.add(object);
                }
            }
        }

        // at this point, all objects that could collide with the ball are listed. the ball now "walks" to the
        // new position, step by step, and updates the lists of colliding objects

        if (this.ball.accel.length() == 0f) return;

        // Step length in world units used for the walk.
        scratch = 10.0F;

        // number of steps of the given length along the acceleration
        int segments = (int)(this.ball.accel.length() / scratch);

        // ratio of the step length to the acceleration length
        float ratio = scratch / this.ball.accel.length();

        // scratchC holds the previous sample (it starts at the ball), scratchB the current sample
        // and scratchF the unit vector opposite the move. Example: a move of (30, 40) has length
        // 50, giving 5 segments, a ratio of 0.2 and a step of (6, 8).
        this.scratchC.set(this.ball.position);
        this.scratchB.set(this.ball.accel);
        this.scratchB.normalise();
        this.scratchF.set(this.scratchB);
        this.scratchF.negate(); // opposite of the movement direction
        this.scratchB.scale(scratch);

        float
            moveX = this.scratchB.x,
            moveY = this.scratchB.y;

        // The first sample is one step ahead of the ball. A move shorter than 10 gives zero
        // segments and goes straight to the end check.
        Vector2f.add(this.ball.position, this.scratchB, this.scratchB);

        boolean hit = false;

        // step along the movement; at the first hit, stop
        for (int i = 1; i <= segments; i++) {
            // position follows the current sample, so after a hit it holds the step where the hit
            // happened.
            position.set(this.scratchB);

            for (FastList.Node n = this.candidates.head(), end = this.candidates.tail(); (n = n.getNext()) != end;) {
                object = (LevelObject) n.getValue();

                // 1. select all objects that will be hit
                if (object.primaryBehavior != null
                    && object.primaryBehavior.intersects(this.scratchB,
                        this.ball.radius, this.ball.radiusSquared,
                        this.scratchA, this.scratchD, this.hitResult)) {

                    // A primary hit records the squared distance from the contact to the sample
                    // center and the time i * ratio. All candidates at this step are still
                    // processed before the walk stops at the end of the step.
                    Vector2f.sub(this.scratchA, this.scratchB, this.scratchE);
                    hits.add(new Collision(object, this.scratchA, this.scratchC, this.scratchB, this.scratchD, this.scratchE.lengthSquared(), (float)i * ratio, CollisionEvent.HIT, this.hitResult.count));
                    hit = true;
                }
                if (object.secondaryBehavior != null) {
                    // 2. test center == contact circle intersection
                    if (object.secondaryBehavior.contains(this.scratchB)) {
                        // mark object as currently in touch, if not so
                        if (!this.collidingRim.contains(object)) {
                            // Enter events fire only on a change of state, so an object already in
                            // collidingRim or collidingCenter gets no repeated event.
                            this.collidingRim.add(object);
                            hits.add(new Collision(object, this.scratchB, this.scratchC, this.scratchB, this.scratchF, 0f, (float)i * ratio, CollisionEvent.ENTER_RIM, Integer.MAX_VALUE));
                        }
                        if (!this.collidingCenter.contains(object)) {
                            this.collidingCenter.add(object);
                            hits.add(new Collision(object, this.scratchB, this.scratchC, this.scratchB, this.scratchF, 0f, (float)i * ratio, CollisionEvent.ENTER_CENTER, Integer.MAX_VALUE));
                        }
                    }
                    // no direct intersection
                    else {
                        // remove returns true only if the object was inside, so EXIT_CENTER fires
                        // once when the center leaves the shape.
                        if (this.collidingCenter.remove(object)) {
                            hits.add(new Collision(object, this.scratchB, this.scratchC, this.scratchB, this.scratchF, 0f, (float)i * ratio, CollisionEvent.EXIT_CENTER, 0));
                        }
                        // 3. test for intersections between ball and vertices
                        if (object.secondaryBehavior.intersects(this.scratchB, this.ball.radius, this.ball.radiusSquared, this.scratchA, this.scratchD, this.hitResult)) {
                            Vector2f.sub(this.scratchA, this.scratchB, this.scratchE);
                            if (!this.collidingRim.contains(object)) {
                                this.collidingRim.add(object);
                                hits.add(new Collision(object, this.scratchA, this.scratchC, this.scratchB, this.scratchD, this.scratchE.lengthSquared(), (float)i * ratio, CollisionEvent.ENTER_RIM, this.hitResult.count));
                            }
                        }
                        else {
                            // EXIT_RIM fires when the ball no longer meets the shape at all and it
                            // was marked as touching.
                            if (this.collidingRim.remove(object)) {
                                hits.add(new Collision(object, this.scratchA, this.scratchC, this.scratchB, this.scratchD, this.scratchE.lengthSquared(), (float)i * ratio, CollisionEvent.EXIT_RIM, 0));
                            }
                        }
                    }
                }
            }
            // stop at the first occurrence of collision
            if (hit) return;

            // no collision: remember the current position and move on
            else {
                // With no hit at this step, the current sample becomes the previous one and the
                // sample moves one step on.
                this.scratchC.set(this.scratchB);
                this.scratchB.x += moveX;
                this.scratchB.y += moveY;
            }
        }

        // The end check tests the ball's lastPosition with time 1. It covers the remainder of the
        // move that the whole steps did not reach, for example 5 of 25 units.
        position.set(this.ball.lastPosition);

        // 3. contact at end of acceleration

        for (FastList.Node n = this.candidates.head(), end = this.candidates.tail(); (n = n.getNext()) != end;) {
            object = (LevelObject) n.getValue();

            if (object.primaryBehavior != null
                && object.primaryBehavior.intersects(position,
                    this.ball.radius, this.ball.radiusSquared,
                    this.scratchA, this.scratchD, this.hitResult)) {

                Vector2f.sub(this.scratchA, this.ball.lastPosition, this.scratchE);
                // Primary hits at the end position are added without setting hit, and the method
                // ends afterwards anyway.
                hits.add(new Collision(object, this.scratchA, this.scratchC, position, this.scratchD, this.scratchE.lengthSquared(), 1f, CollisionEvent.HIT, this.hitResult.count));
            }

            if (object.secondaryBehavior != null) {
                // 2. test center == contact circle intersection
                if (object.secondaryBehavior.contains(position)) {
                    if (!this.collidingRim.contains(object)) {
                        this.collidingRim.add(object);
                        hits.add(new Collision(object, position, this.scratchC, this.ball.lastPosition, this.scratchF, 0f, 1f, CollisionEvent.ENTER_RIM, Integer.MAX_VALUE));
                    }
                    if (!this.collidingCenter.contains(object)) {
                        this.collidingCenter.add(object);
                        hits.add(new Collision(object, this.ball.lastPosition, this.scratchC, this.ball.lastPosition, this.scratchF, 0f, 1f, CollisionEvent.ENTER_CENTER, Integer.MAX_VALUE));
                    }
                }
                // no direct intersection
                else {
                    if (this.collidingCenter.remove(object)) {
                        hits.add(new Collision(object, position, this.scratchC, this.ball.lastPosition, this.scratchF, 0f, 1f, CollisionEvent.EXIT_CENTER, 0));
                    }
                    // 3. test for intersections between ball and vertices
                    if (object.secondaryBehavior.intersects(this.ball.lastPosition, this.ball.radius, this.ball.radiusSquared, this.scratchA, this.scratchD, this.hitResult)) {
                        Vector2f.sub(this.scratchA, position, this.scratchE);
                        if (!this.collidingRim.contains(object)) {
                            this.collidingRim.add(object);
                            hits.add(new Collision(object, this.scratchA, this.scratchC, this.ball.lastPosition, this.scratchD, this.scratchE.lengthSquared(), 1f, CollisionEvent.ENTER_RIM, this.hitResult.count));
                        }
                    }
                    else {
                        if (this.collidingRim.remove(object)) {
                            hits.add(new Collision(object, this.scratchA, this.scratchC, this.ball.lastPosition, this.scratchD, this.scratchE.lengthSquared(), 1f, CollisionEvent.EXIT_RIM, 0));
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the exact terrain height at the precise given location.
     *
     * @param x the map-relative x position.
     * @param y the map-relative y position.
     *
     * @return the terrain height of the given fine-grained position in game units.
     */
    public final float heightAtFine(int x, int y) {
        // Clamped to the pixel range of the grid, so positions outside the map read the border
        // height. Using -1 keeps tx + 1 inside the corner grid.
        x = Numbers.clamp(x, 0, (this.gridWidth << 5) - 1);
        y = Numbers.clamp(y, 0, (this.gridHeight << 5) - 1);

        int
            // get coarse position
            tx = x >> 5,
            ty = y >> 5,

            // get clipped position
            dx = x & 0x1F,
            dy = y & 0x1F;

        // fast check for exact corner positioning
        if (dx == 0 && dy == 0) {
            // On an exact corner, the stored height is returned without interpolation, using the
            // same 13.07 scale as tileHeight.
            return (float)this.cornerHeights[tx + ty * (this.gridWidth + 1)] * 13.07F;
        }
        // interpolate corner heights depending on clipped delta position
        else {
            // dx1 and dy1 are the weights of the left and top corners. Example: x = 48, y = 0
            // gives tx = 1, dx = 16, so dx1 = 0.5 and dy1 = 1, which averages corners (1, 0) and
            // (2, 0).
            float dx1 = 1.0F - ((float)dx / 32F);
            float dy1 = 1.0F - ((float)dy / 32F);

            // Bilinear blend of the four corners of the tile, scaled by 13.07 after summing.
            return (this.cornerHeights[tx + ty * (this.gridWidth + 1)] * dx1 * dy1
                + this.cornerHeights[tx + 1 + ty * (this.gridWidth + 1)] * (1f - dx1) * dy1
                + this.cornerHeights[tx + (ty + 1) * (this.gridWidth + 1)] * dx1 * (1f - dy1)
                + this.cornerHeights[tx + 1 + (ty + 1) * (this.gridWidth + 1)] * (1f - dx1) * (1f - dy1)) * 13.07F;

        }
    }

    /**
     * Lets all objects update their screen positions.
     */
    private final void updateScreenRanges() {
        // Called from prepare so every object's screen bounds exist before the first render culls
        // by them.
        for (FastList.Node n = this.layers.allObjects.head(), end = this.layers.allObjects.tail(); (n = n.getNext()) != end;) {
            ((LevelObject) n.getValue()).update();
        }
    }

    /**
     * @param tx tile position x, clamped to the grid.
     * @param ty tile position y, clamped to the grid.
     * @return the flags of the tile.
     */
    public final int heightAt(int tx, int ty) {
        // Returns the stored flag value of the tile, not a terrain height. Indices are clamped to
        // the tile grid, so tx = -5 reads column 0.
        tx = Numbers.clamp(tx, 0, this.gridWidth - 1);
        ty = Numbers.clamp(ty, 0, this.gridHeight - 1);

        return this.tileFlags[tx + ty * this.gridWidth];
    }

    /**
     * Draws floor, actors and overlays to the given clip view
     */
    public final void render(ClipView clipping, int cols, int rows) {
        // Culling window in the screen coordinates of the objects' bounds, shifted by the cols and
        // rows offsets and widened by 16 pixels on each side. Anything whose bounds fall fully
        // outside it is not drawn.
        int
            minX = -cols - 16,
            minY = -rows - 16,
            maxX = clipping.getWidth() - cols + 16,
            maxY = clipping.getHeight() - rows + 16;

        // initialize stencil buffer: the terrain writes 1
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        // The stencil is cleared to 0, then every terrain pixel drawn writes 1.
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 0x01, 0x01);
        GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);

        if (this.debug) {
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthFunc(GL11.GL_LEQUAL);
        }

        // One bind serves every chunk drawn in the loop below.
        this.backTexture.bind();

        // draw floor (terrain grid)
        for (FastList.Node n = this.chunks.head(), end = this.chunks.tail(); (n = n.getNext()) != end;) {
            TerrainRenderer chunk = (TerrainRenderer) n.getValue();

            // A chunk is skipped only when its screen box lies completely outside the window.
            if (chunk.minScreenX > maxX || chunk.minScreenY > maxY
                || chunk.maxScreenX < minX || chunk.maxScreenY < minY) {

                    continue;
            }
            else {
                chunk.draw();
            }
        }
        if (this.debug) {
            GL11.glDisable(GL11.GL_DEPTH_TEST);
        }
        
        // colorless geometry rendering: draw all objects that can collide with the ball to the stencil buffer, so
        // other stuff that will be drawn can be checked against it

        GL11.glStencilFunc(GL11.GL_ALWAYS, 0x00, 0x00);
        // Reference 0 with REPLACE writes 0 wherever a collidable object is drawn, cutting its
        // footprint out of the terrain mask. The zero mask only affects the compare, which ALWAYS
        // passes anyway.
        GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);

        // disable color writes: the collidable objects only clear the stencil
        GL11.glColorMask(false, false, false, false);

        LevelObject object = null;

        // Only collidable objects inside the window write to the stencil.
        for (FastList.Node n = this.layers.collidable.head(), end = this.layers.collidable.tail(); (n = n.getNext()) != end;) {
            object = (LevelObject) n.getValue();

            if (object.leftScreenX > maxX || object.topScreenY > maxY
                || object.rightScreenX < minX || object.bottomScreenY < minY) {

                    continue;
            }
            else {
                object.draw(RenderLayer.STENCIL, cols, rows);

                if (this.debug && object.getTint() != null) {
                    // In debug mode the outline is drawn in color with stencil writes of 1, so the
                    // outline counts as terrain afterwards. The stencil state and color mask are
                    // restored right after.
                    GL11.glColorMask(true, true, true, true);
                    GL11.glStencilFunc(GL11.GL_ALWAYS, 0x01, 0x01);
                    GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
                    GL11.glDisable(GL11.GL_TEXTURE_2D);
                    GlUtil.setColor(object.getTint());
                    GL11.glLineWidth(3F);
                    GL11.glBegin(GL11.GL_LINE_LOOP);
                    GL11.glVertex3f(object.tileX - (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1), this.heightAtFine(object.tileX - (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX + (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1), this.heightAtFine(object.tileX + (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX + (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1), this.heightAtFine(object.tileX + (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX - (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1), this.heightAtFine(object.tileX - (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1)));
                    GL11.glEnd();
                    GL11.glLineWidth(1F);
                    GL11.glBegin(GL11.GL_LINES);
                    GL11.glVertex3f(object.tileX - (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1), this.heightAtFine(object.tileX - (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX + (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1), this.heightAtFine(object.tileX + (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX + (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1), this.heightAtFine(object.tileX + (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX - (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1), this.heightAtFine(object.tileX - (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1)));
                    GL11.glEnd();
                    GL11.glEnable(GL11.GL_TEXTURE_2D);
                    GL11.glStencilFunc(GL11.GL_ALWAYS, 0x00, 0x00);
                    GL11.glStencilOp(GL11.GL_REPLACE, GL11.GL_REPLACE, GL11.GL_REPLACE);
                    GL11.glColorMask(false, false, false, false);
                }
            }
        }
        
        GL11.glColorMask(true, true, true, true);
        // From here on drawing passes only where bit 0 of the stencil is set: terrain not covered
        // by collidable objects.
        GL11.glStencilFunc(GL11.GL_NOTEQUAL, 0x00, 0x01);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);

        // draw layer 0 where the stencil is set

        this.renderedObjects.clear();
        // renderedObjects is cleared once per frame, before layer 0, and then collects the
        // drawables of layers 0 to 2 for the LEVEL pass at the end.
        this.renderLayer(0, cols, rows, minX, minY, maxX, maxY);

        // Shadows of updatable objects in the window are drawn between layers 0 and 1, still
        // masked to the terrain.
        if (this.layerVisible[1]) {
            // draw all object shadows
            for (FastList.Node n = this.layers.updatable.head(), end = this.layers.updatable.tail(); (n = n.getNext()) != end;) {
                object = (LevelObject) n.getValue();

                if (object.leftScreenX > maxX || object.topScreenY > maxY
                    || object.rightScreenX < minX || object.bottomScreenY < minY) {

                        continue;
                }
                else {
                    object.draw(RenderLayer.SHADOW, cols, rows);
                }
            }
        }
        // render layer 1
        this.renderLayer(1, cols, rows, minX, minY, maxX, maxY);

        // draw the background only where the stencil is still 0

        GL11.glStencilFunc(GL11.GL_EQUAL, 0x00, 0x01);
        // The background passes only where the stencil is still 0: off the terrain and on
        // collidable footprints.
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);

        Renderer.pushMatrices();
        // The background is drawn in a 2D screen view between pushMatrices and popMatrices, so the
        // scene matrices are restored afterwards.
        this.display.setup2dView();

        // draw the scrolling background

        if (this.multiTexturing) {
            // The detail texture is bound on unit 0 and again on unit 1, so the same image is
            // blended with itself in two scroll layers.
            this.detailTexture.bind();

            // texture select currently at 0

            GL13.glActiveTexture(GL13.GL_TEXTURE1);

            this.detailTexture.bind();
            GL11.glEnable(GL11.GL_TEXTURE_2D);

            // GL_ADD sums the unit 1 texel with the result of unit 0.
            GL11.glTexEnvi(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_ADD);

            // Unit 0 scrolls by (sx, half of the y value), unit 1 by double the x value and the y
            // value plus 0.5, so the two layers drift apart. dx and dy repeat the texture once per
            // its own size across the screen.
            double
                sx = this.scrollX.getValue(),
                sy = this.scrollY.getValue() * 0.5D,
                sx2 = sx * 2D,
                sy2 = this.scrollY.getValue() + 0.5D,
                dx = (double)this.display.getWidth() / (double)this.detailTexture.getWidth(),
                dy = (double)this.display.getHeight() / (double)this.detailTexture.getHeight();

            // reset the color
            GL11.glColor3f(1f, 1f, 1f);

            GL11.glBegin(GL11.GL_QUADS);

            GL13.glMultiTexCoord2d(GL13.GL_TEXTURE0, sx, sy);
            GL13.glMultiTexCoord2d(GL13.GL_TEXTURE1, sx2, sy2);
            // All four corners lie at z = -0.5 and span the full display.
            GL11.glVertex3d(0D, 0D, -0.5D);

            GL13.glMultiTexCoord2d(GL13.GL_TEXTURE0, sx + dx, sy);
            GL13.glMultiTexCoord2d(GL13.GL_TEXTURE1, sx2 + dx, sy2);
            GL11.glVertex3d(this.display.getWidth(), 0D, -0.5D);

            GL13.glMultiTexCoord2d(GL13.GL_TEXTURE0, sx + dx, sy + dy);
            GL13.glMultiTexCoord2d(GL13.GL_TEXTURE1, sx2 + dx, sy2 + dy);
            GL11.glVertex3d(this.display.getWidth(), this.display.getHeight(), -0.5D);

            GL13.glMultiTexCoord2d(GL13.GL_TEXTURE0, sx, sy + dy);
            GL13.glMultiTexCoord2d(GL13.GL_TEXTURE1, sx2, sy2 + dy);
            GL11.glVertex3d(0D, this.display.getHeight(), -0.5D);

            GL11.glEnd();

            // Unit 1 is switched off and unit 0 made active again, so later drawing uses only unit
            // 0.
            GL11.glDisable(GL11.GL_TEXTURE_2D);
            GL13.glActiveTexture(GL13.GL_TEXTURE0);
        }
        else {
            this.detailTexture.bind();

            // The single-texture path scrolls with the texture matrix instead of coordinate
            // offsets, using the same x and half-y values as unit 0 above.
            GL11.glMatrixMode(GL11.GL_TEXTURE);
            GL11.glLoadIdentity();
            GL11.glTranslated(this.scrollX.getValue(), this.scrollY.getValue() * 0.5D, 0D);
            GL11.glMatrixMode(GL11.GL_MODELVIEW);

            // reset the color
            GL11.glColor3f(1f, 1f, 1f);

            GL11.glBegin(GL11.GL_QUADS);

            GL11.glTexCoord2d(0D, 0D);
            GL11.glVertex2d(0D, 0D);

            // The texture repeats every 512 screen pixels in this path, whatever its actual size.
            GL11.glTexCoord2d(this.display.getWidth() / 512F, 0D);
            GL11.glVertex2d(this.display.getWidth(), 0D);

            GL11.glTexCoord2d(this.display.getWidth() / 512F, this.display.getHeight() / 512F);
            GL11.glVertex2d(this.display.getWidth(), this.display.getHeight());

            GL11.glTexCoord2d(0D, this.display.getHeight() / 512F);
            GL11.glVertex2d(0D, this.display.getHeight());

            GL11.glEnd();

            // The texture matrix is reset so the scroll does not affect textures drawn later.
            GL11.glMatrixMode(GL11.GL_TEXTURE);
            GL11.glLoadIdentity();
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
        }
        Renderer.popMatrices();

        // The stencil is off for layer 2 and the passes after it, so overground objects draw over
        // terrain and background alike.
        GL11.glDisable(GL11.GL_STENCIL_TEST);

        // Layer 2 is also where the overlays, including the ball, are merged in by depth.
        this.renderLayer(2, cols, rows, minX, minY, maxX, maxY);

        Drawable drawable = null;

        // A LEVEL pass runs over every drawable drawn this frame from layers 0 to 2, in drawing
        // order.
        for (FastList.Node n = this.renderedObjects.head(), end = this.renderedObjects.tail(); (n = n.getNext()) != end;) {
            (drawable = (Drawable) n.getValue()).draw(RenderLayer.LEVEL, cols, rows);
        }
        // The ball gets its LEVEL pass with zero offsets, unlike the objects.
        if (this.ball != null) {
            this.ball.draw(RenderLayer.LEVEL, 0, 0);
        }

        // let the overlays have their turn on top...
        if (this.overlay != null) {
            // The overlay view is only handed the current offsets here. It draws nothing in this
            // method.
            this.overlay.resize(cols, rows);
        }
    }

    /**
     * Draws one layer's table in its stored order, culled by the window, then runs a LAYER pass
     * over what was drawn. Every drawn item is added to renderedObjects and layerObjects.
     */
    private void renderLayer(int layer, int cols, int rows, int minX, int minY, int maxX, int maxY) {
        // Hidden layers draw nothing and also skip the ball shadow on layer 1.
        if (!this.layerVisible[layer]) return;

        Drawable overLevel = null;
        int
            overIndex = 0,
            maxZ = Integer.MAX_VALUE,
            z;

        // overLevel is the next overlay waiting to be placed, taken in the sorted order of the
        // overlays list.
        if (this.layers.overlays.size() > 0) {
            overLevel = (Drawable) this.layers.overlays.get(0);
        }

        LevelObject object = null;
        // objectsByType is indexed by layer number, 0 to 2.
        FastTable source = (FastTable) layers.objectsByType.get(layer);
        int size = source.size();

        // regular sequence for any layer...
        this.layerObjects.clear();

        for (int i = 0; i < size; i++) {
            object = (LevelObject) source.get(i);

            if (object.leftScreenX > maxX || object.topScreenY > maxY
                || object.rightScreenX < minX || object.bottomScreenY < minY) {

                    continue;
            }
            else {
                // The depth of an object is tileX + tileY. On layer 2 an overlay is drawn before
                // the current object when its getWidth() + getHeight() value lies between this z
                // and the previous object's z in maxZ. Example: maxZ 300, z 250 and an overlay
                // value of 270 puts the overlay first.
                z = object.tileX + object.tileY;

                // on layer 2, overlays are drawn between the objects, ordered by depth (x + y)
                while (
                    layer == 2 // only for overground objects
                    && overLevel != null // preconditions
                    && overLevel.getWidth() + overLevel.getHeight() <= maxZ // hole
                    && overLevel.getWidth() + overLevel.getHeight() >= z // fits

                ) {
                    overLevel.draw(RenderLayer.OBJECT, cols, rows);
                    this.renderedObjects.add(overLevel);
                    this.layerObjects.add(overLevel);

                    // After each placed overlay the next one is taken. When the list runs out,
                    // merging stops for the rest of the layer.
                    if (++overIndex < this.layers.overlays.size()) {
                        overLevel = (Drawable) this.layers.overlays.get(overIndex);
                    }
                    else {
                        overLevel = null;
                        break;
                    }
                }

                // Debug outlines are drawn only for tinted objects that are not active. Unlike in
                // render, the stencil is left as it is.
                object.draw(RenderLayer.OBJECT, cols, rows);

                if (this.debug && object.getTint() != null && !object.isActive()) {
                    GL11.glDisable(GL11.GL_TEXTURE_2D);
                    GlUtil.setColor(object.getTint());
                    GL11.glLineWidth(3F);
                    GL11.glBegin(GL11.GL_LINE_LOOP);
                    GL11.glVertex3f(object.tileX - (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1), this.heightAtFine(object.tileX - (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX + (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1), this.heightAtFine(object.tileX + (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX + (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1), this.heightAtFine(object.tileX + (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX - (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1), this.heightAtFine(object.tileX - (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1)));
                    GL11.glEnd();
                    GL11.glLineWidth(1F);
                    GL11.glBegin(GL11.GL_LINES);
                    GL11.glVertex3f(object.tileX - (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1), this.heightAtFine(object.tileX - (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX + (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1), this.heightAtFine(object.tileX + (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX + (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1), this.heightAtFine(object.tileX + (object.getWidth2() >> 1), object.tileY - (object.getHeight2() >> 1)));
                    GL11.glVertex3f(object.tileX - (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1), this.heightAtFine(object.tileX - (object.getWidth2() >> 1), object.tileY + (object.getHeight2() >> 1)));
                    GL11.glEnd();
                    GL11.glEnable(GL11.GL_TEXTURE_2D);
                }

                // The object's z becomes the upper bound for the next overlay test.
                this.renderedObjects.add(object);
                this.layerObjects.add(object);
                maxZ = z;
            }
        }

        // add all overlays that didn't yet fit in there...
        while (layer == 2 && overLevel != null) {
            // Overlays whose value is below every drawn object's depth are drawn after all
            // objects, in list order.
            overLevel.draw(RenderLayer.OBJECT, cols, rows);
            this.renderedObjects.add(overLevel);
            this.layerObjects.add(overLevel);

            if (++overIndex < this.layers.overlays.size()) {
                overLevel = (Drawable) this.layers.overlays.get(overIndex);
            }
            else {
                overLevel = null;
                break;
            }
        }
        // The ball's shadow is drawn on layer 1 after its objects, except in debug mode.
        if (!this.debug && this.ball != null && layer == 1) this.ball.draw(RenderLayer.SHADOW, 0, 0);

        // The LAYER pass follows the OBJECT pass and covers only the items drawn on this layer,
        // overlays included.
        for (FastList.Node n = this.layerObjects.head(), end = this.layerObjects.tail(); (n = n.getNext()) != end;) {
            ((Drawable) n.getValue()).draw(RenderLayer.LAYER, cols, rows);
        }
    }

    /**
     * Splits the terrain into chunks of at most 16x16 tiles and builds them.
     */
    private void updateTiles() {
        // Existing chunks are dropped, so calling prepare again rebuilds the whole terrain.
        this.chunks.clear();

        TerrainRenderer tile;

        // One chunk per 16 tiles plus one. Example: a width of 40 gives 3 columns of 16, 16 and 8
        // tiles. A width that is a multiple of 16, such as 32, gives a last column 0 tiles wide.
        int tilesX = (this.gridWidth >> 4) + 1;
        int tilesY = (this.gridHeight >> 4) + 1;

        for (int i = 0; i < tilesX; i++) {
            for (int j = 0; j < tilesY; j++) {
                // Each chunk covers the tiles starting at (i * 16, j * 16), is built with rebuild,
                // and gets screen bounds from updateBounds for culling in render.
                tile = new TerrainRenderer(this, i << 4, j << 4, Math.min(this.gridWidth - (i << 4), 16), Math.min(this.gridHeight - (j << 4), 16));
                tile.rebuild();
                tile.updateBounds();

                this.chunks.add(tile);
            }
        }
    }

    /**
     * Flattens the terrain and recomputes the shading.
     */
    public final void reset(int cause) {
        // All corners go to 0 and slopes and normals are recomputed. The terrain chunks are not
        // rebuilt here; the next prepare does that.
        for (int i = 0; i < this.cornerHeights.length; i++) {
            this.cornerHeights[i] = 0;
        }
        this.computeShading();
    }

    /**
     * Sorts one layer table with the table's own ordering. load calls it for layers 0 to 2.
     */
    public final void sortLayer(int layer) {
        log.debug("Sorting layer {}", new Integer(layer));

        FastTable source = (FastTable) this.layers.objectsByType.get(layer);
        // Sorting happens in place, so renderLayer sees the new order from the next frame.
        source.sort();

        log.debug("Sorted layer.");
    }

    /**
     * Only the overlay list is sorted here; the layer tables are sorted by sortLayer.
     */
    protected final void sortObjects() {
        this.layers.overlays.sort();
    }

    @Override
    public String toString() {
        // Produces a text like "<identity> :: castle :: 40x30 :: 12 object(s).", where the count
        // comes from allObjects.
        StringBuilder builder = new StringBuilder();

        builder.append(super.toString());
        builder.append(" :: ");
        builder.append(this.levelName);
        builder.append(" :: ");
        builder.append(this.gridWidth);
        builder.append("x");
        builder.append(this.gridHeight);
        builder.append(" :: ");
        builder.append(this.layers.allObjects.size());
        builder.append(" object(s).");

        return builder.toString();
    }
}
