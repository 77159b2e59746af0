/*
 * Runs a Swing level editor window around an OpenGL canvas. main unpacks resources and schedules
 * run() on the event thread, which builds the editor panels and canvas; rendererInit then picks
 * the last used logic class so that load() builds its Level. Mouse, key, wheel and slider events
 * change the Level according to the current Mode. They share coord (the cursor cell), coordPressed
 * (the press cell), direction (the wall-drag axis) and the Selected helper (picked and dragged
 * objects). Any handler that needs GL first calls capabilities(); with no current context it wraps
 * itself in a Runnable on queue and repeats when that Runnable runs. The Game callbacks are empty
 * stubs, and play() starts the game as a separate process.
 */
package de.welromex.iroll.rolled;

import static org.lwjgl.opengl.GL11.*;

import de.zenrarix.util.Clock;
import de.zenrarix.util.DefaultClock;
import de.zenrarix.util.Dice;
import de.zenrarix.util.Numbers;
import de.welromex.iroll.Collision;
import de.welromex.iroll.Constants;
import de.welromex.iroll.Environment;
import de.welromex.iroll.Game;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.LevelListener;
import de.welromex.iroll.Logic;
import de.welromex.iroll.Marble;
import de.welromex.iroll.Maze;
import de.welromex.iroll.Player;
import de.welromex.iroll.gameobject.Memory;
import de.welromex.iroll.gameobject.Shadow;
import de.welromex.iroll.gameobject.Teleporter;
import de.welromex.iroll.gameobject.TeleporterTarget;
import de.welromex.iroll.gameobject.Wall;
import de.welromex.mithril.IsoPanel;
import de.welromex.mithril.Mithril;
import de.welromex.mithril.Renderer;
import de.welromex.mithril.Toolkit;
import de.welromex.mithril.particle.ParticleEffectsManager;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import javolution.util.FastList;

import org.lwjgl.LWJGLException;
import org.lwjgl.opengl.ContextCapabilities;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;
import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.ReadableColor;
import org.lwjgl.util.vector.Vector2f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts at once as the editor frame, the Mithril renderer, the Level's layer listener and the
 * listener for every input source it registers, so all editor state lives in the fields below.
 */
public class Rolled extends JFrame implements Renderer, Runnable, ActionListener, ChangeListener, Game, KeyListener, LevelListener, MouseListener, MouseMotionListener, MouseWheelListener, WindowListener
{
    /**
     * The GL capabilities of this thread, or null where no context is current (LWJGL 2 throws
     * there instead).
     */
    static ContextCapabilities capabilities()
    {
        // A null result is the signal the event handlers use to defer their work through queue
        // instead of issuing GL calls on a thread without a context.
        try
        {
            return GLContext.getCapabilities();
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /**
     * Serves as the fallback layer under the Properties read from rolled.properties, so "load"
     * resolves to "Demo" when the file is absent or lacks the key; rendererInit prefixes the value
     * with the logic package name.
     */
    private static Properties buildDefaultProperties()
    {
        Properties p = new Properties();
        p.setProperty("load", "Demo");
        return p;
    }

    /**
     * Unpacking runs before the frame is built, and the frame itself is only built later by run()
     * on the Swing event thread, so "END." is logged before any window exists.
     */
    public static void main(String[] args)
    {
        LOG.debug("BEGIN");
        de.welromex.iroll.Unpacker.unpack();
        SwingUtilities.invokeLater(new Rolled());
        LOG.debug("END.");
    }

    /**
     * Axis lock for wall drawing: NONE until the drag reaches a second cell, then COL or ROW for
     * the rest of the drag; mouseReleased resets it to NONE.
     */
    enum Direction
    {
        COL,
        NONE,
        ROW;
    }

    /**
     * Chosen through the mode combo box or the key bindings; it decides what each mouse button,
     * the wheel and the arrow keys do.
     */
    enum Mode
    {
        ADD,
        DECO,
        GROUND,
        HEIGHT,
        SELECT,
        WALL;
    }

    /**
     * Holds the selection state and also serves as the comparator that orders overlapping objects
     * for click cycling.
     */
    class Selected implements Comparator<GameObject>
    {
        /**
         * Copies of the selection, made on the first drag step in SELECT mode; they are moved with
         * the mouse and only enter the level on release.
         */
        List<GameObject> clones   = new LinkedList<GameObject>();
        boolean          dragged  = false;
        /**
         * Walks the stack of objects under repeated single clicks; it is reset whenever the click
         * lands on a different set of objects or the walk runs out.
         */
        ListIterator<GameObject> iterator;
        /**
         * Currently selected objects; the properties panel is visible only while exactly one
         * object is held here.
         */
        List<GameObject> list     = new LinkedList<GameObject>();

        /**
         * Commits the dragged clones. Each is snapped to the centre of the cell that holds it
         * before being added to the level's object list.
         */
        void addClonesToLevel()
        {
            LOG.debug("Adding clones to level...");
            for (GameObject go : clones)
            {
                // Integer division finds the cell, e.g. x=70 gives col 2 and then x=2*32+16=80,
                // the centre of that 32-unit cell.
                int col = go.x / 32;
                int row = go.y / 32;

                go.x = col * 32 + 16;
                go.y = row * 32 + 16;

                level.getGameObjects().add(go, false);

                // A wall gets wallCheck on its cell rather than its own graphics compile, since
                // wall shapes depend on their neighbours.
                if (go.getClass() == Wall.class)
                    level.wallCheck(col, row);
                else
                    go.compileGraphics();

            }
            LOG.debug("Added clones to level.");
        }

        /**
         * Also hides and empties the properties panel, so any path that drops the selection leaves
         * no stale object on display.
         */
        void clear()
        {
            dragged = false;
            iterator = null;
            list.clear();
            clones.clear();
            editor.properties.display(null);
            editor.properties.setVisible(false);
        }

        /**
         * Clones come from create(), so they are fresh objects that are not yet part of the level;
         * any earlier clones are dropped first.
         */
        void cloneSelection()
        {
            clones.clear();
            for (GameObject go : list)
                clones.add(create(go));
        }

        /**
         * Sorts in descending layer order, so an object on layer 3 comes before one on layer 1 and
         * the top object is picked first.
         */
        @Override
        public int compare(GameObject o1, GameObject o2)
        {
            return o2.getLayer() - o1.getLayer();
        }

        /**
         * Objects on a hidden layer and Shadow objects are never selectable; the properties panel
         * follows the last added object but stays visible only for a single selection.
         */
        void select(GameObject go)
        {
            if (!level.showLayer[go.getLayer()])
                return;
            if (go.getClass() == Shadow.class)
                return;
            list.add(go);
            editor.properties.display(go);
            editor.properties.setVisible(list.size() == 1);
        }

        /**
         * Picks within a 30 by 30 box centred on the given point, 15 units to each side.
         */
        void select(int cex, int cey, boolean multi)
        {
            select(cex - 15, cey - 15, 30, 30, multi);
        }

        /**
         * Without multi, a click either clears, keeps, replaces or cycles the selection; with
         * multi, each object in the box toggles in or out of the selection.
         */
        void select(int x, int y, int width, int height, boolean multi)
        {
            List<GameObject> gos = level.getObjectsAt(x, y, width, height);
            if (!multi)
            {
                if (gos.isEmpty())
                {
                    clear();
                    return;
                }
                // If everything under the cursor is already selected, the selection is kept so
                // that a following drag moves it rather than re-picking.
                if (list.containsAll(gos))
                {
                    LOG.debug("Maybe drag?");
                    return;
                }
                // A single hit replaces the whole selection with that object.
                if (gos.size() == 1)
                {
                    clear();
                    select(gos.get(0));
                    return;
                }
                // Restarts the cycle when there is none yet, when it is used up, or when retainAll
                // changes the list because the old pick is not under the cursor. Example with
                // objects A (layer 2) and B (layer 1): the first click yields A; a second click
                // keeps A in gos, so retainAll changes nothing and next() gives B; a third click
                // finds the iterator exhausted and starts again at A.
                if ((iterator == null)
                    || ((iterator != null) && !iterator.hasNext())
                    || list.retainAll(gos))
                {
                    Collections.sort(gos, this);
                    iterator = gos.listIterator();
                }

                GameObject go = iterator.next();
                list.clear();
                select(go);
            }
            else
            {
                // Toggles each object in the box: already selected objects are removed, others go
                // through select(go) and its layer and Shadow filters.
                for (GameObject go : gos)
                {
                    if (list.contains(go))
                        list.remove(go);
                    else
                        select(go);
                }
            }
        }
    }

    protected static final Logger LOG     = LoggerFactory.getLogger(Rolled.class);
    public static final String    TITLE   = "RollEd (Version: 1.0)";

    /**
     * Rebuilds the current logic class from scratch through load(), dropping unsaved edits to the
     * level.
     */
    Action            actionLoad           = new AbstractAction("reload")
    {
                                               @Override
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                   load(logic.getClass());
                                               }
                                           };

    /**
     * load(Maze.class) runs only when the dialog reports generate; load then reads the dialog's
     * fields.
     */
    Action            actionMaze           = new AbstractAction("create maze")
    {
                                               @Override
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                   MazeDialog.showDialog(Rolled.this);
                                                   if (MazeDialog.generate)
                                                       load(Maze.class);
                                               }
                                           };

