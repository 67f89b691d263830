/*
 * An immutable width and height pair, such as the extra room a controller reports it needs.
 */
package quicktime.qd;

/**
 * A width and a height.
 */
public final class QDDimension {
	private final int width;
	private final int height;

	public QDDimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
