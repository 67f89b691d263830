package quicktime.jdirect;

/**
 * The native library of the QuickDraw 3D calls.
 */
public interface QuickDraw3DLib {
	/**
	 * The loaded library, or null where it cannot be loaded. Here every library is the one QuickTime library.
	 */
	Object libraryInstance = JDirectLinker.library;
}
