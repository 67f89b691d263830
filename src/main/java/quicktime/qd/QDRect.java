package quicktime.qd;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A rectangle, kept as the native Rect: top, left, bottom and right as shorts, in the machine's byte
 * order, which natives read and fill in place.
 */
public final class QDRect {
	private final byte[] rect = new byte[8];

	/**
	 * An empty rectangle at the origin.
	 */
	public QDRect() {
	}

	/**
	 * A rectangle of this size at the origin.
	 */
	public QDRect(int width, int height) {
		ByteBuffer b = buffer();
		b.putShort(4, (short) height);
		b.putShort(6, (short) width);
	}

	/**
	 * The native Rect itself.
	 */
	public byte[] getRect() {
		return rect;
	}

	public int getWidth() {
		return buffer().getShort(6) - buffer().getShort(2);
	}

	public int getHeight() {
		return buffer().getShort(4) - buffer().getShort(0);
	}

	private ByteBuffer buffer() {
		return ByteBuffer.wrap(rect).order(ByteOrder.nativeOrder());
	}
}
