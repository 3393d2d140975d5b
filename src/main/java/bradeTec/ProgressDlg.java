package bradeTec;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressDlg extends JDialog implements ProgressInfo {

	private static final long serialVersionUID = -6308350590089405390L;
	private JProgressBar progress;
	private volatile boolean canceled;

	/**
	 * Information about the progress in a dialog.
	 * @param owner The owner window.
	 * @param title The dialog title.
	 */
	public ProgressDlg(JFrame owner, String title) {
		super(owner,title);
		Container pane = getContentPane();
		// One column with any number of rows: the progress bar above the cancel area.
		pane.setLayout(new GridLayout(0,1));
		pane.add(progress = new JProgressBar());
		Container cancelArea = new Container();
		pane.add(cancelArea);
		cancelArea.setLayout(new FlowLayout(FlowLayout.CENTER));
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel only sets a flag. The next setProgressInfo() call turns it into an
				// exception.
				canceled = true;
			}
		});
		cancelArea.add(cancelButton);
		setSize(new Dimension(300,100));
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				canceled = true;
			}
		});
		reset();
	}
	
	public void reset() {
		canceled = false;
	}
	
	private class SetProgressRunnable implements Runnable {
		private int cur,max;
		
		public void run() {
	        progress.setMaximum(max);
	        progress.setValue(cur);
		}
		
		public SetProgressRunnable(int cur, int max) {
			this.cur = cur;
			this.max = max;
		}
	}

	public class CanceledException extends Exception {
		private static final long serialVersionUID = 9044848240894604122L;
		
		/**
		 * Exception thrown when the user cancels the operation.
		 */
		public CanceledException() {
			super("Operation has been canceled");
		}
	}
	
	/**
	 * Called by external code to update the progress status.
	 * @param cur The current progress.
	 * @param max The last progress item number.
	 * @throws CanceledException if the user has canceled the operation.
	 */
	public void setProgressInfo(int cur, int max)  throws CanceledException {
		// The bar is updated on the event dispatch thread, since callers may run elsewhere. The
		// update is queued even when the call then throws.
		SwingUtilities.invokeLater(new SetProgressRunnable(cur,max));
		if (canceled) {
			// The flag is cleared before throwing, so one cancel produces exactly one
			// CanceledException.
			canceled = false;
			throw new CanceledException();
		}
	}
}
