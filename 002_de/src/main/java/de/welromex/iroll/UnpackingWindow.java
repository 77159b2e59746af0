package de.welromex.iroll;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Simple graphical splash window for the unpack stage.
 */
final class UnpackingWindow extends JFrame {
	/** Status message. */
	private JLabel messageLabel;

	/** Progress indicator. */
	JProgressBar progressBar;

	/**
	 * Creates a new window instance centered on the screen.
	 */
	UnpackingWindow() {
		super("iRoll");
		messageLabel = new JLabel(AudioUnpacker.strings.getString("UNPACKER"));
		messageLabel.setHorizontalAlignment(JLabel.CENTER);
		// The maximum equals the track count plus the sound id count minus 2. With 2 tracks and 10
		// sound ids, the bar ends at 10.
		progressBar = new JProgressBar(0, MusicTrack.values().length + SoundId.values().length - 2);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		mainPanel.setLayout(new BorderLayout());
		mainPanel.add(messageLabel, BorderLayout.CENTER);
		mainPanel.add(progressBar, BorderLayout.SOUTH);
		this.getContentPane().add(mainPanel);
		// remove window title
		this.setUndecorated(true);
		// size it and center it on the screen
		this.setSize(320, 55);
		// Passing null centers the frame on the screen. It must come after setSize so that the
		// final size is used.
		this.setLocationRelativeTo(null);
	}
}
