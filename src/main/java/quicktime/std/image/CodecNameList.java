package quicktime.std.image;

import quicktime.util.QTPointerRef;

/**
 * A list of codec names.
 */
public class CodecNameList extends QTPointerRef {
	protected CodecNameList(int id, Object reference) {
		super(id, reference);
	}
}
