package quicktime.jdirect;

/**
 * The native library of the interface calls.
 */
public interface InterfaceLib {
	/**
	 * The loaded library, or null where it cannot be loaded. Here every library is the one QuickTime library.
	 */
	Object libraryInstance = JDirectLinker.library;
}
