/*
 * Holds a flat grid of cached images indexed by pose, X step and Y step, and maps rotation angles
 * onto that grid. loadImages builds each file name from a base name, a zero-padded row number and
 * a column letter. It splits the loading across several CoreLoader threads that share the images
 * array and one ImageCache, and reruns on the calling thread any loader that ran out of memory.
 * setXAngles and setYAngles fix the ranges that getImageA and the step getters read, where an
 * equal start and end means a full turn. The grid sizes are set only at the end of loadImages or
 * loadTestImages, so lookups need one of those to finish first.
 */
package bradeTec;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class PoseContainer {

	/**
	 * Row-major layout: slot (pose * imagesInRotX + rotX) * imagesInRotY + rotY.
	 */
	private CachedImage[] images = null;
	
	private int imagesInRotX = 0;
	private int imagesInRotY = 0;
	
	private float rotXStartAngle = 0.0f;
	private float rotXEndAngle = 0.0f;
	private float rotYStartAngle = 0.0f;
	private float rotYEndAngle = 0.0f;
	
	/**
	 * Set when a range was given high to low, so getImageA counts steps from the far end of the
	 * grid.
	 */
	private boolean reverseX = false;
	private boolean reverseY = false;
	
	private ImageCache cache = null; 
	
	/**
	 * Loads the slots whose index modulo loadDiv equals loadPos, so loaders with positions 0 to
	 * loadDiv-1 cover every slot once. A failure is stored rather than thrown, and filled slots
	 * are skipped, so the same loader can be rerun to load only what is missing.
	 */
	private class CoreLoader implements Runnable {
		
		private Throwable exception = null;
		
		private String baseName;
		private String ext;
		private ImageCache cache;
		private int rotXtot;
		private int rotYcnt;
		private int loadPos;
		private int loadDiv;
		private String zeroes;
		private ProgressInfo progressInfo;
		private File path;
		/**
		 * Volatile because loadImages calls stop() from its own thread while run() polls the flag.
		 */
		private volatile boolean stopNow = false;
		
		
		public void run() {
			exception = null;
			try {
				for (int i = 0; i < rotXtot; i++) {
					for (int j = 0; j < rotYcnt; j++) {
						if (stopNow) return;
						int idx = i * rotYcnt + j;
						// Rows are 1-based and left-padded to the width of the largest row number:
						// with 120 rows zeroes is "000", and i = 4 gives "005".
						String indexStr = Integer.toString(i+1);
						if (indexStr.length() < zeroes.length()) {
							indexStr = zeroes.substring(indexStr.length()) + indexStr;
						}
						// Columns are letters from 'a', so base "p", row "005", j = 1 and ext
						// ".jpg" give "p005b.jpg".
						String name = baseName + indexStr + Character.toString((char)(j+97)) +	ext;
						if (idx % loadDiv == loadPos) {
						    if (images[idx] == null) {
								File fname = new File(path,name);
								// Ends this loader through the catch below with the IOException
								// recorded.
								if (!fname.canRead())
									throw new IOException("Cannot read file: " + fname.getName()); 
								images[idx] = new CachedImage(cache,fname);
								if (progressInfo != null) {
									// Reports the row reached out of rotXtot, not the slot count.
									progressInfo.setProgressInfo(i, rotXtot);
								}
						    }
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				// OutOfMemoryError lands here too, and loadImages treats only that class as worth
				// a retry.
				exception = e;
				return;
			} 
		}
		
		public CoreLoader(String baseName, String ext, ImageCache cache, int rotXtot, int rotYcnt, int loadPos, int loadDiv, String zeroes, ProgressInfo progressInfo,File path) {
			this.baseName = baseName;
			this.ext = ext;
			this.cache = cache;
			this.rotXtot = rotXtot;
			this.rotYcnt = rotYcnt;
			this.loadPos = loadPos;
			this.loadDiv = loadDiv;
			this.zeroes = zeroes;
			this.progressInfo = progressInfo;
			this.path = path;
		}
		void setProgress(ProgressInfo dlg) {
			progressInfo = dlg;
		}
		public Throwable getException() {
			return exception;
		}
		
		public void stop() {
			stopNow = true;
		}
		
		public ImageCache getCache() {
			return cache;
		}
	}
	
	/**
	 * Row i of the rotXtot rows belongs to pose i / rotXcnt at X step i % rotXcnt, which matches
	 * the index used by getImage.
	 */
	public void loadImages(File path, String baseName, String ext, int poses, int rotXcnt, int rotYcnt, ProgressInfo progressInfo) throws Throwable {
		int totalCnt = poses * rotXcnt * rotYcnt;
		images = new CachedImage[totalCnt];
		
		int rotXtot = poses * rotXcnt;
		String maxStr = Integer.toString(rotXtot);
		int zeroesLen = maxStr.length();
		String zeroes = "";
		for (int i = 0; i < zeroesLen; i++) {
			zeroes += "0";
		}
		
		Runtime rt = Runtime.getRuntime();
		// Heap the JVM can still obtain: headroom up to maxMemory plus what is free inside the
		// current heap.
		long availMemory = rt.maxMemory() - rt.totalMemory() + rt.freeMemory();
		cache = new ImageCache(totalCnt,availMemory);
		
		
		int threads = Runtime.getRuntime().availableProcessors() + 1;
		Thread[] threadArr = new Thread[threads];
		CoreLoader[] loaderArr = new CoreLoader[threads];
		
		
		for (int i = 0; i < threads; i++) {
			// Only loader 0 reports progress, so updates come from a single thread.
			loaderArr[i]=new CoreLoader(baseName, ext, cache, rotXtot, rotYcnt, i, threads, zeroes, (i == 0)?progressInfo:null, path);
			threadArr[i] = new Thread(loaderArr[i]);
			threadArr[i].start();
		}
		for (int i = 0; i < threads; i++) {
			// Loaders are joined in order. At the first failure that is not an OutOfMemoryError,
			// every later loader is stopped and joined before the failure is rethrown, so no
			// thread is left writing into images.
			threadArr[i].join();
			Throwable b = loaderArr[i].getException();
			if (b != null && !(b.getClass().equals(OutOfMemoryError.class))) {
				for (int j = i + 1; j < threads; j++) {
					loaderArr[j].stop();
					threadArr[j].join();
				}
				throw b;
			}
		}
		// Any loader that ran out of memory is run again on this thread with progress attached.
		// Because filled slots are skipped, only its missing images load, and a second failure is
		// thrown.
		for (int i = 0; i < threads; i++) {
			Throwable b = loaderArr[i].getException();
			if (b != null) {
				try {
					loaderArr[i].setProgress(progressInfo);
					loaderArr[i].run();//retry in the current thread
					b = loaderArr[i].getException();
					if (b != null) {
						throw b;
					}
				} catch (Throwable e) {
					throw e;
				}
			}
		}
		// Set only after every slot loaded, so a failed load leaves the earlier counts in place.
		imagesInRotX = rotXcnt;
		imagesInRotY = rotYcnt;
	}

	// only for test
	class DebugImage extends CachedImage {
		private int angleX;
		private int angleY;
		private int pose;
		public DebugImage(ImageCache cache, int pose, int angleX, int angleY) throws Throwable {
			super(cache,null);
			this.angleX = angleX;
			this.angleY = angleY;
			this.pose = pose;
		}
		
		/**
		 * Draws a 300 by 400 image labelled with the pose and step numbers in place of reading a
		 * file.
		 */
		Image createImage(ImageLoadNotify observer) throws Throwable {
			BufferedImage img = new BufferedImage(300,400,BufferedImage.TYPE_3BYTE_BGR);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(200,180,160));
			g.fillRect(0,0, 300,400);
			g.setColor(new Color(0,0,0));
			g.drawString("Pose:   "+Integer.toString(pose)+", AngleX: "+	Integer.toString(angleX)+", AngleY: "+Integer.toString(angleY), 20, 20);
			return img;
		} 
	}

	public void loadTestImages(int poses, int rotXcnt, int rotYcnt) throws Throwable {
		int totalCnt = poses * rotXcnt * rotYcnt;
		images = new CachedImage[totalCnt];
		
		int rotXtot = poses * rotXcnt;
		
		// The budget is the current heap size, not the heap still obtainable as in loadImages.
		cache = new ImageCache(totalCnt, Runtime.getRuntime().totalMemory());
		
		for (int i = 0; i < rotXtot; i++) {
			for (int j = 0; j < rotYcnt; j++) {
				int idx = i * rotYcnt + j;
				// Same row order as loadImages: rotXcnt = 4 puts row 6 at pose 1, X step 2.
				images[idx] = new DebugImage(cache, i / rotXcnt, i % rotXcnt, j);
			}
		}
		imagesInRotX = rotXcnt;
		imagesInRotY = rotYcnt;
		// Equal X angles make X a full turn, and Y spans -60 to 60.
		setXAngles(0.0f, 0.0f);
		setYAngles(-60.0f, 60.0f);
	}
	
	
	
	
	public Image getImage(int pose, int rotX, int rotY, ImageLoadNotify ntf) throws Throwable {
		// With imagesInRotX = 4 and imagesInRotY = 3, pose 1, rotX 2, rotY 0 gives (1*4+2)*3+0 =
		// 18.
		int idx = (pose * imagesInRotX + rotX)* imagesInRotY + rotY;
		return images[idx].getImage(ntf);
	}

	public int countPoses() {
		// Every pose has the same grid, so the slot count divides evenly.
		return images.length/(imagesInRotX * imagesInRotY);
	}
	
	public int countRotX() {
		return imagesInRotX;
	}
	public int countRotY() {
		return imagesInRotY;
	}

	public void setXAngles(float from, float to) {
		// Keeps start at or below end. An equal pair below zero is also flagged reversed, though
		// it still counts as a full turn.
		if (from > to || (from == to && from < 0.0f)) {
			reverseX = true;
			rotXStartAngle = to;
			rotXEndAngle = from;
		} else {
			reverseX = false;
			rotXStartAngle = from;
			rotXEndAngle = to;
		}
		
	}

	public void setYAngles(float from, float to) {
		if (from > to || (from == to && from < 0.0f)) {
			reverseY = true;
			rotYStartAngle = to;
			rotYEndAngle = from;
		} else {
			reverseY = false;
			rotYStartAngle = from;
			rotYEndAngle = to;
		}
	}

	public float getRotXStartAngle() {
		return rotXStartAngle;
	}

	public float getRotXEndAngle() {
		return rotXEndAngle;
	}

	public float getRotYStartAngle() {
		return rotYStartAngle;
	}

	public float getRotYEndAngle() {
		return rotYEndAngle;
	}

	
	/**
	 * Turns angles into grid steps. A full turn wraps the angle into [0, 360) from the start
	 * angle. A limited range maps start to end linearly and clamps, so values outside the range
	 * pick the first or last step.
	 */
	public Image getImageA(int pose, float xrot, float yrot, ImageLoadNotify ntf) throws Throwable{
		float relx;
		float rely;
		if (rotXStartAngle == rotXEndAngle) {
			xrot -= rotXStartAngle;
			// With start 0 and xrot -90: -90 - floor(-0.25)*360 = 270, so relx is 0.75 and 4 steps
			// pick step 3.
			xrot -= (Math.floor(xrot/360.0f)*360.0);
			relx = xrot / 360.0f;
		} else { 
			relx = (xrot - rotXStartAngle)/(rotXEndAngle - rotXStartAngle);
			if (relx < 0.0f) relx = 0.0f; 
			// Kept below 1 so floor never reaches the step count: with 5 steps, 0.9999999 * 5
			// floors to 4.
			if (relx >= 1.0f) relx = 0.9999999f;
		}
		if (rotYStartAngle == rotYEndAngle) {
			yrot -= rotYStartAngle;
			yrot -= (Math.floor(yrot /360.0f)*360.0);
			rely = yrot / 360.0f;
		} else { 
			rely = (yrot - rotYStartAngle)/(rotYEndAngle - rotYStartAngle);
			if (rely < 0.0f) rely = 0.0f; 
			if (rely >= 1.0f) rely = 0.9999999f;
		}
		int irotx = (int)Math.floor(relx*imagesInRotX);
		int iroty = (int)Math.floor(rely*imagesInRotY);
		// Mirrors the step: with 5 steps, 1 becomes 3.
		if (reverseX) irotx = (imagesInRotX - 1) - irotx;
		if (reverseY) iroty = (imagesInRotY - 1) - iroty;
		return getImage(pose,irotx,iroty, ntf);
	}

	public boolean fullRotateX() {
		if (rotXStartAngle == rotXEndAngle) return true;
		return false;
	}

	public boolean fullRotateY() {
		if (rotYStartAngle == rotYEndAngle) return true;
		return false;
	}

	public float getAngleStepX() {
		float angleRange = 360.0f;
		if (rotXStartAngle != rotXEndAngle) {
			angleRange = rotXEndAngle - rotXStartAngle;
		}
		// Both ends of a limited range are sampled: -60 to 60 with 5 images gives a step of 30. A
		// full turn has no end image, so 4 images give a step of 90.
		return (imagesInRotX < 2)?angleRange:angleRange / (fullRotateX() ? imagesInRotX : imagesInRotX-1);
	}

	/**
	 * Same rule as getAngleStepX, applied to the Y range and count.
	 */
	public float getAngleStepY() {
		float angleRange = 360.0f;
		if (rotYStartAngle != rotYEndAngle) {
			angleRange = rotYEndAngle - rotYStartAngle;
		}
		return (imagesInRotY < 2)?angleRange:angleRange / (fullRotateY() ? imagesInRotY : imagesInRotY-1);
	}

	public boolean freeSomeMemory() {
		// Passes on the result of the shared cache's own freeSomeMemory.
		return cache.freeSomeMemory();
	}
	
	public ImageCache getCache() {
		return cache;
	}
	public long size() {
		// Counts image slots across all poses, not poses.
		return images.length;
	}
}
