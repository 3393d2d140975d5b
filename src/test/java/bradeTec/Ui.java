package bradeTec;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the program as a user does: starts it, picks menu items, waits for dialogs, paints the
 * view into an image, and writes the image sets the tests open. Each test that extends it starts
 * with the main window open and a folder for its files.
 */
abstract class Ui {

	@TempDir
	File dir;

	MainFrame frame;

	@BeforeEach
	void startProgram() throws Exception {
		frame = start();
	}

	@AfterEach
	void closeWindows() throws Exception {
		closeAll();
	}

	/** Opens a pose definition as File > Open does. */
	void load(File f) throws Exception {
		edt(() -> {
			frame.loadImages(f);
			return null;
		});
	}

	/** Starts the program through its main() and returns the window it opens. */
	static MainFrame start() throws Exception {
		List<Frame> before = Arrays.asList(Frame.getFrames());
		PoseViewer.main(new String[0]);
		return waitFor(() -> {
			for (Frame f : Frame.getFrames())
				if (f instanceof MainFrame && f.isShowing() && !before.contains(f))
					return (MainFrame) f;
			return null;
		});
	}

	/** Closes every window the test left open. */
	static void closeAll() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	/** Polls c on the event thread until it gives a value that is neither null nor false. */
	static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 500; i++) {
			T v = edt(c);
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			Thread.sleep(20);
		}
		fail("timed out");
		return null;
	}

	static <T> T edt(Callable<T> c) throws Exception {
		List<T> res = new ArrayList<>();
		List<Exception> err = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				res.add(c.call());
			} catch (Exception e) {
				err.add(e);
			}
		});
		if (!err.isEmpty())
			throw err.get(0);
		return res.get(0);
	}

	/** Finds the item of a menu path such as "View", "Zoom In". */
	static JMenuItem menuItem(MainFrame f, String... path) {
		Container menu = f.getJMenuBar();
		JMenuItem item = null;
		for (String name : path) {
			item = find(menu, JMenuItem.class, m -> name.equals(m.getText()));
			menu = ((item instanceof JMenu) ? ((JMenu) item).getPopupMenu() : null);
		}
		return item;
	}

	/** Picks a menu item and waits for its action. */
	static void menu(MainFrame f, String... path) throws Exception {
		edt(() -> {
			menuItem(f, path).doClick(0);
			return null;
		});
	}

	/** Picks a menu item whose action opens a modal dialog; returns at once. */
	static void menuLater(MainFrame f, String... path) {
		SwingUtilities.invokeLater(() -> menuItem(f, path).doClick(0));
	}

	static <T extends Component> T find(Container c, Class<T> cls, Predicate<T> p) {
		for (Component child : c.getComponents()) {
			if (cls.isInstance(child) && p.test(cls.cast(child)))
				return cls.cast(child);
			if (child instanceof Container) {
				T r = find((Container) child, cls, p);
				if (r != null)
					return r;
			}
		}
		return null;
	}

	/** The showing window of the given class, or null; call on the event thread. */
	static <T extends Window> T showing(Class<T> cls) {
		for (Window w : Window.getWindows())
			if (cls.isInstance(w) && w.isShowing())
				return cls.cast(w);
		return null;
	}

	/** Waits for a showing dialog of the given class. */
	static <T extends Window> T window(Class<T> cls) throws Exception {
		return waitFor(() -> showing(cls));
	}

	/** Waits for a message box, closes it and returns its text. */
	static String message() throws Exception {
		JOptionPane pane = waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane p = find((JDialog) w, JOptionPane.class, x -> true);
					if (p != null)
						return p;
				}
			return null;
		});
		hide(SwingUtilities.getWindowAncestor(pane));
		return String.valueOf(pane.getMessage());
	}

	static void hide(Window w) throws Exception {
		edt(() -> {
			w.setVisible(false);
			return null;
		});
	}

	/** Waits until the frame shows a pose view. */
	static PoseView view(MainFrame f) throws Exception {
		return waitFor(() -> find(f.getContentPane(), PoseView.class, v -> v.isShowing() && v.getWidth() > 0));
	}

	/** Paints the component into an image on a black background. */
	static BufferedImage shot(Component c) throws Exception {
		return edt(() -> {
			BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			c.paint(g);
			g.dispose();
			return img;
		});
	}

	/** The colour at the middle of the painted view. */
	static Color middle(Component c) throws Exception {
		BufferedImage img = shot(c);
		return new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
	}

	/** The bounds of what is not black in the painted component. */
	static Rectangle box(Component c) throws Exception {
		return box(shot(c));
	}

	/** The bounds of what is not black in the image. */
	static Rectangle box(BufferedImage img) {
		Rectangle r = null;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if ((img.getRGB(x, y) & 0xffffff) != 0) {
					if (r == null)
						r = new Rectangle(x, y, 1, 1);
					else
						r.add(new Rectangle(x, y, 1, 1));
				}
		return r;
	}

	/**
	 * Writes an image whose red grows with x and green with y, and whose blue is its id, so
	 * the colour tells which image and which point of it are shown.
	 */
	static void image(File f, int w, int h, int id) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, new Color(x * 255 / w, y * 255 / h, id).getRGB());
		ImageIO.write(img, "png", f);
	}

	/** The id of the image of a new-format set made by newSet. */
	static int id(int pose, int angle, int frame) {
		return 20 + pose * 100 + angle * 20 + frame;
	}

	/**
	 * Writes a new-format set named set.xml: poses times angles times frames images of w x h,
	 * frames numbered from 1 and named p{pose}a{angle}_{frame, two digits}.png.
	 */
	static File newSet(File dir, int poses, int angles, int frames, int w, int h) throws Exception {
		StringBuilder xml = new StringBuilder("<poses><title>Sample</title>");
		for (int p = 0; p < poses; p++) {
			xml.append("<pose><range from=\"1\" to=\"" + frames + "\"/><angles>");
			for (int a = 0; a < angles; a++) {
				xml.append("<angle filename=\"p" + p + "a" + a + "_##.png\"/>");
				for (int fr = 1; fr <= frames; fr++)
					image(new File(dir, String.format("p%da%d_%02d.png", p, a, fr)), w, h, id(p, a, fr));
			}
			xml.append("</angles></pose>");
		}
		return write(dir, "set.xml", xml + "</poses>");
	}

	/**
	 * Writes large.xml: 100 entries of four 800x600 frames, big1.png to big4.png with ids 50 to
	 * 80, with more pixels each than their share of the test heap, so their thumbnails are smaller.
	 */
	static File largeSet(File dir) throws Exception {
		StringBuilder xml = new StringBuilder("<poses><pose><range from=\"1\" to=\"4\"/><angles>");
		for (int i = 0; i < 25; i++)
			xml.append("<angle filename=\"big#.png\"/>");
		for (int i = 1; i <= 4; i++)
			image(new File(dir, "big" + i + ".png"), 800, 600, 40 + i * 10);
		return write(dir, "large.xml", xml + "</angles></pose></poses>");
	}

	static File write(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		Files.writeString(f.toPath(), text);
		return f;
	}
}
