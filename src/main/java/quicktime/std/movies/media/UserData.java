package quicktime.std.movies.media;

import quicktime.QTObject;

/**
 * The user data of a movie, track or media.
 */
public class UserData extends QTObject {
	protected UserData(int id, Object reference) {
		super(id, reference);
	}
}
