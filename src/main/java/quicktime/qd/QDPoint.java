package quicktime.qd;

/**
 * A point of a graphics port.
 */
public final class QDPoint {
	private final int x;
	private final int y;

	public QDPoint(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * The native Point: v in the high half, h in the low.
	 */
	public int getPoint() {
		return (y << 16) | (x & 0xFFFF);
	}
}
