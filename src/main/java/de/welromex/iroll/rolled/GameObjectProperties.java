/*
 * Panel that shows and edits the name, shape and variant of one game object. display copies an
 * object's values into the controls. create builds a new object from the slider positions and the
 * button text, and parseInto writes the same values back into an existing object. register makes
 * the Rolled instance listen to the name button and both sliders.
 */
package de.welromex.iroll.rolled;

import de.welromex.iroll.GameObject;
import de.welromex.iroll.Level;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.KeyStroke;
import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GameObjectProperties extends JPanel {
    /**
     * Pairs a formatted integer field with a slider, and a committed field value moves the slider.
     * The formatter's range stays 0 to 0 until display sets a maximum.
     */
    class TextSlider extends JPanel implements PropertyChangeListener {
	NumberFormatter formatter = new NumberFormatter(NumberFormat.getIntegerInstance());
	JSlider slider;
	JFormattedTextField text;

	TextSlider() {
	    formatter.setMinimum(new Integer(0));
	    formatter.setMaximum(new Integer(0));
	    text = new JFormattedTextField(formatter);
	    slider = new JSlider(0, 9);
	    text.setValue(new Integer(0));
	    text.setColumns(2);

	    text.addPropertyChangeListener(this);
	    // Enter commits valid text, which fires the value change that moves the slider; invalid
	    // text beeps and is selected for retyping.
	    text.getInputMap().put(
		    KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "check");
	    text.getActionMap().put("check", new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
		    if (!text.isEditValid()) { // The text is invalid.
			Toolkit.getDefaultToolkit().beep();
			text.selectAll();
		    } else
			try { // The text is valid,
			    text.commitEdit(); // so use it.
			} catch (ParseException exc) {
			}
		}
	    });

	    slider.setMinimum(0);
	    slider.setValue(0);
	    slider.setMajorTickSpacing(10);
	    slider.setMinorTickSpacing(1);
	    slider.setPaintTicks(true);
	    slider.setSnapToTicks(true);
	    setLayout(new GridLayout(0, 2));
	    add(text);
	    add(slider);
	}

	/**
	 * max is the count minus one. A count of 1 gives max 0, so the control is hidden and zeroed; a
	 * count of 4 gives max 3 and shows it. The slider maximum is set before its value, so a value
	 * above the old maximum is not clamped.
	 */
	void display(int value, int max) {
	    if (max < 1) {
		setVisible(false);
		text.setValue(0);
		slider.setValue(0);
	    } else {
		formatter.setMaximum(new Integer(max));
		text.setValue(value);
		slider.setMaximum(max);
		slider.setValue(value);
		setVisible(true);
	    }
	}

	public void propertyChange(PropertyChangeEvent e) {
	    if ("value".equals(e.getPropertyName())) {
		Number value = (Number) e.getNewValue();
		if (slider != null && value != null) slider.setValue(value.intValue());
	    }
	}
    }

    private static final Logger LOG = LoggerFactory.getLogger(GameObjectProperties.class);

    JLabel info = new JLabel("?");
    JButton name = new JButton("<noname>");
    TextSlider shape = new TextSlider();
    TextSlider variant = new TextSlider();

    static {
	LOG.debug("Class {} loaded.", GameObjectProperties.class.getName());
    }

    public GameObjectProperties() {
	setPreferredSize(new Dimension(200, 190));
	setBorder(BorderFactory.createTitledBorder("properties"));
	setLayout(new GridLayout(0, 1));
	add(info);
	add(new JLabel("name"));
	add(name);
	add(new JLabel("shape"));
	add(shape);
	add(new JLabel("variant"));
	add(variant);
    }

    /**
     * Shape and variant come from the slider positions, not the text fields. The name button's
     * text is used as it stands, including the "<noname>" placeholder.
     */
    GameObject create(Level level, Class<? extends GameObject> c, int x, int y) {
	GameObject go = Tools.create(level, c, x, y, shape.slider.getValue(), variant.slider
		.getValue());
	go.setName(name.getText());
	return go;
    }

    /**
     * For null only info and name are reset, and the shape and variant controls keep their last
     * state. Positions are shown as 32-unit cells, e.g. x=100 shows X=3.
     */
    void display(GameObject go) {
	if (go == null) {
	    info.setText("null");
	    name.setText("<noname>");
	    return;
	}

	StringBuilder builder = new StringBuilder();
	builder.append(go.getClass().getSimpleName());
	builder.append(" (X=");
	builder.append(go.x / 32);
	builder.append(", Y=");
	builder.append(go.y / 32);
	builder.append(")");
	info.setText(builder.toString());
	String s = go.getName();
	name.setText(s != null ? s : "<noname>");
	shape.display(go.getShape(), go.getShapes() - 1);
	variant.display(go.getVariant(), go.getVariants() - 1);
    }

    /**
     * Unlike create, this never writes the "<noname>" placeholder. Any exception from a setter is
     * logged and skips the steps after it.
     */
    void parseInto(GameObject go) {
	try {
	    go.setShape(shape.slider.getValue());
	    go.setVariant(variant.slider.getValue());
	    String s = name.getText();
	    if (!"<noname>".equals(s)) {
		go.setName(s);
	    }
	} catch (Exception e) {
	    LOG.warn("Ignored exception: {}", e.getMessage());
	}
    }

    void register(Rolled rolled) {
	name.addActionListener(rolled);
	shape.slider.addChangeListener(rolled);
	variant.slider.addChangeListener(rolled);
    }
}
