/*
 * A pixel map held by a native handle, built from an ID.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * A pixel map.
 */
public class PixMap extends QTHandleRef {
	protected PixMap(int id, Object reference) {
		super(id, reference);
	}
}
