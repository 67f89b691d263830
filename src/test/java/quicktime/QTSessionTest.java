/*
 * Tests the session's lifecycle: nesting of opens and closes, version checks, the VR and 3D
 * subsystems, platform and VM detection, which native objects belong to a session, and what the
 * session's end does to canvases and task threads. Tests may leave sessions open, so closeAll runs
 * after each one, and the test that rewrites QTSession's private statics through reflection
 * restores them in a finally block.
 */
package quicktime;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;

import quicktime.app.display.QTCanvas;
import quicktime.app.time.TaskThread;
import quicktime.qd.Region;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieController;

public class QTSessionTest {
	/**
	 * An empty class whose bytes are loaded again under a fresh loader with signers attached,
	 * giving the session a signed class to open with.
	 */
	static class Signed {
	}

	/**
	 * Opens nest, so a single close could leave a session running into the next test; looping on
	 * isInitialized ends every level.
	 */
	@After
	public void closeAll() {
		while (QTSession.isInitialized())
			QTSession.close();
	}

	@Test
	public void nestedOpensNeedAsManyCloses() throws Exception {
		// Closing with no open session is expected to be harmless and to leave none open.
		QTSession.close();
		assertFalse(QTSession.isInitialized());
		QTSession.open();
		QTSession.open(3, 0, 0);
		QTSession.open(QTSessionTest.class);
		QTSession.initialize(0);
		// Four opens through four entry points, so three closes keep the session alive and only
		// the fourth ends it.
		for (int i = 0; i < 3; i++) {
			QTSession.close();
			assertTrue(QTSession.isInitialized());
		}
		QTSession.close();
		assertFalse(QTSession.isInitialized());
	}

	@Test
	public void openRefusesAVersionAboveTheHosts() throws Exception {
		QTSession.open(7, 6, 0);
		QTSession.close();
		// Each pair is major and minor; 7.6 opened above, so both 8.0 and 7.7 lie above the host's
		// version.
		int[][] tooHigh = { { 8, 0 }, { 7, 7 } };
		for (int i = 0; i < tooHigh.length; i++) {
			try {
				QTSession.open(tooHigh[i][0], tooHigh[i][1], 0);
				fail("opened a session for " + tooHigh[i][0] + "." + tooHigh[i][1]);
			} catch (QTException e) {
				assertEquals("Version of QuickTime not found", e.getMessage());
			}
			// A refused open leaves no session behind.
			assertFalse(QTSession.isInitialized());
		}
	}

