package quicktime.std;

import quicktime.QTException;

/**
 * An error reported by a call of the movie toolbox.
 */
public class StdQTException extends QTException {
	public StdQTException(int err) {
		super(err);
	}

	/**
	 * Throws for a negative error code. Zero and positive results pass.
	 */
	public static void checkError(int err) throws StdQTException {
		if (err < 0)
			throw new StdQTException(err);
	}
}
