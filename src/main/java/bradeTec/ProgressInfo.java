package bradeTec;

/**
 * Receives the progress of a long operation, such as loading the images.
 */
public interface ProgressInfo {

	/**
	 * Updates the progress status.
	 * @param cur The current progress.
	 * @param max The last progress item number.
	 * @throws Exception when the operation is to stop, for example canceled by the user.
	 */
	void setProgressInfo(int cur, int max) throws Exception;
}
