/*
 * Checks QTUtils conversions: AWT modifier masks and key codes mapped to other values, and floats
 * to and from fixed point.
 */
package quicktime.util;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import org.junit.Test;

public class QTUtilsTest {
	@Test
	public void convertsEventsAndFixedPoint() {
		assertEquals(0x0200 | 0x0100 | 0x0800 | 0x1000, QTUtils.convertEventModifier(
				InputEvent.SHIFT_MASK | InputEvent.META_MASK | InputEvent.ALT_MASK | InputEvent.CTRL_MASK));
		assertEquals(0x0800, QTUtils.convertEventModifier(InputEvent.ALT_MASK));
		assertEquals(0x1C, QTUtils.convertKeyValue(KeyEvent.VK_LEFT));
		assertEquals(0x1F, QTUtils.convertKeyValue(KeyEvent.VK_DOWN));
		assertEquals(' ', QTUtils.convertKeyValue(' '));
		// 16.16 fixed point: 1.5 times 65536 is 0x18000.
		assertEquals(0x18000, QTUtils.X2Fix(1.5f));
		assertEquals(-0.25f, QTUtils.Fix2X(QTUtils.X2Fix(-0.25f)), 0);
		// 8.8 fixed point: 1.5 times 256 is 0x180.
		assertEquals(0x0180, QTUtils.X2ShortFix(1.5f));
		assertEquals(0.75f, QTUtils.ShortFix2X(QTUtils.X2ShortFix(0.75f)), 0);
	}
}
