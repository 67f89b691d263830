package quicktime.std.sg;

import quicktime.util.QTHandleRef;

/**
 * A list of sequence grabber devices.
 */
public class SGDeviceList extends QTHandleRef {
	protected SGDeviceList(int id, Object reference) {
		super(id, reference);
	}
}
