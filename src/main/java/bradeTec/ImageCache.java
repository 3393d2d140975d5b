package bradeTec;

import java.io.File;
import java.util.LinkedHashSet;

/**
 * ImageCache keeps track of the full images held by the CachedImage objects of one pose set,
 * the least recently used first, and loads images in the background.
 */
public class ImageCache {
	private long sugPixels;
	private LinkedHashSet<CachedImage> accessed = new LinkedHashSet<CachedImage>();
	private BackgroundLoader loader = new BackgroundLoader();

	/**
	 * @param count Number of images of the set.
	 * @param memory Memory available in bytes.
	 */
	public ImageCache(int count, long memory) {
		// Half the memory goes to thumbnails; createThumbnail divides by this, so it is at least 1.
		sugPixels = (count == 0) ? 1 : Math.max(1, CachedImage.memorySizeToPixels(memory / 2, count));
	}

	/**
	 * Returns the number of pixels each thumbnail may have. Half the memory goes to thumbnails.
	 */
	public long getSugPixels() {
		return sugPixels;
	}

	/**
	 * Loads the image in the background; the notify receives the result.
	 */
	public void loadBackground(File f, ImageLoadNotify n) {
		loader.registerToLoad(f, n);
	}

	/**
	 * Marks the full image of img as the most recently used one.
	 */
	public synchronized void setAccessed(CachedImage img) {
		accessed.remove(img);
		accessed.add(img);
	}

	/**
	 * Frees the least recently used full image.
	 * @return false when there was no image to free.
	 */
	public boolean freeSomeMemory() {
		CachedImage img;
		synchronized (this) {
			if (accessed.isEmpty())
				return false;
			img = accessed.iterator().next();
			accessed.remove(img);
		}
		// Freed outside the lock, since the image locks itself before it calls setAccessed.
		img.freeImage();
		return true;
	}

	/**
	 * Frees all full images.
	 */
	public void flush() {
		while (freeSomeMemory())
			;
	}

	/**
	 * @return Number of full images held.
	 */
	public synchronized int getCount() {
		return accessed.size();
	}
}
