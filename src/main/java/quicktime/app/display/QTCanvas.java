package quicktime.app.display;

import java.awt.Canvas;

import quicktime.QTSession;
import quicktime.std.movies.MovieController;

/**
 * A canvas that shows one client, a movie controller. While it has a client it is an active canvas of
 * the session, and the session's end takes the client away.
 */
public class QTCanvas extends Canvas {
	private MovieController client;

	/**
	 * Shows the controller in this canvas and makes the canvas active.
	 */
	public void setClient(MovieController client) {
		this.client = client;
		QTSession.addActiveCanvas(this);
	}

	/**
	 * Drops the client and takes the canvas off the session's active list.
	 */
	public void removeClient() {
		client = null;
		QTSession.removeActiveCanvas(this);
	}

	public MovieController getClient() {
		return client;
	}
}
