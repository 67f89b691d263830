package quicktime.util;

import quicktime.QTObject;

/**
 * A QuickTime object held by a native pointer.
 */
public abstract class QTPointerRef extends QTObject {
	protected QTPointerRef(int id, Object reference) {
		super(id, reference);
	}
}
