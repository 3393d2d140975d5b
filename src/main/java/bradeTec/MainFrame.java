/*
 * Builds the pose viewer's main window. Its menus and control pane share one ControlActions
 * instance, and the work area holds the controls at the bottom, a row of links at the top, and
 * either a memory-information list or the current pose view in the centre. Choosing a file from
 * the menu or dropping a single .xml file both lead to loadImages. That method clears the old
 * view, shows a progress dialog and starts a background thread, which hands its result to the
 * event thread; the result is shown only if that load's dialog is still the current one. Errors
 * reported by views through handleExcption are shown on the event thread, one dialog at a time.
 */
package bradeTec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListDataListener;
import javax.swing.filechooser.FileFilter;

/**
 * Main application window
 */
public class MainFrame extends JFrame implements ExceptionHandler {
	
	private static final long serialVersionUID = -7608669584258619898L;
	
	/**
	 *  Wrapper for check-box menu item to synchronize with its action
	 */
	public class MyCheckBoxMenuItem extends JCheckBoxMenuItem {
		private static final long serialVersionUID = 464651348019L;

		/**
		 * @param action
		 */
		public MyCheckBoxMenuItem(Action action) {
			super(action);
			// Links this item to the action so that its checked state follows the action.
			CheckBoxActionPropertyListener.makeConnection(this, action);
		}
	}

	/**
	 * The pose view now shown in the work area, or null while nothing is loaded or a load is
	 * running; onNewDocument clears it and the load's event-thread step sets it.
	 */
	private PoseView curView = null;
	/**
	 * The inner container whose BorderLayout holds the control pane (south), the link bar (north)
	 * and the memory list or pose view (centre).
	 */
	private Container workArea = null;
	private ControlPane control = null;
	private ControlActions actions = null;
	/**
	 * Starting folder for the open dialog, updated to the parent folder of every file passed to
	 * loadImages.
	 */
	private File currentDir = null;
	private ProgressDlg progressBar = null;
	/**
	 * Set while handleExceptionLater shows its dialog, so that a second error arriving meanwhile
	 * is dropped instead of stacking another dialog.
	 */
	private boolean errorShown = false;
	private JList memoryInfo;
	
	/**
	 *  Use own class to add icon
	 */
	private class MyPoseView extends PoseView {
		private static final long serialVersionUID = -3621672020449070472L;

		/**
		 * @param pose
		 * @param exHandler
		 */
		public MyPoseView(CurrentPose pose, ExceptionHandler exHandler) {
			super(pose, exHandler);
			setDisketteImg(ControlActions.loadIcon("loadwait.png"));
		}
		
	}
	
	private HelpWindow helpWindow = null;
	
	private QuickTipsDlg quickTips;
	
	private class MyFileDrop implements FileDrop.Listener {
		
		/* (non-Javadoc)
		 * @see bradeTec.FileDrop.Listener#filesDropped(java.io.File[])
		 */
		@Override
		public void filesDropped(File[] files) {
			// Several files, or none, are refused with a message; only a single dropped file whose
			// name ends in .xml (in any letter case) is loaded.
			if (files.length != 1) {
				JOptionPane.showMessageDialog(MainFrame.this, 
						"Only one file can be dropped");
			} else {
				File f = files[0];
				if (f.getName().toLowerCase().endsWith(".xml")) {
					loadImages(f);
					currentDir = f.getParentFile();
				} else {
					JOptionPane.showMessageDialog(MainFrame.this, 
							"Unsupported file type. Only .XML file can be opened");
				}
			}
		}
	}

	/**
	 * @throws HeadlessException
	 */
	public MainFrame() throws HeadlessException {
		super("Pose Viewer 1.0");
				
		actions = new ControlActions();
		
		initFramework();
		initContentPane(getContentPane());
		// A relative path with no folder part has no parent, so this is null and the file chooser
		// falls back to its default folder until a file is opened.
		currentDir = new File("dummy").getParentFile();
		new FileDrop(this, new MyFileDrop());
		try {
			// The icon is looked up relative to this class's package; any failure, including a
			// missing resource, shows the message and ends the process with status -1.
			setIconImage(ImageIO.read(MainFrame.class.getResource("resources/poseViewSm.png")));
		} catch(Throwable e) {
        	JOptionPane.showMessageDialog(this, e.getLocalizedMessage() + "\r\n");
        	e.printStackTrace();
			System.exit(-1);
		}
	}

