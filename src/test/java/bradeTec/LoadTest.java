/*
 * Tests the opening of pose sets in the inherited frame, with files written to the inherited dir.
 * Each window test loads a set with load, with loadImages or with a drop. It then checks the
 * window title, the message shown, or the blue component at the middle of the pose view, which
 * tells the pictures apart. The last three tests leave the window out: two read a set through
 * PoseLoader with a progress callback that does nothing, and one drives an ImageCache and two
 * CachedImage objects directly.
 */
package bradeTec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Loading a pose set: File > Open and a drop on the window.
 */
class LoadTest extends Ui {

	/**
	 * A title that names the set is how these tests see that a load has ended and its set is
	 * shown.
	 */
	private void waitTitle(String title) throws Exception {
		Ui.waitFor(() -> title.equals(frame.getTitle()));
	}

	/**
	 * The sets these tests write differ in blue, so the blue of the view's middle names the
	 * picture shown; oldSet, for one, writes 20 + 10 * column + row.
	 */
	private int shownId() throws Exception {
		return Ui.middle(Ui.view(frame)).getBlue();
	}

	/** Writes an old-format set of images old{index}{row}.png, blue = 20 + 10 * column + row. */
	private File oldSet(int rows, int cols, String angles) throws Exception {
		// Columns count from 1 and rows are letters from 'a'. With rows 2 and cols 3 the files are
		// old1a, old1b, old2a, old2b, old3a and old3b, with blue 30, 31, 40, 41, 50 and 51.
		for (int c = 1; c <= cols; c++)
			for (int r = 0; r < rows; r++)
				Ui.image(new File(dir, "old" + c + (char) ('a' + r) + ".png"), 60, 40, 20 + 10 * c + r);
		// The row count goes into rotX and the column count into rotY. The angles text is inserted
		// as attributes just as it is passed, so each test sets its own rotation ranges.
		return Ui.write(dir, "old.xml", "<imageSet prefix=\"old\" ext=\".png\"><title>Old</title>"
				+ "<images rotX=\"" + rows + "\" rotY=\"" + cols + "\" poses=\"1\"/><angles " + angles + "/></imageSet>");
	}

	/** Writes a set titled Slow: one pose of 300 heights that all name one file, so it loads slowly. */
	private File slowSet(String name, String file) throws Exception {
		// Each entry names the same file through its '#' pattern, and the range from 1 to 1 gives
		// a single frame, so slow#.png comes to slow1.png, the file
		// aLaterOpenReplacesASlowerEarlierOne writes.
		StringBuilder xml = new StringBuilder("<poses><title>Slow</title><pose><range from=\"1\" to=\"1\"/><angles>");
		// With 300 entries the progress runs to 300, the bar value that
		// aLaterOpenReplacesASlowerEarlierOne waits for.
		for (int i = 0; i < 300; i++)
			xml.append("<angle filename=\"" + file + "\"/>");
		return Ui.write(dir, name, xml + "</angles></pose></poses>");
	}

	@Test
	void opensNewFormatSet() throws Exception {
		// Two poses, three angles and four frames of 64 by 48 pixels. The window title puts the
		// set's title before the program name, as the old set's title 'Old' shows as well.
		load(Ui.newSet(dir, 2, 3, 4, 64, 48));
		waitTitle("Sample - Pose Viewer 1.0");
		// angle 0 lies in the middle of the default range -90..90: the second of three angles
		assertEquals(Ui.id(0, 1, 1), shownId());
	}

	@Test
	void opensOldFormatSet() throws Exception {
		// With every range from 0 to 0 the view stays on the first column and first row,
		// old1a.png, whose blue is 20 + 10 + 0 = 30.
		load(oldSet(2, 3, "rotXmin=\"0\" rotXmax=\"0\" rotYmin=\"0\" rotYmax=\"0\""));
		waitTitle("Old - Pose Viewer 1.0");
		assertEquals(30, shownId());
	}

