/*
 * Shows a read-only dialog of text loaded from a UTF-8 resource next to this class. The
 * constructor reads the whole text first, putting any read error into the text itself, then lays
 * out a wrapping text area above a right-aligned OK button that only hides the dialog.
 */
package bradeTec;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.border.EtchedBorder;

/**
 *  Show the Quick tips dialog.
 *  The text is read from a resource file in the resources directory.
 */
public class QuickTipsDlg extends JDialog {

	private static final long serialVersionUID = 7612223730074686395L;

	public QuickTipsDlg(JFrame mainFrame) {
		super(mainFrame,"Quick Tips");
		Container pane = getContentPane();
		String txt = "";
		// The path is relative to this class's package; a missing resource ends in an exception
		// caught below, so the dialog still opens.
		try (InputStream is = QuickTipsDlg.class.getResourceAsStream("resources/quicktips.txt");
				InputStreamReader rd = new InputStreamReader(is,"UTF-8")) {
			char[] buff = new char[1024];
			int n;
			// read returns -1 at end of stream, which ends the loop.
			while ((n = rd.read(buff)) > 0) {
				txt += new String(buff, 0, n);
			}
		} catch (Exception e) {
			// The error is appended after any text already read, so partly read text stays
			// visible.
			txt += "\r\n\r\nError: " + e.getLocalizedMessage();
		}

		pane.setLayout(new BorderLayout(10, 10));
		Container buttons = new Container();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		pane.add(buttons,BorderLayout.SOUTH);
		JTextArea textArea = new JTextArea();
		pane.add(textArea, BorderLayout.CENTER);
		textArea.setEditable(false);
		textArea.setWrapStyleWord(true);
		textArea.setLineWrap(true);
		textArea.setText(txt);
		// The empty labels pad the text area from the edges, with the layout's 10-pixel gaps.
		pane.add(new JLabel(""), BorderLayout.WEST);
		pane.add(new JLabel(""), BorderLayout.EAST);
		pane.add(new JLabel(""), BorderLayout.NORTH);
		textArea.setBorder(new EtchedBorder());
		JButton okbutton = new JButton("OK");
		okbutton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		buttons.add(okbutton);
		setSize(500,350);
	}
	
}
