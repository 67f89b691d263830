package quicktime.std.movies;

import quicktime.QTObject;

/**
 * A saved edit state of a track.
 */
public class TrackEditState extends QTObject {
	protected TrackEditState(int id, Object reference) {
		super(id, reference);
	}
}
