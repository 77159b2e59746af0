/*
 * Combo box of the logic classes from Logic.getAll, kept in that order and shown by simple name. A
 * row that is not selected turns cyan when Level.exists reports a level of that name and white
 * otherwise. The selected row keeps the selection colours set by the superclass renderer.
 */
package de.welromex.iroll.rolled;

import de.welromex.iroll.Level;
import de.welromex.iroll.Logic;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogicClassComboBox extends JComboBox {
    class Model extends DefaultComboBoxModel {
	Model() {
	    for (Class c : Logic.getAll()) {
		addElement(c);
	    }
	}
    }

    class Renderer extends DefaultListCellRenderer {
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus) {
	    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	    @SuppressWarnings("unchecked")
	    Class<? extends Logic> c = (Class) value;
	    // A null value, as for an empty selection, returns the renderer with the superclass's text
	    // unchanged.
	    if (c == null) return this;
	    String name = c.getSimpleName();
	    setText(name);
	    if (!isSelected) {
		if (Level.exists(name)) {
		    setBackground(Color.CYAN);
		} else {
		    setBackground(Color.WHITE);
		}
	    }
	    return this;
	}
    }

    static final Logger LOG = LoggerFactory.getLogger(LogicClassComboBox.class);

    static {
	LOG.debug("Class {} loaded.", LogicClassComboBox.class.getName());
    }

    public LogicClassComboBox() {
	super();
	setModel(new Model());
	setRenderer(new Renderer());
    }
}