	@Test
	public void versionsComeFromGestalt() throws Exception {
		QTSession.open();
		// The selector packs the characters q, t, i and m into one int, high byte first.
		assertEquals(QTSession.getQTVersion(), QTSession.gestalt(('q' << 24) | ('t' << 16) | ('i' << 8) | 'm'));
		assertEquals(7, QTSession.getMajorVersion());
		assertEquals(7, QTSession.getQTMajorVersion());
		// The minor version holds the minor release in its high nibble and the bug fix in its low
		// one, e.g. 0x62 gives 6 and 2.
		assertEquals(QTSession.getMinorVersion(), QTSession.getQTMinorVersion() >> 4);
		assertEquals(QTSession.getBugFixVersion(), QTSession.getQTMinorVersion() & 0xF);
		assertEquals(QTSession.getQTVersion() & 0xFFFF, QTSession.getDeveloperVersion());
		try {
			QTSession.gestalt(('n' << 24) | ('o' << 16) | ('n' << 8) | 'e');
			fail("an unknown selector answered");
		} catch (StdQTException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("-5551"));
		}
	}

	@Test
	public void vrAnd3DStartAndEndWithTheSession() throws Exception {
		// Both flags are ORed into one word to start VR and 3D together.
		QTSession.open(QTSession.kInitVR | QTSession.kInit3D);
		assertTrue(QTSession.isQTVRAvailable());
		assertTrue(QTSession.isQD3DAvailable());
		assertTrue(QTSession.isVRInitialized());
		assertTrue(QTSession.is3DInitialized());
		QTSession.terminateVR();
		QTSession.terminate3D();
		assertFalse(QTSession.isVRInitialized());
		assertFalse(QTSession.is3DInitialized());
		QTSession.initializeVR();
		QTSession.initialize3D();
		assertTrue(QTSession.isVRInitialized() && QTSession.is3DInitialized());
		// Closing ends both subsystems even after they were restarted by hand.
		QTSession.close();
		assertFalse(QTSession.isVRInitialized() || QTSession.is3DInitialized());
	}

	@Test
	public void platformAndVM() throws Exception {
		assertTrue(QTSession.isCurrentOS(QTSession.kWin32));
		assertFalse(QTSession.isCurrentOS(QTSession.kMacOS));
		// The expected version puts the specification number in the high 16 bits, e.g. 11 gives
		// 0x000B0000.
		assertEquals(Integer.parseInt(System.getProperty("java.specification.version")) << 16,
				QTSession.getJavaVersion());
		assertTrue(QTSession.canDoFullScreen());
		final byte[] bytes = Files.readAllBytes(Paths.get(Signed.class.getResource("QTSessionTest$Signed.class").toURI()));
		// defineClass with a null name makes a second class from the same bytes; setSigners is
		// protected, hence the anonymous loader subclass.
		Class signed = new ClassLoader() {
			Class define() {
				Class c = defineClass(null, bytes, 0, bytes.length);
				setSigners(c, new Object[] { "signer" });
				return c;
			}
		}.define();
		QTSession.open(signed);
		assertTrue(QTSession.isClassSigned());
		QTSession.close();
		assertFalse(QTSession.isClassSigned());
		QTSession.open(Signed.class);
		// The plain nested class has no signers, so a session opened with it is not signed.
		assertFalse(QTSession.isClassSigned());
	}

	@Test
	public void osAndJavaVersionRules() throws Exception {
		String os = System.getProperty("os.name"), java = System.getProperty("java.version");
		try {
			System.setProperty("os.name", "Linux");
			// osConstant is reset after each change of os.name so that the next isCurrentOS check
			// sees the new property.
			setStatic("osConstant", 0);
			assertFalse(QTSession.isCurrentOS(QTSession.kWin32 | QTSession.kMacOS));
			// Asked a second time to check that the answer stays the same once it has been worked
			// out.
			assertFalse(QTSession.isCurrentOS(QTSession.kWin32 | QTSession.kMacOS));
			System.setProperty("os.name", os);
			setStatic("osConstant", 0);
			System.setProperty("java.version", "1.8.0_292");
			setStatic("jVersion", 0);
			setStatic("doneVMCheck", false);
			// 1.8.0_292 gives major 1 in the high half and minor 8 in the low: 0x00010008.
			assertEquals(0x00010008, QTSession.getJavaVersion());
			System.setProperty("java.version", "1.0.2");
			setStatic("jVersion", 0);
			setStatic("doneVMCheck", false);
			try {
				// A 1.0 VM is expected to be refused with the unchecked QTRuntimeException.
				QTSession.getJavaVersion();
				fail("accepted Java 1.0");
			} catch (QTRuntimeException e) {
			}
		} finally {
			// Restores the real properties and resets the statics so later tests see the real OS
			// and VM.
			System.setProperty("os.name", os);
			System.setProperty("java.version", java);
			setStatic("osConstant", 0);
			setStatic("jVersion", 0);
			setStatic("doneVMCheck", false);
		}
	}

	/**
	 * Writes a private static of QTSession; setAccessible lifts the private check so tests can
	 * reset cached values.
	 */
	private static void setStatic(String name, Object value) throws Exception {
		java.lang.reflect.Field f = QTSession.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@Test
	public void objectsBelongToTheirSession() throws Exception {
		QTSession.open();
		Movie movie = new Movie();
		MovieController mc = new MovieController(movie);
		// A region taken from a controller is owned by it, so it is expected to be no member of
		// the session and not valid on its own.
		Region owned = mc.getBoundsRgn();
		assertTrue(QTSession.isMember(QTObject.ID(movie)));
		assertTrue(movie.stillValid());
		assertFalse(QTSession.isMember(QTObject.ID(owned)));
		assertFalse(owned.stillValid());
		assertEquals(movie, mc.getMovie());
		assertFalse(movie.equals(owned));
		QTSession.close();
		assertFalse(QTSession.isMember(QTObject.ID(movie)));
		try {
			movie._ID();
			fail("a handle of an ended session was handed out");
		} catch (QTNullPointerException e) {
		}
		// A fresh session does not revive an object of an earlier one.
		QTSession.open();
		try {
			movie._ID();
			fail("a handle of an earlier session was handed out");
		} catch (QTNullPointerException e) {
		}
		assertFalse(movie.stillValid());
	}

	@Test
	public void canvasesLoseTheirClientsAtTheEnd() throws Exception {
		QTSession.open();
		MovieController mc = new MovieController(new Movie());
		// sub is an anonymous subclass, so its class is not QTCanvas itself.
		QTCanvas once = new QTCanvas(), sub = new QTCanvas() {
		};
		once.setClient(mc);
		// once is added twice, by setClient and here, then removed once; keeping its client at the
		// end shows one removal takes it off the list.
		QTSession.addActiveCanvas(once);
		QTSession.removeActiveCanvas(once);
		sub.setClient(mc);
		// A non-canvas entry on the active list must not stop the close.
		QTSession.addActiveCanvas("not a canvas");
		QTSession.close();
		assertSame(mc, once.getClient());
		assertNull(sub.getClient());
	}

	@Test
	public void theEndStopsTaskThreads() throws Exception {
		QTSession.open();
		final MovieController mc = new MovieController(new Movie());
		// Runnable.run cannot throw the checked QTException, so it is wrapped in a
		// RuntimeException.
		TaskThread idler = new TaskThread(() -> {
			try {
				mc.idle();
			} catch (QTException e) {
				throw new RuntimeException(e);
			}
		});
		idler.start();
		assertTrue(idler.isAlive());
		// Close is expected to stop task threads and wait for them, so the idler is dead once it
		// returns.
		QTSession.close();
		assertFalse(idler.isAlive());
	}
}
