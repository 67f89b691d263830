package quicktime.std.movies;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;

/**
 * A QuickTime movie.
 */
public class Movie extends QTObject {
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) JDirectLinker.linkNativeMethods(Movie.class); }

	/**
	 * @param parent the owner of the native movie, or null when this object owns it
	 */
	protected Movie(int id, Object parent) {
		super(id, parent);
	}

	/**
	 * Makes a new empty movie.
	 */
	public Movie() throws QTException {
		this(allocate(), null);
	}

	private static int allocate() throws StdQTException {
		int m = NewMovie(0);
		StdQTException.checkError(GetMoviesError());
		return m;
	}

	/**
	 * The movie's box.
	 */
	public QDRect getBounds() throws StdQTException {
		QDRect box = new QDRect();
		GetMovieBox(_ID(), box.getRect());
		StdQTException.checkError(GetMoviesError());
		return box;
	}

	private static native int NewMovie(int flags);

	private static native void GetMovieBox(int theMovie, byte[] boxRect);

	private static native short GetMoviesError();
}
