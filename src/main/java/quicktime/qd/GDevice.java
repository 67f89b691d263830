/*
 * Wraps the main screen's graphics device; its natives are linked at load on Windows only.
 */
package quicktime.qd;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;

/**
 * A graphics device.
 */
public final class GDevice extends QTObject {
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) JDirectLinker.linkNativeMethods(GDevice.class); }

	private GDevice(int id) {
		super(id);
	}

	/**
	 * The main screen's device.
	 */
	public static GDevice getMain() {
		// Wraps the ID that GetMainDevice returns.
		return new GDevice(GetMainDevice());
	}

	private static native int GetMainDevice();
}
