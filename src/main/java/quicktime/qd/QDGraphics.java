package quicktime.qd;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;
import quicktime.std.movies.MovieController;
import quicktime.util.QTPointerRef;

/**
 * A graphics port: an offscreen graphics world, or the port of a movie controller.
 */
public final class QDGraphics extends QTPointerRef {
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) JDirectLinker.linkNativeMethods(QDGraphics.class); }

	/**
	 * The pixel format of a new graphics world: 32 bit ARGB.
	 */
	public static final int kDefaultPixelFormat = 32;

	/**
	 * Two 1x1 graphics worlds that the session holds while it is open.
	 */
	public static QDGraphics scratch;
	public static QDGraphics validScratch;

	private QDGraphics(int id, Object reference) {
		super(id, reference);
	}

	/**
	 * Makes an offscreen graphics world.
	 */
	public QDGraphics(int pixelFormat, QDRect bounds, ColorTable cTable, GDevice aGDevice, int flags)
			throws QTException {
		super(allocate(pixelFormat, bounds, cTable, aGDevice, flags), null);
	}

	private static int allocate(int pixelFormat, QDRect bounds, ColorTable cTable, GDevice aGDevice,
			int flags) throws QTException {
		int[] gWorld = new int[1];
		QTException.checkError(QTNewGWorld(gWorld, pixelFormat, bounds.getRect(), ID(cTable), ID(aGDevice), flags));
		return gWorld[0];
	}

	/**
	 * The port of a movie controller, which the controller keeps.
	 */
	public static QDGraphics fromMovieController(MovieController mc) {
		return new QDGraphics(MCGetControllerPort(ID(mc)), mc);
	}

	private static native short QTNewGWorld(int[] offscreenGWorld, int pixelFormat, byte[] boundsRect,
			int cTable, int aGDevice, int flags);

	private static native int MCGetControllerPort(int mc);
}
