package quicktime;

/**
 * An unchecked error of the QuickTime session.
 */
public class QTRuntimeException extends RuntimeException {
	public QTRuntimeException(String message) {
		super(message);
	}
}
