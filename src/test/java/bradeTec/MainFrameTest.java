/*
 * Tests the main window held in the inherited frame, with its menus, link bar, memory list and
 * control buttons, and each entry of the Help menu. Tests that click a link run only where no
 * browser can be opened, because only then is a message naming the link shown.
 */
package bradeTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * The main window as the start opens it, and its Help menu.
 */
class MainFrameTest extends Ui {

	/** Where a browser can open, a click on a link shows no message; that can't be tested here. */
	private static void assumeNoBrowser() {
		// assumeFalse skips the calling test, rather than failing it, where the desktop can
		// browse, since URLLabel.showInBrowser would then open the page instead of showing its
		// message.
		Assumptions.assumeFalse(Desktop.isDesktopSupported()
				&& Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
	}

	@Test
	void startOpensTheMainWindow() throws Exception {
		assertEquals("Pose Viewer 1.0", frame.getTitle());
		List<String> menus = new ArrayList<>();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			menus.add(frame.getJMenuBar().getMenu(i).getText());
		assertEquals(List.of("File", "Camera", "View", "Help"), menus);
		List<String> links = new ArrayList<>();
		// The predicate records each label's text and answers false, since add returns true, so no
		// label is picked and all six are collected in order.
		Ui.find(frame.getContentPane(), URLLabel.class, l -> links.add(l.getText()) && false);
		assertEquals(6, links.size());
		assertEquals("Female Anatomy for Artist", links.get(0));
		// Labels after the first carry the ' | ' separator that URLLabel puts before the text, and
		// \W+ matches it.
		assertTrue(links.get(1).matches("\\W+Human Anatomy for Artist"), links.get(1));
		// Only the list that is showing is taken.
		JList<?> memory = Ui.find(frame.getContentPane(), JList.class, l -> l.isShowing());
		assertTrue(memory.getModel().getElementAt(0).toString().startsWith("Total memory:"));
		ControlPane control = Ui.find(frame.getContentPane(), ControlPane.class, c -> c.isShowing());
		List<String> buttons = new ArrayList<>();
		Ui.find(control, JButton.class, b -> buttons.add(b.getText()) && false);
		// The order is the one in which ControlPane adds its buttons. The Play/Stop toggle is a
		// JToggleButton, not a JButton, so it is not among them.
		assertEquals(List.of("Reset", "Prev. Pose", "Next Pose", "Turn left", "Turn right", "Turn up", "Turn down"),
				buttons);
		assertEquals("Play/Stop", Ui.find(control, JToggleButton.class, b -> true).getText());
		// with no set, the animation sizes have no view to act on
		assertFalse(Ui.menuItem(frame, "Camera", "Animation size", "Fit to window").isEnabled());
	}

	@Test
	void controlsShowsTheHelpPageAndItsLink() throws Exception {
		Ui.menu(frame, "Help", "Controls");
		HelpWindow help = Ui.window(HelpWindow.class);
		JEditorPane page = Ui.find(help, JEditorPane.class, p -> true);
		String html = Ui.edt(() -> page.getText());
		assertFalse(html.contains("Error:"), html);
		assertTrue(html.contains("Right button drag"), html);

		assumeNoBrowser();
		Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
		assertTrue(m.find());
		URL url = new URL(m.group(1));
		// The link is activated on the event thread through invokeLater, so the test thread stays
		// free to read the modal message that follows.
		SwingUtilities.invokeLater(() -> page.fireHyperlinkUpdate(
				new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, url)));
		assertTrue(Ui.message().contains(url.toString()));
	}

	@Test
	void quickTipsShowsTheTips() throws Exception {
		Ui.menu(frame, "Help", "Quick Tips ...");
		QuickTipsDlg tips = Ui.window(QuickTipsDlg.class);
		String text = Ui.find(tips, JTextArea.class, t -> true).getText();
		assertTrue(text.contains("Ctrl+O"), text);
		assertFalse(text.contains("Error:"), text);
	}

	@Test
	void aboutShowsItsTwoLinks() throws Exception {
		Ui.menuLater(frame, "Help", "About ...");
		AboutDlg about = Ui.window(AboutDlg.class);
		List<String> links = new ArrayList<>();
		Ui.find(about, URLLabel.class, l -> links.add(l.getText()) && false);
		assertEquals(List.of("author.example", "www.client.example"), links);
		Ui.hide(about);
	}

	@Test
	void memoryInformationOpens() throws Exception {
		Ui.menuLater(frame, "Help", "Memory Information");
		JDialog dlg = Ui.window(JDialog.class);
		assertEquals("Memory infomation", dlg.getTitle());
		JList<?> list = Ui.find(dlg, JList.class, l -> true);
		// The dialog lists eight lines, and the sixth of them gives the used memory.
		assertEquals(8, list.getModel().getSize());
		assertTrue(list.getModel().getElementAt(5).toString().startsWith("Used Memory:"));
		Ui.hide(dlg);
	}

	@Test
	void linkBarClickNamesTheUrlWhereNoBrowserOpens() throws Exception {
		assumeNoBrowser();
		URLLabel link = Ui.find(frame.getContentPane(), URLLabel.class, l -> l.getText().endsWith("Free 3D Tutorials"));
		// A single left click at (5, 5), posted to the event thread, reaches URLLabel's
		// mouseClicked. With no browser, that shows a message naming the label's URL.
		SwingUtilities.invokeLater(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		assertTrue(Ui.message().contains("http://www.link5.example/"));
	}
}
