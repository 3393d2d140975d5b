/*
 * Holds images for poses whose grids can differ in size, stored back to back in one flat array,
 * with a PoseInfo per pose giving its start, rows, columns and direction flags. addPose registers
 * each pose's file list before loadImages runs. loadImages keeps a fixed pool of LoadImageThread
 * workers busy, one file each, and restarts workers that hit OutOfMemoryError. The angle ranges
 * are shared by all poses, while the full-turn and reversed flags belong to each pose, and
 * getImageA combines the two to pick a cell.
 */
package bradeTec;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PoseContainer2 {

	/**
	 * Per-pose direction settings. A reversed flag counts steps from the far end, and a
	 * full-rotation flag makes getImageA wrap angles instead of clamping them.
	 */
	public static class PoseFlags {
		boolean reversedCol;
		boolean reversedRow;
		boolean fullRotCol;
		boolean fullRotRow;
		
		public PoseFlags (boolean reversedCol,
				   boolean reversedRow,
				   boolean fullRotCol,
				   boolean fullRotRow) {
			this.reversedCol = reversedCol;
			this.reversedRow = reversedRow;
			this.fullRotCol = fullRotCol;
			this.fullRotRow = fullRotRow;
		}
		public PoseFlags(PoseFlags flags) { this(flags.reversedCol, flags.reversedRow,
				   flags.fullRotCol, flags.fullRotRow);
		}
		
	}
	static class PoseInfo extends PoseFlags {
		/**
		 * Offset of this pose's first image in the flat imageFileNames list and images array.
		 */
		public int startImage;
		public int countImages;
		public int rows;
		public int cols;
		
		public PoseInfo(PoseFlags flags,
				   int startImage,
				   int countImages,
				   int rows,
				   int cols) {
			super(flags);
			this.startImage = startImage;
			this.countImages = countImages;
			this.rows = rows;
			this.cols = cols;
		}
	}
	
	List poses = null;
	List imageFileNames = null;
	
	private ImageCache cache;
	private CachedImage[] images = null;	
	
	/**
	 * Reusable worker that loads one file into images[index]. Failures are stored for the loop in
	 * loadImages to inspect, not thrown.
	 */
	public class LoadImageThread implements Runnable {
		private int index;
		private Throwable exception;
		private File file;
		private ImageCache cache;
		Thread t = null;
	
		public void start(int index,File f, ImageCache c) {
			t = new Thread(this);
			this.index = index;
			exception = null;
			file = f;
			cache = c;
			t.start();
		}
		/**
		 * Reruns the same index and file on a fresh thread, since a finished Thread cannot be
		 * started again.
		 */
		public void restart() {
			exception = null;
			t = new Thread(this);
			t.start();
		}
		
		
		public void join() throws InterruptedException {
			// A worker that was never started returns at once, which the load loop relies on
			// during its first pass.
			if (t != null) t.join();
		}
		
		public void run() {
			try {
				images[index] = new CachedImage(cache, file);
			} catch (Throwable e) {
				exception = e;
			}
		}
		
		public boolean isExceptional() {
			if (exception!=null) return true;
			return false;
		}
		public Throwable getException() {
			return exception;
		}
	}

	void addPose(int rows, int cols, List imageFileNames, PoseFlags flags) {
		if (this.imageFileNames == null) this.imageFileNames = new ArrayList();
		if (poses == null) poses = new ArrayList();
		// The start is the list size before appending: a first pose of 12 files starts at 0, and
		// the next one starts at 12.
		poses.add(new PoseInfo(flags,this.imageFileNames.size(), imageFileNames.size(), rows, cols));
		this.imageFileNames.addAll(imageFileNames);
	}
	public void loadImages(ProgressInfo progressInfo) throws Throwable {
		Runtime rt = Runtime.getRuntime();

		long availMemory = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
		int processors = rt.availableProcessors();
		
		// Workers in the pool; there is one more thread than the count of cores.
		int threads = processors + 2;
		int totalCnt = imageFileNames.size(); 
		images = new CachedImage[totalCnt];
		
		LoadImageThread[] activeThreads = new LoadImageThread[threads];
		for (int i = 0; i < threads; i++) {
			activeThreads[i] = new LoadImageThread();
		}
		cache = new ImageCache(totalCnt, availMemory);
		
		int idx = 0;
		Iterator iter = imageFileNames.iterator();
		int thrid = 0;
		// Counts the fresh workers as running, so the first join on each, which returns at once,
		// hands it a file.
		int running = threads;
		int oomerr = 0;
		
		// Visits workers in turn, waiting for each before reusing it, until the files run out and
		// every worker has finished.
		while (iter.hasNext() || running > 0) {
			LoadImageThread t = activeThreads[thrid];
			thrid = (thrid + 1) % threads; 
			t.join();
			if (t.isExceptional()) {
				Throwable b = t.getException();
				// OutOfMemoryError is retried on the same file up to 8 times in a row. Any other
				// failure, or a ninth retry, is thrown.
				if (b.getClass().equals(OutOfMemoryError.class) && oomerr < 8) {
					t.restart();
					oomerr++;
					continue;
				} else
				throw b;
			} else {
				running--;
				// A success ends the streak of retries.
				oomerr = 0;
				if (iter.hasNext()) {
					File f = (File)iter.next();
					t.start(idx++,f,cache);
					running++;
				}
			}
			// Reports how many files have been handed out so far, out of the total.
			progressInfo.setProgressInfo(idx, totalCnt);
		}
	}
	
	public Image getImage(int pose, int rotX, int rotY, ImageLoadNotify ntf) throws Throwable {
		PoseInfo posedef = (PoseInfo)poses.get(pose);
		// Row-major within the pose: start 12, cols 4, rotY 2, rotX 1 gives 12 + 9 = 21.
		int index = posedef.startImage + (posedef.cols * rotY + rotX) ; 
		return images[index].getImage(ntf);
	}

	public int countPoses() {
		return poses.size();
	}
	
	public int countRotX(int pose) {
		PoseInfo posedef = (PoseInfo)poses.get(pose);
		return posedef.cols;
	}
	
	public int countRotY(int pose) {
		PoseInfo posedef = (PoseInfo)poses.get(pose);
		return posedef.rows;
	}

	private float rotXStartAngle = 0.0f;
	private float rotXEndAngle = 0.0f;
	/**
	 * Until setYAngles is called, Y spans -90 to 90 and X has no range.
	 */
	private float rotYStartAngle = -90.0f;
	private float rotYEndAngle = 90.0f;

	/**
	 * Keeps the range in ascending order; the reversed flags stay in PoseFlags.
	 */
	public void setXAngles(float from, float to) {
		rotXStartAngle = Math.min(from, to);
		rotXEndAngle = Math.max(from, to);
	}

	/**
	 * Same ordering as setXAngles, and also shared by every pose.
	 */
	public void setYAngles(float from, float to) {
		rotYStartAngle = Math.min(from, to);
		rotYEndAngle = Math.max(from, to);
	}

	public float getRotYStartAngle() {
		return rotYStartAngle;
	}

	public float getRotYEndAngle() {
		return rotYEndAngle;
	}

	public float getRotXStartAngle() {
		return rotXStartAngle;
	}

	public float getRotXEndAngle() {
		return rotXEndAngle;
	}
	public Image getImageA(int pose, float xrot, float yrot, ImageLoadNotify ntf) throws Throwable{
		float relx;
		float rely;
		// The pose decides whether each axis wraps and whether it is reversed, and the shared
		// ranges supply the angles.
		PoseInfo pinfo = (PoseInfo)poses.get(pose); 
		if (pinfo.fullRotCol) {
			xrot -= getRotXStartAngle();
			xrot -= (Math.floor(xrot/360.0f)*360.0);
			relx = xrot / 360.0f;
		} else { 
			relx = (xrot - getRotXStartAngle())/(getRotXEndAngle() - getRotXStartAngle());
			if (relx < 0.0f) relx = 0.0f; 
			if (relx >= 1.0f) relx = 0.9999999f;
		}
		if (pinfo.fullRotRow) {
			yrot -= getRotYStartAngle();
			yrot -= (Math.floor(yrot /360.0f)*360.0);
			rely = yrot / 360.0f;
		} else { 
			rely = (yrot - getRotYStartAngle())/(getRotYEndAngle() - getRotYStartAngle());
			if (rely < 0.0f) rely = 0.0f; 
			if (rely >= 1.0f) rely = 0.9999999f;
		}
		int irotx = (int)Math.floor(relx*pinfo.cols);
		int iroty = (int)Math.floor(rely*pinfo.rows);
		// Mirrors the step within this pose's own grid size.
		if (pinfo.reversedCol) irotx = (pinfo.cols - 1) - irotx;
		if (pinfo.reversedRow) iroty = (pinfo.rows - 1) - iroty;
		return getImage(pose,irotx,iroty, ntf);
	}
	public boolean fullRotateX(int pose) {
		PoseInfo pinfo = (PoseInfo)poses.get(pose);
		return pinfo.fullRotCol;
	}
	public boolean fullRotateY(int pose) {
		PoseInfo pinfo = (PoseInfo)poses.get(pose);
		return pinfo.fullRotRow;
	}
	
 	public float getAngleStepX(int pose) {
		float angleRange = 360.0f;
		if (!fullRotateX(pose)) {
			angleRange = getRotXEndAngle() - getRotXStartAngle();
		}
		// Divides the range by the column count: a 180-degree range with 6 columns gives 30. With
		// fewer than 2 columns the whole range is returned.
		return (countRotX(pose) < 2)?angleRange:angleRange / countRotX(pose);
	}
 
	public float getAngleStepY(int pose) {
		float angleRange = 360.0f;
		if (!fullRotateY(pose)) {
			angleRange = getRotYEndAngle() - getRotYStartAngle();
		}
		// Same rule for rows: -90 to 90 with 6 rows gives 30.
		return (countRotY(pose) < 2)?angleRange:angleRange / countRotY(pose);
	}
	
	public boolean freeSomeMemory() {
		// Passes on the result of the shared cache's own freeSomeMemory.
		return cache.freeSomeMemory();
	}
	
	
	public ImageCache getCache() {
		return cache;
	}
	
	public long size() {
		// Counts the files loaded across all poses.
		return images.length;
	}
}
