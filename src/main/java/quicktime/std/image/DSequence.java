/*
 * A decompression sequence passing its ID and reference straight to QTObject.
 */
package quicktime.std.image;

import quicktime.QTObject;

/**
 * A decompression sequence.
 */
public class DSequence extends QTObject {
	protected DSequence(int id, Object reference) {
		super(id, reference);
	}
}
