/*
 * Combo box listing the game object classes that Classes.find reports in the gameobject package,
 * sorted by simple name, with Wall and Shadow left out. The box serves as its own comparator for
 * that sort. Once level is set, its renderer shows each simple name followed by how many objects
 * of that class the level holds, as in "Name [3]".
 */
package de.welromex.iroll.rolled;

import de.zenrarix.util.Classes;
import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;
import de.welromex.iroll.gameobject.Shadow;
import de.welromex.iroll.gameobject.Wall;

import java.awt.Component;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.MutableComboBoxModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameObjectClassList extends JComboBox implements Comparator<Class> {
    class Renderer extends DefaultListCellRenderer {
	StringBuffer buffer = new StringBuffer();

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus) {
	    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	    // One buffer is shared by every rendered cell, so it is cleared before each use.
	    buffer.setLength(0);
	    @SuppressWarnings("unchecked")
	    Class<GameObject> c = (Class) value;
	    // A null value, as for an empty selection, keeps the text set by the superclass.
	    if (c == null) return this;
	    buffer.append(c.getSimpleName());
	    if (level != null) {
		buffer.append(" [");
		buffer.append(Tools.frequency(level.gameObjects.all, c));
		buffer.append("]");
	    }
	    setText(buffer.toString());
	    return this;
	}
    }

    static final Logger LOG = LoggerFactory.getLogger(GameObjectClassList.class);

    Level level;

    static {
	LOG.debug("Class {} loaded.", GameObjectClassList.class.getName());
    }

    public GameObjectClassList() {
	super();
	setRenderer(new Renderer());
	// Runs first with level still null; Editor.onLoad sets level and calls populate again.
	populate();
    }

    @SuppressWarnings("unchecked")
    void populate() {
	// A fresh model is built and installed at the end. If the scan throws, a warning is logged and
	// the model is installed with whatever was added before the failure, possibly nothing.
	MutableComboBoxModel model = new DefaultComboBoxModel();
	String packageName = "de.welromex.iroll.gameobject";
	try {
	    Class[] classes = Classes.find(packageName, GameObject.class);
	    Arrays.sort(classes, this);
	    for (Class c : classes) {
		if (c == Wall.class || c == Shadow.class) continue;
		model.addElement(c);
	    }
	} catch (Exception e) {
	    LOG.warn("Getting logic classes failed!", e);
	}
	setModel(model);
    }

    @Override
    public int compare(Class o1, Class o2) {
	return o1.getSimpleName().compareTo(o2.getSimpleName());
    }

}
