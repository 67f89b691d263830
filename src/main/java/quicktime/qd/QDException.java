package quicktime.qd;

import quicktime.QTException;

/**
 * An error reported by a QuickDraw call.
 */
public class QDException extends QTException {
	public QDException(int err) {
		super(err);
	}
}
