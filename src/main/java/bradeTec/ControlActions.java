/*
 * Builds the Swing actions for a pose viewer's toolbar, menus and keys, and binds them to one
 * PoseView attached at a time. Each action forwards to a handler here or calls the view directly,
 * while attachView swaps the view and updateButtonState enables or disables the actions to match
 * it. Turning, pose changes and reset go through the view's CurrentPose. During animation an
 * AnimationThread owns the motion, and its state is kept across stop and start in animState.
 * Printing keeps the chosen PrinterJob and PageFormat between calls, and a first print chains page
 * setup, which chains printer setup.
 */
package bradeTec;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class ControlActions {
	/**
	 * Each action is built once in the constructor and handed out by the getters, so every menu
	 * item or button sharing an instance shows the same enabled and selected state.
	 */
	private Action		bPrevPose;
	private Action		bNextPose;
	private Action		bUp;
	private Action		bDown;
	private Action		bLeft;
	private Action		bRight;
	private Action		bAnimate;
	private Action		bReset;
	private Action		bZoomIn;
	private Action		bZoomOut;
	private Action		bPanLeft;
	private Action		bPanRight;
	private Action		bPanUp;
	private Action		bPanDown;
	private Action		bPrint;
	private Action		bPrintSetup;
	private Action		bPageSetup;
	private Action		bFit;
	private Action		bCopyImage;

	private Action		bAnimSetViewMax;
	private Action		bAnimSetViewFit;
	private Action		bAnimSetViewThumb;

	private Action		bZoom1to1;

	/**
	 * Set only after the user confirms the printer dialog, and then reused by later setups and
	 * prints; it stays null while the dialog has never been confirmed.
	 */
	private PrinterJob	printJob	= null;
	/**
	 * Replaced only when the page dialog returns a different object than it was given; while null,
	 * onPrint opens page setup first.
	 */
	private PageFormat	pageFormat	= null;

	/**
	 * The name is resolved against this class's package under resources/, so icons must sit in the
	 * resources folder beside the class.
	 */
	static Icon loadIcon(String name)
	{
		final URL resourceUrl = ControlActions.class.getResource("resources/" + name);
		return new ImageIcon(resourceUrl);
	}

	/**
	 * Stops a still-running animation thread without waiting for it when this object is reclaimed.
	 */
	@Override
	protected void finalize() throws Throwable {
		if (animation != null)
			animation.haltNoWait();
		super.finalize();
	}

	/**
	 * Actions that call poseView directly rely on updateButtonState to keep them disabled while no
	 * view is attached.
	 */
	public ControlActions() {
		bPrevPose = new AbstractAction("Prev. Pose", loadIcon("prevPose.png")) {
			private static final long	serialVersionUID	= 5458380448149442840L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onPrevPose();
			}
		};

		bLeft = new AbstractAction("Turn left", loadIcon("arrowL.png")) {
			private static final long	serialVersionUID	= 7240924168112732980L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onToggleCameraLeft();
			}
		};

		bUp = new AbstractAction("Turn up", loadIcon("arrowU.png")) {
			private static final long	serialVersionUID	= 283898590963757494L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onToggleCameraUp();
			}
		};

		bAnimate = new AbstractAction("Play/Stop", loadIcon("animation.png")) {
			private static final long	serialVersionUID	= -8236801840489617774L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onToggleAnimate();
			}
		};

		bDown = new AbstractAction("Turn down", loadIcon("arrowD.png")) {
			private static final long	serialVersionUID	= -5750649359922755052L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onToggleCameraDown();
			}
		};

		bRight = new AbstractAction("Turn right", loadIcon("arrowR.png")) {
			private static final long	serialVersionUID	= -6690748442620214586L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onToggleCameraRight();
			}
		};

		bNextPose = new AbstractAction("Next Pose", loadIcon("nextPose.png")) {

			private static final long	serialVersionUID	= -8828819194652232545L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onNextPose();
			}
		};

		bReset = new AbstractAction("Reset", loadIcon("reset.png")) {
			private static final long	serialVersionUID	= 0L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onReset();
			}
		};

		bFit = new AbstractAction("Fit to window", loadIcon("fitInWin.png")) {

			private static final long	serialVersionUID	= 6311163631712655448L;

			@Override
			public void actionPerformed(ActionEvent e) {
				ControlActions.this.onFit();
			}
		};

		bZoomIn = new AbstractAction("Zoom In", loadIcon("zoom_plus.png")) {

			private static final long	serialVersionUID	= -7518715372379202010L;

			@Override
			public void actionPerformed(ActionEvent e) {
				poseView.zoomStep(2);
			}
		};

		bZoomOut = new AbstractAction("Zoom Out", loadIcon("zoom_minus.png")) {

			private static final long	serialVersionUID	= -2903176815897954645L;

			@Override
			public void actionPerformed(ActionEvent e) {
				poseView.zoomStep(-2);
			}
		};
		
		bZoom1to1 = new AbstractAction("Original size (1:1)", loadIcon("zoom1to1.png")) {

			private static final long	serialVersionUID	= -2903176815897954649L;

			@Override
			public void actionPerformed(ActionEvent e) {
				poseView.zoom1to1();
			}
		};

		bPanLeft = new AbstractAction("Pan Left", loadIcon("pan_left.png")) {

			private static final long	serialVersionUID	= 7519331717564635174L;

			@Override
			public void actionPerformed(ActionEvent e) {
				// Pan steps move 50 along one axis; negative x is left and negative y is up, and
				// the three actions below follow the same signs.
				poseView.panStep(-50, 0);
			}
		};

		bPanRight = new AbstractAction("Pan Right", loadIcon("pan_right.png")) {

			private static final long	serialVersionUID	= 601674299088438535L;

			@Override
			public void actionPerformed(ActionEvent e) {
				poseView.panStep(50, 0);
			}
		};

		bPanUp = new AbstractAction("Pan Up", loadIcon("pan_up.png")) {

			private static final long	serialVersionUID	= 6695258917696686284L;

			@Override
			public void actionPerformed(ActionEvent e) {
				poseView.panStep(0, -50);
			}
		};

		bPanDown = new AbstractAction("Pan Down", loadIcon("pan_down.png")) {

			private static final long	serialVersionUID	= -6424605170149534962L;

			@Override
			public void actionPerformed(ActionEvent e) {

				poseView.panStep(0, 50);
			}
		};

		bPrint = new AbstractAction("Print", loadIcon("print.png")) {

			private static final long	serialVersionUID	= 785124901336972041L;

			public void actionPerformed(ActionEvent ev) {
				onPrint();
			}
		};

		// Printer and page setup have no icon and do not use the view, so updateButtonState leaves
		// them alone.
		bPrintSetup = new AbstractAction("Printer Setup ...") {

			private static final long	serialVersionUID	= 8522947044137589205L;

			public void actionPerformed(ActionEvent ev) {
				onPrinterSetup();
			}
		};

		bPageSetup = new AbstractAction("Page Setup ...") {

			private static final long	serialVersionUID	= -9093570860600141366L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onPageSetup();
			}
		};

		bCopyImage = new AbstractAction("Copy to clipboard", loadIcon("copyicon.png")) {

			private static final long	serialVersionUID	= -1667594732712138858L;

			public void actionPerformed(ActionEvent ev) {
				onCopyToClipboard();
			}
		};

		// Each view-mode action passes one PoseView thumb type to onSetAnimMode: fit uses
		// FITSCREEN, keeping pan and zoom uses CURZOOM, and thumbnail uses 1TO1.
		bAnimSetViewFit = new AbstractAction("Fit to window") {

			private static final long	serialVersionUID	= 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onSetAnimMode(PoseView.THUMB_TYPE_FITSCREEN);
			}
		};

		bAnimSetViewMax = new AbstractAction("Keep current pan & zoom") {

			private static final long	serialVersionUID	= 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onSetAnimMode(PoseView.THUMB_TYPE_CURZOOM);
			}
		};

		bAnimSetViewThumb = new AbstractAction("Thumbnail size") {

			private static final long	serialVersionUID	= 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				onSetAnimMode(PoseView.THUMB_TYPE_1TO1);
			}
		};

		// Plain arrow keys turn the camera and Shift plus an arrow pans; the false argument binds
		// the key press rather than its release.
		bLeft.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0, false));
		bRight.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0, false));
		bUp.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0, false));
		bDown.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0, false));
		bNextPose.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0, false));
		bPrevPose.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0, false));
		bFit.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false));
		bReset.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0, false));

		bPanLeft.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.SHIFT_MASK, false));
		bPanRight.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.SHIFT_MASK, false));
		bPanUp.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.SHIFT_MASK, false));
		bPanDown.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.SHIFT_MASK, false));

		// Zoom is bound to the numeric keypad plus and minus keys.
		bZoomIn.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ADD, 0, false));
		bZoomOut.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT, 0, false));

		bPrint.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK, false));
		bCopyImage.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK, false));
		bAnimate.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false));

		// poseView is still null here, so every view-dependent action starts disabled until
		// attachView.
		updateButtonState();
	}

	/**
	 * The thumb type is read back from the view afterwards, so the selected marks show what the
	 * view actually holds.
	 */
	protected void onSetAnimMode(int thumbType) {
		poseView.setThumbType(thumbType);
		updateThumbTypeActions();
	}

	/**
	 * Marks exactly one of the three view-mode actions as selected for a PoseView.THUMB_TYPE_*
	 * mode, and none for any other value. It does nothing without a view.
	 */
	private void updateThumbTypeActions() {
		if (poseView != null) {
			int curMode = poseView.getThumbType();
			bAnimSetViewFit.putValue(ControlActions.KEY_SELECTED, new Boolean(curMode == PoseView.THUMB_TYPE_FITSCREEN));
			bAnimSetViewMax.putValue(ControlActions.KEY_SELECTED, new Boolean(curMode == PoseView.THUMB_TYPE_CURZOOM));
			bAnimSetViewThumb.putValue(ControlActions.KEY_SELECTED, new Boolean(curMode == PoseView.THUMB_TYPE_1TO1));
		}
	}

	/**
	 * Print setup and page setup are never changed here. Animate is enabled only when the current
	 * pose rotates fully about X or Y.
	 */
	private void updateButtonState() {
		// animateEnabled starts as the view flag, so with no view it stays false without looking
		// at any pose.
		boolean enabled = poseView != null;
		boolean animateEnabled = enabled;
		if (enabled) {
			CurrentPose currentPose = poseView.getCurrentPose();
			int curPose = currentPose.getCurPose();
			// For example, a pose that rotates fully about Y but is clamped on X still enables
			// Animate, and a pose clamped on both axes disables it.
			animateEnabled = currentPose.getPoses().fullRotateX(curPose) || currentPose.getPoses().fullRotateY(curPose);
		}

		bPrevPose.setEnabled(enabled);
		bNextPose.setEnabled(enabled);
		bUp.setEnabled(enabled);
		bDown.setEnabled(enabled);
		bLeft.setEnabled(enabled);
		bRight.setEnabled(enabled);

		bAnimate.setEnabled(animateEnabled);

		bReset.setEnabled(enabled);
		bFit.setEnabled(enabled);

		bZoomIn.setEnabled(enabled);
		bZoomOut.setEnabled(enabled);

		bPanLeft.setEnabled(enabled);
		bPanRight.setEnabled(enabled);
		bPanUp.setEnabled(enabled);
		bPanDown.setEnabled(enabled);

		bPrint.setEnabled(enabled);
		bCopyImage.setEnabled(enabled);

		bZoom1to1.setEnabled(enabled);

		bAnimSetViewFit.setEnabled(enabled);
		bAnimSetViewMax.setEnabled(enabled);
		bAnimSetViewThumb.setEnabled(enabled);

		// Runs last so the selected marks follow the thumb type of the view that was just
		// attached.
		updateThumbTypeActions();
	}

	/**
	 * While a thread runs and the pose rotates fully about Y, Up changes the Y speed by
	 * -SPEED_STEP. Otherwise it subtracts one Y angle step, which setCurAngY then wraps or clamps,
	 * and repaints.
	 */
	protected void onToggleCameraUp() {
		final CurrentPose curPose = poseView.getCurrentPose();
		int poseIndex = curPose.getCurPose();
		if (isAnimated() && curPose.getPoses().fullRotateY(poseIndex)) {
			animation.addSpeed(0, -SPEED_STEP);
		}
		else {
			curPose.setCurAngY(curPose.getCurAngY() - curPose.getPoses().getAngleStepY(poseIndex));
			poseView.fastRepaint();
		}
	}

	/**
	 * True whenever the animation field holds a thread; startAnimation sets it and stopAnimation
	 * clears it after a successful halt.
	 */
	private boolean isAnimated() {
		if (animation != null)
			return true;
		return false;
	}

	/**
	 * Mirrors onToggleCameraUp on the X axis, with a positive speed or angle step.
	 */
	protected void onToggleCameraRight() {
		final CurrentPose curPose = poseView.getCurrentPose();
		int poseIndex = curPose.getCurPose();
		if (isAnimated() && curPose.getPoses().fullRotateX(poseIndex)) {
			animation.addSpeed(SPEED_STEP, 0);
		}
		else {
			curPose.setCurAngX(curPose.getCurAngX() + curPose.getPoses().getAngleStepX(poseIndex));
			poseView.fastRepaint();
		}
	}

	/**
	 * Like onToggleCameraUp, but with a positive Y speed or angle step.
	 */
	protected void onToggleCameraDown() {
		final CurrentPose curPose = poseView.getCurrentPose();
		int poseIndex = curPose.getCurPose();
		if (isAnimated() && curPose.getPoses().fullRotateY(poseIndex)) {
			animation.addSpeed(0, SPEED_STEP);
		}
		else {
			curPose.setCurAngY(curPose.getCurAngY() + curPose.getPoses().getAngleStepY(poseIndex));
			poseView.fastRepaint();
		}
	}

	/**
	 * Like onToggleCameraRight, but with a negative X speed or angle step.
	 */
	protected void onToggleCameraLeft() {
		final CurrentPose curPose = poseView.getCurrentPose();
		int poseIndex = curPose.getCurPose();
		if (isAnimated() && curPose.getPoses().fullRotateX(poseIndex)) {
			animation.addSpeed(-SPEED_STEP, 0);
		}
		else {
			curPose.setCurAngX(curPose.getCurAngX() - curPose.getPoses().getAngleStepX(poseIndex));
			poseView.fastRepaint();
		}
	}

	/**
	 * The Animate and view-mode actions store their selected state as a Boolean under this shared
	 * property key.
	 */
	public static String	KEY_SELECTED	= CheckBoxActionPropertyListener.KEY_SELECTED;
	private AnimationThread	animation		= null;
	/**
	 * Taken from the last halted thread, so the next startAnimation resumes from it instead of
	 * building a fresh thread state.
	 */
	private AnimationThread.AnimationState	animState	= null;
	/**
	 * Speed change per arrow press during animation; startAnimation's three presses pass it to
	 * addSpeed three times, 6 in total on one axis.
	 */
	private final float	SPEED_STEP = 2f;

	private PoseView		poseView		= null;

	/**
	 * If a thread already exists, only the selected mark is set and no second thread starts.
	 */
	private void startAnimation() {
		if (animation == null) {
			if (animState != null)
				animation = new AnimationThread(this.poseView, this.animState);
			else
				animation = new AnimationThread(this.poseView);
			animation.start();
			// The view shows thumbnails only while animating, and stopAnimation switches this back
			// off.
			poseView.setThumbOnly(true);

			// compute init velocity if not animated previously
			if (!animation.isAnimated()) {
				CurrentPose currentPose = poseView.getCurrentPose();
				// The kick goes through the turn handlers, which now see a running thread. A pose
				// rotating fully about Y gets three Down presses; otherwise there are three Right
				// presses on X, which only step the angle if X is not fully rotating either.
				if (currentPose.getPoses().fullRotateY(currentPose.getCurPose())) {
					onToggleCameraDown();
					onToggleCameraDown();
					onToggleCameraDown();
				}
				else {
					onToggleCameraRight();
					onToggleCameraRight();
					onToggleCameraRight();
				}
			}
		}

		bAnimate.putValue(KEY_SELECTED, Boolean.TRUE);
	}

	/**
	 * If the halt is interrupted, it returns at once and leaves both the thread reference and the
	 * selected mark as they were.
	 */
	void stopAnimation() {
		if (animation != null) {
			try {
				animation.halt();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
			// The state is saved before the thread is dropped, so a later start can resume it.
			animState = animation.getAnimationState();
			animation = null;
			poseView.setThumbOnly(false);
			poseView.fastRepaint();
		}
		bAnimate.putValue(KEY_SELECTED, Boolean.FALSE);
	}

	/**
	 * Starts the animation when the stored selected value is TRUE and stops it otherwise.
	 */
	protected void onToggleAnimate() {
		Boolean state = (Boolean) bAnimate.getValue(KEY_SELECTED);
		if (state)
			startAnimation();
		else
			stopAnimation();
	}

	/**
	 * setCurPose clamps to the last pose, so Next on the last pose stays there. Button state is
	 * refreshed because Animate depends on the new pose's rotation.
	 */
	protected void onNextPose() {
		CurrentPose curPose = poseView.getCurrentPose();
		curPose.setCurPose(curPose.getCurPose() + 1);
		updateButtonState();
		poseView.fastRepaint();
	}

	protected void onPrevPose() {
		CurrentPose curPose = poseView.getCurrentPose();
		curPose.setCurPose(curPose.getCurPose() - 1);
		updateButtonState();
		poseView.fastRepaint();
	}

	/**
	 * The animation is stopped first, so the thread bound to the old view halts before the field
	 * changes; passing null disables every view action.
	 */
	public void attachView(PoseView curView) {
		stopAnimation();
		this.poseView = curView;
		updateButtonState();
	}

	protected void onFit() {
		poseView.fitToView();
	}

	/**
	 * A Reset with either angle nonzero asks for zero on both, which fitCurPose may still clamp
	 * into range. A Reset with both angles already at zero selects pose 0 instead. For example,
	 * X=30, Y=0 becomes 0, 0, and a second press goes to pose 0.
	 */
	protected void onReset() {
		stopAnimation();
		final CurrentPose curPose = poseView.getCurrentPose();
		if (curPose.getCurAngX() == 0 && curPose.getCurAngY() == 0)
			curPose.setCurPose(0);
		else {
			curPose.setCurAngX(0);
			curPose.setCurAngY(0);
		}
		updateButtonState();
		poseView.fastRepaint();
	}

	public PoseView getPoseView() {
		return this.poseView;
	}

	public Action getBPrevPose() {
		return bPrevPose;
	}

	public Action getBNextPose() {
		return bNextPose;
	}

	public Action getBUp() {
		return bUp;
	}

	public Action getBDown() {
		return bDown;
	}

	public Action getBLeft() {
		return bLeft;
	}

	public Action getBRight() {
		return bRight;
	}

	public Action getBAnimate() {
		return bAnimate;
	}

	public Action getBReset() {
		return bReset;
	}

	public Action getBFit() {
		return bFit;
	}

	public Action getBZoomIn() {
		return bZoomIn;
	}

	public Action getBZoomOut() {
		return bZoomOut;
	}

	public Action getBPanLeft() {
		return bPanLeft;
	}

	public Action getBPanRight() {
		return bPanRight;
	}

	public Action getBPanUp() {
		return bPanUp;
	}

	public Action getBPanDown() {
		return bPanDown;
	}

	public Action getBPrint() {
		return bPrint;
	}

	public Action getBPrintSetup() {
		return this.bPrintSetup;
	}

	public Action getBPageSetup() {
		return this.bPageSetup;
	}

	public Action getBCopyImage() {
		return this.bCopyImage;
	}

	/**
	 * Reusing the stored job lets the dialog open on the previous choice; a cancelled dialog
	 * leaves printJob unchanged.
	 */
	protected void onPrinterSetup() {
		PrinterJob jb;
		if (printJob == null)
			jb = PrinterJob.getPrinterJob();
		else
			jb = printJob;
		if (jb.printDialog()) {
			this.printJob = jb;
		}
	}

	/**
	 * Missing setup triggers onPageSetup, which first opens printer setup if needed. If either
	 * dialog is cancelled, the second check returns without printing.
	 */
	protected void onPrint() {
		try {
			if (pageFormat == null || printJob == null)
				onPageSetup();
			if (pageFormat == null || printJob == null)
				return;
			// Empties the pose image cache before the view is handed to the job as its Printable.
			this.poseView.getCurrentPose().getPoses().getCache().flush();
			printJob.setPrintable(this.poseView, pageFormat);
			try {
				printJob.print();
			}
			catch (PrinterException e) {
				JOptionPane.showMessageDialog(this.poseView, "Print unsuccessful: " + e.getLocalizedMessage());
			}
			// Clearing the printable afterwards keeps the job from holding a reference to the view
			// between prints.
			printJob.setPrintable(null);
		}
		catch (OutOfMemoryError e) {
			if (this.poseView.getCurrentPose().getPoses().getCache().freeSomeMemory())
				onPrint();
			else
				JOptionPane.showMessageDialog(this.poseView, "Out of memory. Cannot print");
		}
	}

	/**
	 * pageDialog returns the very object it was given when cancelled, so a new format is stored
	 * only when the returned object differs.
	 */
	protected void onPageSetup() {
		if (printJob == null)
			onPrinterSetup();
		if (printJob == null)
			return;
		PageFormat pf;
		if (this.pageFormat == null)
			pf = printJob.defaultPage();
		else
			pf = pageFormat;
		PageFormat npf = printJob.pageDialog(pf);
		if (pf != npf)
			this.pageFormat = npf;
	}

	protected void onCopyToClipboard() {
		poseView.toClipboard();
	}

	public Action getBAnimSetViewMax() {
		return bAnimSetViewMax;
	}

	public Action getBAnimSetViewFit() {
		return bAnimSetViewFit;
	}

	public Action getBAnimSetViewThumb() {
		return bAnimSetViewThumb;
	}

	public Action getZoom1to1() {
		return bZoom1to1;
	}
}
