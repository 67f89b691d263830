package quicktime.util;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Conversions between Java values and QuickTime ones.
 */
public final class QTUtils {
	private QTUtils() {
	}

	/**
	 * Asks the garbage collector to reclaim unreachable objects. It does not wait for their finalizers.
	 */
	public static void reclaimMemory() {
		System.gc();
	}

	/**
	 * Converts a float to a 16.16 fixed point number.
	 */
	public static int X2Fix(float x) {
		return Math.round(x * 65536f);
	}

	/**
	 * Converts a 16.16 fixed point number to a float.
	 */
	public static float Fix2X(int fix) {
		return fix / 65536f;
	}

	/**
	 * Converts a float to an 8.8 fixed point number.
	 */
	public static short X2ShortFix(float x) {
		return (short) Math.round(x * 256f);
	}

	/**
	 * Converts an 8.8 fixed point number to a float.
	 */
	public static float ShortFix2X(short fix) {
		return fix / 256f;
	}

	/**
	 * Converts java.awt.event.InputEvent modifier masks to QuickTime event modifiers.
	 */
	public static int convertEventModifier(int modifiers) {
		int mac = 0;
		if ((modifiers & InputEvent.SHIFT_MASK) != 0) mac |= 0x0200;
		if ((modifiers & InputEvent.META_MASK) != 0) mac |= 0x0100;
		if ((modifiers & InputEvent.ALT_MASK) != 0) mac |= 0x0800;
		if ((modifiers & InputEvent.CTRL_MASK) != 0) mac |= 0x1000;
		return mac;
	}

	/**
	 * Converts a Java key code to a QuickTime character code: the arrow keys become 0x1C to 0x1F,
	 * other keys stay as they are.
	 */
	public static int convertKeyValue(int key) {
		switch (key) {
			case KeyEvent.VK_LEFT: return 0x1C;
			case KeyEvent.VK_RIGHT: return 0x1D;
			case KeyEvent.VK_UP: return 0x1E;
			case KeyEvent.VK_DOWN: return 0x1F;
			default: return key;
		}
	}
}
