/*
 * Tests what a user does with a loaded set, through menus, mouse events and the play button, by
 * checking where the picture is drawn and which one is shown. Sets are opened with open or
 * openSample, and mouse input is dispatched to the view on the event thread. watch samples the
 * shown picture over time, to tell a running animation from one that stands still. Boxes come from
 * Ui.box, and pictures are told apart by the colors at the middle of the view.
 */
package bradeTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

/**
 * The camera, view, animation, copy and print jobs on a loaded set.
 */
class PoseViewTest extends Ui {

	/** Opens a set and returns its view. */
	private PoseView open(File set) throws Exception {
		load(set);
		return Ui.view(frame);
	}

	/** Two poses, three angles, four frames of 200x150. */
	private PoseView openSample() throws Exception {
		return open(Ui.newSet(dir, 2, 3, 4, 200, 150));
	}

	/**
	 * The event is built and dispatched on the event thread with click count 0, so the view's
	 * listeners get it as they would from the system.
	 */
	private static void mouse(PoseView v, int id, int x, int y, int modifiers) throws Exception {
		Ui.edt(() -> {
			v.dispatchEvent(new MouseEvent(v, id, System.currentTimeMillis(), modifiers, x, y, 0, false));
			return null;
		});
	}

	/**
	 * A move to (300, 300) before the drag gives the view its starting point, so the drag counts
	 * as a move of dx and dy pixels.
	 */
	private static void drag(PoseView v, int modifiers, int dx, int dy) throws Exception {
		mouse(v, MouseEvent.MOUSE_MOVED, 300, 300, 0);
		mouse(v, MouseEvent.MOUSE_DRAGGED, 300 + dx, 300 + dy, modifiers);
	}

	@Test
	void zoomWheelFitAndOriginalSize() throws Exception {
		PoseView view = openSample();
		Rectangle fit = Ui.box(view);
		// Fitted, the picture fills one side of the view and is centred across it, within a pixel.
		assertTrue(fit.height == view.getHeight() || fit.width == view.getWidth(), fit.toString());
		assertEquals(view.getWidth() / 2, fit.x + fit.width / 2, 1);

		Ui.menu(frame, "View", "Zoom Out");
		Rectangle smaller = Ui.box(view);
		assertTrue(smaller.width < fit.width && smaller.height < fit.height);
		Ui.menu(frame, "View", "Zoom In");
		Ui.menu(frame, "View", "Zoom In");
		assertTrue(Ui.box(view).width > fit.width);
		// A wheel rotation of -3 zooms out three steps, from one step above the fit to below it.
		Ui.edt(() -> {
			view.dispatchEvent(new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, 0, 0, 10, 10, 0, false,
					MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -3));
			return null;
		});
		assertTrue(Ui.box(view).width < fit.width);