	/**
	 * @param inner
	 */
	private void initContentPane(Container inner) {
		Container inin = new Container();
		
		// The application's memory list is added before the first file load, so it fills the
		// centre until a pose view takes its place.
		inner.add(inin, BorderLayout.CENTER);
		
		inin.setLayout(new BorderLayout(0,0));

		inin.add(control = new ControlPane(actions), BorderLayout.SOUTH);
		
		workArea = inin;
		
		inner.setBackground(Color.BLACK);
		inin.setBackground(Color.BLACK);
		
		memoryInfo = addMemoryInfo(workArea);
		
		inin.add(createUrlPane(), BorderLayout.NORTH);
		
	}
	
	/**
	 * @return
	 */
	private Component createUrlPane() {
		Container links = new Container();
		
		// Centred with no gaps, so the six labels sit side by side across the top.
		links.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 0));
		
		links.add(new URLLabel("Female Anatomy for Artist", "http://www.link1.example/", true, this));
		links.add(new URLLabel("Human Anatomy for Artist", "http://www.link2.example/", false, this));
		links.add(new URLLabel("Human and Animal Photo References", "http://www.link3.example/", false, this));
		links.add(new URLLabel("Environment Photo References", "http://www.link4.example/", false, this));
		links.add(new URLLabel("Free 3D Tutorials", "http://www.link5.example/", false, this));
		links.add(new URLLabel("Reference for Comic Artist", "http://www.link6.example/", false, this));
		
		return links;
	}

	/**
	 * @param cmp
	 * @return 
	 */
	private JList addMemoryInfo(Container cmp) {
		// The model builds every row when it is asked for it and keeps no listeners, so nothing
		// triggers a refresh; the figures change only when the list is painted again.
		JList  memoryInfo = new JList<>(new ListModel() {

			/* (non-Javadoc)
			 * @see javax.swing.ListModel#getSize()
			 */
			@Override
			public int getSize() {
				// Fixed at eight rows, matching cases 0 to 7 of getElementAt.
				return 8;
			}

			/* (non-Javadoc)
			 * @see javax.swing.ListModel#getElementAt(int)
			 */
			@Override
			public Object getElementAt( int index) {
				long memMax = Runtime.getRuntime().maxMemory();
				// Half the maximum heap is shown as thumbnail memory, and a twelfth of it is shown
				// as the largest image size in pixels.
				long thumb = memMax / 2;
				long maxPix = memMax / 12;
				long memSz= Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
				// Worked example: a 1200 MB heap gives maxPix = 104857600, so the 4:3 size is
				// 11824 x 8868 and the 3:4 size is 8868 x 11824.
				long maxResolX1 = (int)Math.sqrt(maxPix * 4.0 / 3.0);
				// Integer division gives the other side of the pixel budget, so X times Y stays at
				// or just under maxPix.
				long maxResolY1 = maxPix / maxResolX1;
				long maxResolX2 = (int)Math.sqrt(maxPix * 3.0 / 4.0);
				long maxResolY2 = maxPix / maxResolX2;
				
				switch (index) {
				case 0: return "Total memory:  " + Long.toString(memMax / (1024 * 1024)) + " MB";
				case 1: return "Thumbnail memory:  " + Long.toString(thumb / (1024 * 1024)) + " MB";
				// Rounds to tenths of a megapixel: 104857600 / 100000 = 1048.576, which rounds to
				// 1049 and is divided by 10 to give 104.9 Mpx.
				case 2: return "Max image size: " + Float.toString(Math.round(maxPix/100000f) / 10f) + " Mpx";
				case 3: return " ~ resolution: " + Long.toString(maxResolX1) + " x " + Long.toString(maxResolY1) 
						+ ",   " + Long.toString(maxResolX2) + " x " + Long.toString(maxResolY2);
				case 4: return "---------------------------------------------------";
				case 5: return "Used Memory:  " + Long.toString(memSz/ (1024 * 1024)) + " MB";
				// Blank unless a view exists and every link down to its image cache is non-null;
				// this is always the case before any file has been loaded.
				case 6: {
					if (null == curView || null == curView.getCurrentPose() 
							|| null == curView.getCurrentPose().getPoses()
							|| null == curView.getCurrentPose().getPoses().getCache())
						return "";
					ImageCache cache = curView.getCurrentPose().getPoses().getCache();
					return "Cached images:  " + Long.toString(cache.getCount()) + " images"; 
				}
				case 7: {
					if (null == curView || null == curView.getCurrentPose() 
							|| null == curView.getCurrentPose().getPoses())
						return "";
					return "Thumbnails image:  " + Long.toString(curView.getCurrentPose().getPoses().size()) + " images";
				}
				default:
					return "";
				}
			}

			/* (non-Javadoc)
			 * @see javax.swing.ListModel#addListDataListener(javax.swing.event.ListDataListener)
			 */
			@Override
			public void addListDataListener(ListDataListener l) {
			}

			/* (non-Javadoc)
			 * @see javax.swing.ListModel#removeListDataListener(javax.swing.event.ListDataListener)
			 */
			@Override
			public void removeListDataListener( ListDataListener l) {
			}

		});
		memoryInfo.setBackground(Color.BLACK);
		memoryInfo.setForeground(Color.WHITE);
		memoryInfo.setSelectionBackground(Color.BLACK);
		memoryInfo.setSelectionForeground(Color.WHITE);

		cmp.add(memoryInfo, BorderLayout.CENTER);
		
		return memoryInfo;
	}

	/**
	 * Initialize frame structure and menu
	 */
	private void initFramework() {
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		
		// Menu system
		
		JMenuBar mb = new JMenuBar();
		JMenu mFile = new JMenu("File");
		Action action;
		
		mFile.add(action = new AbstractAction("Open", ControlActions.loadIcon("open.png")) {
			private static final long serialVersionUID = -8531836081987198187L;

			public void actionPerformed(ActionEvent e) {
				onFileOpen();
			}
		});
		// Ctrl+O opens the file dialog; Ctrl+X (below) exits the process right away with status 0.
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK));

		mFile.addSeparator();
		
		mFile.add(actions.getBPrint());
		mFile.add(actions.getBPageSetup());
		mFile.add(actions.getBPrintSetup());
		
		mFile.addSeparator();
		mFile.add(action = new AbstractAction("Exit") {
			private static final long serialVersionUID = -2109448359855538968L;

			@Override
			public void actionPerformed(ActionEvent e) {
				System.exit(0);
			}
		});
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, 
						KeyEvent.CTRL_MASK));
		
		mb.add(mFile);
		
		JMenu mNav = new JMenu("Camera");
		
		mNav.add(actions.getBReset());
		mNav.addSeparator();
		mNav.add(actions.getBPrevPose());
		mNav.add(actions.getBNextPose());
		mNav.addSeparator();
		mNav.add(actions.getBLeft());
		mNav.add(actions.getBRight());
		mNav.addSeparator();
		mNav.add(actions.getBUp());
		mNav.add(actions.getBDown());
		mNav.addSeparator();
		// The animation item and the three size items below use MyCheckBoxMenuItem, so their check
		// marks follow their shared actions.
		mNav.add(new MyCheckBoxMenuItem(actions.getBAnimate()));
		
		JMenu mAnimView = new JMenu("Animation size");
		
		mAnimView.add(new MyCheckBoxMenuItem(actions.getBAnimSetViewThumb()));
		mAnimView.add(new MyCheckBoxMenuItem(actions.getBAnimSetViewFit()));
		mAnimView.add(new MyCheckBoxMenuItem(actions.getBAnimSetViewMax()));
		mNav.add(mAnimView);
		
		mb.add(mNav);
		
		JMenu mView = new JMenu("View");
		
		mView.add(actions.getBZoomIn());
		mView.add(actions.getBZoomOut());
		mView.add(actions.getZoom1to1());
		mView.addSeparator();
		mView.add(actions.getBPanLeft());
		mView.add(actions.getBPanRight());
		mView.addSeparator();
		mView.add(actions.getBPanUp());
		mView.add(actions.getBPanDown());
		mView.addSeparator();

		mView.add(actions.getBFit());
		mView.addSeparator();
		mView.add(actions.getBCopyImage());
		mb.add(mView);
		
		JMenu mHelp = new JMenu("Help");

		mHelp.add(action = new AbstractAction("Controls", ControlActions.loadIcon("help.png")) {

			@Override
			public void actionPerformed( ActionEvent e) {
				openHelp();
			}
			
		});
		mHelp.add(action = new AbstractAction("Quick Tips ...") {
			private static final long serialVersionUID = 3489413974324279911L;

			public void actionPerformed(ActionEvent e) {
				onQuickTips();
			}
		});
		mHelp.addSeparator();
		mHelp.add(action = new AbstractAction("About ...") {
			private static final long serialVersionUID = 3489413974324279911L;

			public void actionPerformed(ActionEvent e) {
				onHelpAbout();
			}
		});
		action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
		mHelp.add(new AbstractAction("Memory Information") {
			private static final long serialVersionUID = 4432030490L;

			public void actionPerformed(ActionEvent e) {
				onMemoryInfoAction();
			}
		});
		
		mb.add(mHelp);
		mb.setVisible(true);
		setJMenuBar(mb);
		setBackground(Color.BLACK);
	}

	/**
     * User selected "Help Quick Tips".
     */
    public void onQuickTips() {
    	// Each dialog is created on first use and then reused, so it is placed next to the frame
    	// only once; later calls just show it again if it is hidden.
    	if (null == quickTips) {
    		quickTips = new QuickTipsDlg(this);
    		quickTips.setLocationRelativeTo(this);
    	}
    	if (!quickTips.isVisible())
    		quickTips.setVisible(true);
    }

	protected void openHelp() {
		if (null == helpWindow) {
			this.helpWindow = new HelpWindow(this);
			helpWindow.setLocationRelativeTo(this);
		}
		if (!helpWindow.isVisible())
			helpWindow.setVisible(true);
	}

	protected void onMemoryInfoAction() {
		// Builds a fresh memory list each time; because the dialog is modal, this call blocks
		// until the user closes it.
		JDialog dlg = new JDialog(this, "Memory infomation");
		addMemoryInfo(dlg.getContentPane());
		dlg.setModal(true);
		dlg.setSize(320, 240);
		dlg.setLocationRelativeTo(this);
		dlg.setVisible(true);
	}

	protected void onHelpAbout() {
		AboutDlg hlpdlg = new AboutDlg(this);
		hlpdlg.setLocationRelativeTo(this);
		hlpdlg.setModal(true);
		hlpdlg.setVisible(true);
	}

	protected void onFileOpen() {
		final JFileChooser fc = new JFileChooser();
		
		fc.setFileFilter(new FileFilter() {

			/* (non-Javadoc)
			 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
			 */
			@Override
			public boolean accept(File f) {
				String name = f.getName().toLowerCase();
				
				// Folders are accepted so the user can move through them; of ordinary files, only
				// .xml files are listed.
				if (name.endsWith(".xml") || f.isDirectory())
					return true;
				
				return false;
			}

			/* (non-Javadoc)
			 * @see javax.swing.filechooser.FileFilter#getDescription()
			 */
			@Override
			public String getDescription() {
				return "XML pose definition";
			}
		});
		fc.setCurrentDirectory(currentDir);
					        
		int returnVal = fc.showOpenDialog(this);

        // Cancelling or an error in the dialog leaves the current view untouched.
        if(returnVal == JFileChooser.APPROVE_OPTION) {
            File name = fc.getSelectedFile();
            loadImages(name);
        }

	}
	
	/**
	 * Runnable occurring in thread to display all poses along with progress bar
	 */
	private class LoadImagesThread implements Runnable {

		private File name;
		private PoseLoader loader;
		private Throwable ex;
		boolean retry;
		// The dialog of this load, since a later load replaces progressBar with its own.
		private ProgressDlg progress = progressBar;
		
		/**
		 * @param name
		 */
		public LoadImagesThread(File name) {
			super();
			this.name = name;
			retry = false;
		}

		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				
				// The loader is built on the background thread with this load's own progress
				// dialog; any Throwable thrown here goes to the error branch below.
				loader = new PoseLoader(name, progress);
				
				// Swing components are changed only on the event thread, so the new view is
				// installed through invokeLater.
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						// A load that a later one has replaced shows nothing.
						if (progress != progressBar)
							return;
						if (null != curView)
							workArea.remove(curView);
						
						// Wraps the loaded data in a new CurrentPose and view, then attaches the
						// shared actions to it before laying out the work area again.
						curView = new MyPoseView(new CurrentPose(loader.getLoadedData()),
								MainFrame.this);
						actions.attachView(curView);
						workArea.add(curView, BorderLayout.CENTER);
						control.validate();
						validate();
						// Here progressBar is the same object as this load's progress, because of
						// the check above.
						progressBar.setVisible(false);
						setTitle(loader.getTitle());
					}
				});

			} catch ( final Throwable e) {
				// Kept in a field so the event-thread step can report it along with the file name.
				ex = e;
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						if (progress != progressBar)
							return;
						showErrorDlg(ex, name);
						progressBar.setVisible(false);
					}
				});
			}
		}
	}

	/**
     * Loads a pose definition file in a background thread and renders it in the view. <br>
     * 
     * @param     name   Pose definition file to load
     */
	public void loadImages(final File name) {
		// The order matters: progressBar must be replaced before LoadImagesThread is built,
		// because the thread's progress field copies progressBar when the object is created, and
		// that copy is how an older load is recognised as replaced.
		currentDir = name.getParentFile();
		onNewDocument();
		setTitle("(Loading...)");
		// The dialog of any earlier load still running is hidden; that load will find itself
		// replaced and show nothing.
		if (null != progressBar)
			progressBar.setVisible(false);
		progressBar = new ProgressDlg(this, "Loading poses, please wait...");
		progressBar.setVisible(true);
		progressBar.setLocationRelativeTo(this);
		
		Thread thr = new Thread(new LoadImagesThread(name));
		thr.start();
	}

	/**
     * Detaches and resets the current view and removes the memory information list.
     */
	private void onNewDocument() {
		setTitle(null);
		// The actions are detached before the old view is reset, so the controls no longer work on
		// a view that is being torn down.
		actions.attachView(null);
		if (null != curView) {
			workArea.remove(curView);
			curView.reset();
		} 
		if (null != memoryInfo) {
			workArea.remove(memoryInfo);
			memoryInfo = null;
		}
		curView = null;
		// Asks for a garbage collection so that memory held by the previous view can be reclaimed
		// before the next load starts.
		System.gc();
	}

	private void showErrorDlg( final Throwable ex, File name) {
		setTitle("(Error !)");
		// Uses the first non-null of the localized message, the plain message and the class name,
		// so the dialog always names some cause.
		String errText = ex.getLocalizedMessage();
		if (null == errText)
			errText = ex.getMessage();
		if (null == errText)
			errText = ex.getClass().getName();
		JOptionPane.showMessageDialog(this, "Unable to load '"
				+ name.getAbsolutePath() + "'. "
				+ "Received error message: " + errText);
		ex.printStackTrace();
	}

	private class HandleException implements Runnable {
		private Throwable e;
		
		public HandleException( Throwable e) {
			this.e = e;
		}
		
		@Override
		public void run() {
			handleExceptionLater(e);
		}
		
	}
	
	/* (non-Javadoc)
	 * @see bradeTec.ExceptionHandler#handleExcption(java.lang.Throwable)
	 */
	public void handleExcption( Throwable e) {
		// May be called from any thread; showing the error is always moved to the event thread.
		SwingUtilities.invokeLater(new HandleException(e));
	}
	
	/**
	 * @param e
	 */
	public void handleExceptionLater( Throwable e) {
		if (errorShown)
			return;

		errorShown = true;
		// Animation is stopped before the modal dialog opens, so it does not keep running behind
		// the dialog.
		actions.stopAnimation();
		String msg = e.getLocalizedMessage();
		if (null == msg)
			msg = e.getClass().getName();
		JOptionPane.showMessageDialog(this, 
				"Received error message:" + msg);
		
		// Cleared only after the user dismisses the dialog, since showMessageDialog blocks until
		// then.
		errorShown = false;
	}

	/* (non-Javadoc)
	 * @see java.awt.Frame#setTitle(java.lang.String)
	 */
	@Override
	public void setTitle(String title) {
		// Every title gets the application name: null or "" gives "Pose Viewer 1.0", and "Poses"
		// gives "Poses - Pose Viewer 1.0".
		if (title == null || title.length() == 0)
			title= "Pose Viewer 1.0";
		else
			title += " - Pose Viewer 1.0";
		super.setTitle(title);
	}

}
