package quicktime;

/**
 * Makes a user's quit end the session on MacOS.
 */
final class MacDoQuit {
	MacDoQuit() {
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				while (QTSession.isInitialized())
					QTSession.close();
			}
		});
	}
}
