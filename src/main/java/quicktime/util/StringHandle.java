package quicktime.util;

import quicktime.QTException;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;

/**
 * A handle that holds a string.
 */
public class StringHandle extends QTHandleRef {
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) JDirectLinker.linkNativeMethods(StringHandle.class); }

	/**
	 * Copies the string into a new handle.
	 * @param format the text format of the string
	 */
	public StringHandle(String str, int format) throws QTException {
		super(allocate(str.getBytes()), null);
	}

	private static int allocate(byte[] bytes) throws QTException {
		int[] hand = new int[1];
		QTException.checkError(PtrToHand(bytes, hand, bytes.length));
		return hand[0];
	}

	private static native short PtrToHand(byte[] srcPtr, int[] dstHndl, int size);
}
