package quicktime.std.movies;

import quicktime.QTObject;

/**
 * A saved edit state of a movie.
 */
public class MovieEditState extends QTObject {
	protected MovieEditState(int id, Object reference) {
		super(id, reference);
	}
}
