/*
 * Drives the level editor through its own window: Rolled is built once on the event thread, after
 * rolled.properties has been written to name L100. The tests run in name order and share one
 * editor, so the files and state that one test leaves behind are visible to later ones. Each step
 * runs on the event thread through edt, which then uses frame to wait until the canvas has run the
 * queued GL work and drawn. Mouse input is projected from level cells to canvas pixels, dialogs
 * are answered by finding their JOptionPane, and afterClass cleanup deletes every file in
 * data/levels and the properties and backup files that were written.
 */
package de.welromex.iroll.rolled;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;

import de.welromex.iroll.Environment;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Unpacker;
import de.welromex.iroll.gameobject.Coin;
import de.welromex.iroll.gameobject.WinZone;
import de.welromex.iroll.logic.L001;
import de.welromex.iroll.logic.L028;
import de.welromex.iroll.logic.L100;
import de.welromex.mithril.Mithril;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.lwjgl.util.vector.Vector2f;

/**
 * The level editor as its start command opens it, each job driven through its window: L028 is the
 * level shipped in data/levels, L100 and L001 have no file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RolledTest {

    /**
     * The single editor that every test shares, created in start and never replaced.
     */
    static Rolled rolled;

    @BeforeClass
    public static void start() throws Exception {
        // Must be written before Rolled is constructed, so that the editor opens L100 as a_
        // asserts.
        Files.writeString(Path.of("rolled.properties"), "load=L100\n");
        Unpacker.unpack();
        rolled = new Rolled();
        // Rolled is a Runnable, and running it on the event thread opens the editor window.
        SwingUtilities.invokeAndWait(rolled);
        frame();
    }

    @AfterClass
    public static void clean() {
        // Deletes every file in data/levels, including L100.lvl written by e_.
        for (File file : new File("data/levels").listFiles())
            file.delete();
        new File("data/BeforeLastResize.lvl").delete();
        new File("rolled.properties").delete();
        new File("iRoll.properties").delete();
    }

    /**
     * Waits until the canvas has run the GL work queued so far and drawn a frame after it. The
     * canvas repaints itself only while the window is active, which a closed dialog leaves to its
     * owner where no window manager hands it back.
     */
    static void frame() throws Exception {
        // The first round waits for an empty marker task added behind the queued GL work, so an
        // empty queue means that work has run. The second round makes sure a frame is drawn after
        // it. Each round polls at most 1000 times at 20 ms, about 20 s, and does not fail when it
        // runs out.
        for (int i = 0; i < 2; i++) {
            rolled.queue.add(() -> {});
            for (int wait = 0; (wait < 1000) && !rolled.queue.isEmpty(); wait++) {
                // Repaints on every poll, so the canvas keeps consuming its queue even when its
                // window is not active.
                rolled.canvas.repaint();
                Thread.sleep(20);
            }
        }
    }

    /**
     * Runs the step on the event thread and waits for it, then waits for a frame so the step's GL
     * effects are in the level.
     */
    static void edt(Runnable step) throws Exception {
        SwingUtilities.invokeAndWait(step);
        frame();
    }

    /**
     * Selecting the class in the logic box opens that level, as the following checks of cols and
     * objects show.
     */
    static void open(Class<?> logicClass) throws Exception {
        edt(() -> rolled.editor.logic.box.setSelectedItem(logicClass));
    }

    static void mode(Rolled.Mode mode) throws Exception {
        edt(() -> rolled.editor.tools.mode.setSelectedItem(mode));
    }

    /**
     * Sends the canvas a mouse event at the centre of a cell, where the user points at it. The
     * cell is projected on the event thread, as Mithril's projection shares its buffers with the
     * editor's rendering there.
     */
    static void mouse(int id, int col, int row, int modifiers, int clicks, int button) throws Exception {
        // Cells are 32 pixels wide, so a pointer goes to the cell's centre: column 6 gives x = 6 *
        // 32 + 16 = 208.
        int x = col * 32 + 16, y = row * 32 + 16;
        edt(() -> {
            Vector2f p = new Vector2f();
            // Projects the cell centre and the ground height there into canvas pixels, so raised
            // ground still hits the intended cell.
            Mithril.getMithril().isoProject(x, y, rolled.level.getGroundHeight(x, y), p);
            rolled.canvas.dispatchEvent(new MouseEvent(rolled.canvas, id, System.currentTimeMillis(), modifiers, (int) p.x, (int) p.y, clicks, false, button));
        });
    }

    static void click(int col, int row, int modifiers, int clicks, int button) throws Exception {
        // The pointer moves to the cell first, then press, release and click follow with the given
        // modifiers and button.
        mouse(MOUSE_MOVED, col, row, 0, 0, NOBUTTON);
        for (int id : new int[] { MOUSE_PRESSED, MOUSE_RELEASED, MOUSE_CLICKED })
            mouse(id, col, row, modifiers, clicks, button);
    }

    /**
     * Sends only a key press, with no release or typed event.
     */
    static void key(int code) throws Exception {
        edt(() -> rolled.canvas.dispatchEvent(new KeyEvent(rolled.canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED)));
    }

    /**
     * Waits for the editor's next question and answers it: input is the typed text, value the
     * button.
     */
    static void answer(Object input, Object value) throws Exception {
        // Polls for up to 500 × 20 ms, about 10 s, for a showing dialog whose first content
        // component is a JOptionPane, and answers the first one found.
        for (int wait = 0; wait < 500; wait++) {
            for (Window w : Window.getWindows())
                if (w.isShowing() && (w instanceof JDialog) && (((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    edt(() -> {
                        // The input is set before the value, because setting the value closes the
                        // dialog, and the typed text must already be in place by then.
                        pane.setInputValue(input);
                        pane.setValue(value);
                    });
                    return;
                }
            Thread.sleep(20);
        }
        fail("no question asked");
    }

    /**
     * Finds a coin whose position is the centre of the given cell, or null; getting null is how
     * tests check that no coin is there.
     */
    static GameObject coinAt(int col, int row) {
        return rolled.level.gameObjects.all.stream()
            .filter(go -> (go instanceof Coin) && (go.x == col * 32 + 16) && (go.y == row * 32 + 16)).findFirst().orElse(null);
    }

    @Test
    public void a_startOpensTheLevelOfRolledProperties() {
        // Start loaded the level named in rolled.properties, and the title ends in that level's
        // name.
        assertEquals(L100.class, rolled.logic.getClass());
        assertEquals("RollEd (Version: 1.0) - L100", rolled.getTitle());
        assertTrue(rolled.editor.isShowing() && rolled.canvas.isShowing() && rolled.options.isShowing());
    }

    @Test
    public void b_openAndReloadALevelWithItsFile() throws Exception {
        // L028 comes from its file: 20 columns and 5 coins.
        open(L028.class);
        assertEquals(20, rolled.level.cols);
        assertEquals(5, Tools.frequency(rolled.level.gameObjects.all, Coin.class));
        // The environment is changed to RED without saving, and reloading from the file brings
        // back BLUE.
        edt(() -> rolled.editor.logic.env.setSelectedItem(Environment.RED));
        edt(() -> rolled.actionLoad.actionPerformed(null));
        assertEquals(Environment.BLUE, rolled.level.getEnvironment());
    }

    @Test
    public void c_classWithoutFileGivesItsBlankLevel() throws Exception {
        // A level class without a file gives a blank level of 21 × 192 cells with no objects.
        open(L001.class);
        assertEquals(21, rolled.level.cols);
        assertEquals(192, rolled.level.rows);
        assertTrue(rolled.level.gameObjects.all.isEmpty());
    }

    @Test
    public void d_environment() throws Exception {
        open(L100.class);
        edt(() -> rolled.editor.logic.env.setSelectedItem(Environment.ORANGE));
        assertEquals(Environment.ORANGE, rolled.level.getEnvironment());
    }

    @Test
    public void e_saveIsLoadedFromTheClasspathAndMarked() throws Exception {
        // Saving writes data/levels/L100.lvl; after switching to L001 and back, the saved VIOLET
        // is what loads.
        open(L100.class);
        edt(() -> rolled.editor.logic.env.setSelectedItem(Environment.VIOLET));
        edt(() -> rolled.actionSave.actionPerformed(null));
        assertTrue(new File("data/levels/L100.lvl").exists());
        open(L001.class);
        open(L100.class);
        assertEquals(Environment.VIOLET, rolled.level.getEnvironment());
        JList<Object> list = new JList<>();
        // Once the file exists, the logic box renders L100 on a cyan background.
        assertEquals(Color.CYAN, rolled.editor.logic.box.getRenderer().getListCellRendererComponent(list, L100.class, 0, false, false).getBackground());
    }

    @Test
    public void f_playStartsTheGameInTheLevel() throws Exception {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Writes the game's display setting at the screen size for the game process that play
        // launches.
        Files.writeString(Path.of("iRoll.properties"), "display=" + screen.width + "x" + screen.height + "\n");
        open(L028.class);
        // play starts a separate process; after 10 s, the process whose arguments include both the
        // level property for L028 and -verbose:gc is searched for. A process whose arguments are
        // not known counts as no match.
        rolled.play();
        Thread.sleep(10000);
        Optional<ProcessHandle> game = ProcessHandle.allProcesses()
            .filter(p -> p.info().arguments().map(a -> Arrays.asList(a).containsAll(Arrays.asList("-Dde.welromex.level=L028", "-verbose:gc"))).orElse(false))
            .findFirst();
        assertTrue("game running", game.isPresent());
        // The game process is killed, with up to 10 s allowed for it to exit.
        game.get().destroy();
        game.get().onExit().get(10, TimeUnit.SECONDS);
    }

    @Test
    public void g_placeAnObject() throws Exception {
        open(L100.class);
        mode(Rolled.Mode.ADD);
        edt(() -> rolled.editor.classes.list.setSelectedItem(Coin.class));
        // Placing a coin in ADD mode switches the mode back to SELECT with the new coin as the
        // only selection.
        click(6, 5, 0, 1, BUTTON1);
        assertNotNull(coinAt(6, 5));
        assertEquals(Rolled.Mode.SELECT, rolled.mode);
        assertEquals(Arrays.asList(coinAt(6, 5)), rolled.selected.list);
    }

    @Test
    public void h_selectMoveCopyDeleteAndName() throws Exception {
        open(L100.class);
        mode(Rolled.Mode.ADD);
        edt(() -> rolled.editor.classes.list.setSelectedItem(Coin.class));
        click(6, 5, 0, 1, BUTTON1);
        // The right arrow moves the selected coin one cell, from (6,5) to (7,5).
        key(KeyEvent.VK_RIGHT);
        assertNotNull(coinAt(7, 5));
        mouse(MOUSE_MOVED, 7, 5, 0, 0, NOBUTTON);
        mouse(MOUSE_PRESSED, 7, 5, 0, 1, BUTTON1);
        // Dragging with Alt held copies: the coin stays at (7,5) and a copy lands at (9,5), and
        // Delete then removes that copy.
        mouse(MOUSE_DRAGGED, 9, 5, BUTTON1_DOWN_MASK | ALT_DOWN_MASK, 0, NOBUTTON);
        mouse(MOUSE_RELEASED, 9, 5, ALT_DOWN_MASK, 1, BUTTON1);
        assertNotNull(coinAt(7, 5));
        assertNotNull(coinAt(9, 5));
        key(KeyEvent.VK_DELETE);
        assertNull(coinAt(9, 5));
        click(7, 5, 0, 1, BUTTON1);
        // Uses invokeLater, because the name button opens a modal question that would block
        // invokeAndWait; answer fills it from this thread.
        SwingUtilities.invokeLater(() -> rolled.editor.properties.name.doClick());
        answer("gold", JOptionPane.OK_OPTION);
        assertEquals("gold", coinAt(7, 5).getName());
    }

    @Test
    public void i_walls() throws Exception {
        open(L100.class);
        mode(Rolled.Mode.WALL);
        // With walls added to its right and below, the wall at (2,2) gets shape 2|8.
        click(2, 2, 0, 1, BUTTON1);
        click(3, 2, 0, 1, BUTTON1);
        click(2, 3, 0, 1, BUTTON1);
        assertEquals(2 | 8, rolled.level.getWall(2, 2).shape);
        // The right button removes the wall at (3,2).
        click(3, 2, 0, 1, BUTTON3);
        assertNull(rolled.level.getWall(3, 2));
        edt(() -> rolled.actionToolBuildWall.actionPerformed(null));
        // Building the wall keeps the two placed walls and adds 4 * 95 more, and clearing leaves
        // only the two.
        assertEquals(2 + 4 * 95, rolled.level.gameObjects.walls.size());
        edt(() -> rolled.actionToolClearWall.actionPerformed(null));
        assertEquals(2, rolled.level.gameObjects.walls.size());
    }

    @Test
    public void j_groundDecorationAndHeight() throws Exception {
        open(L100.class);
        mode(Rolled.Mode.GROUND);
        // A right click in GROUND mode hides the cell.
        click(5, 6, 0, 1, BUTTON3);
        assertFalse(rolled.level.isCellVisible(5, 6));
        mode(Rolled.Mode.DECO);
        click(6, 6, 0, 1, BUTTON1);
        // The decoration map is indexed col + row * 96, so cell (6,6) is entry 582.
        assertEquals(1, rolled.level.decorationMap[6 + 6 * 96]);
        mode(Rolled.Mode.HEIGHT);
        edt(() -> rolled.editor.tools.text.setText("2"));
        click(8, 6, 0, 1, BUTTON1);
        // The height map is indexed with a row length of 97: the click on cell (8,6) is checked at
        // entry 9 + 7 * 97 = 688.
        assertEquals(2, rolled.level.heightmap[9 + 7 * 97]);
    }

    @Test
    public void k_marbleStart() throws Exception {
        open(L100.class);
        // A Ctrl double click puts the marble start at the cell's centre, (272, 112).
        click(8, 3, CTRL_DOWN_MASK, 2, BUTTON1);
        assertEquals(8 * 32 + 16, rolled.level.marble.getX());
        assertEquals(3 * 32 + 16, rolled.level.marble.getY());
    }

    @Test
    public void l_resizeShiftsAndDropsObjectsAndKeepsABackup() throws Exception {
        open(L100.class);
        mode(Rolled.Mode.ADD);
        edt(() -> rolled.editor.classes.list.setSelectedItem(Coin.class));
        click(6, 5, 0, 1, BUTTON1);
        mode(Rolled.Mode.ADD);
        click(6, 14, 0, 1, BUTTON1);
        // Resize asks for confirmation and then for four offsets in turn, and it runs through
        // invokeLater because each question is modal.
        SwingUtilities.invokeLater(() -> rolled.actionToolResize.actionPerformed(null));
        answer(null, JOptionPane.YES_OPTION);
        for (String offset : new String[] { "2", "-78", "1", "-82" })
            answer(offset, JOptionPane.OK_OPTION);
        frame();
        // The level before the resize is kept as data/BeforeLastResize.lvl.
        assertTrue(new File("data/BeforeLastResize.lvl").exists());
        assertEquals(20, rolled.level.cols);
        assertEquals(15, rolled.level.rows);
        // The offsets shift objects by 2 columns and 1 row: the coin at (6,5) moves to (8,6),
        // while the one at (6,14) would land on row 15, outside the 15 rows, and is dropped.
        assertNotNull(coinAt(8, 6));
        assertEquals(1, Tools.frequency(rolled.level.gameObjects.all, Coin.class));
        assertEquals(6 * 32 + 16, rolled.level.marble.getX());
    }

    @Test
    public void m_maze() throws Exception {
        open(L100.class);
        SwingUtilities.invokeLater(() -> rolled.actionMaze.actionPerformed(null));
        // Waits without a limit for the maze dialog to show.
        while ((MazeDialog.dialog == null) || !MazeDialog.dialog.isShowing())
            Thread.sleep(20);
        edt(() -> {
            MazeDialog.dialog.cols.setText("7");
            MazeDialog.dialog.rows.setText("5");
            // no goodies, so no money that plating could replace
            MazeDialog.dialog.chance.setText("0");
            MazeDialog.dialog.actionPerformed(new ActionEvent(MazeDialog.dialog, 0, "Generate"));
        });
        frame();
        assertEquals("RollEd (Version: 1.0) - Maze", rolled.getTitle());
        // A maze of 7 × 5 gives a level of 7 * 7 + 2 = 51 columns and 5 * 7 + 2 = 37 rows, with
        // exactly one WinZone.
        assertEquals(7 * 7 + 2, rolled.level.cols);
        assertEquals(5 * 7 + 2, rolled.level.rows);
        assertEquals(1, Tools.frequency(rolled.level.gameObjects.all, WinZone.class));
    }

    @Test
    public void n_viewAndGridSettings() throws Exception {
        open(L100.class);
        edt(() -> {
            rolled.editor.layer.checks[2].doClick();
            rolled.editor.grid.slider.setValue(3);
            rolled.editor.grid.gridX.setText("2");
            // postActionEvent commits the typed grid value, as pressing Enter in the field would.
            rolled.editor.grid.gridX.postActionEvent();
        });
        assertFalse(rolled.level.showLayer[2]);
        assertEquals(2, rolled.level.editorGridX);
        edt(() -> rolled.actionSave.actionPerformed(null));
        // The grid spacing is checked after the save, and with the slider at 3 it reads 7.
        assertEquals(7, rolled.level.editorGridSpacing);
        // Turns layer 2 back on, so the next test does not start with it hidden.
        edt(() -> rolled.editor.layer.checks[2].doClick());
    }

    @Test
    public void o_closeRemembersTheLevel() throws Exception {
        open(L028.class);
        // Closing the window writes the open level into rolled.properties as load=L028.
        rolled.windowClosing(null);
        Properties properties = new Properties();
        properties.load(new FileInputStream("rolled.properties"));
        assertEquals("L028", properties.getProperty("load"));
    }
}
