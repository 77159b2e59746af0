/*
 * Modal dialog asking for maze columns, rows, seed and chance. showDialog reuses one static
 * instance, built on first use for the frame of the given component. Because the dialog is modal,
 * showDialog blocks until it is hidden, and the caller then reads the static generate flag and the
 * text fields. Field contents carry over between calls because the same dialog is reused.
 */
package de.welromex.iroll.rolled;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class MazeDialog extends JDialog implements ActionListener {
    static MazeDialog dialog;

    static boolean generate;

    public static void showDialog(Component frameComp) {
	// Reset on every call, so Cancel or closing the window leaves it false.
	generate = false;
	Frame frame = JOptionPane.getFrameForComponent(frameComp);
	// The frame is used only on the first call; later calls keep the first owner.
	if (dialog == null) {
	    dialog = new MazeDialog(frame);
	}
	dialog.setVisible(true);
    }

    JTextField chance, cols, rows, seed;

    private MazeDialog(Frame frame) {
	super(frame, "Generate maze", true);

	JButton cancelButton = new JButton("Cancel");
	cancelButton.addActionListener(this);
	JButton setButton = new JButton("Generate");
	// Matches the text that actionPerformed tests. Cancel keeps its default command, which is its
	// label.
	setButton.setActionCommand(setButton.getText());
	setButton.addActionListener(this);
	// Pressing Enter in the dialog triggers Generate.
	getRootPane().setDefaultButton(setButton);

	JPanel listPane = new JPanel();
	listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));

	cols = new JTextField(3);
	cols.setText("9");
	JLabel label = new JLabel("Spalten (cols)");
	label.setLabelFor(cols);
	listPane.add(label);
	listPane.add(Box.createRigidArea(new Dimension(0, 5)));
	listPane.add(cols);

	rows = new JTextField(3);
	rows.setText("9");
	label = new JLabel("Zeilen (rows)");
	label.setLabelFor(rows);
	listPane.add(label);
	listPane.add(rows);

	seed = new JTextField(17);
	seed.setText("");
	label = new JLabel("Zufallsaat (seed)");
	label.setLabelFor(seed);
	listPane.add(label);
	listPane.add(seed);

	chance = new JTextField(5);
	chance.setText(Double.toString(1.0));
	label = new JLabel("Punkteregen (chance)");
	label.setLabelFor(chance);
	listPane.add(label);
	listPane.add(chance);

	listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	JPanel buttonPane = new JPanel();
	buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
	buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
	buttonPane.add(Box.createHorizontalGlue());
	buttonPane.add(cancelButton);
	buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
	buttonPane.add(setButton);

	Container contentPane = getContentPane();
	contentPane.add(listPane, BorderLayout.CENTER);
	contentPane.add(buttonPane, BorderLayout.PAGE_END);
	pack();
	setLocationRelativeTo(null);
    }

    /**
     * Either button hides the dialog, which lets the blocked showDialog return; only Generate sets
     * the flag.
     */
    public void actionPerformed(ActionEvent e) {
	if ("Generate".equals(e.getActionCommand())) {
	    generate = true;
	}
	dialog.setVisible(false);
    }
}
