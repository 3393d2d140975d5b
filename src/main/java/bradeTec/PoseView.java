package bradeTec;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *  A component (using the ImagePanZoom class) that handles the Image scaling and panning
 *  by mouse.
 */
public class PoseView extends JComponent implements Printable {
    
	private static final long serialVersionUID = -4625231879268948077L;

	/**
	 * Thumbnail zoom modes: follow the user's zoom, fit the whole image, or show it at 1:1.
	 */
	public static final int THUMB_TYPE_CURZOOM = 0;
	public static final int THUMB_TYPE_FITSCREEN = 1;
	public static final int THUMB_TYPE_1TO1 = 2;

	private CurrentPose poseControl;
    private ImagePanZoom panZoom = new ImagePanZoom();
    private Image lastImage = null;
    private ExceptionHandler exHandler = null;
    private boolean drawDiskette = false;
    private Icon disketteImg = null;
    /**
     * Set while an error dialog is open. The modal dialog keeps dispatching events, so further
     * queued load errors return at once instead of stacking dialogs.
     */
    private boolean noErrorShow = false;
    
    private boolean thumbOnly = false;
    private int thumbType = THUMB_TYPE_CURZOOM;
    
    /**
     * Load callbacks only toggle the loading icon and defer repaint or error display to the event
     * dispatch thread.
     */
    public class Notify implements ImageLoadNotify {
    	private class LoadComplete implements Runnable {
        	public LoadComplete(Image img) {
        		
        	}
        	public void run() {
        		repaint();
        	}
        }
        private class LoadError implements Runnable {
        	private Throwable e;
        	public LoadError(Throwable e) {
        		this.e = e;
        	}
        	public void run() {
        		if (noErrorShow)
        			return;
        		noErrorShow = true;
        		String msg = e.getLocalizedMessage();
        		if (msg == null)
        			msg = e.getClass().getName();
        		JOptionPane.showMessageDialog(
        				PoseView.this,
        				"Unable to load image: " + msg);
        		noErrorShow = false;
        	}
        }

    	public void loadComplete(Image e) {
    		drawDiskette = false;
    		SwingUtilities.invokeLater(new LoadComplete(e));
    	}
    	public void loadError(Throwable e) {
    		drawDiskette = false;
    		SwingUtilities.invokeLater(new LoadError(e));
    	}
    	public void loadStarted() {
    		drawDiskette = true;
    	}
		public boolean getThumbOnly() {
			return thumbOnly;
		}
    }
    
    public PoseView(CurrentPose pose, ExceptionHandler exHandler) {
    	this.poseControl = pose;
    	this.exHandler = exHandler;
        addMouseMotionListener(new MouseMotionListener() {
        	// Shared by drag and move events, so deltas stay continuous between them. The very
        	// first event yields a zero move.
        	private Point lastPoint = null;

    		public void mouseDragged(MouseEvent e) {
        		onMouseDragged(getRelativeMove(e.getPoint()),e);
    		}
        	
        	// Calculate relative move based on coordinates of the cursor.
        	private Point getRelativeMove(Point point) {
        		if (lastPoint == null) {
        			lastPoint = point;
        			return new Point(0,0);
        		}
        		Point res = new Point(point.x - lastPoint.x, 
        				              point.y - lastPoint.y);
        		lastPoint = point;
				return res;
			}

			public void mouseMoved(MouseEvent e) {
        		onMouseMoved(getRelativeMove(e.getPoint()),e);
    		}
    	});
        addMouseWheelListener(new MouseWheelListener() {
			public void mouseWheelMoved(MouseWheelEvent e) {
				onMouseWheel(e);
			}        	
        });
    }
    
    /**
     * Mouse wheel has been rotated - zoom in/out.
     * @param e Mouse wheel event.
     */
    protected void onMouseWheel(MouseWheelEvent e) {
		// In fit-screen or 1:1 thumbnail modes the user zoom is not what is shown, so wheel zoom
		// and right-drag panning are ignored.
		if (thumbOnly && thumbType != THUMB_TYPE_CURZOOM)
			return;
		int rel = e.getWheelRotation();
		// Each wheel notch changes zoom by 0.1.
		panZoom.setZoom(panZoom.getZoom() + rel*0.1f);
        repaint();
	}

