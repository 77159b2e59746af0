/*
 * Builds the editor side panel for the level held by the given Rolled. Each nested panel groups
 * some Swing controls and acts in one of three ways: it writes straight into rolled.level (grid
 * offsets, layer flags), queues work on rolled.queue (wall cutting), or passes events to rolled as
 * its listener and actions. The Rolled must be stored before any nested panel is built, because
 * their constructors read it. onLoad must be called after each level load: it copies the level's
 * settings into the controls and the controls' view flags back into the level.
 */
package de.welromex.iroll.rolled;

import de.welromex.iroll.Environment;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Editor extends JPanel {
    class AddPanel extends JPanel {
	final GameObjectClassList list = new GameObjectClassList();
	GameObject preview;
	final GameObjectProperties props = new GameObjectProperties();

	AddPanel() {
	    setBorder(BorderFactory.createTitledBorder("game object classes"));
	    setLayout(new BorderLayout());
	    add(list, "North");
	    add(props, "Center");
	}
    }

    /**
     * Slider position i stands for the odd size 2*i+1. With max 10 the labels run 1, 3, ..., 21,
     * while getValue still returns 0..10.
     */
    class BrushSlider extends JSlider {
	BrushSlider(String title, int max) {
	    super(JSlider.HORIZONTAL, 0, max, 0);
	    setBorder(BorderFactory.createTitledBorder(title));
	    setMajorTickSpacing(1);
	    setPaintTicks(true);
	    setSnapToTicks(true);
	    setPaintLabels(true);
	    Hashtable<Integer, JLabel> lables = new Hashtable<Integer, JLabel>();
	    for (int i = 0; i <= max; i++) {
		lables.put(i, new JLabel(Integer.toString(2 * i + 1)));
	    }
	    setLabelTable(lables);
	}
    }

    class GridPanel extends JPanel implements ActionListener, FocusListener {
	BrushSlider slider;
	JTextField gridX;
	JTextField gridY;
	JTextField gridInterlace;

	GridPanel() {
	    slider = new BrushSlider("grid size", 10);
	    slider.setBorder(null);
	    JPanel p = new JPanel();
	    p.setLayout(new GridLayout(0, 3));
	    p.add(gridX = new JTextField("0", 2));
	    p.add(gridY = new JTextField("0", 2));
	    p.add(gridInterlace = new JTextField("1", 2));
	    gridX.setToolTipText("X offset");
	    gridY.setToolTipText("Y offset");
	    gridInterlace.setToolTipText("interlace");
	    // Values are re-read both on Enter and when a field loses focus, so an edit takes effect
	    // even without pressing Enter.
	    gridX.addActionListener(this);
	    gridY.addActionListener(this);
	    gridInterlace.addActionListener(this);
	    gridX.addFocusListener(this);
	    gridY.addFocusListener(this);
	    gridInterlace.addFocusListener(this);
	    setLayout(new BorderLayout());
	    setBorder(BorderFactory.createTitledBorder("grid settings"));
	    add(slider, BorderLayout.CENTER);
	    add(p, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
	    parse();
	}

	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
	    parse();
	}

	/**
	 * Parses interlace, then X, then Y into the level, and the first bad number stops the rest.
	 * For example, a non-numeric X leaves the new interlace set but X and Y unchanged, and only a
	 * warning is logged.
	 */
	void parse() {
	    try {
		rolled.level.editorGridInterlace = Integer.parseInt(gridInterlace.getText());
		rolled.level.editorGridX = Integer.parseInt(gridX.getText());
		rolled.level.editorGridY = Integer.parseInt(gridY.getText());
	    } catch (NumberFormatException nfe) {
		LOG.warn("Ignored illegal number: {}", nfe.getMessage());
	    }
	}
    }

    class LayerPanel extends JPanel implements ItemListener {
	JCheckBox[] checks = new JCheckBox[0];
	JCheckBox grid = new JCheckBox("grid", true);
	JCheckBox cut = new JCheckBox("cut walls", false);
	JCheckBox extras;

	LayerPanel() {
	    cut.addItemListener(this);

	    checks = new JCheckBox[4];
	    checks[0] = new JCheckBox("ground", true);
	    checks[0].addItemListener(this);
	    checks[1] = new JCheckBox("shadows", true);
	    checks[1].addItemListener(this);
	    checks[2] = new JCheckBox("objects", true);
	    checks[2].addItemListener(this);
	    extras = new JCheckBox("extras", false);
	    extras.addItemListener(this);
	    setLayout(new GridLayout(0, 2));
	    setBorder(BorderFactory.createTitledBorder("view"));
	    // Added in reverse index order, so the two-column grid shows objects, shadows, ground,
	    // then grid, cut and extras.
	    add(checks[2]);
	    add(checks[1]);
	    add(checks[0]);
	    add(grid);
	    add(cut);
	    add(extras);
	}

	/**
	 * The cut box is applied later through rolled.queue as a Runnable rather than at once. Any
	 * other source, including extras, only re-copies the ground, shadows and objects boxes
	 * (indices 0 to 2) into level.showLayer.
	 */
	public void itemStateChanged(ItemEvent e) {
	    if (e.getSource() == cut) {
		rolled.queue.add(new Runnable() {
		    public void run() {
			rolled.level.setWallsCut(cut.isSelected());
		    }
		});
		return;
	    }

	    for (int i = 0; i < 3; i++) {
		rolled.level.showLayer[i] = checks[i].isSelected();
	    }
	}

    }

    class LogicPanel extends JPanel {
	final LogicClassComboBox box = new LogicClassComboBox();
	final JButton load;
	final JButton save;
	final JComboBox env;

	LogicPanel() {
	    // Choosing a logic class reaches rolled as an ActionEvent. The environment box gets its
	    // listener later, in the Editor constructor.
	    box.addActionListener(rolled);
	    env = new JComboBox(Environment.values());
	    load = new JButton(rolled.actionLoad);
	    save = new JButton(rolled.actionSave);
	    setLayout(new GridLayout(0, 2));
	    setBorder(BorderFactory.createTitledBorder("level"));
	    add(box);
	    add(env);
	    add(load);
	    add(save);
	    add(new JButton(rolled.actionPlay));
	    add(new JButton(rolled.actionSaveAndPlay));
	}
    }

    class ToolsPanel extends JPanel {
	final JComboBox mode = new JComboBox(Rolled.Mode.values());
	final JTextField text;

	ToolsPanel() {
	    mode.addActionListener(rolled);
	    text = new JTextField("0");
	    text.setToolTipText("Bodenh\u00f6he (Shift+LK/LD)");
	    text.setEnabled(false);
	    setLayout(new GridLayout(0, 2));
	    setBorder(BorderFactory.createTitledBorder("mode & tools"));
	    add(mode);
	    add(text);
	    add(new JButton(rolled.actionToolBuildWall));
	    add(new JButton(rolled.actionToolClearWall));
	    add(new JButton(rolled.actionToolResize));
	    add(new JButton(rolled.actionMaze));
	}

	/**
	 * Throws NumberFormatException for empty or non-numeric text, so callers must handle it.
	 */
	int getTextAsInteger() {
	    return Integer.parseInt(text.getText());
	}
    }

    static final Logger LOG = LoggerFactory.getLogger(Editor.class);
    final BrushSlider brush;
    final GridPanel grid;
    final AddPanel classes;
    final LayerPanel layer;
    final LogicPanel logic;
    final GameObjectProperties properties;
    final Rolled rolled;
    final ToolsPanel tools;

    static {
	LOG.debug("Class {} loaded.", Editor.class.getName());
    }

    public Editor(Rolled rolled) {
	// Must come first: the LogicPanel and ToolsPanel constructors read rolled's actions, which
	// would throw a NullPointerException if rolled were still null.
	this.rolled = rolled;
	brush = new BrushSlider("brush size", 10);
	grid = new GridPanel();
	layer = new LayerPanel();
	logic = new LogicPanel();
	tools = new ToolsPanel();
	classes = new AddPanel();
	properties = new GameObjectProperties();
	logic.env.addActionListener(rolled);
	setPreferredSize(new Dimension(222, 750));
	setBorder(BorderFactory.createTitledBorder("editor"));
	add(logic);
	add(tools);
	add(brush);
	add(grid);
	add(layer);
	add(classes);
	add(properties);
	// Both start hidden, leaving the level, tool, brush, grid and view groups visible.
	classes.setVisible(false);
	properties.setVisible(false);
    }

    public void onLoad(Rolled rolled) {
	Level l = rolled.level;
	logic.env.setSelectedItem(rolled.level.getEnvironment());
	properties.setVisible(false);
	// Pointing the list at the new level makes its renderer count objects in this level; populate
	// then rebuilds the class entries.
	classes.list.level = rolled.level;
	classes.list.populate();
	tools.mode.setSelectedItem(Rolled.Mode.SELECT);
	// View flags go from the controls into the level, so the checkbox choices carry over when
	// another level is loaded.
	l.setWallsCut(layer.cut.isSelected());
	for (int i = 0; i < 3; i++)
	    l.showLayer[i] = layer.checks[i].isSelected();
	// Inverse of the 2*i+1 label mapping: a spacing of 5 selects position 2, whose label is 5.
	grid.slider.setValue((l.editorGridSpacing - 1) / 2);
	grid.gridInterlace.setText(Integer.toString(l.editorGridInterlace));
	grid.gridX.setText(Integer.toString(l.editorGridX));
	grid.gridY.setText(Integer.toString(l.editorGridY));
	// Re-parses the fields just filled from the level, so the level and the fields agree before
	// any user edit.
	grid.parse();
    }

}
