/*
 * Builds a 1024x120 panel titled "minidoc" that shows German help text for the editor: mouse and
 * key shortcuts on the west side and the S, W, A, G and H editing modes on the east side.
 */
package de.welromex.iroll.rolled;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Options extends JPanel {
  static final Logger LOG = LoggerFactory.getLogger(Options.class);

  public Options() {
    setLayout(new BorderLayout());
    setPreferredSize(new Dimension(1024, 120));
    setBorder(BorderFactory.createTitledBorder("minidoc"));

    // The labels use HTML so that <br> breaks lines; "West" and "East" are the BorderLayout
    // constraint strings for the two sides.
    add(new JLabel("<html>" + "DON'T PANIC :) Einfach alles ausprobieren! Oft speichern!<br>"
        + "LK = Linksklick, RDK = Rechtsdoppelklick, LD = Linksdrag, etc.<br>RK und Pfeiltasten scrollen.<br>"
        + "Strg+LDK versetzt den Kugelstartpunkt.<br>TIP: 'build walls' baut automatisch Wände an allen Bodenrändern!</html>"), "West");

    add(new JLabel("<html>"
        + "S wechselt in den SELECT-Modus: (Strg+)LK/D selektiert, LD oder Pfeiltasten verschieben, Alt+LD klont,<br>"
        + "W in den WALL-Modus: LK/D erzeugt Wände, RK/D löscht,<br>"
        + "A in den ADD-Modus: LK platziert ein neues Objekt,<br>"
        + "G in den GROUND-Modus: LK/D setzt den Boden auf sichtbar, RK/D auf unsichtbar,<br>"
        + "H in den HEIGHT-Modus: Mausrad hebt und senkt den Boden, LK ebnet auf den Wert des Textfeldes links.</html>"), "East");
  }

  static {
    LOG.debug("Class {} loaded.", Options.class.getName());
  }
}
