package bradeTec;

import java.awt.Image;

/**
 * Observer of an image that may be loaded in the background.
 */
public interface ImageLoadNotify {

	/**
	 * The load (or reload) of the image has started.
	 */
	void loadStarted();

	/**
	 * The image has been loaded.
	 * @param img The loaded image.
	 */
	void loadComplete(Image img);

	/**
	 * The image could not be loaded.
	 * @param e The error.
	 */
	void loadError(Throwable e);

	/**
	 * @return true when only the thumbnail is wanted, so no load is started.
	 */
	boolean getThumbOnly();
}
