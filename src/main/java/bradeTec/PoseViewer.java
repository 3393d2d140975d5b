/*
 * Builds the main window on the Swing event thread, sizes it to 1280 by 800 and shows it.
 */
package bradeTec;

import javax.swing.SwingUtilities;

/**
 * Starts the pose viewer.
 */
public class PoseViewer {

	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				MainFrame frame = new MainFrame();
				frame.setSize(1280, 800);
				frame.setVisible(true);
			}
		});
	}
}