	@Test
	void fullRoundHeightsStartAtTheirAngle() throws Exception {
		// Only the picture files of this set are used: four angles of one frame, which the XML
		// below names through p0a{a}_##.png.
		Ui.newSet(dir, 1, 4, 1, 20, 20);
		StringBuilder xml = new StringBuilder("<poses><title>Round</title><pose><range from=\"1\" to=\"1\"/>");
		// Min and max are both 90. The test expects the four heights to go all round from 90
		// degrees, a quarter turn apart: 90, 180, 270 and 360.
		xml.append("<angles min=\"90\" max=\"90\">");
		for (int a = 0; a < 4; a++)
			xml.append("<angle filename=\"p0a" + a + "_##.png\"/>");
		load(Ui.write(dir, "round.xml", xml + "</angles></pose></poses>"));
		waitTitle("Round - Pose Viewer 1.0");
		// the first height is at 90 degrees, so the view at 0 shows the last, a quarter turn before
		assertEquals(Ui.id(0, 3, 1), shownId());
		// One step down turns a quarter, from the last height to the first, at 90 degrees.
		Ui.menu(frame, "Camera", "Turn down");
		assertEquals(Ui.id(0, 0, 1), shownId());
	}

	@Test
	void oldFormatLimitedRangeTurnsToTheNextColumn() throws Exception {
		// One row and four columns over 0 to 360 degrees give 90 degrees to each column.
		load(oldSet(1, 4, "rotXmin=\"0\" rotXmax=\"0\" rotYmin=\"0\" rotYmax=\"360\""));
		waitTitle("Old - Pose Viewer 1.0");
		assertEquals(30, shownId());
		// Turn right moves one 90-degree step, from old1a (blue 30) to old2a (blue 40).
		Ui.menu(frame, "Camera", "Turn right");
		assertEquals(40, shownId());
	}

	@Test
	void loadErrorsAreReportedAndTheProgramGoesOn() throws Exception {
		// A file with an unknown root element fails. The message names its absolute path, and the
		// title shows the error text in place of a set title.
		File unknown = Ui.write(dir, "unknown.xml", "<something/>");
		load(unknown);
		assertTrue(Ui.message().startsWith("Unable to load '" + unknown.getAbsolutePath()));
		assertEquals("(Error !) - Pose Viewer 1.0", frame.getTitle());

		// Deleting just one picture file makes the whole set fail to load, with the same message.
		File set = Ui.newSet(dir, 1, 2, 3, 20, 20);
		new File(dir, "p0a1_02.png").delete();
		load(set);
		assertTrue(Ui.message().startsWith("Unable to load '" + set.getAbsolutePath()));

		// A filename without '#' in a range of two frames is refused with a message about the
		// missing character.
		load(Ui.write(dir, "nohash.xml", "<poses><pose><range from=\"1\" to=\"2\"/>"
				+ "<angles><angle filename=\"p0a0_01.png\"/></angles></pose></poses>"));
		assertTrue(Ui.message().contains("Character '#' missing"));

		// Cancel before the first image is loaded: many entries of one small file
		File big = slowSet("big.xml", "p0a0_0#.png");
		// loadImages and the click on the progress dialog's first button run in one event-thread
		// task. The cancel therefore comes before the event thread can handle anything the load
		// posts. A canceled load stops, and the message it shows ends with the cancel text.
		Ui.edt(() -> {
			frame.loadImages(big);
			Ui.find(Ui.showing(ProgressDlg.class), JButton.class, b -> true).doClick(0);
			return null;
		});
		assertTrue(Ui.message().endsWith("Operation has been canceled"));

		// A valid set still loads after all these errors, so the program goes on.
		load(Ui.newSet(dir, 1, 2, 3, 20, 20));
		waitTitle("Sample - Pose Viewer 1.0");
	}

	@Test
	void aLaterOpenReplacesASlowerEarlierOne() throws Exception {
		// The slow set's 300 entries all name this 400 by 300 picture.
		Ui.image(new File(dir, "slow1.png"), 400, 300, 7);
		File slow = slowSet("slow.xml", "slow#.png");
		File fast = Ui.newSet(dir, 1, 1, 1, 20, 20);
		// The slow load is started, its progress bar kept and the fast load started, all in one
		// event-thread task, so the second open comes while the first is still running.
		JProgressBar slowBar = Ui.edt(() -> {
			frame.loadImages(slow);
			JProgressBar bar = Ui.find(Ui.showing(ProgressDlg.class), JProgressBar.class, b -> true);
			frame.loadImages(fast);
			return bar;
		});
		waitTitle("Sample - Pose Viewer 1.0");
		// the slow load reports to its own dialog, and when done shows nothing
		Ui.waitFor(() -> slowBar.getValue() == 300);
		// Gives the slow load time to hand over its result. The title and the picture must still
		// belong to the later, fast set.
		Thread.sleep(500);
		assertEquals("Sample - Pose Viewer 1.0", Ui.edt(() -> frame.getTitle()));
		assertEquals(Ui.id(0, 0, 1), shownId());
	}

