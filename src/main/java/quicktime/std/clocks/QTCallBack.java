package quicktime.std.clocks;

import quicktime.QTObject;

/**
 * A callback that a time base calls.
 */
public abstract class QTCallBack extends QTObject {
	protected QTCallBack(int id, Object reference) {
		super(id, reference);
	}
}
