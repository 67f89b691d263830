package quicktime.std.clocks;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.JDirectLinker;

/**
 * A time value in a time scale, held in a native record that QuickTime calls read and fill.
 */
public final class TimeRecord extends QTObject {
	static { if (QTSession.isCurrentOS(QTSession.kWin32)) JDirectLinker.linkNativeMethods(TimeRecord.class); }

	/**
	 * The size of the native record: the value as two ints, high first, then the scale and the time base.
	 */
	private static final int size = 16;

	/**
	 * A zero time with no scale.
	 */
	public TimeRecord() throws QTException {
		this(0, 0);
	}

	public TimeRecord(int scale, long value) throws QTException {
		super(NewPtrClear(size));
		BlockMoveData(new int[] { (int) (value >> 32), (int) value, scale, 0 }, _ID(), size);
	}

	/**
	 * The time value, in the record's scale.
	 */
	public long getValue() {
		int[] record = new int[4];
		BlockMoveData(_ID(), record, size);
		return ((long) record[0] << 32) | (record[1] & 0xFFFFFFFFL);
	}

	/**
	 * A record is no member of the session, so it is disposed here.
	 */
	protected void _dispose() {
		DisposePtr(_ID());
	}

	private static native int NewPtrClear(int byteCount);

	private static native void BlockMoveData(int[] srcPtr, int destPtr, int byteCount);

	private static native void BlockMoveData(int srcPtr, int[] destPtr, int byteCount);

	private static native void DisposePtr(int ptr);
}
