package quicktime;

import quicktime.jdirect.JDirectLinker;

/**
 * The Windows part of the session: the hidden window that QuickTime draws through, and the
 * security setup.
 */
final class WinJNINative {
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) JDirectLinker.linkNativeMethods(WinJNINative.class); }

	private WinJNINative() {
	}

	static native int GetHWND();

	static native void DestroyHWnd(int hWnd);

	static native void DestroyPortAssociations();

	static native int DoSecurityInit();
}
