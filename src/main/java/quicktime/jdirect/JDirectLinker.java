package quicktime.jdirect;

/**
 * Links the native methods of the quicktime classes to the QuickTime library.
 */
public final class JDirectLinker {
	/**
	 * The name of the loaded QuickTime library, or null where it cannot be loaded.
	 */
	static final Object library = load("QuickTime");

	private JDirectLinker() {
	}

	private static Object load(String name) {
		try {
			System.loadLibrary(name);
			return name;
		} catch (UnsatisfiedLinkError e) {
			return null;
		}
	}

	/**
	 * Makes the native methods of a class callable.
	 * @throws UnsatisfiedLinkError where the QuickTime library cannot be loaded
	 */
	public static void linkNativeMethods(Class nativeClass) {
		if (library == null)
			throw new UnsatisfiedLinkError(nativeClass.getName() + ": no QuickTime library in "
					+ System.getProperty("java.library.path"));
	}
}