	/** A drop of the given data, as the system delivers it to a drop target. */
	private static class Drop extends DropTargetDropEvent {
		private static final long serialVersionUID = 1L;
		private Transferable data;
		boolean rejected = false;

		Drop(DropTarget target, Transferable data) {
			// Placed at (1, 1), with copy as both the drop action and the source actions; copy is
			// the one action FileDrop accepts.
			super(target.getDropTargetContext(), new Point(1, 1), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY);
			this.data = data;
		}

		@Override
		public boolean isDataFlavorSupported(DataFlavor f) {
			return data.isDataFlavorSupported(f);
		}

		@Override
		public Transferable getTransferable() {
			return data;
		}

		@Override
		public void acceptDrop(int action) {
		}

		@Override
		public void rejectDrop() {
			rejected = true;
		}

		@Override
		public void dropComplete(boolean success) {
		}
	}

	/**
	 * Data that offers only the file-list flavor, which FileDrop requires. The handler casts the
	 * list returned here to List and copies it into a File array.
	 */
	private static Transferable files(File... files) {
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { DataFlavor.javaFileListFlavor };
			}

			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return DataFlavor.javaFileListFlavor.equals(flavor);
			}

			public Object getTransferData(DataFlavor flavor) {
				return Arrays.asList(files);
			}
		};
	}

	/**
	 * on must already be a drop target, or getDropTarget returns null here. The drop is posted to
	 * the event thread, where DropTarget passes it to FileDrop's handler, and the event is
	 * returned so the test can check it.
	 */
	private static Drop drop(java.awt.Component on, Transferable data) {
		Drop d = new Drop(on.getDropTarget(), data);
		SwingUtilities.invokeLater(() -> on.getDropTarget().drop(d));
		return d;
	}

	@Test
	void droppedFilesAreLoadedOrRefused() throws Exception {
		// The memory list is in the window from the start, so its drop target comes from
		// FileDrop's pass over the children that already exist.
		JList<?> memoryList = Ui.find(frame.getContentPane(), JList.class, l -> true);
		File set = Ui.newSet(dir, 1, 1, 2, 20, 20);
		File other = Ui.write(dir, "notes.txt", "x");

		// A single file of an unknown type gets one message and two files at once get another.
		// Text data is refused by FileDrop itself, which the test sees through rejected once the
		// posted drop has run.
		drop(memoryList, files(other));
		assertTrue(Ui.message().startsWith("Unsupported file type"));
		drop(memoryList, files(set, other));
		assertEquals("Only one file can be dropped", Ui.message());
		Drop text = drop(memoryList, new StringSelection("set.xml"));
		Ui.waitFor(() -> text.rejected);

		// The same list accepts the set file and loads it.
		drop(memoryList, files(set));
		waitTitle("Sample - Pose Viewer 1.0");
		// the pose view, added after the drop target was made, takes drops as well
		drop(Ui.view(frame), files(other));
		assertTrue(Ui.message().startsWith("Unsupported file type"));
	}

	@Test
	void largePictureShowsItsThumbnailUntilLoadedInFull() throws Exception {
		load(Ui.largeSet(dir));
		PoseView view = Ui.view(frame);
		CurrentPose pose = view.getCurrentPose();

		// turns to the second file, which no paint has asked for yet
		Dimension first = Ui.edt(() -> {
			// Turning and asking for the size in one event-thread task catches the picture before
			// its full image can arrive. The size is then the thumbnail's: narrower than 800, with
			// the same 4:3 shape.
			Ui.menuItem(frame, "Camera", "Turn right").doClick(0);
			return pose.getImageSize(view.new Notify());
		});
		assertTrue(first.width < 800 && first.width * 600 == first.height * 800, first.toString());
		// The thumbnail is already drawn, with the blue the test expects of the second file.
		assertEquals(60, Ui.middle(view).getBlue());
		// The full image follows in the background, at 800 by 600.
		Ui.waitFor(() -> pose.getImageSize(view.new Notify()).equals(new Dimension(800, 600)));

		Ui.menuLater(frame, "Help", "Memory Information");
		JDialog dlg = Ui.window(JDialog.class);
		JList<?> list = Ui.find(dlg, JList.class, l -> true);
		// One or two full pictures may be held: the second file's, and the first file's if it is
		// still kept. All 100 thumbnails are kept.
		assertTrue(list.getModel().getElementAt(6).toString().matches("Cached images:  [12] images"));
		assertEquals("Thumbnails image:  100 images", list.getModel().getElementAt(7));
		Ui.hide(dlg);
	}

	@Test
	void descendingOldFormatRangeIsMirrored() throws Throwable {
		oldSet(1, 4, "rotXmin=\"0\" rotXmax=\"0\" rotYmin=\"360\" rotYmax=\"0\"");
		// The old format's rotY range becomes the container's rotX angles, as the assertions read
		// them.
		PoseContainer2 poses = new PoseLoader(new File(dir, "old.xml"), (c, m) -> { }).getLoadedData();
		// The descending range 360 to 0 comes out ascending, 0 to 360, and four columns give steps
		// of 90 degrees.
		assertEquals(0f, poses.getRotXStartAngle());
		assertEquals(360f, poses.getRotXEndAngle());
		assertEquals(90f, poses.getAngleStepX(0));
		Image first = poses.getImageA(0, 0, 0, null);
		// The range is mirrored: index 3, the last column, is shown at angle 0 and index 2 at 90
		// degrees, so the columns run backwards through the angles.
		assertSame(poses.getImage(0, 3, 0, null), first);
		assertSame(poses.getImage(0, 2, 0, null), poses.getImageA(0, 90, 0, null));
	}

	@Test
	void reversedRangeShowsTheFramesBackwards() throws Throwable {
		Ui.newSet(dir, 1, 1, 4, 20, 20);
		// Frames 1 to 4 with reversed set, and one angle entry whose frame number has two digits.
		File xml = Ui.write(dir, "rev.xml", "<poses><pose><range from=\"1\" to=\"4\" reversed=\"1\"/>"
				+ "<angles><angle filename=\"p0a0_##.png\"/></angles></pose></poses>");
		PoseContainer2 poses = new PoseLoader(xml, (c, m) -> { }).getLoadedData();
		assertEquals(4, poses.size());
		BufferedImage shown = (BufferedImage) poses.getImageA(0, 0, 0, null);
		// With reversed, the first frame shown is the fourth picture; the low byte of the RGB
		// value is its blue component.
		assertEquals(Ui.id(0, 0, 4), shown.getRGB(0, 0) & 0xff);
	}

	@Test
	void imageCacheFreesTheLeastRecentlyUsedPicture() throws Throwable {
		Ui.image(new File(dir, "a.png"), 10, 10, 1);
		Ui.image(new File(dir, "b.png"), 10, 10, 2);
		// Two 10 by 10 images with a megabyte for the set.
		ImageCache cache = new ImageCache(2, 1 << 20);
		CachedImage a = new CachedImage(cache, new File(dir, "a.png"));
		CachedImage b = new CachedImage(cache, new File(dir, "b.png"));
		// Each getImage(null) loads a full image that the cache then counts. Asking for a again
		// returns the same object and, as the checks below expect, leaves b as the least recently
		// used.
		Image fullA = a.getImage(null);
		Image fullB = b.getImage(null);
		assertSame(fullA, a.getImage(null));
		assertEquals(2, cache.getCount());

		// The first free removes b, the oldest. a keeps its object, while b loads a new one, which
		// puts b back in the cache.
		assertTrue(cache.freeSomeMemory());
		assertEquals(1, cache.getCount());
		assertSame(fullA, a.getImage(null));
		assertNotSame(fullB, b.getImage(null));

		// flush frees every full image. After it there is nothing left to free, and a loads anew
		// as well.
		cache.flush();
		assertEquals(0, cache.getCount());
		assertFalse(cache.freeSomeMemory());
		assertNotSame(fullA, a.getImage(null));
	}
}
