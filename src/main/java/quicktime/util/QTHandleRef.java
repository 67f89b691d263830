package quicktime.util;

import quicktime.QTObject;

/**
 * A QuickTime object held by a native handle.
 */
public abstract class QTHandleRef extends QTObject {
	protected QTHandleRef(int id, Object reference) {
		super(id, reference);
	}
}
