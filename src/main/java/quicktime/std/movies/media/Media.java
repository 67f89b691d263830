package quicktime.std.movies.media;

import quicktime.QTObject;

/**
 * The media of a track.
 */
public abstract class Media extends QTObject {
	protected Media(int id, Object reference) {
		super(id, reference);
	}
}
