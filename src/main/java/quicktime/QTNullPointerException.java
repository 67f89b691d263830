package quicktime;

/**
 * Thrown when an object's native handle is used with no session, or in another session than its own.
 */
public class QTNullPointerException extends QTRuntimeException {
	public QTNullPointerException(String message) {
		super(message);
	}
}
