/*
 * A compression sequence passing its ID and reference straight to QTObject.
 */
package quicktime.std.image;

import quicktime.QTObject;

/**
 * A compression sequence.
 */
public class CSequence extends QTObject {
	protected CSequence(int id, Object reference) {
		super(id, reference);
	}
}
