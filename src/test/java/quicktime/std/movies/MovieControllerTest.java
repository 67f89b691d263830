/*
 * Exercises MovieController against a fresh session and an empty movie that each test gets from
 * the setup method, checking construction, timing, settings, geometry, movie swapping, action
 * notifications, event handling and editing. Most tests first give the movie a duration through
 * setDuration, so that time moves, selections hold and edits have something to work on. Calls that
 * receive no graphics port are expected to fail with a StdQTException whose message assertParamErr
 * accepts.
 */
package quicktime.std.movies;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.qd.QDGraphics;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.qd.Region;
import quicktime.std.StdQTException;
import quicktime.std.clocks.TimeRecord;

public class MovieControllerTest {
	private Movie movie;
	private MovieController mc;

	@Before
	public void open() throws Exception {
		QTSession.open();
		movie = new Movie();
		mc = new MovieController(movie);
	}

	@After
	public void closeAll() {
		// Closes in a loop rather than once, so a session opened more than once still ends before
		// the next test opens its own.
		while (QTSession.isInitialized())
			QTSession.close();
	}

	static void assertParamErr(StdQTException e) {
		// The expected failure is recognised only by "-50" appearing in the exception message.
		assertTrue(e.getMessage(), e.getMessage().contains("-50"));
	}

	@Test
	public void createsControllersOnAMovie() throws Exception {
		// Sizing this controller to 320 by 256 is what the later controllers on the same movie
		// report as their bounds.
		mc.position(new QDRect(320, 256), 0);
		MovieController flagged = new MovieController(movie, 2);
		assertEquals(movie, flagged.getMovie());
		assertEquals(320, flagged.getBounds().getWidth());
		assertEquals(0, flagged.getRequiredSize().getWidth());
		assertEquals(16, flagged.getRequiredSize().getHeight());
		// Packs the four characters into one int, the first in the top byte.
		int play = ('p' << 24) | ('l' << 16) | ('a' << 8) | 'y';
		MovieController attached = new MovieController(play, movie, QDGraphics.scratch, new QDPoint(10, 20));
		assertEquals(movie, attached.getMovie());
		assertEquals(256, attached.getBounds().getHeight());
		assertEquals(QDGraphics.scratch, attached.getPort());
		try {
			new MovieController(play, movie, null, new QDPoint(0, 0));
			fail("attached to no graphics");
		} catch (StdQTException e) {
			assertParamErr(e);
		}
	}

	@Test
	public void playsAndMovesInTime() throws Exception {
		assertEquals(600, mc.getTimeScale());
		mc.setDuration(6000);
		mc.play(2f);
		assertEquals(2f, mc.getPlayRate(), 0);
		Thread.sleep(50);
		mc.idle();
		assertTrue(mc.getCurrentTime() >= 60);
		// Ten units at scale 60 is a sixth of a second, which is 100 units at the controller's
		// scale of 600.
		mc.goToTime(new TimeRecord(60, 10));
		assertEquals(100, mc.getCurrentTime());
		// Three steps from 100 reach 160, so each step is expected to move 20 units.
		mc.step(3);
		assertEquals(160, mc.getCurrentTime());
		// Ten units before the 6000 end; after a short wait playback should stop at the end with
		// rate 0, since looping is off.
		mc.goToTime(new TimeRecord(600, 5990));
		mc.prerollAndPlay(1f);
		assertEquals(1f, mc.getPlayRate(), 0);
		Thread.sleep(50);
		mc.idle();
		assertEquals(6000, mc.getCurrentTime());
		assertEquals(0f, mc.getPlayRate(), 0);
	}

