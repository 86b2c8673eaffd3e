/*
 * Robolectric tests of the main menu. Each test starts the app in @Before and checks menu
 * behaviour through lines in Device.log (screen, sound, toast, intent, start, finish), the current
 * top activity, item rects and the rendered screen. Taps go through d.tapItem by item name, and
 * close releases the Device after each test.
 */
package com.elnonia.alphabet_ru_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.elnonia.alphabet_ru_demo.activities.CommonMenuActivity;
import com.elnonia.alphabet_ru_demo.activities.ForParentActivity;
import com.elnonia.alphabet_ru_demo.activities.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class MenuTest {

	// JUnit creates a new instance for each test method, so each test gets its own Device.
	private final Device d = new Device();

	@Before
	public void start() throws Exception {
		d.launch();
		d.waitMs(1500);
	}

	@After
	public void close() {
		d.close();
	}

	// Counts log lines equal to line exactly; prefixes do not match.
	private long count(String line) {
		return Device.log.stream().filter(line::equals).count();
	}

	@Test
	public void menuStartsAndDrawsItsEntriesAtTheScreenScale() throws Exception {
		assertTrue(d.top() instanceof CommonMenuActivity);
		// The screen log line records the design xml, the operator and the surface size.
		assertTrue(Device.log.contains("screen CommonMenuActivity xml=null operator=MenuOperator surface=1280x800"));
		d.waitMs(500);
		assertEquals(1, count("sound snd_menu_intro"));
		// svg_menu_settings is 220x110 in the 1280x700 design space; the screen is 1280x800.
		Rect r = d.item("settings").getRect();
		assertEquals(220, r.width());
		// The design width equals the screen width, so the width stays 220. The height scales by
		// 800/700: 110 × 800 / 700 = 125.7, rounded to 126.
		assertEquals(Math.round(110 * 800 / 700f), r.height());
		// Samples 12 px inside the entry's left edge, on its vertical centre.
		assertEquals(Color.parseColor("#37474f"), d.screen().getPixel(r.left + 12, r.centerY()));
	}

	@Test
	public void loadingItemShowsWhileTheMenuPrepares() throws Exception {
		// The first frame the surface shadow captured shows the settings entry still transparent,
		// while some pixel on row 430 between x=640 and 759 is already drawn.
		Bitmap first = ((Device.DeviceSurfaceView) shadowOf((android.view.View) d.top().findViewById(R.id.surfaceViewID))).getFirstFrame();
		Rect settings = d.item("settings").getRect();
		assertEquals(0, Color.alpha(first.getPixel(settings.left + 12, settings.centerY())));
		boolean drawnNearCentre = false;
		for (int x = 640; x < 760; x++) {
			drawnNearCentre |= Color.alpha(first.getPixel(x, 430)) != 0;
		}
		assertTrue(drawnNearCentre);
	}

	@Test
	public void entryOpensItsScreenWithTheClickSound() throws Exception {
		d.tapItem("settings");
		assertTrue(d.top() instanceof SettingsActivity);
		assertEquals(1, count("sound snd_click"));
	}

	@Test
	public void urlEntryOpensTheLinkWithDashesAsEquals() throws Exception {
		d.tapItem("link");
		// The logged VIEW intent carries the entry's link with its dashes turned into equals
		// signs, and the menu stays on top.
		assertTrue(Device.log.contains("intent VIEW https://example.org/letters?full=1"));
		assertTrue(d.top() instanceof CommonMenuActivity);
	}

	@Test
	public void childProofGateOpensOnlyOnTheConfirmingTouch() throws Exception {
		// The first tap only shows the child-proof toast; a second tap soon after opens the
		// parents screen.
		d.tapItem("parents");
		assertTrue(Device.log.contains("toast " + d.top().getString(R.string.child_proof_text)));
		assertTrue(d.top() instanceof CommonMenuActivity);
		d.tapItem("parents");
		assertTrue(d.top() instanceof ForParentActivity);
	}

	@Test
	public void childProofGateAsksAgainAfterTheConfirmTimePassed() throws Exception {
		d.tapItem("parents");
		// After 3200 ms the first touch no longer counts, so the second tap shows the toast again:
		// two toasts and no new screen.
		d.waitMs(3200);
		d.tapItem("parents");
		assertTrue(d.top() instanceof CommonMenuActivity);
		assertEquals(2, Device.log.stream().filter(l -> l.startsWith("toast ")).count());
	}

	@Test
	public void lockedEntryShowsItsStringAndOpensNothing() throws Exception {
		d.tapItem("locked");
		assertTrue(Device.log.contains("toast " + d.top().getString(R.string.demo_locked)));
		assertTrue(d.top() instanceof CommonMenuActivity);
		// No start of the game activity is logged.
		assertFalse(Device.log.stream().anyMatch(l -> l.startsWith("start .activities.CommonUniActivity")));
	}

	@Test
	public void exitEntryClosesTheMenu() throws Exception {
		d.tapItem("exit");
		// Exiting leaves no top activity and logs that the menu finished.
		assertEquals(null, d.top());
		assertTrue(Device.log.contains("finish CommonMenuActivity"));
	}

	@Test
	public void decorationScrollsAcrossTheMenu() throws Exception {
		// The cloud's left edge must change within 500 ms.
		int x = d.item("cloud").getRect().left;
		d.waitMs(500);
		assertNotEquals(x, d.item("cloud").getRect().left);
	}
}
