/*
 * A container of atoms held by a native handle, built from an ID.
 */
package quicktime.std.movies;

import quicktime.util.QTHandleRef;

/**
 * A container of atoms.
 */
public class AtomContainer extends QTHandleRef {
	protected AtomContainer(int id, Object reference) {
		super(id, reference);
	}
}
