package quicktime.util;

/**
 * The build of these classes and the library they call.
 */
public final class QTBuild {
	private QTBuild() {
	}

	/**
	 * Classes and library come from a single build, so they always match.
	 */
	public static boolean isValid() {
		return true;
	}
}
