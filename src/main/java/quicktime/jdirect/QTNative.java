package quicktime.jdirect;

/**
 * Holds what the native calls share.
 */
public final class QTNative {
	/**
	 * Guards the native globals, such as the current graphics port.
	 */
	public static final Object globalsLock = new Object();

	private QTNative() {
	}
}
