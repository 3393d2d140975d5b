package bradeTec;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A label showing a link; a click opens the link in the system browser.
 */
public class URLLabel extends JLabel {

	private static final long serialVersionUID = 6318746532983316245L;

	/**
	 * @param text Text shown.
	 * @param url The link.
	 * @param first True for the first label of a row; the others show a separator before the text.
	 * @param owner Window over which a message is shown when no browser can be opened.
	 */
	public URLLabel(String text, final String url, boolean first, final JFrame owner) {
		super(first ? text : " | " + text);
		setForeground(new Color(150, 200, 255));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showInBrowser(url, owner);
			}
		});
	}

	/**
	 * Opens the URL in the system browser. Where no browser can be opened, says so in a message.
	 * @param url The link.
	 * @param owner Window over which the message is shown, may be null.
	 */
	public static void showInBrowser(String url, JFrame owner) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			JOptionPane.showMessageDialog(owner, "Unable to open a web browser. Please visit " + url);
		}
	}
}
