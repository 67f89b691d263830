package quicktime.qd;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.std.StdQTException;
import quicktime.std.movies.MovieController;
import quicktime.util.QTHandleRef;

/**
 * A QuickDraw region. The regions of a movie controller are owned by it and never disposed by Java.
 */
public final class Region extends QTHandleRef {
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) JDirectLinker.linkNativeMethods(Region.class); }

	private Region(int id, Object reference) {
		super(id, reference);
	}

	/**
	 * The region that the controller covers.
	 */
	public static Region fromMovieControllerBounds(MovieController mc) throws QTException {
		return new Region(MCGetControllerBoundsRgn(ID(mc)), mc);
	}

	/**
	 * The region that the controller covers in the window of a port.
	 */
	public static Region fromMovieControllerWindow(MovieController mc, QDGraphics port) throws QTException {
		return new Region(MCGetWindowRgn(ID(mc), ID(port)), mc);
	}

	/**
	 * The controller's clip region.
	 */
	public static Region fromMovieControllerClip(MovieController mc) throws QTException {
		int[] clip = new int[1];
		StdQTException.checkError(MCGetClip(ID(mc), clip, new int[1]));
		return new Region(clip[0], mc);
	}

	/**
	 * Draws the controller's badge.
	 * @return the badge's region when badge is true, else null
	 */
	public static Region fromMovieControllerBadge(MovieController mc, Region partialRgn, boolean badge)
			throws QTException {
		int[] badgeRgn = new int[1];
		StdQTException.checkError(MCDrawBadge(ID(mc), ID(partialRgn), badge ? badgeRgn : null));
		return badge ? new Region(badgeRgn[0], mc) : null;
	}

	private static native int MCGetControllerBoundsRgn(int mc);

	private static native int MCGetWindowRgn(int mc, int w);

	private static native int MCGetClip(int mc, int[] theClip, int[] movieClip);

	private static native int MCDrawBadge(int mc, int movieRgn, int[] badgeRgn);
}
