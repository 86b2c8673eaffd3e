/*
 * Plays the app's screen-to-screen controls on a 1280x800 landscape surface through Device: random
 * play that replaces a won or skipped game, arrows that walk the list of screens and stop at its
 * ends, a control naming another screen, and which controls are drawn in each mode. Every test
 * gets a Device launched in start and closed in close. Screens are told apart by the operator
 * object read from the top activity and by its "xml" extra, and drawn controls by exact pixel
 * colours in the surface's shown frame.
 */
package com.elnonia.alphabet_ru_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.elnonia.alphabet.operators.LettersFindTypeOperator;
import com.elnonia.alphabet.operators.LettersFindWrongOperator;
import com.elnonia.alphabet.operators.SlogsFindOperator;
import com.elnonia.alphabet.operators.SlogsLettersOperator;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The cast in frame() needs the DeviceSurfaceView shadow, and game sounds need DeviceSoundPool for
 * their loads to complete.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class BetweenGamesTest {

	/** Where the shared control items stand on a 1280-wide surface (see xml_controls); in random play
	 *  the arrows are gone and "Дальше" stands at the right edge. */
	private static final int[] LEFT = {45, 50}, SHUFFLE = {640, 50}, NEXT = {1220, 50}, RIGHT = {1235, 50};
	/** Points inside the shuffle circle and the next button, clear of their words. */
	private static final int[] SHUFFLE_FILL = {600, 57}, NEXT_FILL = {1180, 20};
	// Colours are compared with frame pixels for exact equality, so they match only inside a flat
	// fill, never on an edge or a letter.
	private static final int SHUFFLE_GREEN = Color.parseColor("#43a047"), NEXT_ORANGE = Color.parseColor("#fb8c00"),
			ARROW_BLUE = Color.parseColor("#1e88e5"), SLOGS_FIND_TEAL = Color.parseColor("#00695c");

	// JUnit builds a new test instance for each test, so each test has its own Device and stack of
	// activities.
	private final Device d = new Device();

	@Before
	public void start() throws Exception {
		d.launch();
		// Gives the menu time to be built and drawn, since open finds its entries among the items
		// shown.
		d.waitMs(1500);
	}

	@After
	public void close() {
		d.close();
	}

	// Taps the named menu item and waits 2.5 s for the game activity to start and build its
	// screen. It returns that screen's operator, whose identity later tells whether a new game was
	// built.
	private Object open(String entry) throws Exception {
		d.tapItem(entry);
		d.waitMs(2500);
		return Device.operatorOf(d.top());
	}

	// GLOBAL_RANDOM_XML here means random play; any other value names one game's screen.
	private String xml() {
		return d.top().getIntent().getStringExtra("xml");
	}

	private Bitmap frame() {
		return ((Device.DeviceSurfaceView) shadowOf((View) d.top().findViewById(R.id.surfaceViewID))).getFrame();
	}

	// Reads the front bitmap, the one last posted by unlockCanvasAndPost, not the one being drawn.
	private int pixel(int[] at) {
		return frame().getPixel(at[0], at[1]);
	}

	/** Whether a control of that fill colour is drawn anywhere along the row of controls. */
	private boolean drawn(int color) {
		Bitmap frame = frame();
		// Scans the whole row of controls at y = 50, so the test holds wherever the control stands
		// along it.
		for (int x = 0; x < frame.getWidth(); x++) {
			if (frame.getPixel(x, LEFT[1]) == color) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void randomEntryPlaysAGameAndAFinishedRoundOpensAnother() throws Exception {
		Object first = open("random");
		assertNotNull(first);
		assertEquals(UniXMLItemSurfaceActivity.GLOBAL_RANDOM_XML, xml());
		// what a manipulation sends when the round is won
		((UniXMLItemSurfaceActivity) d.top()).onMessage("finish");
		// Random play must build a new operator and stay in random mode, rather than returning to
		// the menu.
		d.waitMs(2500);
		assertNotSame(first, Device.operatorOf(d.top()));
		assertNotNull(Device.operatorOf(d.top()));
		assertEquals(UniXMLItemSurfaceActivity.GLOBAL_RANDOM_XML, xml());
	}

	@Test
	public void nextShowsOnlyInRandomModeAndMovesOnAtOnce() throws Exception {
		open("find_named");
		assertNotEquals(NEXT_ORANGE, pixel(NEXT_FILL));
		d.back();
		Object first = open("random");
		assertEquals(NEXT_ORANGE, pixel(NEXT_FILL));
		// A 1 s wait is enough here, while other switches are given 2.5 s.
		d.tap(NEXT[0], NEXT[1]);
		d.waitMs(1000);
		assertNotSame(first, Device.operatorOf(d.top()));
	}

	@Test
	public void leftAndRightWalkTheListOfScreensAndStopAtItsEnds() throws Exception {
		// find_wrong is the list's first screen, so left keeps the same operator; words_write is
		// its last, so right keeps it.
		Object first = open("find_wrong");
		d.tap(LEFT[0], LEFT[1]);
		d.waitMs(1000);
		assertSame(first, Device.operatorOf(d.top()));
		d.tap(RIGHT[0], RIGHT[1]);
		d.waitMs(2500);
		assertEquals("xml_letters_find_type", xml());
		assertTrue(Device.operatorOf(d.top()) instanceof LettersFindTypeOperator);
		d.tap(LEFT[0], LEFT[1]);
		d.waitMs(2500);
		assertEquals("xml_letters_find_wrong", xml());
		assertTrue(Device.operatorOf(d.top()) instanceof LettersFindWrongOperator);
		d.back();
		Object last = open("words_write");
		d.tap(RIGHT[0], RIGHT[1]);
		d.waitMs(1000);
		assertSame(last, Device.operatorOf(d.top()));
	}

	@Test
	public void controlNamingAnotherScreenSwitchesToIt() throws Exception {
		open("slogs_letters");
		// the "Найди слог" control stands right of the left arrow
		d.tap(165, 50);
		d.waitMs(2500);
		assertEquals("xml_slogs_find", xml());
		assertTrue(Device.operatorOf(d.top()) instanceof SlogsFindOperator);
	}

	@Test
	public void controlsListedInDisabledMessagesOrMeantForTheOtherModeDoNotShow() throws Exception {
		open("find_named");
		assertEquals(SHUFFLE_GREEN, pixel(SHUFFLE_FILL));
		assertTrue(drawn(ARROW_BLUE));
		d.back();
		open("intro");
		assertNotEquals(SHUFFLE_GREEN, pixel(SHUFFLE_FILL));
		d.back();
		open("slogs_letters");
		assertTrue(drawn(SLOGS_FIND_TEAL));
		d.back();
		// random play draws no arrow in any game and no "Найди слог" on Слоги; "Дальше" moves on
		Object shown = open("random");
		// Random play is given up to 150 skips to pick Слоги. Each skip polls up to 40 times 50
		// ms, which is 2 s, for the operator to change.
		for (int i = 0; !(shown instanceof SlogsLettersOperator); i++) {
			assertTrue("random play never picked Слоги", i < 150);
			assertFalse(drawn(ARROW_BLUE));
			d.tap(NEXT[0], NEXT[1]);
			for (int wait = 0; wait < 40 && Device.operatorOf(d.top()) == shown; wait++) {
				d.waitMs(50);
			}
			// The first argument is read before the assignment, so this checks that the operator
			// changed and keeps the new one for the next pass.
			assertNotSame(shown, shown = Device.operatorOf(d.top()));
			d.waitMs(500);
		}
		assertEquals(UniXMLItemSurfaceActivity.GLOBAL_RANDOM_XML, xml());
		assertFalse(drawn(ARROW_BLUE));
		assertFalse(drawn(SLOGS_FIND_TEAL));
	}
}
