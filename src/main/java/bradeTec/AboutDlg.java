/*
 * Builds a non-modal "About" dialog owned by the main frame: an icon on the left, and in the
 * centre a heading, a one-column block of detail lines with a link label, and a "Created for" row
 * with a second link. An Ok button at the bottom hides the dialog.
 */
package bradeTec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 *
 * AboutDlg shows a general information about application
 */
public class AboutDlg extends JDialog{
	private static final long serialVersionUID = 3143918154833915939L;

	public AboutDlg(JFrame mainFrame) {
		super(mainFrame, "About Pose Viewer");
		
		Container ctr = getContentPane();
		// The 20-pixel horizontal gap separates the icon from the text block.
		ctr.setLayout(new BorderLayout(20, 0));
		ctr.add(new JLabel(ControlActions.loadIcon("poseView.png")), BorderLayout.WEST);
		// The empty label gives the 20-pixel gap something to sit against, so the text keeps a
		// right margin.
		ctr.add(new JLabel(""), BorderLayout.EAST);
		Container sub = new Container();
		sub.setLayout(new BorderLayout(0, 20));
		sub.add(new JLabel("About Pose Viewer 1.1"), BorderLayout.NORTH);
		Container det = new Container();
		URLLabel url;
		// Zero rows with one column lets the grid take any number of lines, each given the same
		// height.
		det.setLayout(new GridLayout(0, 1));
		det.add(new JLabel("(C) 2009-2011 Example Software - Jan Sample "));
		det.add(new JLabel("Sample Street 1, "));
		det.add(new JLabel("PSC 00000, Sample Country,"));
		det.add(new JLabel("ICO 00000000"));
		det.add(url = new URLLabel("author.example", "http://author.example", true, null));
		url.setForeground(new Color(0, 100, 255));
		sub.add(det, BorderLayout.CENTER);
		Container crt = new Container();
		crt.setLayout(new BorderLayout());
		crt.add(new JLabel("Created for "), BorderLayout.WEST);
		url = new URLLabel("www.client.example", "http://www.client.example", true, null);
		url.setForeground(new Color(0, 100, 255));
		crt.add(url, BorderLayout.CENTER);
		sub.add(crt, BorderLayout.SOUTH);
		Container bot = new Container();
		bot.setLayout(new FlowLayout());
		JButton okbut = new JButton("Ok");
		bot.add(okbut);
		okbut.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hides rather than disposes, so the same dialog instance can be shown again.
				setVisible(false);
			}
		});
		ctr.add(sub, BorderLayout.CENTER);
		ctr.add(bot, BorderLayout.SOUTH);
		// A fixed size is set instead of packing to the content.
		setSize(500, 250);
	}
	 
}