	@Test
	public void readsBackItsSettings() throws Exception {
		mc.setVolume(0.5f);
		assertEquals(0.5f, mc.getVolume(), 0);
		mc.setLooping(true);
		mc.setLoopIsPalindrome(true);
		mc.setKeysEnabled(true);
		mc.setPlaySelection(true);
		mc.setUseBadge(true);
		mc.setPlayEveryFrame(true);
		mc.setDragEnabled(true);
		mc.setCursorSettingEnabled(true);
		mc.setFlags(5);
		assertTrue(mc.getLooping() && mc.getLoopIsPalindrome() && mc.getKeysEnabled() && mc.getPlaySelection()
				&& mc.getUseBadge() && mc.getPlayEveryFrame() && mc.getDragEnabled() && mc.getCursorSettingEnabled());
		assertEquals(5, mc.getFlags());
		mc.setLooping(false);
		assertFalse(mc.getLooping());
		mc.setDuration(6000);
		mc.setSelectionBegin(new TimeRecord(600, 600));
		// 120 units at scale 60 is two seconds, read back as 1200 at scale 600.
		mc.setSelectionDuration(new TimeRecord(60, 120));
		assertEquals(600, mc.getSelectionBegin().getValue());
		assertEquals(1200, mc.getSelectionDuration().getValue());
		mc.setControllerKeysEnabled(true);
		mc.setGrowBoxBounds(new QDRect(640, 480));
		mc.setColorTable(null);
		assertEquals(16, mc.getTimeSliderRect().getHeight());
	}

	@Test
	public void geometryAndDisplay() throws Exception {
		mc.setBounds(new QDRect(200, 150));
		assertEquals(200, mc.getBounds().getWidth());
		assertEquals(150, mc.getBounds().getHeight());
		mc.position(new QDRect(320, 256), 0);
		assertEquals(256, mc.getBounds().getHeight());
		assertEquals(320, movie.getBounds().getWidth());
		// The movie gets 240 of the 256 rows, and the other 16 are the control bar, matching the
		// 16-high time slider.
		assertEquals(240, movie.getBounds().getHeight());
		mc.setVisible(false);
		assertFalse(mc.getVisible());
		mc.setAttached(false);
		assertFalse(mc.isAttached());
		mc.setPort(QDGraphics.validScratch);
		assertEquals(QDGraphics.validScratch, mc.getPort());
		try {
			mc.setPort(null);
			fail("took no port");
		} catch (StdQTException e) {
			assertParamErr(e);
		}
		assertEquals(0, mc.getControllerInfo());
		mc.setDuration(600);
		mc.play(1f);
		mc.setLooping(true);
		mc.setLoopIsPalindrome(true);
		mc.enableEditing(true);
		// Starts at 0 and is expected to gain exactly bits 6 to 9 once playing, looping,
		// palindrome looping and editing are all on.
		assertEquals(1 << 6 | 1 << 7 | 1 << 8 | 1 << 9, mc.getControllerInfo());
		Region bounds = mc.getBoundsRgn(), window = mc.getWindowRgn(QDGraphics.validScratch);
		mc.setClip(bounds);
		mc.setMovieClip(window);
		assertEquals(bounds, mc.getClip());
		assertNotNull(mc.drawBadge(null, true));
		assertNull(mc.drawBadge(null, false));
	}

	@Test
	public void changesItsMovie() throws Exception {
		Movie other = new Movie();
		mc.setMovie(other, QDGraphics.scratch, new QDPoint(0, 0));
		assertEquals(other, mc.getMovie());
		mc.movieChanged();
		try {
			mc.setMovie(movie, null, new QDPoint(0, 0));
			fail("took a movie with no port");
		} catch (StdQTException e) {
			assertParamErr(e);
		}
		mc.setMovie(movie, QDGraphics.scratch, new QDPoint(0, 0));
		assertEquals(movie, mc.getMovie());
		mc.removeMovie();
		assertEquals(0, QTObject.ID(mc.getMovie()));
	}

	@Test
	public void notificationsReachTheFilter() throws Exception {
		final Vector seen = new Vector();
		mc.position(new QDRect(320, 256), 0);
		mc.setActionFilter((c, action) -> {
			assertSame(mc, c);
			seen.addElement(action);
			return false;
		});
		mc.activate();
		mc.deactivate();
		mc.suspend();
		mc.resume();
		mc.badgeClick(true);
		mc.movieEdited();
		mc.forceTimeTableUpdate();
		mc.controllerSizeChanged();
		mc.linkToURL("http://localhost/");
		assertTrue(mc.clickAndHoldPoint(new QDPoint(10, 250)));
		assertFalse(mc.clickAndHoldPoint(new QDPoint(400, 10)));
		// One code per call, in call order; both clickAndHoldPoint calls report 67, the miss as
		// well as the hit, and the filter returning false lets every action run.
		assertEquals(Arrays.asList(3, 4, 46, 47, 44, 50, 61, 26, 59, 67, 67), seen);
	}

