/*
 * Drives one movie controller end to end: opens a session, sizes and configures an empty movie's
 * controller, plays it for 200 ms, calls step(30), and prints the controller's state at each stage
 * before closing the session.
 */
import quicktime.QTSession;
import quicktime.qd.QDDimension;
import quicktime.qd.QDRect;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;

/**
 * Opens a session, makes a movie and a controller, plays and steps it, and prints what the controller
 * answers.
 */
public class PlayMovie {
	public static void main(String[] args) throws Exception {
		QTSession.open();
		try {
			MovieController mc = new MovieController(new Movie());
			QDDimension extra = mc.getRequiredSize();
			System.out.println("required size: " + extra.getWidth() + "x" + extra.getHeight());
			// The rectangle is 320 wide and 240 plus the controller's required height tall, e.g.
			// 256 when that height is 16.
			mc.position(new QDRect(320, 240 + extra.getHeight()), 0);
			QDRect bounds = mc.getBounds();
			System.out.println("bounds: " + bounds.getWidth() + "x" + bounds.getHeight());
			// Ten seconds in the controller's time units, e.g. 6000 at a time scale of 600.
			mc.setDuration(10 * mc.getTimeScale());
			mc.setVolume(0.5f);
			mc.setLooping(true);
			mc.play(1.0f);
			Thread.sleep(200);
			mc.idle();
			System.out.println("rate: " + mc.getPlayRate() + ", time after 200 ms: " + mc.getCurrentTime()
					+ " of scale " + mc.getTimeScale());
			mc.step(30);
			System.out.println("rate: " + mc.getPlayRate() + ", time after 30 frames more: " + mc.getCurrentTime());
			System.out.println("volume: " + mc.getVolume() + ", looping: " + mc.getLooping());
		} finally {
			QTSession.close();
		}
	}
}
