/*
 * A color table held by a native handle, built from an ID.
 */
package quicktime.qd;

import quicktime.util.QTHandleRef;

/**
 * A color table.
 */
public class ColorTable extends QTHandleRef {
	protected ColorTable(int id, Object reference) {
		super(id, reference);
	}
}