	@Test
	public void takesEvents() throws Exception {
		mc.position(new QDRect(320, 256), 0);
		mc.draw();
		// The point lies in the 16-row bar under the 240-row movie; the next one lies past the
		// 320-pixel width.
		assertTrue(mc.click(new QDPoint(10, 250), 0));
		assertFalse(mc.click(new QDPoint(400, 10), 0));
		assertTrue(mc.inController(new QDPoint(319, 0)));
		// Row 256 lies just past the bounds, so the bottom edge is excluded.
		assertFalse(mc.inController(new QDPoint(10, 256)));
		mc.setDuration(6000);
		// Keys are ignored until enabled; after that the space key starts play, and a second space
		// stops it.
		assertFalse(mc.key(' ', 0));
		mc.setKeysEnabled(true);
		assertTrue(mc.key(' ', 0));
		assertEquals(1f, mc.getPlayRate(), 0);
		assertFalse(mc.key('a', 0));
		assertTrue(mc.key(' ', 0));
		assertEquals(0f, mc.getPlayRate(), 0);
		mc.activate(QDGraphics.scratch, true);
		mc.invalidate(QDGraphics.scratch, null);
		try {
			mc.activate(null, true);
			fail("activated in no port");
		} catch (StdQTException e) {
			assertParamErr(e);
		}
		try {
			mc.invalidate(null, null);
			fail("invalidated no port");
		} catch (StdQTException e) {
			assertParamErr(e);
		}
	}

	@Test
	public void editsTheMovie() throws Exception {
		mc.setDuration(6000);
		mc.setSelectionBegin(new TimeRecord(600, 600));
		mc.setSelectionDuration(new TimeRecord(600, 1200));
		try {
			mc.cut();
			fail("cut with editing off");
		} catch (StdQTException e) {
		}
		mc.enableEditing(true);
		assertTrue(mc.isEditingEnabled());
		Movie copied = mc.copy();
		assertNotEquals(movie, copied);
		Movie cut = mc.cut();
		assertEquals(0, mc.getSelectionDuration().getValue());
		// Cutting the 1200-unit selection leaves 6000 - 1200 = 4800.
		assertEquals(4800, timeAtEnd());
		mc.paste(cut);
		assertEquals(1200, mc.getSelectionDuration().getValue());
		assertEquals(6000, timeAtEnd());
		mc.undo();
		assertEquals(4800, timeAtEnd());
		mc.goToTime(new TimeRecord(600, 0));
		// With no argument, paste inserts a 1200-unit piece at the current time 0 and selects it;
		// clear then removes it again.
		mc.paste();
		assertEquals(0, mc.getSelectionBegin().getValue());
		assertEquals(1200, mc.getSelectionDuration().getValue());
		mc.clear();
		assertEquals(4800, timeAtEnd());
		mc.enableEditing(false);
		try {
			mc.paste(copied);
			fail("pasted with editing off");
		} catch (StdQTException e) {
		}
	}

	/** The movie's duration: the time that a jump beyond its end reaches. */
	private int timeAtEnd() throws Exception {
		// 100000 units lies far past any duration used here, so the jump is expected to stop at
		// the end.
		mc.goToTime(new TimeRecord(600, 100000));
		return mc.getCurrentTime();
	}

	@Test
	public void anActionFilterMayStopAnAction() throws Exception {
		mc.setDuration(6000);
		// Returning true for action 8 stops the play; setting null, calling removeActionFilter or
		// installing another filter each lets play through.
		ActionFilter refusesPlay = (c, action) -> action == 8;
		mc.setActionFilter(refusesPlay);
		mc.play(1f);
		assertEquals(0f, mc.getPlayRate(), 0);
		mc.setActionFilter(null);
		mc.play(1f);
		assertEquals(1f, mc.getPlayRate(), 0);
		mc.setActionFilter(refusesPlay);
		mc.removeActionFilter();
		mc.play(2f);
		assertEquals(2f, mc.getPlayRate(), 0);
		mc.setActionFilter(refusesPlay);
		mc.setActionFilter((c, action) -> false);
		mc.play(0.5f);
		assertEquals(0.5f, mc.getPlayRate(), 0);
	}
}
