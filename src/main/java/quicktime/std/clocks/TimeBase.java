/*
 * A time base passing its ID and reference straight to QTObject.
 */
package quicktime.std.clocks;

import quicktime.QTObject;

/**
 * A time base.
 */
public class TimeBase extends QTObject {
	protected TimeBase(int id, Object reference) {
		super(id, reference);
	}
}