    Action            actionPlay           = new AbstractAction("play")
                                           {
                                               public void actionPerformed(ActionEvent event)
                                               {
                                                   play();
                                               };
                                           };

    /**
     * After saving, the iso zoom is set back to 4.0.
     */
    Action            actionSave           = new AbstractAction("save")
                                           {
                                               @Override
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                   save();
                                                   Mithril.getMithril().setIsoZoom(4.0f);
                                               }
                                           };

    /**
     * Checks for a GL context before save(), because save() would otherwise queue itself and
     * return, and play() would then start the game before the level file is written.
     */
    Action            actionSaveAndPlay    = new AbstractAction("save & play")
                                           {
                                               public void actionPerformed(final ActionEvent event)
                                               {
                                                   if (capabilities() == null)
                                                       queue.add(new Runnable()
                                                       {
                                                           @Override
                                                           public void run()
                                                           {
                                                               actionPerformed(event);
                                                           }
                                                       });
                                                   else
                                                   {
                                                       save();
                                                       play();
                                                   }
                                               };
                                           };

    /**
     * Rebuilding shadows needs GL, so it is deferred through queue when no context is current.
     */
    Action            actionToolBuildShadows    = new AbstractAction("rebuild shadows")
                                           {
                                               @Override
                                               public void actionPerformed(final ActionEvent e)
                                               {
                                                   if (capabilities() == null)
                                                       queue.add(new Runnable()
                                                       {
                                                           @Override
                                                           public void run()
                                                           {
                                                               actionPerformed(e);
                                                           }
                                                       });
                                                   else
                                                       Tools.buildShadows(level);
                                               }
                                           };

    /**
     * When deferred, the queued task calls Tools.wallFrame directly instead of repeating this
     * action.
     */
    Action            actionToolBuildWall  = new AbstractAction("build walls")
                                           {
                                               @Override
                                               public void actionPerformed(final ActionEvent e)
                                               {
                                                   if (capabilities() == null)
                                                       queue.add(new Runnable()
                                                       {
                                                           @Override
                                                           public void run()
                                                           {
                                                               Tools.wallFrame(level);
                                                           }
                                                       });
                                                   else
                                                       Tools.wallFrame(level);
                                               }
                                           };

    Action            actionToolCheckWalls = new AbstractAction("check walls")
                                           {
                                               @Override
                                               public void actionPerformed(final ActionEvent e)
                                               {
                                                   if (capabilities() == null)
                                                       queue.add(new Runnable()
                                                       {
                                                           @Override
                                                           public void run()
                                                           {
                                                               actionPerformed(e);
                                                           }
                                                       });
                                                   else
                                                       Tools.wallCheck(level);
                                               }
                                           };

    /**
     * Runs at once with no context check.
     */
    Action            actionToolClearShadows    = new AbstractAction("clear shadows")
                                           {
                                               @Override
                                               public void actionPerformed(final ActionEvent e)
                                               {
                                                   Tools.clearShadows(level);
                                               }
                                           };

    Action            actionToolClearWall    = new AbstractAction("clear walls")
                                           {
                                               @Override
                                               public void actionPerformed(final ActionEvent e)
                                               {
                                                   if (capabilities() == null)
                                                       queue.add(new Runnable()
                                                       {
                                                           @Override
                                                           public void run()
                                                           {
                                                               Tools.wallFrame(level, false);
                                                           }
                                                       });
                                                   else
                                                       Tools.wallFrame(level, false);
                                               }
                                           };

    /**
     * Asks first whether the four edge values are relative. Yes means relative, No means absolute,
     * Cancel aborts; any other answer counts as absolute.
     */
    Action            actionToolResize     = new AbstractAction("resize level")
                                           {
                                               @Override
                                               public void actionPerformed(final ActionEvent e)
                                               {
                                                   // Leaving any of the four prompts with no value, or
                                                   // typing text that is not an integer, aborts the
                                                   // resize without changing the level.
                                                   int i = JOptionPane.showConfirmDialog(null, "Nachfolgende Werte sind relativ?");
                                                   if (i == JOptionPane.CANCEL_OPTION)
                                                       return;
                                                   boolean r = i == JOptionPane.YES_OPTION;
                                                   int left, right, bottom, top;
                                                   try
                                                   {
                                                       String s = null;
                                                       s = JOptionPane.showInputDialog("Links (S\u00fcd-West)", "0");
                                                       if (s == null)
                                                           return;
                                                       left = Integer.parseInt(s);
                                                       // In absolute mode the right and top prompts start
                                                       // at the current cols and rows, so accepting them
                                                       // unchanged leaves those edges where they are.
                                                       s = JOptionPane.showInputDialog("Rechts (Nord-Ost)", r ? "0" : Integer.toString(level.cols));
                                                       if (s == null)
                                                           return;
                                                       right = Integer.parseInt(s);
                                                       s = JOptionPane.showInputDialog("Unten (S\u00fcd-Ost)", "0");
                                                       if (s == null)
                                                           return;
                                                       bottom = Integer.parseInt(s);
                                                       s = JOptionPane.showInputDialog("Oben (Nord-West)", r ? "0" : Integer.toString(level.rows));
                                                       if (s == null)
                                                           return;
                                                       top = Integer.parseInt(s);
                                                   }
                                                   catch (NumberFormatException exception)
                                                   {
                                                       return;
                                                   }
                                                   // Absolute entries are turned into deltas. On a
                                                   // 20-column level, entering left 2 and right 25
                                                   // gives left -2 and right 5 before Tools.resize;
                                                   // bottom and top are converted the same way using
                                                   // rows.
                                                   if (!r)
                                                   {
                                                       left *= -1;
                                                       right -= level.cols;
                                                       bottom *= -1;
                                                       top -= level.rows;
                                                   }
                                                   // The level is reloaded after resizing so that
                                                   // graphics, the panel and the editor match the new
                                                   // size.
                                                   Tools.resize(level, left, right, bottom, top);
                                                   load(logic.getClass());
                                               }
                                           };

    Action            actionToolSetGroundHeight = new AbstractAction("ground height")
                                           {
                                               @Override
                                               public void actionPerformed(ActionEvent e)
                                               {
                                                   // Offers floors -1 to 2 with 0 preselected;
                                                   // dismissing the dialog returns null and leaves the
                                                   // ground unchanged.
                                                   Integer[] floors = new Integer[] { -1, 0, 1, 2 };
                                                   Integer floor = (Integer) JOptionPane.showInputDialog(Rolled.this, "To which floor level should all ground tiles be set?", "Altering ground height...", JOptionPane.QUESTION_MESSAGE, null, floors, floors[1]);
                                                   if (floor == null)
                                                       return;
                                                   level.setGroundHeight(floor);
                                               }
                                           };

    /**
     * Created in run(); the render and mouse code read its mouse state (move, inside), which the
     * mouse listener methods below keep current.
     */
    MithrilCanvas     canvas               = null;
    Clock             clock;
    /**
     * Cursor cell, refreshed from mouse events and the last move event; the render callbacks read
     * it as well.
     */
    Coord             coord;
    /**
     * Cell where the current mouse press began; it is the anchor for wall axis locking and the
     * rubber-band rectangle.
     */
    Coord             coordPressed;
    Direction         direction;
    Editor            editor               = null;
    /**
     * Remembered so that returning to ADD mode preselects the class that was added last.
     */
    Class<? extends GameObject> lastAddedClass;
    Level             level;
    Logic             logic                = null;
    Mode              mode;
    final Options     options;

    IsoPanel          panel                = null;
    Properties        properties;
    /**
     * Deferred GL work; the handlers only add to it, and each queued Runnable repeats its original
     * call when run.
     */
    final ConcurrentLinkedQueue<Runnable> queue;
    /**
     * Used by the wheel handler in HEIGHT mode to move the system cursor onto the edited cell.
     */
    final Robot       robot;
    final Selected    selected;
    JLabel            status;
    /**
     * While true, rendererRender draws the placeholder instead of the level; save() sets it for
     * the whole saving sequence.
     */
    boolean           suspended            = false;

    FastList<Wall>    wallCheckList        = new FastList<Wall>();

    static
    {
        LOG.debug("Class {} loaded.", Rolled.class.getName());
    }

    /**
     * Clock, coordinates, mode, selection and properties are ready before run() builds any
     * component; the remaining UI fields stay null until then.
     */
    public Rolled()
    {
        super(TITLE);
        clock = new DefaultClock();
        clock.start();

        coord = new Coord();
        coordPressed = new Coord();
        direction = Direction.NONE;
        queue = new ConcurrentLinkedQueue<Runnable>();
        mode = Mode.SELECT;
        options = new Options();
        // Defaults are layered beneath, so values loaded from the file override them and missing
        // keys fall back.
        properties = new Properties(buildDefaultProperties());
        selected = new Selected();
        status = new JLabel("status bar");

        lastAddedClass = null;

        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setResizable(false);

        addKeyListener(this);
        addWindowListener(this);

        // Failing to create the Robot or to read rolled.properties ends startup with an Error; the
        // file is optional and only read when it exists.
        try
        {
            robot = new Robot();
            File file = new File("rolled.properties");
            if (file.exists())
            {
                FileInputStream fis = new FileInputStream(file);
                try
                {
                    properties.load(fis);
                }
                finally
                {
                    fis.close();
                }
            }
        }
        catch (Exception e)
        {
            throw new Error(e);
        }
        LOG.debug("Created.");
    }

    /**
     * Dispatches by event source, since one listener serves the name button, the mode box, the
     * logic box, the environment box and the class list.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == editor.properties.name)
        {
            if (selected.list.isEmpty())
                return;
            GameObject go = selected.list.get(0);
            if (go == null)
                return;
            // Cancelling keeps the current name; an empty answer clears it to null while the field
            // shows the empty text.
            String s = JOptionPane.showInputDialog("Name", go.getName());
            if (s == null)
                return;
            go.setName(!s.isEmpty() ? s : null);
            editor.properties.name.setText(s);
        }

        if (e.getSource() == editor.tools.mode)
            setMode((Mode) editor.tools.mode.getSelectedItem());

        if (e.getSource() == editor.logic.box)
            load((Class<? extends Logic>) editor.logic.box.getSelectedItem());

        // The environment is set at once, but recompiling needs GL, so the recompile always goes
        // through queue.
        if (e.getSource() == editor.logic.env)
        {
            level.setEnvironment((Environment) editor.logic.env.getSelectedItem());
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    level.compileGraphics();
                }
            });
        }

        // Builds a fresh preview object of the chosen class at the origin, marks it as a preview
        // and fills the class properties panel from it; display(null) first clears the panel
        // before the new object is shown.
        if (e.getSource() == editor.classes.list)
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    Class<? extends GameObject> c = (Class<? extends GameObject>) editor.classes.list.getSelectedItem();
                    if (c == null)
                    {
                        LOG.debug("Null class?!");
                        return;
                    }

                    editor.classes.preview = Tools.create(level, c, 0, 0, 0, 0);
                    editor.classes.preview.preview = true;
                    editor.classes.preview.compileGraphics();
                    editor.classes.preview.onLevelLoaded();

                    editor.classes.props.display(null);
                    editor.classes.props.display(editor.classes.preview);
                }
            });
    }

    /**
     * The Game callbacks below have no meaning in the editor and do nothing.
     */
    @Override
    public void addExtraLife(boolean pickedUp, int sourceX, int sourceY, int sourceZ)
    {}

    @Override
    public void addPlating(int sourceX, int sourceY, int sourceZ)
    {}

    @Override
    public void addPoints(int points, int sourceX, int sourceY, int sourceZ)
    {}

    @Override
    public void addShield(int sourceX, int sourceY, int sourceZ)
    {}

    /**
     * Acts only for a single selection. A copy of the object gets the panel's values, and only
     * when those differ is the original replaced by a freshly created object, which also takes its
     * place in the selection and the panel.
     */
    void applyGameObjectChanges()
    {
        if (selected.list.size() != 1)
            return;

        GameObject old = selected.list.get(0);
        if (old == null)
            return;

        GameObject a = create(old);
        editor.properties.parseInto(a);
        if (!old.equalPropertiesAs(a))
        {
            level.gameObjects.remove(old);
            // Creating once more from the edited copy yields an object built with its new shape
            // and variant and freshly compiled graphics.
            GameObject b = create(a);
            level.getGameObjects().add(b);
            selected.list.set(0, b);
            editor.properties.display(b);
        }
    }

    /**
     * Keys in this map match the action keys put in the input map by buildInputMap, so a key
     * binding triggers the entry with the same key.
     */
    private ActionMap buildActionMap(ActionMap map)
    {
        map.put(actionSave, actionSave);
        map.put(Mode.ADD, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editor.tools.mode.setSelectedItem(Mode.ADD);
            }
        });
        map.put(Mode.HEIGHT, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editor.tools.mode.setSelectedItem(Mode.HEIGHT);
            }
        });
        // Pressing the key for SELECT while already in SELECT clears the selection instead, so
        // Escape or S first leaves another mode and then deselects.
        map.put(Mode.SELECT, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                if (mode == Mode.SELECT)
                    selected.clear();
                else
                    editor.tools.mode.setSelectedItem(Mode.SELECT);
            }
        });
        map.put(Mode.GROUND, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editor.tools.mode.setSelectedItem(Mode.GROUND);
            }
        });
        map.put(Mode.WALL, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editor.tools.mode.setSelectedItem(Mode.WALL);
            }
        });
        map.put(Mode.DECO, new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editor.tools.mode.setSelectedItem(Mode.DECO);
            }
        });
        // Changes the brush by one step; any limits are those of editor.brush.
        map.put("+", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int n = editor.brush.getValue() + 1;
                editor.brush.setValue(n);
            }
        });
        map.put("-", new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                int n = editor.brush.getValue() - 1;
                editor.brush.setValue(n);
            }
        });
        return map;
    }

    /**
     * Bindings: A add, Escape and S select, H height, G ground, W wall, D decoration, plus and
     * minus change the brush.
     */
    private InputMap buildInputMap(InputMap map)
    {
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, 0), Mode.ADD);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), Mode.SELECT);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_H, 0), Mode.HEIGHT);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0), Mode.SELECT);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0), Mode.GROUND);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), Mode.WALL);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), Mode.DECO);
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, 0), "+");
        map.put(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, 0), "-");
        return map;
    }

    /**
     * Renames the single selected object as the name field's text changes, skipping the call when
     * the name is already equal.
     */
    public void caretUpdate(CaretEvent e)
    {
        if ((e.getSource() == editor.properties.name) && (selected.list.size() == 1))
        {
            final GameObject go = selected.list.get(0);
            final String name = editor.properties.name.getText();
            if (!name.equals(go.getName()))
            {
                LOG.debug("Setting name of {} to {}.", go, name);
                go.setName(name);
            }
        }
    }

    /**
     * Produces a new, unattached object built the way the two-argument form builds it.
     */
    GameObject create(GameObject blueprint)
    {
        return create(blueprint, false);
    }

    /**
     * Only class, position, shape, variant and name are carried over from the blueprint; the new
     * object gets onLevelLoaded and compiled graphics. With replace, the blueprint is removed from
     * the level and the copy is added in its place.
     */
    GameObject create(GameObject blueprint, boolean replace)
    {
        GameObject go = Tools.create(level, blueprint.getClass(), blueprint.x, blueprint.y, blueprint.shape, blueprint.variant);
        go.setName(blueprint.getName());
        go.onLevelLoaded();
        go.compileGraphics();
        if (replace)
        {
            level.getGameObjects().remove(blueprint);
            level.getGameObjects().add(go);
        }
        return go;
    }

    /**
     * Places a wall in the cursor cell while respecting the drag axis; it mutates the passed Coord
     * to snap it onto that axis and returns the placed or existing wall, or null when no wall is
     * placed.
     */
    Wall createWall(Coord c)
    {
        // Once an axis is locked the other coordinate is forced to the press cell. After pressing
        // at (4,7) and locking COL, a cursor at (6,10) becomes (4,10).
        if (direction == Direction.COL)
        {
            c.col = coordPressed.col;
            c.snapX = coordPressed.snapX;
        }
        if (direction == Direction.ROW)
        {
            c.row = coordPressed.row;
            c.snapY = coordPressed.snapY;
        }
        // Hidden cells never get walls.
        if (!level.isCellVisible(c.col, c.row, true))
            return null;

        // An existing wall is returned without locking an axis, so dragging over walls that are
        // already there does not fix the direction.
        Wall wall = level.getWall(c.col, c.row);
        if (wall != null)
        {
            LOG.debug("Cell {} already has a wall!", c);
            return wall;
        }

        // The axis is decided by the first cell that differs from the press cell: the same column
        // gives COL, the same row gives ROW, and a diagonal step places nothing and leaves the
        // axis open.
        if ((direction == Direction.NONE) && ((c.col != coordPressed.col) || (c.row != coordPressed.row)))
        {
            if (c.col == coordPressed.col)
                direction = Direction.COL;
            else
            {
                if (c.row == coordPressed.row)
                    direction = Direction.ROW;
                else
                {
                    LOG.debug("Invalid cell: {}", c);
                    direction = Direction.NONE;
                    return null;
                }
            }
        }

        LOG.debug("Creating wall in cell {}", c);
        wall = (Wall) Tools.create(level, Wall.class, c.snapX, c.snapY, 0, 0);
        // After adding, the wall and its neighbours are rechecked and all shadows are rebuilt,
        // since a wall changes both.
        level.gameObjects.add(wall);
        level.wallCheck(c.col, c.row);
        Tools.buildShadows(level);
        return wall;
    }

    /**
     * An empty cell is ignored; otherwise removal is followed by the same neighbour recheck and
     * shadow rebuild as placement.
     */
    void deleteWall(int col, int row)
    {
        Wall wall = level.getWall(col, row);
        if (wall == null)
            return;
        level.getGameObjects().remove(wall);
        level.wallCheck(col, row);
        Tools.buildShadows(level);
    }

    @Override
    public void flagMarbleAsMoved()
    {}

    @Override
    public void generateMazeSeed()
    {}

    /**
     * The editor plays no sound effects, so the volume is always 0; the other getters likewise
     * return fixed values or null.
     */
    public float getAudioVolumeFX()
    {
        return 0;
    }

    @Override
    public Clock getClock()
    {
        return clock;
    }

    @Override
    public ResourceBundle getI18N()
    {
        return null;
    }

    @Override
    public Level getLevel()
    {
        return level;
    }

    @Override
    public int getMazeSeed()
    {
        return 0;
    }

    @Override
    public de.welromex.iroll.Options getOptions()
    {
        return null;
    }

    @Override
    public Player getPlayer()
    {
        return null;
    }

    /**
     * Deferred like the mouse handlers. Arrow keys pan the view when nothing is selected and move
     * the selection otherwise.
     */
    @Override
    public void keyPressed(final KeyEvent e)
    {
        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    keyPressed(e);
                }
            });
            return;
        }

        // With no selection, each arrow press moves the focus by one 32-unit cell; Down lowers y
        // and Up raises it. The focus height follows the ground at the new point.
        if (selected.list.isEmpty())
        {
            float x = panel.getFocusX();
            float y = panel.getFocusY();

            switch (e.getKeyCode())
            {
            case KeyEvent.VK_DOWN:
                y -= 32;
                break;
            case KeyEvent.VK_LEFT:
                x -= 32;
                break;
            case KeyEvent.VK_RIGHT:
                x += 32;
                break;
            case KeyEvent.VK_UP:
                y += 32;
                break;
            default:
                return;
            }

            float z = level.getGroundHeight((int) x, (int) y);
            panel.setFocus(x, y, z);
        }
        else
        {
            // Selection edits apply only in SELECT mode; in other modes an arrow press with a
            // selection does nothing.
            if ((mode == Mode.SELECT) && !selected.list.isEmpty())
            {
                switch (e.getKeyCode())
                {
                case KeyEvent.VK_DELETE:
                    // Removing each object is followed by a recheck of its cell when it is a wall;
                    // the selection is cleared afterwards so no removed object stays selected.
                    int size = selected.list.size();
                    for (int i = 0; i < size; i++)
                    {
                        GameObject go = selected.list.get(i);
                        level.gameObjects.remove(go);
                        if (go.getClass() == Wall.class)
                        {
                            int col = go.x / 32;
                            int row = go.y / 32;
                            level.wallCheck(col, row);
                        }
                    }
                    selected.clear();
                    break;

                // Moving shifts every selected object by one cell and recompiles its graphics at
                // the new position.
                case KeyEvent.VK_DOWN:
                    for (GameObject go : selected.list)
                    {
                        go.y -= 32;
                        go.compileGraphics();
                    }
                    break;
                case KeyEvent.VK_LEFT:
                    for (GameObject go : selected.list)
                    {
                        go.x -= 32;
                        go.compileGraphics();
                    }
                    break;
                case KeyEvent.VK_RIGHT:
                    for (GameObject go : selected.list)
                    {
                        go.x += 32;
                        go.compileGraphics();
                    }
                    break;
                case KeyEvent.VK_UP:
                    for (GameObject go : selected.list)
                    {
                        go.y += 32;
                        go.compileGraphics();
                    }
                    break;
                // Any other key returns here, so the sort, wall recheck and shadow rebuild below
                // run only after a delete or a move.
                default:
                    return;
                }

                level.sortGameObjects();

                // Each moved wall is rechecked along with its cells at offsets (0,+1), (+1,0),
                // (+1,+1), (0,-1), (-1,0) and (-1,-1). The list is empty after a delete, so this
                // loop does nothing then.
                for (GameObject go : selected.list)
                {
                    if (go.getClass() != Wall.class)
                        continue;
                    level.wallCheck((Wall) go);

                    int col = go.x / 32;
                    int row = go.y / 32;
                    level.wallCheck(col, row + 1);
                    level.wallCheck(col + 1, row);
                    level.wallCheck(col + 1, row + 1);
                    level.wallCheck(col, row - 1);
                    level.wallCheck(col - 1, row);
                    level.wallCheck(col - 1, row - 1);
                }

                Tools.buildShadows(level);
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e)
    {}

    @Override
    public void keyTyped(KeyEvent e)
    {}

    /**
     * Called by the Level during drawing. On the ground layer it adds the grid, the brush cursor
     * and the selection frames; on the objects layer it marks the marble's position.
     */
    @Override
    public void levelLayerRendered(Level level, int layer, int offsetX, int offsetY)
    {
        if (layer == Constants.LAYER_GROUND)
        {
            if (editor.layer.grid.isSelected())
            {
                glDisable(GL_TEXTURE_2D);

                glLineWidth(1);
                glColor4f(0, 0, 0, 0.5f);
                // Each cell draws only its left and bottom edges as a line strip following the
                // node heights, so the grid lies on sloped terrain; neighbouring cells supply the
                // other edges.
                for (int row = 0; row < level.rows; ++row)
                    for (int col = 0; col < level.cols; ++col)
                    {
                        GL11.glBegin(GL11.GL_LINE_STRIP);
                        GL11.glVertex3f(col * 32, (row + 1) * 32, level.getNodeHeight(col, row + 1));
    
                        GL11.glVertex3f(col * 32, row * 32, level.getNodeHeight(col, row));
                        GL11.glVertex3f((col + 1) * 32, row * 32, level.getNodeHeight(col + 1, row));
                        GL11.glEnd();
                    }

                // Spacing is always odd: slider 0 gives 1, which skips the block lines, and slider
                // 2 gives 5.
                int spacing = editor.grid.slider.getValue() * 2 + 1;
                if (spacing > 1)
                {
                    int col = 0;
                    int row = 0;

                    glColor4f(0, 0, 0, 0.25f);
                    while (row <= level.rows)
                    {
                        // Thin guide lines through the middle of each block. With editorGridY 0,
                        // interlace 0 and spacing 5, the test is (row+3) % 5 == 0, so rows 2, 7,
                        // 12 get a line at row*32+16, the centre of the block's middle row.
                        if ((row - level.editorGridY + spacing / 2 + 1) % (spacing + level.editorGridInterlace) == 0)
                        {
                            for (int c = 0; c < level.cols; ++c)
                            {
                                GL11.glBegin(GL11.GL_LINE_STRIP);
                                GL11.glVertex3f(c * 32, row * 32 + 16, level.getNodeHeight(c, row));
                                GL11.glVertex3f((c + 1) * 32, row * 32 + 16, level.getNodeHeight(c + 1, row));
                                GL11.glEnd();
                            }
                        }
                        ++row;
                    }
                    while (col <= level.cols)
                    {
                        // The same middle-line test for columns, using editorGridX.
                        if ((col - level.editorGridX + spacing / 2 + 1) % (spacing + level.editorGridInterlace) == 0)
                        {
                            for (int r = 0; r < level.rows; ++r)
                            {
                                GL11.glBegin(GL11.GL_LINE_STRIP);
                                GL11.glVertex3f(col * 32 + 16, r * 32, level.getNodeHeight(col, r));
                                GL11.glVertex3f(col * 32 + 16, (r + 1) * 32, level.getNodeHeight(col, r + 1));
                                GL11.glEnd();
                            }
                        }
                        ++col;
                    }

                    glColor4f(0, 0, 0, 0.25f);
                    col = 0;
                    row = 0;
                    GL11.glLineWidth(3);
                    while (row <= level.rows)
                    {
                        // Thick block borders sit where row - editorGridY is a multiple of spacing
                        // + interlace, or one interlace further on. With spacing 5 and interlace 1
                        // the period is 6 and lines fall on rows 0, 1, 6, 7, 12, 13, giving each
                        // block a double border with a one-cell gap.
                        if ((((row - level.editorGridY) % (spacing + level.editorGridInterlace)) == 0) || ((((row - level.editorGridY - level.editorGridInterlace) % (spacing + level.editorGridInterlace)) == 0)))
                        {
                            for (int c = 0; c < level.cols; ++c)
                            {
                                GL11.glBegin(GL11.GL_LINE_STRIP);
                                GL11.glVertex3f(c * 32, row * 32, level.getNodeHeight(c, row));
                                GL11.glVertex3f((c + 1) * 32, row * 32, level.getNodeHeight(c + 1, row));
                                GL11.glEnd();
                            }
                        }
                        ++row;
                    }
                    while (col <= level.cols)
                    {
                        if ((((col - level.editorGridX) % (spacing + level.editorGridInterlace)) == 0) || ((((col - level.editorGridX - level.editorGridInterlace) % (spacing + level.editorGridInterlace)) == 0)))
                        {
                            for (int r = 0; r < level.rows; ++r)
                            {
                                GL11.glBegin(GL11.GL_LINE_STRIP);
                                GL11.glVertex3f(col * 32, r * 32, level.getNodeHeight(col, r));
                                GL11.glVertex3f(col * 32, (r + 1) * 32, level.getNodeHeight(col, r + 1));
                                GL11.glEnd();
                            }
                        }
                        ++col;
                    }
                }

                glEnable(GL_TEXTURE_2D);
            }

            // Draws the cursor cell, or in HEIGHT, GROUND and DECO modes a square of brush-sized
            // radius, with XOR so the highlight inverts whatever is below it.
            if (canvas.mouse.move != null)
            {
                glDisable(GL_TEXTURE_2D);
                glEnable(GL_COLOR_LOGIC_OP);
                glLogicOp(GL_XOR);

                glColor4f(1, 1, 1, 1);
                coord.update(canvas.mouse.move);
                int col = coord.col;
                int row = coord.row;
                int size = (mode == Mode.HEIGHT || mode == Mode.GROUND || mode == Mode.DECO) ? editor.brush.getValue() : 0;

                // Brush 2 at column 1 gives colMin max(-1,0)=0 and colMax min(4,cols), so the
                // square is clipped at the level edge; the max bounds are exclusive.
                int colMin = Math.max(col - size, 0);
                int colMax = Math.min(col + size + 1, level.cols);
                int rowMin = Math.max(row - size, 0);
                int rowMax = Math.min(row + size + 1, level.rows);

                for (int r = rowMin; r < rowMax; r++)
                {
                    for (int c = colMin; c < colMax; c++)
                    {
                        glBegin(GL_QUADS);
                        
                        // Border cells of the square use 0.9 grey and inner cells full white, so
                        // under XOR the outline inverts differently from the inside.
                        if ((r == rowMin || r == (rowMax - 1) || c == colMin || c == (colMax - 1)))
                            glColor4f(0.90f, 0.90f, 0.90f, 0.90f);
                        else
                            glColor4f(1, 1, 1, 1);
                        
                        glVertex3f(c * 32, (r + 1) * 32, level.getNodeHeight(c, r + 1));
                        glVertex3f(c * 32, r * 32, level.getNodeHeight(c, r));
                        glVertex3f((c + 1) * 32, r * 32, level.getNodeHeight(c + 1, r));
                        glVertex3f((c + 1) * 32, (r + 1) * 32, level.getNodeHeight(c + 1, r + 1));
                        glEnd();
                    }
                }

                glDisable(GL_COLOR_LOGIC_OP);
                glEnable(GL_TEXTURE_2D);
            }

            // Selection frames are drawn here with 1 as the second argument; levelRendered draws
            // them again with 0.2.
            for (GameObject go : selected.list)
                Tools.renderSelectionFrame(go, 1);

        }
        else
            if (layer == Constants.LAYER_OBJECTS)
            {
                // The marble is marked by a 13-pixel black point with an 11-pixel white point
                // drawn over it, leaving a thin black ring at ground height.
                glDisable(GL_TEXTURE_2D);

                glColor3f(0, 0, 0);
                glPointSize(13);
                glBegin(GL_POINTS);
                glVertex3f(level.marble.getX(), level.marble.getY(), level.getGroundHeight(level.marble.getX(), level.marble.getY()));
                glEnd();

                glColor3f(1, 1, 1);
                glPointSize(11);
                glBegin(GL_POINTS);
                glVertex3f(level.marble.getX(), level.marble.getY(), level.getGroundHeight(level.marble.getX(), level.marble.getY()));
                glEnd();
                glEnable(GL_TEXTURE_2D);
            }
    }

    /**
     * Runs after the level is drawn. It refreshes the status bar, shows the class preview while
     * the mouse is outside the canvas, draws drag clones or the rubber band, and draws selection
     * frames and link lines.
     */
    @Override
    public void levelRendered(Level level, int offsetX, int offsetY)
    {
        StringBuilder builder = new StringBuilder();
        builder.append(" Level ");
        builder.append(logic);
        if (canvas.mouse.move != null)
        {
            coord.update(canvas.mouse.move);

            builder.append(" | ");
            builder.append("X=").append(coord.col);
            builder.append(" Y=").append(coord.row);

            // Both the lowest and highest points of the cell are divided by the same factor; a
            // sloped cell shows a range such as Z=(1-2) and a flat one a single value.
            int minZ = (int) (level.getMinimumCellHeight(coord.col, coord.row) / 13.07f);
            int maxZ = (int) (level.getMaximumCellHeight(coord.col, coord.row) / 13.07f);
            if (minZ == maxZ)
                builder.append(" Z=").append(minZ);
            else
                builder.append(" Z=").append("(" + minZ + "-" + maxZ + ")");
        }
        builder.append(" | Walls=");
        builder.append(level.gameObjects.walls.size());
        builder.append(" | Shadows=");
        builder.append(level.gameObjects.shadows.size());
        builder.append(" | Money=");
        builder.append(Tools.countMoney(level));
        status.setText(builder.toString());

        // The preview only appears while the mouse is outside the canvas, so it does not cover the
        // level while editing there.
        if (!canvas.mouse.inside)
        {
            GameObject go = editor.classes.preview;

            if (go != null)
            {
                Mithril.getMithril().pushView();
                Mithril.getMithril().setViewIso();

                // The backdrop extends 10 units past the preview object's size on every side and
                // is filled with the environment's floor colour.
                int x0 = -go.getWidth() / 2 - 10;
                int y0 = -go.getHeight() / 2 - 10;
                int x1 = go.getWidth() / 2 + 10;
                int y1 = go.getHeight() / 2 + 10;

                glDisable(GL_TEXTURE_2D);
                Toolkit.glColor(level.getEnvironment().colorFloor);
                glBegin(GL_QUADS);
                glVertex2f(x0, y0);
                glVertex2f(x0, y1);
                glVertex2f(x1, y1);
                glVertex2f(x1, y0);
                glEnd();
                Toolkit.glColor(ReadableColor.BLACK);
                glLineWidth(3);
                glBegin(GL11.GL_LINE_LOOP);
                glVertex3f(x0, y0, 0);
                glVertex3f(x1, y0, 0);
                glVertex3f(x1, y1, 0);
                glVertex3f(x0, y1, 0);
                glEnd();
                glEnable(GL_TEXTURE_2D);

                // All four render stages are drawn at the canvas centre inside the pushed iso
                // view, and the view is restored afterwards.
                int centerX = Mithril.getMithril().getWidth() / 2;
                int centerY = Mithril.getMithril().getHeight() / 2;
                go.render(GameObject.RenderStage.SHADOW, centerX, centerY);
                go.render(GameObject.RenderStage.OBJECT, centerX, centerY);
                go.render(GameObject.RenderStage.LAYER, centerX, centerY);
                go.render(GameObject.RenderStage.LEVEL, centerX, centerY);

                Mithril.getMithril().popView();
            }
        }

        // Clones follow the drag at the panel offset. When there are no clones the drag began with
        // an empty selection, so a yellow rubber band is drawn from the press point to the cursor
        // instead.
        if (selected.dragged)
        {
            for (GameObject go : selected.clones)
            {
                int ofx = panel.getOffsetX();
                int ofy = panel.getOffsetY();
                go.render(GameObject.RenderStage.SHADOW, ofx, ofy);
                go.render(GameObject.RenderStage.OBJECT, ofx, ofy);
                go.render(GameObject.RenderStage.LAYER, ofx, ofy);
                go.render(GameObject.RenderStage.LEVEL, ofx, ofy);
            }
            if (selected.clones.isEmpty())
            {
                glDisable(GL_TEXTURE_2D);
                glColor4f(1, 1, 0, 0.7f);
                glLineWidth(3);
                int x0 = coordPressed.x;
                int y0 = coordPressed.y;
                int x1 = coord.x;
                int y1 = coord.y;
                glBegin(GL11.GL_LINE_LOOP);
                glVertex3f(x0, y0, 0);
                glVertex3f(x1, y0, 0);
                glVertex3f(x1, y1, 0);
                glVertex3f(x0, y1, 0);
                glEnd();
                glEnable(GL_TEXTURE_2D);
            }
        }

        for (GameObject go : selected.list)
            Tools.renderSelectionFrame(go, 0.2f);

        for (GameObject go : selected.clones)
            Tools.renderSelectionFrame(go, 0.5f);

        if (editor.layer.extras.isSelected())
        {
            if (!level.gameObjects.teleporters.isEmpty())
            {
                glDisable(GL_TEXTURE_2D);
                glColor4f(0, 1, 1, 0.5f);
                glLineWidth(3);
                // Each teleporter is linked to every target with the same shape value.
                for (Teleporter t : level.gameObjects.teleporters)
                    for (TeleporterTarget tt : level.gameObjects.teletargets)
                    {
                        if (t.shape != tt.shape)
                            continue;
                        glBegin(GL_LINES);
                        glVertex3f(t.x, t.y, t.z);
                        glVertex3f(tt.x, tt.y, tt.z);
                        glEnd();
                    }
                glEnable(GL_TEXTURE_2D);
            }
            if (!level.gameObjects.memories.isEmpty())
            {
                glDisable(GL_TEXTURE_2D);
                glColor4f(1, 1, 0, 0.5f);
                glLineWidth(3);
                // Memories sharing a shape are linked pairwise; each pair is drawn once from each
                // side.
                for (Memory m1 : level.gameObjects.memories)
                    for (Memory m2 : level.gameObjects.memories)
                    {
                        if ((m1 == m2) || (m1.shape != m2.shape))
                            continue;
                        glBegin(GL_LINES);
                        glVertex3f(m1.x, m1.y, m1.z);
                        glVertex3f(m2.x, m2.y, m2.z);
                        glEnd();
                    }
                glEnable(GL_TEXTURE_2D);
            }
        }
    }

    /**
     * Builds the level of the given logic class. A failure of any kind is logged and becomes an
     * Error.
     */
    void load(final Class<? extends Logic> logicClass)
    {
        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    load(logicClass);
                }
            });
            return;
        }

        LOG.debug("Loading {}...", logicClass.getSimpleName());

        try
        {
            // A maze does not create a new Logic: it reuses the current logic instance, so one
            // must already be loaded.
            if (logicClass != Maze.class)
            {
                logic = logicClass.newInstance();
                logic.init(this, true);
            }
            else
            {
                // Cols and rows are clamped to 5..99 and raised to the next odd number: 10 becomes
                // 11, 11 stays 11, and 99 stays 99.
                int cols = Numbers.clamp(Integer.parseInt(MazeDialog.dialog.cols.getText()), 5, 99);
                cols += 1 - (cols % 2);
                int rows = Numbers.clamp(Integer.parseInt(MazeDialog.dialog.rows.getText()), 5, 99);
                rows += 1 - (rows % 2);
                // An empty seed field gives an unseeded Dice; otherwise the parsed long seeds it,
                // so the same seed gives the same maze.
                Dice dice = new Dice();
                if (!MazeDialog.dialog.seed.getText().equals(""))
                {
                    long seed = Long.parseLong(MazeDialog.dialog.seed.getText());
                    dice = new Dice(seed);
                }
                // Chance defaults to 1 and is clamped to 0..1; unparseable text keeps the default,
                // unlike the cols, rows and seed fields, whose parse errors end in the Error
                // below.
                double chance = 1;
                if (!(MazeDialog.dialog.chance.getText().trim().equals("")))
                    try
                    {
                        chance = Numbers.clamp(Double.parseDouble(MazeDialog.dialog.chance.getText()), 0.00, 1.00);
                    }
                    catch (NumberFormatException exception)
                    {
                    }

                Maze.generate(logic, cols, rows, dice, chance, true);
            }
            // Order matters: the level's graphics must be compiled to obtain the panel before
            // onLevelLoaded runs, and the listener must point here for the grid and cursor
            // overlays to be drawn.
            level = logic.level;
            panel = level.compileGraphics();
            logic.onLevelLoaded();
            LOG.debug("Loaded {} and compiled gfx.", logic.getLevelFileName());
            level.listener = this;
            setTitle(Rolled.TITLE + " - " + logicClass.getSimpleName());
            // Objects of the previous level must not stay selected, so the selection is cleared
            // before the editor panels refresh and the frame is packed.
            selected.clear();
            editor.onLoad(this);
            pack();

            // The view starts centred on the marble at its ground height.
            int x = (int) level.marble.position.x;
            int y = (int) level.marble.position.y;
            float z = level.getGroundHeight(x, y);

            panel.setFocus(x, y, z);
        }
        catch (Exception e)
        {
            LOG.error("Loading failed!", e);
            throw new Error(e);
        }
    }

    /**
     * Left clicks apply the current mode to the cursor cell; right clicks do the opposite edit, or
     * centre the view when no mode-specific action applies.
     */
    @Override
    public void mouseClicked(final MouseEvent e)
    {
        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    mouseClicked(e);
                }
            });
            return;
        }

        coord.update(e);

        if (SwingUtilities.isLeftMouseButton(e))
        {
            if (mode == Mode.HEIGHT)
            {
                setGroundHeight(coord.col, coord.row);
                return;
            }
            if (mode == Mode.GROUND)
            {
                setCellVisibility(coord.col, coord.row, true);
                return;
            }
            if (mode == Mode.DECO)
            {
                setCellDecoration(coord.col, coord.row, true);
                return;
            }
            if (mode == Mode.WALL)
            {
                createWall(coord);
                return;
            }
            if (mode == Mode.ADD)
            {
                // In ADD mode the selected class is placed at the snapped click point using the
                // class panel's values. The editor then returns to SELECT with the new object
                // selected.
                Class<? extends GameObject> c = (Class<? extends GameObject>) editor.classes.list.getSelectedItem();

                if (c == null)
                    return;

                lastAddedClass = c;
                GameObject go = editor.classes.props.create(level, c, coord.snapX, coord.snapY);
                level.gameObjects.add(go);
                go.compileGraphics();
                go.onLevelLoaded();
                editor.classes.list.repaint();
                editor.tools.mode.setSelectedItem(Mode.SELECT);
                selected.select(go);
                return;
            }
            else
                if (e.getClickCount() == 2)
                {
                    if (e.isControlDown())
                    {
                        if (level.getMarble() == null)
                            level.setMarble(new Marble(logic, coord.snapX, coord.snapY));
                        else
                        {
                            level.getMarble().setX(coord.snapX);
                            level.getMarble().setY(coord.snapY);
                        }
                        LOG.debug("Marble updated: {} at {}", level.getMarble(), coord);
                    }
                    return;
                }
        }
        if (SwingUtilities.isRightMouseButton(e))
        {
            if (mode == Mode.GROUND)
                setCellVisibility(coord.col, coord.row, false);
            else
                if (mode == Mode.DECO)
                    setCellDecoration(coord.col, coord.row, false);
                else
                    if (mode == Mode.WALL)
                    {
                        // In WALL mode Alt plus right click only rechecks the cell's wall shape
                        // without deleting.
                        if (e.isAltDown())
                            level.wallCheck(coord.col, coord.row);
                        else
                            deleteWall(coord.col, coord.row);
                    }
                    else
                    {
                        // In SELECT, ADD and HEIGHT modes a right click centres the view on the
                        // clicked cell at its ground height.
                        panel.setFocus(coord.snapX, coord.snapY, level.getGroundHeight(coord.snapX, coord.snapY));
                    }
        }
    }

    /**
     * The drag delta is measured between the last recorded mouse event and this one. Storing this
     * event as the new move makes each step incremental: moving from x 100 to 132 gives a delta of
     * 32.
     */
    @Override
    public void mouseDragged(final MouseEvent e)
    {
        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    mouseDragged(e);
                }
            });
            return;
        }
        
        if (canvas.mouse.move != null)
            coord.update(canvas.mouse.move);

        int x = coord.x;
        int y = coord.y;

        coord.update(e);

        canvas.mouse.move = e;
        
        x = coord.x - x;
        y = coord.y - y;

        // Left drags paint with the current mode cell by cell, while in SELECT mode they move the
        // clones.
        if (SwingUtilities.isLeftMouseButton(e))
        {
            if (mode == Mode.WALL)
            {
                createWall(coord);
                return;
            }
            if (mode == Mode.GROUND)
            {
                setCellVisibility(coord.col, coord.row, true);
                return;
            }
            if (mode == Mode.DECO)
            {
                setCellDecoration(coord.col, coord.row, true);
                return;
            }
            if (mode == Mode.HEIGHT)
            {
                setGroundHeight(coord.col, coord.row);
                return;
            }
            if (mode == Mode.SELECT)
            {
                // Only the first drag step clones the selection; later steps move the same clones,
                // and the originals stay put until release.
                if (!selected.dragged)
                {
                    selected.dragged = true;
                    selected.cloneSelection();
                }

                for (GameObject go : selected.clones)
                {
                    go.x += x;
                    go.y += y;
                    go.compileGraphics();
                    // Objects reporting needsUpdateInEditor also get update() after each move.
                    if (go.needsUpdateInEditor())
                        go.update();
                }
                return;
            }
        }
        // Right drags erase walls, hide ground or remove decoration cell by cell.
        if (SwingUtilities.isRightMouseButton(e))
        {
            if (mode == Mode.WALL)
            {
                deleteWall(coord.col, coord.row);
                return;
            }
            if (mode == Mode.GROUND)
            {
                setCellVisibility(coord.col, coord.row, false);
                return;
            }
            if (mode == Mode.DECO)
            {
                setCellDecoration(coord.col, coord.row, false);
                return;
            }
        }
    }

    /**
     * Only canvas events count; inside and move drive the preview and cursor drawing.
     */
    @Override
    public void mouseEntered(MouseEvent e)
    {
        if (e.getSource() == canvas)
        {
            canvas.mouse.inside = true;
            canvas.mouse.move = e;
        }
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
        if (e.getSource() == canvas)
        {
            canvas.mouse.inside = false;
            canvas.mouse.move = null;
        }
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
        if (e.getSource() == canvas)
        {
            canvas.mouse.move = e;
        }
    }

    /**
     * Records the press cell used for wall axis locking and the rubber band. In SELECT mode a left
     * press picks objects at coord's snapped point, with Ctrl toggling instead of replacing.
     */
    @Override
    public void mousePressed(final MouseEvent e)
    {
        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    mousePressed(e);
                }
            });
            return;
        }

        coordPressed.update(e);

        if (SwingUtilities.isLeftMouseButton(e))
            if (mode == Mode.SELECT)
                selected.select(coord.snapX, coord.snapY, e.isControlDown());
    }

    @Override
    public void mouseReleased(final MouseEvent e)
    {
        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    mouseReleased(e);
                }
            });
            return;
        }

        // Resetting the direction lets the next wall drag choose a new axis.
        coord.update(e);
        direction = Direction.NONE;
        if (SwingUtilities.isLeftMouseButton(e))
            if (mode == Mode.SELECT)
            {
                if (selected.dragged)
                {
                    selected.dragged = false;
                    // Without clones the drag was a rubber band. The box is normalised to its
                    // top-left corner and positive size, and its objects are toggled into the
                    // selection.
                    if (selected.clones.isEmpty())
                    {
                        int x = coord.x < coordPressed.x ? coord.x : coordPressed.x;
                        int y = coord.y < coordPressed.y ? coord.y : coordPressed.y;
                        int width = Math.abs(coordPressed.x - coord.x);
                        int height = Math.abs(coordPressed.y - coord.y);
                        selected.select(x, y, width, height, true);
                    }
                    else
                    {
                        LOG.debug("End of drag handling...");
                        // Clones are snapped into the level. Unless Alt is held, the originals are
                        // removed and their cells rechecked, so a plain drag moves objects and an
                        // Alt drag copies them.
                        selected.addClonesToLevel();
                        if (!(e.isAltDown()))
                            for (GameObject go : selected.list)
                            {
                                level.gameObjects.remove(go);

                                int col = go.x / 32;
                                int row = go.y / 32;
                                level.wallCheck(col, row);
                            }
                        // The committed clones become the new selection; shadows are rebuilt only
                        // when at least one wall moved.
                        selected.list.clear();
                        selected.list.addAll(selected.clones);
                        selected.clones.clear();
                        level.sortGameObjects();
                        if (Tools.frequency(selected.list, Wall.class) > 0)
                            Tools.buildShadows(level);
                        LOG.debug("Handled dragging.");
                    }
                }
            }
    }

    /**
     * In HEIGHT mode the wheel raises or lowers the ground under the brush; in SELECT mode on the
     * canvas it steps shape, or variant with Shift, of each selected object.
     */
    @Override
    public void mouseWheelMoved(final MouseWheelEvent e)
    {
        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    mouseWheelMoved(e);
                }
            });
            return;
        }

        coord.update(e);

        if (mode == Mode.HEIGHT)
        {
            int size = editor.brush.getValue();
            // Rolling the wheel away from the user gives a negative rotation, which raises the
            // ground.
            boolean increase = e.getWheelRotation() < 0;
            level.alterGroundHeight(coord.col, coord.row, size, increase);
            level.compileGraphics();
            
            // After the edit, the centre of the cell at its median height is projected to the
            // screen and the system cursor is moved there, so the cursor stays on the terrain
            // surface it changed.
            float x = coord.col * 32 + 16;
            float y = coord.row * 32 + 16;
            float z = level.getMedianCellHeight(coord.col, coord.row);
            Vector2f target = new Vector2f();
            Mithril.getMithril().isoProject(x, y, z, target);
            Point p = new Point((int) target.x, (int) target.y);
            SwingUtilities.convertPointToScreen(p, canvas);
            target.x += getLocation().x + canvas.getLocation().x;
            target.y += getLocation().y + canvas.getLocation().y;
            robot.mouseMove(p.x, p.y);

            return;
        }

        if ((mode == Mode.SELECT) && (e.getSource() == canvas))
        {
            if (e.isShiftDown())
            {
                LinkedList<GameObject> gos = new LinkedList<GameObject>();
                for (final GameObject go : selected.list)
                {
                    Class c = go.getClass();
                    if (c != Wall.class)
                    {
                        // Each notch toward the user lowers the variant by one, clamped to
                        // 0..getVariants()-1. Walls keep their variant but are still replaced by a
                        // new object.
                        int variant = go.variant - e.getWheelRotation();
                        go.setVariant(Numbers.clamp(variant, 0, go.getVariants() - 1));
                    }
                    // Every object is replaced in the level by a fresh copy, so the selection list
                    // is rebuilt from the new instances.
                    gos.add(create(go, true));
                }
                selected.list = gos;
                if (selected.list.size() == 1)
                    editor.properties.display(selected.list.get(0));
            }
            else
            {
                LinkedList<GameObject> gos = new LinkedList<GameObject>();
                for (final GameObject go : selected.list)
                {
                    Class c = go.getClass();
                    if (c != Wall.class)
                    {
                        // Shape is stepped and clamped the same way, to 0..getShapes()-1, and
                        // walls are skipped.
                        int shape = go.shape - e.getWheelRotation();
                        go.setShape(Numbers.clamp(shape, 0, go.getShapes() - 1));
                    }
                    gos.add(create(go, true));
                }
                selected.list = gos;
                if (selected.list.size() == 1)
                    editor.properties.display(selected.list.get(0));
            }
        }
    }

    @Override
    public void performBounce(Collision c)
    {}

    /**
     * Starts the game as a separate process through cmd /c start, with this classpath, a native
     * library path and the current logic's simple name as the level property, then blocks until
     * that process ends. Failures are only printed.
     */
    public void play()
    {
        ProcessBuilder pb = new ProcessBuilder();
        List<String> list = pb.command();
        list.add("cmd");
        list.add("/c");
        list.add("start");
        list.add("java");
        list.add("-cp");
        list.add(System.getProperty("java.class.path"));
        list.add("-Djava.library.path=../3rd-party/org.lwjgl/native-1.0beta3/win32;native");
        list.add("-Dde.welromex.level=" + logic.getClass().getSimpleName());
        list.add("-verbose:gc");
        list.add("de.welromex.iroll.Launcher");
        LOG.debug("Play 1: {}", pb.command());

        try
        {
            Process p = pb.start();
            LOG.debug("Play 2: {} -> {}", p, logic.getClass().getSimpleName());
            p.waitFor();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void removeGameObject(GameObject gameObject)
    {}

    @Override
    public void rendererAfterScreenshot()
    {}

    @Override
    public void rendererBeforeScreenshot()
    {}

    @Override
    public void rendererDispose()
    {
        LOG.debug("Renderer disposed.");
    }

    /**
     * Runs with the GL context ready. Particle effects must load or startup ends with an Error;
     * then the stored level class is selected in the logic box so that it loads the same way a
     * manual choice does.
     */
    @Override
    public void rendererInit(Mithril mithril)
    {
        try
        {
            ParticleEffectsManager.loadEffectsResource("/resources/particles/particles.xml");
        }
        catch (Exception e)
        {
            throw new Error(e);
        }

        mithril.setViewIso();

        try
        {
            // An unknown class name is ignored, leaving no level loaded and the placeholder on
            // screen.
            Class<?> load = Class.forName("de.welromex.iroll.logic." + properties.getProperty("load"));
            editor.logic.box.setSelectedItem(load);
        }
        catch (ClassNotFoundException exception)
        {
        }
        
        LOG.debug("Renderer initialized.");
    }

    /**
     * Draws the level panel or, with no level loaded or during a save, a placeholder spinning
     * triangle.
     */
    @Override
    public void rendererRender()
    {
        if ((logic == null) || (panel == null) || (suspended == true))
        {
            glDisable(GL_TEXTURE_2D);

            glMatrixMode(GL_PROJECTION);
            glLoadIdentity();
            GLU.gluPerspective(60, 4f / 3f, 1, 10);
            glMatrixMode(GL_MODELVIEW);
            glLoadIdentity();
            GLU.gluLookAt(0, 0, 2, 0, 0, 0, 0, 1, 0);

            // nanoTime divided by 1e7 gives one degree per 10 ms, so the triangle turns once every
            // 3.6 seconds.
            glRotatef((System.nanoTime() / 10000000f) % 360, 0, 0, 1);

            Toolkit.glColor(ReadableColor.WHITE);
            glBegin(GL_TRIANGLES);
            glVertex3f(0, 0, 0);
            glVertex3f(0, 1, 0);
            glVertex3f(1, 0, 0);
            glEnd();

            glEnable(GL_TEXTURE_2D);
            return;
        }

        panel.render(0, 0);
    }

    /**
     * Runs on the Swing event thread from main. It creates the editor and canvas and wires this
     * object as listener, then builds and shows the layout; an LWJGL failure ends with an Error.
     */
    @Override
    public void run()
    {
        LOG.debug("Creating components...");
        try
        {
            editor = new Editor(this);
            editor.classes.props.register(this);
            editor.properties.register(this);
            editor.classes.list.addActionListener(this);
            canvas = new MithrilCanvas(this);
            canvas.addKeyListener(this);
            canvas.addMouseListener(this);
            canvas.addMouseMotionListener(this);
            canvas.addMouseWheelListener(this);
        }
        catch (LWJGLException e)
        {
            throw new Error(e);
        }
        LOG.debug("Components created.");

        JPanel canvasWithOptions = new JPanel(new BorderLayout(2, 2));
        canvasWithOptions.add(canvas, BorderLayout.CENTER);
        canvasWithOptions.add(options, BorderLayout.SOUTH);

        // This local panel hides the IsoPanel field of the same name. Its bindings use
        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so the mode keys work while any child component has
        // focus.
        final JPanel panel = new JPanel();
        buildActionMap(panel.getActionMap());
        buildInputMap(panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT));
        panel.setLayout(new BorderLayout(2, 2));
        panel.add(editor, BorderLayout.WEST);
        panel.add(canvasWithOptions, BorderLayout.CENTER);
        panel.add(status, BorderLayout.SOUTH);
        getContentPane().add(panel);
        pack();

        LOG.debug("Main frame packed.");
        setLocationRelativeTo(null);
        setVisible(true);
        LOG.debug("Main frame now showing!");
    }

    /**
     * Returns at once when nothing is loaded. suspended is set before the context check, so the
     * placeholder shows even while the save waits in queue.
     */
    void save()
    {
        if ((logic == null) || (level == null))
            return;

        suspended = true;

        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    save();
                }
            });
            return;
        }

        // The level is repaired, walls checked and shadows rebuilt before writing, so the saved
        // file holds consistent wall shapes and shadows. The grid spacing is stored with the same
        // odd formula the grid drawing uses.
        Level.repairLevel(level);
        Tools.wallCheck(level);
        Tools.buildShadows(level);
        level.editorGridSpacing = editor.grid.slider.getValue() * 2 + 1;
        Level.saveLevel(level, level.logic.getLevelFileName());
        suspended = false;
    }

    /**
     * Decorates or clears a brush-sized area, then recompiles and rebuilds shadows because the
     * ground changed.
     */
    void setCellDecoration(int col, int row, boolean visible)
    {
        int size = editor.brush.getValue();
        level.setCellDecoration(col, row, size, visible ? 1 : 0);
        level.compileGraphics();
        Tools.buildShadows(level);
    }

    /**
     * Shows or hides ground in a brush-sized area; shadows are rebuilt, as hidden cells also
     * affect them.
     */
    void setCellVisibility(int col, int row, boolean visible)
    {
        int size = editor.brush.getValue();
        level.setCellVisible(col, row, size, visible);
        level.compileGraphics();
        Tools.buildShadows(level);
    }

    /**
     * Sets every cell in the brush square to the height from the tools field. Brush 1 at (0,5)
     * covers columns 0..1 and rows 4..6, matching the cursor square.
     */
    void setGroundHeight(int col, int row)
    {
        int size = editor.brush.getValue();

        int colMin = Math.max(col - size, 0);
        int colMax = Math.min(col + size, level.cols - 1);
        int rowMin = Math.max(row - size, 0);
        int rowMax = Math.min(row + size, level.rows - 1);

        int height = editor.tools.getTextAsInteger();

        for (int r = rowMin; r <= rowMax; r++)
            for (int c = colMin; c <= colMax; c++)
                level.setGroundHeight(c, r, height, false);

        // After the loop, in which each cell got the height with false, the corner cell is set
        // once more with true.
        level.setGroundHeight(colMin, rowMin, height, true);

        level.compileGraphics();
    }

    /**
     * Selecting the same mode again changes nothing; any real change clears the selection.
     */
    void setMode(final Mode mode)
    {
        if (mode == this.mode)
            return;

        selected.clear();

        // ADD shows the class list with the last added class, or the first entry; every other mode
        // hides it and drops the preview.
        if (mode == Mode.ADD)
        {
            if (lastAddedClass != null)
                editor.classes.list.setSelectedItem(lastAddedClass);
            else
                editor.classes.list.setSelectedIndex(0);
            editor.classes.setVisible(true);
        }
        else
        {
            editor.classes.setVisible(false);
            editor.classes.props.display(null);
            editor.classes.preview = null;
        }

        // The height text field is editable only in HEIGHT mode.
        editor.tools.text.setEnabled(mode == Mode.HEIGHT);

        LOG.debug("Old mode: {} ... now in mode: {}", this.mode, mode);
        this.mode = mode;
    }

    @Override
    public void setSuppressCollisionEvents(boolean suppressCollisionEvents)
    {}

    /**
     * Deferred like the other GL users. Properties sliders mirror their value into the text while
     * being dragged and apply the edit on every event; class panel sliders in ADD mode rebuild the
     * preview.
     */
    @Override
    public void stateChanged(final ChangeEvent e)
    {
        if (capabilities() == null)
        {
            queue.add(new Runnable()
            {
                @Override
                public void run()
                {
                    stateChanged(e);
                }
            });
            return;
        }

        if (e.getSource() == editor.properties.shape.slider)
        {
            if (editor.properties.shape.slider.getValueIsAdjusting())
                editor.properties.shape.text.setText(String.valueOf(editor.properties.shape.slider.getValue()));
            applyGameObjectChanges();
        }
        if (e.getSource() == editor.properties.variant.slider)
        {
            if (editor.properties.variant.slider.getValueIsAdjusting())
                editor.properties.variant.text.setText(String.valueOf(editor.properties.variant.slider.getValue()));
            applyGameObjectChanges();
        }

        // Rebuilds the preview with the panel's current shape and variant so the preview outside
        // the canvas shows the choice before placing it.
        if ((mode == Mode.ADD) && (editor.classes.preview != null) && ((e.getSource() == editor.classes.props.shape.slider) || (e.getSource() == editor.classes.props.variant.slider)))
        {
            editor.classes.props.shape.text.setText(String.valueOf(editor.classes.props.shape.slider.getValue()));
            editor.classes.props.variant.text.setText(String.valueOf(editor.classes.props.variant.slider.getValue()));
            editor.classes.preview = editor.classes.props.create(level, editor.classes.preview.getClass(), 0, 0);
            editor.classes.preview.preview = true;
            editor.classes.preview.compileGraphics();
            editor.classes.preview.onLevelLoaded();
            editor.classes.props.display(null);
            editor.classes.props.display(editor.classes.preview);
        }
    }

    @Override
    public void windowActivated(WindowEvent e)
    {
        LOG.debug("{}", e);
    }

    @Override
    public void windowClosed(WindowEvent e)
    {
        LOG.debug("{}", e);
    }

    /**
     * Stores the current logic's simple name as "load" and writes rolled.properties, which the
     * constructor reads on the next start so the same level reopens.
     */
    @Override
    public void windowClosing(WindowEvent e)
    {
        LOG.debug("{}", e);
        properties.setProperty("load", logic.getClass().getSimpleName());
        try
        {
            FileOutputStream fos = new FileOutputStream("rolled.properties");
            properties.store(fos, null);
        }
        catch (IOException e1)
        {
            e1.printStackTrace();
        }
    }

    @Override
    public void windowDeactivated(WindowEvent e)
    {
        LOG.debug("{}", e);
    }

    @Override
    public void windowDeiconified(WindowEvent e)
    {
        LOG.debug("{}", e);
    }

    @Override
    public void windowIconified(WindowEvent e)
    {
        LOG.debug("{}", e);
    }

    @Override
    public void windowOpened(WindowEvent e)
    {
        LOG.debug("{}", e);
    }
}
