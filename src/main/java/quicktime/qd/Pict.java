/*
 * A QuickDraw picture held by a native handle, built from an ID.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * A QuickDraw picture.
 */
public class Pict extends QTHandleRef {
	protected Pict(int id, Object reference) {
		super(id, reference);
	}
}
