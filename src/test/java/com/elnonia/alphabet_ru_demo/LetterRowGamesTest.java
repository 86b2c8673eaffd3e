/*
 * Robolectric tests that start the app on a fresh Device, tap one of three entries in a menu row,
 * and then check the letter intro, the draw-by-points game and the letter puzzle. They check what
 * the Device exposes: its shown items and their rects, a bitmap of the screen, and the log of
 * sounds played. The open helper must run before any other helper, because d is null until then,
 * and close releases the Device after each test. The path, touch and pixel helpers drive the
 * drawing game. The breakPuzzle, movable, place and drop helpers drive the puzzle: break it first,
 * then drop pieces on their slots.
 */
package com.elnonia.alphabet_ru_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.activities.uni.canvas.ProxyUniCanvas;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The letter-row games (letter intro, draw a letter by points, letter puzzle), opened from the
 * menu (row y=180: x=140, 390, 640), and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class LetterRowGamesTest {

	// The x coordinates of the three menu entries; open taps the chosen one at y=206.
	private static final int INTRO = 140, DRAW = 390, PUZZLE = 640;

	// Set only by open, so it stays null if a test fails before opening; close checks for that.
	private Device d;

	@After
	public void close() {
		if (d != null) {
			d.close();
		}
	}

	// Each call builds a new Device; the waits give the menu and then the game screen time to load
	// before items are read or tapped.
	private void open(int menuX) throws Exception {
		d = new Device();
		d.launch();
		d.waitMs(1500);
		d.tap(menuX, 206);
		d.waitMs(2500);
	}

	// Counts every play of raw since the start of the log, so the counts keep growing over a test
	// and the assertions give running totals, not increments.
	private int sounds(String raw) {
		return Collections.frequency(Device.soundsSince(0), raw);
	}

	/** The big letter of the intro screen: the only shown item named by one character. */
	private String introLetter() throws Exception {
		// Returns the first item whose name has exactly one character, or null when no such item
		// is shown.
		for (UniItem item : d.items()) {
			if (item.getName() != null && item.getName().length() == 1) {
				return item.getName();
			}
		}
		return null;
	}

	// Polls up to 40 times at 50 ms (about 2 s) for the letter, then waits 300 ms more to let the
	// screen settle. It returns whatever is shown, so a timeout shows up as a failed assertEquals
	// in the caller.
	private String waitIntroLetter(String letter) throws Exception {
		for (int i = 0; i < 40 && !letter.equals(introLetter()); i++) {
			d.waitMs(50);
		}
		d.waitMs(300);
		return introLetter();
	}

	// Returns the 1-based index of the selected child of the top letter row, or 0 if none is
	// selected, so it can be compared with the numbers the tests pass to d.option.
	private int selectedOption() {
		ViewGroup row = d.top().findViewById(R.id.topLettersLinearLayoutID);
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i).isSelected()) {
				return i + 1;
			}
		}
		return 0;
	}

	@Test
	public void introShowsChosenLetterWithItsSyllablesAndPictures() throws Exception {
		open(INTRO);
		assertEquals("a", introLetter());
		d.option(2);
		assertEquals("m", waitIntroLetter("m"));
		// A TreeSet sorts the entries and drops duplicates, so the check does not depend on the
		// order of the items.
		TreeSet<String> shown = new TreeSet<>();
		UniItem letter = null;
		for (UniItem item : d.items()) {
			String word = StringHelper.findProperty(item.getFlags(), "word");
			// Items without a name, the syllables and pictures, are recorded by their word flag
			// instead.
			shown.add(item.getName() != null ? item.getName() : word);
			// Keeps the last item named "m" seen so far; later lines use its rect.
			letter = "m".equals(item.getName()) ? item : letter;
			if (word != null && word.length() == 2) {
				assertEquals(2 * 110, item.getRect().width()); // two letters of the usual size
			}
		}
		assertEquals("[m, ma, mama, mo, mu]", shown.toString());
		assertEquals(3 * 110, letter.getRect().width()); // the chosen letter is three times bigger
		Rect r = new Rect(letter.getRect());
		// Tapping the centre of the big letter must play its own sound exactly once within 800 ms.
		d.tap(r.centerX(), r.centerY());
		d.waitMs(800);
		assertEquals(1, sounds("snd_m"));
	}

	@Test
	public void optionSelectionStaysInsideTheRowAndSkipsTheDisabledLetter() throws Exception {
		open(INTRO);
		// Moving left while already at the first letter keeps "a" and option 1 selected.
		d.tap(45, 45); // move_left at the first letter
		assertEquals("a", waitIntroLetter("a"));
		assertEquals(1, selectedOption());
		d.tap(1235, 45); // move_right
		assertEquals("m", waitIntroLetter("m"));
		assertEquals(2, selectedOption());
		d.option(6);
		assertEquals("u", waitIntroLetter("u"));
		d.tap(1235, 45); // the next one, Б, is disabled
		assertEquals("u", waitIntroLetter("u"));
		assertEquals(6, selectedOption());
		// Child index 6 is the seventh letter, just after "u", which is option 6.
		View locked = ((ViewGroup) d.top().findViewById(R.id.topLettersLinearLayoutID)).getChildAt(6);
		assertFalse(locked.isClickable());
		// The press is sent to the view directly, with a 50 ms gap between down and up, to show
		// that even a direct touch on a non-clickable letter changes neither the selection nor the
		// shown letter.
		long t = SystemClock.uptimeMillis();
		locked.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		locked.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		d.waitMs(500);
		assertEquals(6, selectedOption());
		assertEquals("u", introLetter());
	}

	/** Screen points of a letter's path (null for a break), read as the design writes them. */
	private List<int[]> path(String letter) {
		View surface = d.top().findViewById(R.id.surfaceViewID);
		List<UniItem> loaded = ((UniXMLItemSurfaceActivity) d.top()).getLoadedItems();
		// Reads from the loaded items, not only the shown ones, and takes the first item of group
		// "item" named after the letter.
		UniItem item = UniItemHelper.getUniItemsForName(UniItemHelper.getUniItemsForGroup(loaded, "item"), letter).get(0);
		List<int[]> points = new ArrayList<>();
		for (String p : StringHelper.parseString(StringHelper.findProperty(item.getFlags(), "path"))) {
			if (p.equals("break")) {
				points.add(null);
			} else if (p.startsWith("ref(")) {
				points.add(points.get(Integer.parseInt(p.substring(4, p.length() - 1))));
			} else {
				String[] xy = p.split(":");
				points.add(new int[] {surface.getWidth() / 2 + Integer.parseInt(xy[0]),
						surface.getHeight() / 2 + Integer.parseInt(xy[1])});
			}
		}
		return points;
	}

	// The 60 ms pause lets the game react before the test counts attach sounds.
	private void touch(int[] p) throws Exception {
		d.tap(p[0], p[1]);
		d.waitMs(60);
	}

	/** The colour the user sees at a surface point. */
	private int pixel(int x, int y) {
		// The screen bitmap covers the whole window, so the surface's offset in the window is
		// added to the surface point.
		int[] at = new int[2];
		d.top().findViewById(R.id.surfaceViewID).getLocationInWindow(at);
		Bitmap screen = d.screen();
		return screen.getPixel(x + at[0], y + at[1]);
	}

	@Test
	public void drawJoinsThePointsInOrderThenSaysWinAndTheLetter() throws Exception {
		open(DRAW);
		List<int[]> a = path("a");
		// Touching a later point before the first one joins nothing.
		touch(a.get(2)); // not the first point
		assertEquals(0, sounds("snd_draw_attach"));
		int joined = 0;
		// Null breaks are skipped. Each point touched in order adds exactly one attach sound,
		// including the first point after a break.
		for (int[] p : a) {
			if (p != null) {
				touch(p);
				assertEquals(++joined, sounds("snd_draw_attach"));
			}
		}
		d.waitMs(800);
		assertEquals(1, sounds("snd_win"));
		assertEquals(1, sounds("snd_a"));
		// The midpoint between points 0 and 1 must have the joined colour. The midpoint between 6
		// and 8, which lies across the break, must have neither of the two colours checked.
		int[] p0 = a.get(0), p1 = a.get(1), p6 = a.get(6), p8 = a.get(8);
		assertEquals(0xFFA00000, pixel((p0[0] + p1[0]) / 2, (p0[1] + p1[1]) / 2));
		int gap = pixel((p6[0] + p8[0]) / 2, (p6[1] + p8[1]) / 2); // across the break
		assertNotEquals(0xFFA00000, gap);
		assertNotEquals(0xFFA0A0A0, gap);
	}

	@Test
	public void drawPathBreakLiftsThePenAndRefReusesAnEarlierPoint() throws Exception {
		open(DRAW);
		d.option(6);
		d.waitMs(2000);
		List<int[]> u = path("u");
		// Entry 3 of the path for "u" is a break, so points 0 to 2 form the first stroke.
		assertEquals(null, u.get(3));
		touch(u.get(0));
		touch(u.get(1));
		touch(u.get(2));
		assertEquals(3, sounds("snd_draw_attach"));
		touch(u.get(6)); // ref(2): the same place, but the second stroke starts elsewhere
		assertEquals(3, sounds("snd_draw_attach"));
		// The second stroke is joined from its start at 4 through 8: five more attaches, 3 + 5 = 8
		// in all. The win comes only with the last point.
		touch(u.get(4));
		touch(u.get(5));
		touch(u.get(6));
		touch(u.get(7));
		assertEquals(0, sounds("snd_win"));
		touch(u.get(8));
		d.waitMs(800);
		assertEquals(8, sounds("snd_draw_attach"));
		assertEquals(1, sounds("snd_win"));
		assertEquals(1, sounds("snd_u"));
	}

	/** Breaks the puzzle with a touch and waits until the pieces stop and can be moved. */
	private List<UniItem> breakPuzzle() throws Exception {
		// A touch at the centre breaks the puzzle. The loop then waits up to 100 × 50 ms, until
		// every piece is movable.
		d.tap(640, 356);
		for (int i = 0; i < 100 && !movable().equals(pieces()); i++) {
			d.waitMs(50);
		}
		assertEquals(9, movable().size());
		return movable();
	}

	// Puzzle pieces are the shown items named "item".
	private List<UniItem> pieces() throws Exception {
		return UniItemHelper.getUniItemsForName(d.items(), "item");
	}

	// Keeps the pieces without the not_moved flag. Before the break and after a correct drop, a
	// piece carries that flag.
	private List<UniItem> movable() throws Exception {
		List<UniItem> result = new ArrayList<>();
		for (UniItem piece : pieces()) {
			if (!UniItemHelper.hasFlag(piece, "not_moved")) {
				result.add(piece);
			}
		}
		return result;
	}

	// A piece's slot is the sub-item of the "pattern" composite whose group equals the piece's
	// group.
	private UniItem place(String group) throws Exception {
		UniCompositeItem pattern = (UniCompositeItem) UniItemHelper.getUniItemForName(d.items(), "pattern");
		return UniItemHelper.getUniItemForGroup(pattern.getSubItems(), group);
	}

	/** Drags a piece (the topmost movable one, so the touch takes it) so its centre lands on to. */
	private void drop(UniItem piece, UniItem to) throws Exception {
		Rect r = new Rect(piece.getRect());
		Rect t = new Rect(to.getRect());
		// The start point is lowered to at least y=100, and the end point is shifted by the same
		// amount, so the centre still moves by t.centerY - r.centerY. Example: a centre at 80 with
		// a target at 300 is dragged from 100 to 320, a move of 220.
		int y = Math.max(r.centerY(), 100); // below the arrow control items
		d.drag(r.centerX(), y, t.centerX(), y + t.centerY() - r.centerY());
		d.waitMs(50);
	}

	@Test
	public void puzzleBreaksAndIsWonWhenEveryPieceIsBackInPlace() throws Exception {
		open(PUZZLE);
		assertEquals(9, pieces().size());
		// the card is cut into just the nine pieces shown, one slot each
		assertEquals(9, ((UniCompositeItem) UniItemHelper.getUniItemForName(d.items(), "pattern")).getSubItems().size());
		breakPuzzle();
		assertEquals(1, sounds("snd_break_sound"));
		// Each pass drops the last, topmost movable piece on its slot; the win sound must not play
		// until the list of movable pieces is empty.
		for (List<UniItem> left = movable(); !left.isEmpty(); left = movable()) {
			assertEquals(0, sounds("snd_win_sound"));
			UniItem piece = left.get(left.size() - 1);
			drop(piece, place(piece.getGroup()));
		}
		d.waitMs(500);
		assertEquals(1, sounds("snd_win_sound"));
	}

	@Test
	public void pieceSticksOnlyToItsOwnPlace() throws Exception {
		open(PUZZLE);
		List<UniItem> left = breakPuzzle();
		UniItem piece = left.get(left.size() - 1);
		Rect before = new Rect(piece.getRect());
		UniItem own = place(piece.getGroup());
		// Any slot other than the piece's own: "1" if the piece's group is "0", otherwise "0".
		UniItem other = place(piece.getGroup().equals("0") ? "1" : "0");
		// Dropped on a wrong slot, the piece returns to its rect from before the drag and stays
		// movable.
		drop(piece, other);
		assertEquals(before, piece.getRect()); // back where it was taken
		assertFalse(UniItemHelper.hasFlag(piece, "not_moved"));
		// On its own slot it takes the slot's exact rect and is marked not_moved.
		drop(piece, own);
		assertEquals(own.getRect(), piece.getRect());
		assertTrue(UniItemHelper.hasFlag(piece, "not_moved"));
		// another letter's puzzle releases the pieces cut for this one: they draw nothing more
		d.option(2);
		d.nextRound(left);
		// A fresh ARGB_8888 bitmap of the same size is the blank reference for sameAs.
		Bitmap drawn = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
		piece.onSurfaceDraw(new ProxyUniCanvas(new Canvas(drawn)));
		assertTrue(drawn.sameAs(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888)));
	}
}
