package bradeTec;

/**
 * Receives errors that occur while a pose is shown, from any thread.
 */
public interface ExceptionHandler {

	/**
	 * Reports an error to the user.
	 * @param e The error.
	 */
	void handleExcption(Throwable e);
}