		Ui.menu(frame, "View", "Fit to window");
		// Fit restores exactly the first box, and 1:1 draws the 200 by 150 picture at its own
		// size.
		assertEquals(fit, Ui.box(view));
		Ui.menu(frame, "View", "Original size (1:1)");
		assertEquals(new Dimension(200, 150), Ui.box(view).getSize());
	}

	@Test
	void panAndRightDragMoveThePictureUpToItsEdge() throws Exception {
		// one picture larger than the view, shown 1:1: red grows with x, green with y
		PoseView view = open(Ui.newSet(dir, 1, 1, 1, 2560, 2560));
		Ui.menu(frame, "View", "Original size (1:1)");
		// Red rises about one step every ten pixels across the 2560-pixel width, so the middle of
		// the picture reads about 127.
		assertEquals(127, Ui.middle(view).getRed(), 1);

		// the picture moves left by 50 pixels, so the middle shows a point 50 pixels further right
		Ui.menu(frame, "View", "Pan Left");
		assertEquals(127 + 5, Ui.middle(view).getRed(), 1);
		// Two Pan Right steps undo the left one and move 50 pixels further, to 127 - 5.
		Ui.menu(frame, "View", "Pan Right");
		Ui.menu(frame, "View", "Pan Right");
		assertEquals(127 - 5, Ui.middle(view).getRed(), 1);
		// Pan Up brings a point 50 pixels lower to the middle, green + 5, and Pan Down returns it.
		Ui.menu(frame, "View", "Pan Up");
		assertEquals(127 + 5, Ui.middle(view).getGreen(), 1);
		Ui.menu(frame, "View", "Pan Down");
		assertEquals(127, Ui.middle(view).getGreen(), 1);
		// A right-button drag moves the picture with the mouse. 100 pixels left shows a point 100
		// pixels further right, red + 10, and 200 pixels down shows a point 200 pixels higher,
		// green - 20.
		drag(view, InputEvent.BUTTON3_DOWN_MASK, -100, 200);
		assertEquals(127 - 5 + 10, Ui.middle(view).getRed(), 1);
		assertEquals(127 - 20, Ui.middle(view).getGreen(), 1);

		// By now the middle shows about x 1330. Forty more steps of 50 would reach 3330, past the
		// 2560-pixel width, so the pan has to stop at the edge.
		for (int i = 0; i < 40; i++)
			Ui.menu(frame, "View", "Pan Left");
		// the right edge of the picture has reached the middle of the view, and stays there
		Rectangle atEdge = Ui.box(view);
		assertEquals(view.getWidth() / 2, atEdge.x + atEdge.width, 1);
		Ui.menu(frame, "View", "Pan Left");
		// One more step leaves the box unchanged.
		assertEquals(atEdge, Ui.box(view));
	}

	@Test
	void turnsDragsAndPoseSteps() throws Exception {
		PoseView view = openSample();
		assertEquals(Ui.id(0, 1, 1), Ui.middle(view).getBlue());
		// Turn right changes the last argument of the expected id, and Turn down and Turn up the
		// middle one.
		Ui.menu(frame, "Camera", "Turn right");
		assertEquals(Ui.id(0, 1, 2), Ui.middle(view).getBlue());
		Ui.menu(frame, "Camera", "Turn down");
		assertEquals(Ui.id(0, 2, 2), Ui.middle(view).getBlue());
		Ui.menu(frame, "Camera", "Turn up");
		Ui.menu(frame, "Camera", "Turn up");
		assertEquals(Ui.id(0, 0, 2), Ui.middle(view).getBlue());
		Ui.menu(frame, "Camera", "Turn left");
		Ui.menu(frame, "Camera", "Turn left");
		// the frames go all round: left of the first is the last
		assertEquals(Ui.id(0, 0, 4), Ui.middle(view).getBlue());
		// a step is 90 degrees, half a degree a pixel
		drag(view, InputEvent.BUTTON1_DOWN_MASK, 180, -120);
		// 180 pixels across are 90 degrees, one step right, from the fourth frame round to the
		// first. 120 pixels up are 60 degrees, which ends one height step on.
		assertEquals(Ui.id(0, 1, 1), Ui.middle(view).getBlue());

		// Prev. Pose at the first pose stays where it is, and so does Next Pose at the second, the
		// last of two.
		Ui.menu(frame, "Camera", "Prev. Pose");
		assertEquals(Ui.id(0, 1, 1), Ui.middle(view).getBlue());
		Ui.menu(frame, "Camera", "Next Pose");
		assertEquals(Ui.id(1, 1, 1), Ui.middle(view).getBlue());
		Ui.menu(frame, "Camera", "Next Pose");
		assertEquals(Ui.id(1, 1, 1), Ui.middle(view).getBlue());
		Ui.menu(frame, "Camera", "Turn right");
		Ui.menu(frame, "Camera", "Turn down");
		// The first Reset turns the camera back but keeps pose 1; a second Reset returns to pose
		// 0.
		Ui.menu(frame, "Camera", "Reset");
		assertEquals(Ui.id(1, 1, 1), Ui.middle(view).getBlue());
		Ui.menu(frame, "Camera", "Reset");
		assertEquals(Ui.id(0, 1, 1), Ui.middle(view).getBlue());
	}

	/** The ids shown over half a second. */
	private static List<Integer> watch(PoseView view) throws Exception {
		// Five samples taken 100 milliseconds apart; a single distinct value means the picture
		// stood still.
		Integer[] ids = new Integer[5];
		for (int i = 0; i < ids.length; i++) {
			Thread.sleep(100);
			ids[i] = Ui.middle(view).getBlue();
		}
		return Arrays.asList(ids);
	}

	@Test
	void playStopSpeedAndAnimationSizes() throws Exception {
		// pictures larger than their thumbnails, zoomed in and panned by the user
		PoseView view = open(Ui.largeSet(dir));
		CurrentPose pose = view.getCurrentPose();
		// Waits for the full 800-pixel image, so that the zoom and pan below act on it and not on
		// the thumbnail.
		Ui.waitFor(() -> pose.getImageSize(view.new Notify()).width == 800);
		Ui.menu(frame, "View", "Zoom In");
		Ui.menu(frame, "View", "Pan Up");
		Rectangle zoomed = Ui.box(view);
		int green = Ui.middle(view).getGreen();

		JToggleButton play = Ui.find(frame.getContentPane(), JToggleButton.class, b -> true);
		Ui.edt(() -> {
			// The click turns play on from the event thread, and while playing the view takes
			// thumbnails only.
			play.doClick(0);
			return null;
		});
		assertTrue(view.isThumbOnly());
		// the arrows change the speed while it turns: faster, then seven steps back to a stop
		for (int i = 0; i < 4; i++)
			Ui.menu(frame, "Camera", "Turn right");
		assertTrue(watch(view).stream().distinct().count() > 1);
		for (int i = 0; i < 7; i++)
			Ui.menu(frame, "Camera", "Turn left");
		// Gives the last step time to end before the sampling starts.
		Thread.sleep(100);
		assertEquals(1, watch(view).stream().distinct().count());

		// the thumbnail comes out at the picture's size and place
		assertEquals(zoomed, Ui.box(view));
		assertEquals(green, Ui.middle(view).getGreen(), 1);
		// Fit to window draws the thumbnail smaller than the zoomed box, Thumbnail size draws it
		// at its own pixel size, and Keep current pan & zoom returns to the zoomed box.
		Ui.menu(frame, "Camera", "Animation size", "Fit to window");
		Rectangle fitted = Ui.box(view);
		assertTrue(fitted.width < zoomed.width);
		Ui.menu(frame, "Camera", "Animation size", "Thumbnail size");
		// While playing, the size reported for the current picture is the thumbnail's.
		Dimension thumb = pose.getImageSize(view.new Notify());
		assertTrue(thumb.width < 800);
		assertEquals(thumb, Ui.box(view).getSize());
		Ui.menu(frame, "Camera", "Animation size", "Keep current pan & zoom");
		assertEquals(zoomed, Ui.box(view));

		// Seven steps right start the turning again. A second click then stops it, ends
		// thumbnail-only drawing and clears the toggle.
		for (int i = 0; i < 7; i++)
			Ui.menu(frame, "Camera", "Turn right");
		assertTrue(watch(view).stream().distinct().count() > 1);
		Ui.edt(() -> {
			play.doClick(0);
			return null;
		});
		assertTrue(!view.isThumbOnly() && !play.isSelected());
		assertEquals(1, watch(view).stream().distinct().count());
	}

	@Test
	void copyPutsTheShownImageOnTheClipboard() throws Throwable {
		PoseView view = openSample();
		Ui.menu(frame, "Camera", "Next Pose");
		Ui.menu(frame, "View", "Copy to clipboard");
		// The clipboard holds the very image object of the current pose, which is the second
		// pose's picture, as its blue shows.
		Object copied = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
		assertSame(view.getCurrentPose().getImage(null), copied);
		assertEquals(Ui.id(1, 1, 1), ((BufferedImage) copied).getRGB(0, 0) & 0xff);
	}

	@Test
	void printFitsThePageAndTheDialogsOpen() throws Exception {
		PoseView view = openSample();
		// The view is zoomed in first, and the print still fits the whole picture to the page.
		Ui.menu(frame, "View", "Zoom In");
		PageFormat page = new PageFormat();
		BufferedImage paper = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
		// Only page 0 exists.
		assertEquals(Printable.PAGE_EXISTS, view.print(paper.createGraphics(), page, 0));
		assertEquals(Printable.NO_SUCH_PAGE, view.print(paper.createGraphics(), page, 1));
		Rectangle printed = Ui.box(paper);
		// 200x150 fitted to the imageable width, centred in its height
		int w = (int) page.getImageableWidth();
		// 200 by 150 has a height 0.75 times its width, so the printed height is w * 0.75 and the
		// top sits halfway down the imageable height left over.
		assertEquals(new Rectangle((int) page.getImageableX(), (int) (page.getImageableY() + (page.getImageableHeight() - w * 0.75) / 2),
				w, (int) (w * 0.75)), printed);

		// Each item is opened with menuLater, since these dialogs are modal. The first showing
		// window not open before is taken, checked not to be the frame, and hidden.
		for (String item : new String[] { "Print", "Page Setup ...", "Printer Setup ..." }) {
			List<Window> before = Arrays.asList(Window.getWindows());
			Ui.menuLater(frame, "File", item);
			Window dlg = Ui.waitFor(() -> {
				for (Window w2 : Window.getWindows())
					if (w2.isShowing() && !before.contains(w2))
						return w2;
				return null;
			});
			assertNotEquals(frame, dlg);
			Ui.hide(dlg);
		}
	}
}
