package quicktime;

/**
 * An error reported by a QuickTime call.
 */
public class QTException extends Exception {
	public QTException(String message) {
		super(message);
	}

	/**
	 * @param err the error code of the call
	 */
	public QTException(int err) {
		super("Error " + err);
	}

	/**
	 * Throws for a negative error code. Zero and positive results pass.
	 */
	public static void checkError(int err) throws QTException {
		if (err < 0)
			throw new QTException(err);
	}
}
