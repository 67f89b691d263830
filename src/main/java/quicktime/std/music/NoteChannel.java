/*
 * A note channel passing its ID and reference straight to QTObject.
 */
package quicktime.std.music;

import quicktime.QTObject;

/**
 * A note channel.
 */
public class NoteChannel extends QTObject {
	protected NoteChannel(int id, Object reference) {
		super(id, reference);
	}
}
