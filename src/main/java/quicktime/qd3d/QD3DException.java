package quicktime.qd3d;

import quicktime.QTException;

/**
 * An error reported by a QuickDraw 3D call.
 */
public class QD3DException extends QTException {
	public QD3DException(int err) {
		super(err);
	}
}
