/*
 * A QuickDraw polygon held by a native handle, built from an ID.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * A QuickDraw polygon.
 */
public class Polygon extends QTHandleRef {
	protected Polygon(int id, Object reference) {
		super(id, reference);
	}
}
