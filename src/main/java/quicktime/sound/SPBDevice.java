package quicktime.sound;

import quicktime.QTObject;

/**
 * A sound input device.
 */
public class SPBDevice extends QTObject {
	protected SPBDevice(int id, Object reference) {
		super(id, reference);
	}
}