    /**
     * Mouse has been dragged - pan the image with the right button,
     * rotate the pose with the left button.
     * @param relativeMove Mouse move point
     * @param e Mouse event
     */
    protected void onMouseDragged(Point relativeMove, MouseEvent e) {
		if ((e.getModifiersEx() & MouseEvent.BUTTON3_DOWN_MASK) != 0) {
			if (thumbOnly && thumbType != THUMB_TYPE_CURZOOM)
				return;
			panStep(relativeMove);
		} else if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
			// One pixel of drag changes the angle by 0.5. Y is subtracted because screen y grows
			// downward.
			poseControl.setCurAngX(poseControl.getCurAngX() + relativeMove.x * 0.5f);
			poseControl.setCurAngY(poseControl.getCurAngY() - relativeMove.y * 0.5f);
			fastRepaint();
		}
	}

    /**
     * The mouse cursor has been moved (no button presses).
     * Override to handle this by the derived class.
     * @param relativeMove Relative move to the last manipulated point.
     * @param e Mouse event.
     */
    protected void onMouseMoved(Point relativeMove, MouseEvent e) {
	}

	public void paint(Graphics g) {
		super.paint(g);

		Dimension orgTrg = getSize();
		// A fresh Notify per paint lets asynchronous loads trigger a repaint once they finish.
		Notify ntf = new Notify();
		Dimension orgSrc = poseControl.getImageSize(ntf);
		Image imgToDraw = null;
		try {
			imgToDraw = poseControl.getImage(ntf);
		} catch (Throwable e) {
			exHandler.handleExcption(e);
			return;
		}
		// Remembered so fastRepaint() can tell by identity whether a newly cached image appeared.
		lastImage = imgToDraw;
		ImagePanZoom.TwoRects rcs;
		
        // Calculate resulting rects and keep them at least 5 pixels in size.
		rcs = panZoom.calcRects(orgSrc,orgTrg);
		// Zoom is nudged in 0.1 steps until both rects are at least 5 pixels. The size > 5 guards
		// stop the loops for tiny views or images.
		while ((rcs.target.width < 5 || rcs.target.height < 5) && 
			   orgTrg.width > 5 && orgTrg.height > 5) {
			panZoom.setZoom((float) (panZoom.getZoom() + 0.1));
			rcs = panZoom.calcRects(orgSrc,getSize());
		}
		while ((rcs.source.width < 5 || rcs.source.height < 5) && 
			   orgSrc.width > 5 && orgSrc.height > 5) {
			panZoom.setZoom((float) (panZoom.getZoom() - 0.1));
			rcs = panZoom.calcRects(orgSrc,getSize());
		}
		
		if (thumbOnly) {
			// For thumbnails, allow zoom levels other that than the one
			// set by the user.
			ImagePanZoom.TwoRects suggRect = null;
			ImagePanZoom privPanZoom = null;
			switch (thumbType) {
			case THUMB_TYPE_CURZOOM:
				privPanZoom = panZoom;
				break;
			case THUMB_TYPE_FITSCREEN:
				privPanZoom = new ImagePanZoom();
				// No zoom set = automatically fit to screen
				break;
			case THUMB_TYPE_1TO1:
				privPanZoom = new ImagePanZoom();
				// Fitting the image to its own size gives scale 1:1. The user's center is then
				// kept.
				privPanZoom.fitToView(orgSrc, orgSrc); // Zoom 1:1
				privPanZoom.setCenterX(panZoom.getCenterX());
				privPanZoom.setCenterY(panZoom.getCenterY());
				break;
			}
			suggRect = privPanZoom.calcRects(orgSrc, orgTrg);
			
			// The resulting rects may differ from user settings due
			// to reaching of min or max scale.
			// In such case, chose the smaller rect area (corresponding
			// to smaller scale).
			if ((suggRect.target.width <= rcs.target.width && 
			     suggRect.source.width >= rcs.source.width) ||
			    (suggRect.target.height <= rcs.target.height && 
			     suggRect.source.height >= rcs.source.height))
				rcs = suggRect;
		}
		
		// The second corners are x+width and y+height.
		g.drawImage(imgToDraw,                  // Image
                    rcs.target.x,               // Target X1
                    rcs.target.y,               // Target Y1
                    rcs.target.x+rcs.target.width,  // Target X2
                    rcs.target.y+rcs.target.height, // Target Y2
                    rcs.source.x,               // Source X1
                    rcs.source.y,               // Source Y1
                    rcs.source.x+rcs.source.width,  // Source X2
                    rcs.source.y+rcs.source.height, // Source Y2
                    null);                      // Image observer
		
		// Draw diskette
		if (drawDiskette && disketteImg != null)
			disketteImg.paintIcon(this, g, 0, 0);
		
	}

    /**
	 * Get the Pan and Zoom state
	 * @return Pan and Zoom state
	 */
	public ImagePanZoom getPanZoom() {
		return panZoom;
	}
	
	/**
	 * Set the Pan and Zoom state
	 * @param pz Pan and Zoom state
	 */
	public void setPanZoom(ImagePanZoom pz) {
		panZoom = pz;
		repaint();
	}
	
    /**
     * Determine, whether we need to repaint.
     * If there is a newly cached image, repaint.
     * Otherwise do nothing.
     */
    public void fastRepaint() {
    	try {
			Image curImg = poseControl.getImage(new Notify());
			if (curImg != lastImage)
				repaint();
		} catch (Throwable e) {
			exHandler.handleExcption(e);
		}
    }

	/**
	 * Set view and zoom to exactly fit to actual view size.
	 */
	public void fitToView() {
    	panZoom.fitToView(poseControl.getImageSize(new Notify()), getSize());
    	repaint();
	}
    
	
	/**
     * Get the CurrentPose object used as data source for us.
     * @return Current pose
     */
    public CurrentPose getCurrentPose() {
    	return poseControl;
    }

	/**
     * Do zooming by specified number of zoom steps (may be negative).
     * @param steps number of zoom steps
     */
	public void zoomStep(int steps) {
		panZoom.setZoom(panZoom.getZoom() + steps*0.1f);
		repaint();
	}

	/**
	 * Do panning by specified number of view pixels.
	 * @param relativeMove Relative move in view pixels (+- any number)
	 * @see {@link #panStep(int, int)}
	 */
	public void panStep(Point relativeMove) {
        // The pan center is kept within the 0..1 range on both axes.
        Point2D.Float xr = panZoom.mapMove(relativeMove,
									 poseControl.getImageSize(new Notify()), 
									 getSize());
        xr.x = panZoom.getCenterX() - xr.x;
        xr.y = panZoom.getCenterY() - xr.y;
        if (xr.x < 0) xr.x = 0;
        if (xr.y < 0) xr.y = 0;
        if (xr.x > 1) xr.x = 1;
        if (xr.y > 1) xr.y = 1;
        panZoom.setCenterX(xr.x);
        panZoom.setCenterY(xr.y);
        repaint();
	}

	/**
	 * Do panning by specified number of view pixels.
	 * @param dx Move dx pixels (+- any number)
	 * @param dy Move dy pixels (+- any number)
	 * @see {@link #panStep(Point)}
	 */
	public void panStep(int dx, int dy) {
		panStep(new Point(dx,dy));
	}

	/**
	 * Image to be displayed while loading images.
	 * @return Icon
	 */
	public Icon getDisketteImg() {
		return disketteImg;
	}
	
	/**
	 * Image to be displayed while loading images.
	 * @param disketteImg Icon
	 */
	public void setDisketteImg(Icon disketteImg) {
		this.disketteImg = disketteImg;
	}

	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		// Everything fits on one page, so only index 0 exists.
		if (pageIndex > 0)
			return NO_SUCH_PAGE;
		Graphics2D g = (Graphics2D) graphics;
		Dimension orgSrc = poseControl.getImageSize(null);
		Dimension orgTrg = new Dimension(
				(int)pageFormat.getImageableWidth(),
				(int)pageFormat.getImageableHeight());
		Image imgToDraw = null;
		try {
			imgToDraw = poseControl.getImage(null);
		} catch (Throwable e) {
			exHandler.handleExcption(e);
			PrinterException x = new PrinterException("Print failed");
			// The original failure is kept as the cause of the PrinterException.
			x.initCause(e);
			throw x;
		}
		lastImage = imgToDraw;
		// A fresh ImagePanZoom ignores the on-screen zoom and pan, and fits the image to the
		// imageable area. The translate then moves the origin to that area.
		ImagePanZoom.TwoRects rcs = new ImagePanZoom().calcRects(orgSrc,orgTrg);
		g.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
		g.drawImage(imgToDraw,                  // Image
                    rcs.target.x,               // Target X1
                    rcs.target.y,               // Target Y1
                    rcs.target.x+rcs.target.width,  // Target X2
                    rcs.target.y+rcs.target.height, // Target Y2
                    rcs.source.x,               // Source X1
                    rcs.source.y,               // Source Y1
                    rcs.source.x+rcs.source.width,  // Source X2
                    rcs.source.y+rcs.source.height, // Source Y2
                    null);                      // Image observer
		return PAGE_EXISTS;
	}

	/**
	 * Offers the image to the clipboard in imageFlavor only.
	 */
	public static class ImageSelection implements Transferable {
	    private Image image;

	    public ImageSelection(Image image) {
	        this.image = image;
	    }

	    // Returns supported flavors
	    public DataFlavor[] getTransferDataFlavors() {
	        return new DataFlavor[] { DataFlavor.imageFlavor };
	    }

	    // Returns true if flavor is supported
	    public boolean isDataFlavorSupported(DataFlavor flavor) {
	        return DataFlavor.imageFlavor.equals(flavor);
	    }

	    // Returns image
	    public Object getTransferData(DataFlavor flavor) 
	                             throws UnsupportedFlavorException, IOException {
	        if (!DataFlavor.imageFlavor.equals(flavor)) {
	            throw new UnsupportedFlavorException(flavor);
	        }
	        return image;
	    }
	}
	
	public static class ClipOwner implements ClipboardOwner {
		public void lostOwnership(Clipboard clipboard, Transferable contents) {
		}		
	}
	
	public void toClipboard() {
		Clipboard cp = Toolkit.getDefaultToolkit().getSystemClipboard();
		Image imgToDraw = null;
		try {
			imgToDraw = poseControl.getImage(null);
			cp.setContents(new ImageSelection(imgToDraw), new ClipOwner());
		} catch (OutOfMemoryError e) {
			// Retries recursively while freeSomeMemory() reports success. It stops once nothing
			// more can be freed.
			if (poseControl.getPoses().freeSomeMemory()) // Try to free some memory
				toClipboard(); // and try again
			else
				exHandler.handleExcption(e);
		} catch (Throwable e) {
			exHandler.handleExcption(e);
		}
	}

	/**
	 * For thumbnails: forget the current collection.
	 */
	public void reset() {
		poseControl = null;
	}

	public boolean isThumbOnly() {
		return thumbOnly;
	}

	public void setThumbOnly(boolean thumbOnly) {
		this.thumbOnly = thumbOnly;
	}
	
	/**
	 * How to zoom the image for thumbnails?
	 * @return Thumb zoom mode. One of THUMB_TYPE_*.
	 */
	public int getThumbType() {
		return thumbType;
	}

	/**
	 * How to zoom the image for thumbnails?
	 * @param thumbType Thumb zoom mode. One of THUMB_TYPE_*.
	 */
	public void setThumbType(int thumbType) {
		this.thumbType = thumbType;
	}

	
	public void zoom1to1() {
		Dimension viewSz = getSize();
		Dimension imgSz = poseControl.getImageSize(null);
		// Scale 1.0 is set relative to whichever image dimension getDominantImgSize picks for this
		// view.
		int ref = ImagePanZoom.getDominantImgSize(imgSz, viewSz);
		panZoom.setScale(1.0f, ref);
		repaint();
	}
	
}
