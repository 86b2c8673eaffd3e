/*
 * Robolectric tests of five syllable games, each opened by tapping its menu entry on a fresh
 * Device. Tests find items by name, group or flag with select, act on them with tap, drag, dropOn
 * and tapShuffle, and check results through item rects, flags, screen pixels and the sounds logged
 * after a mark. The mark is Device.log.size() taken before an action, so soundsSince(mark) holds
 * only what that action played. d.nextRound(items) is used after a round ends to get the next
 * round's items.
 */
package com.elnonia.alphabet_ru_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.elnonia.alphabet.operators.SlogsFreeGameOperator;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.special_uni_items.MatrixProxyItem;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The syllable games from the menu: syllables of a letter, find the syllable, compose a syllable,
 * free syllables and syllable to picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class SyllableGamesTest {

	// menu entries in surface pixels
	private static final int[] LETTERS = {390, 366}, FIND = {640, 366}, COMPOSE = {890, 366}, FREE = {1140, 366},
			PICS = {140, 526};
	// The nine syllables built from m, r, s with a, o, u.
	private static final Set<String> SYLLABLES = Set.of("ma", "mo", "mu", "ra", "ro", "ru", "sa", "so", "su");

	private Device d;

	@After
	public void close() {
		if (d != null) {
			d.close();
		}
	}

	// Returns the items shown once the game has loaded, about 2.2 s after the tap.
	private List<UniItem> open(int[] entry) throws Exception {
		d = new Device();
		d.launch();
		d.waitMs(1500);
		d.tap(entry[0], entry[1]);
		d.waitMs(2200);
		return d.items();
	}

	// Passes when the given sounds occur one after another somewhere in the list; the failure
	// message shows both lists.
	private static void assertSaid(List<String> sounds, String... inOrder) {
		assertTrue(sounds + " should have " + List.of(inOrder), Collections.indexOfSubList(sounds, List.of(inOrder)) >= 0);
	}

	// A null argument means no filter on that field; an item must match every non-null criterion.
	// The result keeps the input order.
	private static List<UniItem> select(List<UniItem> items, String name, String group, String flag) {
		List<UniItem> result = new ArrayList<>();
		for (UniItem item : items) {
			if ((name == null || name.equals(item.getName())) && (group == null || group.equals(item.getGroup()))
					&& (flag == null || UniItemHelper.hasFlag(item, flag))) {
				result.add(item);
			}
		}
		return result;
	}

	// A copy, so a rect taken before a drag keeps the old place for comparison.
	private static Rect rect(UniItem item) {
		return new Rect(item.getRect());
	}

	// Drags from the item's centre to (x, y), then waits 100 ms for the game to react.
	private void drag(UniItem item, int x, int y) throws Exception {
		Rect r = rect(item);
		d.drag(r.centerX(), r.centerY(), x, y);
		d.waitMs(100);
	}

	private void drag(UniItem item, UniItem to) throws Exception {
		drag(item, rect(to).centerX(), rect(to).centerY());
	}

	private void tap(UniItem item) throws Exception {
		d.tap(rect(item).centerX(), rect(item).centerY());
	}

	/** The smallest scale the item is drawn with over the next ms milliseconds (below 1 while it jumps). */
	private float smallestScale(MatrixProxyItem item, int ms) throws Exception {
		// Starts at 1, so an item that never scales returns 1. The X scale is read from the
		// drawing matrix about every 5 ms until ms have passed.
		float smallest = 1;
		float[] values = new float[9];
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; d.waitMs(5)) {
			item.getMatrix().getValues(values);
			smallest = Math.min(smallest, values[Matrix.MSCALE_X]);
		}
		return smallest;
	}

	/** Touches the "Ещё" control (the green circle along the top), wherever the screen aligns it. */
	private void tapShuffle() throws Exception {
		// Scans screen row y=57 for the first pixel with red < 100, green > 140 and blue < 100,
		// and taps 40 px to its right. It throws an AssertionError if no such pixel is found.
		Bitmap screen = d.screen();
		for (int x = 0; x < screen.getWidth(); x++) {
			int c = screen.getPixel(x, 57);
			if (Color.red(c) < 100 && Color.green(c) > 140 && Color.blue(c) < 100) {
				d.tap(x + 40, 57);
				return;
			}
		}
		throw new AssertionError("no Ещё control");
	}


	@Test
	public void syllablesOfALetter() throws Exception {
		List<UniItem> items = open(LETTERS);
		// The first item is the house composite, which has no word; every item after it is a
		// syllable card.
		UniCompositeItem house = (UniCompositeItem) items.get(0);
		assertNull(StringHelper.findProperty(house.getFlags(), "word"));
		assertEquals("house", house.getSubItems().get(0).getName());
		assertEquals("element", house.getSubItems().get(1).getGroup());
		Set<String> shown = new HashSet<>();
		for (UniItem card : items.subList(1, items.size())) {
			shown.add(StringHelper.findProperty(card.getFlags(), "word"));
		}
		assertEquals(SYLLABLES, shown);

		UniCompositeItem card = (UniCompositeItem) items.get(5);
		int mark = Device.log.size();
		tap(card);
		// Tapping a card shrinks its first sub-item for a moment and then plays exactly that
		// card's syllable.
		assertTrue(smallestScale((MatrixProxyItem) card.getSubItems().get(0), 400) < 1);
		d.waitMs(300);
		assertEquals(List.of("snd_" + StringHelper.findProperty(card.getFlags(), "word")), Device.soundsSince(mark));

		tapShuffle(); // a new round, whose cards are all as small as before
		items = d.nextRound(items);
		// Every card of the new round has the height of the card tapped in the earlier round.
		for (UniItem other : items.subList(1, items.size())) {
			assertEquals(rect(card).height(), rect(other).height());
		}
	}

	@Test
	public void findTheSyllable() throws Exception {
		List<UniItem> items = open(FIND);
		// Four items, one flagged correct. The round opens with the intro, the question and then
		// the correct syllable.
		assertEquals(4, items.size());
		UniItem correct = select(items, null, null, "correct").get(0);
		assertSaid(Device.soundsSince(0), "snd_intro_sound", "snd_question", "snd_" + correct.getName());

		// Any item other than the correct one: the second item if the first is correct, otherwise
		// the first.
		UniItem wrong = items.get(items.get(0) == correct ? 1 : 0);
		int mark = Device.log.size();
		tap(wrong);
		assertTrue(smallestScale((MatrixProxyItem) wrong, 300) < 1);
		assertEquals(List.of("snd_unknown"), Device.soundsSince(mark));
		// A wrong tap shrinks the item, plays snd_unknown only and keeps the round, since the
		// first item is still the same object.
		assertSame(items.get(0), d.items().get(0));

		mark = Device.log.size();
		tap(correct);
		// The correct tap plays snd_correct, then the next round asks its question and says its
		// own correct syllable.
		List<UniItem> next = d.nextRound(items);
		UniItem nextCorrect = select(next, null, null, "correct").get(0);
		d.waitMs(600);
		assertSaid(Device.soundsSince(mark), "snd_correct", "snd_question", "snd_" + nextCorrect.getName());
	}

	@Test
	public void composeASyllable() throws Exception {
		List<UniItem> items = open(COMPOSE);
		List<UniItem> places = select(items, null, "place", null);
		List<UniItem> letters = select(items, null, "element", null);
		UniItem say = d.item("say_button");
		// The answer is the two place names joined, e.g. "m" + "a" gives "ma", and the say
		// button's group holds the same text.
		String answer = places.get(0).getName() + places.get(1).getName();
		assertEquals(answer, say.getGroup());
		assertSaid(Device.soundsSince(0), "snd_question", "snd_" + answer);

		UniItem first = select(letters, places.get(0).getName(), null, null).get(0);
		UniItem second = select(letters, places.get(1).getName(), null, null).get(0);
		// A letter other than first: the second letter if the first one is first, otherwise the
		// first.
		UniItem wrong = letters.get(letters.get(0) == first ? 1 : 0);
		Rect home = rect(wrong);
		int mark = Device.log.size();
		tap(wrong);
		drag(wrong, places.get(0));
		// A letter that does not fit the place returns to its home rect.
		assertEquals(home, rect(wrong));
		drag(first, places.get(0));
		assertEquals(rect(places.get(0)).centerX(), rect(first).centerX());
		// Only the tap said a letter; the refused drop and the correct placement played nothing.
		assertEquals(List.of("snd_" + wrong.getName()), Device.soundsSince(mark));
		drag(second, places.get(1));
		assertEquals(rect(places.get(1)).centerY(), rect(second).centerY());
		// Filling the second place plays the win sound, and the say button then says the syllable.
		assertSaid(Device.soundsSince(mark), "snd_win_sound");
		tap(say);
		d.waitMs(200);
		assertSaid(Device.soundsSince(mark), "snd_win_sound", "snd_" + answer);
	}

	/** What the user sees of the say button: its orange, or the grey background through it. */
	private boolean shown(UniItem say) {
		Rect r = rect(say);
		int c = d.screen().getPixel(r.centerX(), r.top + r.height() / 6);
		return Color.red(c) - Color.green(c) > 80;
	}

	@Test
	public void freeSyllables() throws Exception {
		List<UniItem> items = open(FREE);
		List<UniItem> places = select(items, "place", null, null);
		UniItem say = d.item("say_button");
		// The say button is hidden until a syllable is made.
		assertFalse(shown(say));
		int mark = Device.log.size();
		drag(d.item("r"), places.get(0));
		drag(d.item("u"), places.get(1));
		// Placing r then u makes "ru" and plays only the win sound.
		assertEquals(List.of("snd_win_sound"), Device.soundsSince(mark));
		d.waitMs(400);
		assertTrue(shown(say));
		tap(say);
		d.waitMs(200);
		assertSaid(Device.soundsSince(mark), "snd_win_sound", "snd_ru");

		tapShuffle(); // a new round, whose first letter does not show the button
		d.waitMs(1500);
		assertFalse(shown(say));
		Rect s = rect(d.item("s")), place = rect(places.get(0));
		// A raw drag, with no pause after it, checked ten times over about 200 ms, so even a brief
		// flash of the button fails the test.
		d.drag(s.centerX(), s.centerY(), place.centerX(), place.centerY());
		for (int i = 0; i < 10; i++, d.waitMs(20)) {
			assertFalse(shown(say));
		}
	}

	@Test
	public void freePlacesTakeOnlyTheirLettersAndKeepBusyMarks() throws Exception {
		List<UniItem> items = open(FREE);
		UniItem first = select(items, "place", null, null).get(0), second = select(items, "place", null, null).get(1);
		UniItem a = d.item("a"), o = d.item("o"), m = d.item("m");
		Rect aHome = rect(a), oHome = rect(o), mHome = rect(m);
		int mark = Device.log.size();

		drag(o, first); // "o" is not in the first place's letters
		assertEquals(oHome, rect(o));
		// The busy flag of a place holds the name of the letter on it; it is absent while the
		// place is empty.
		assertNull(StringHelper.findProperty(first.getFlags(), "busy"));
		drag(a, first);
		assertEquals(rect(first).centerX(), rect(a).centerX());
		assertEquals("a", StringHelper.findProperty(first.getFlags(), "busy"));
		drag(m, first); // the place holds another letter
		assertEquals(mHome, rect(m));
		assertEquals("a", StringHelper.findProperty(first.getFlags(), "busy"));
		drag(o, second); // "ao" is no syllable: the last letter goes back and frees its place
		assertEquals(oHome, rect(o));
		assertFalse(UniItemHelper.hasFlag(second, "busy"));
		// Dragging a placed letter off its place sends it home and clears that place's busy flag.
		drag(a, 100, 400); // taken off its place
		assertEquals(aHome, rect(a));
		assertFalse(UniItemHelper.hasFlag(first, "busy"));
		// No refused, returned or partial placement plays any sound.
		assertEquals(List.of(), Device.soundsSince(mark));

		UniItem s = d.item("s"), r = d.item("r"), say = d.item("say_button");
		Rect sHome = rect(s);
		// "so" is a syllable, so the button appears.
		drag(s, first);
		drag(o, second);
		d.waitMs(400);
		assertTrue(shown(say));
		drag(s, second); // refused by a taken place: С goes back and frees the first place
		assertEquals(sHome, rect(s));
		assertFalse(UniItemHelper.hasFlag(first, "busy"));
		d.waitMs(400);
		assertFalse(shown(say));
		mark = Device.log.size();
		// Tapping the hidden button says nothing.
		tap(say);
		d.waitMs(200);
		assertEquals(List.of(), Device.soundsSince(mark));
		// r with o in the second place makes "ro", which plays the win sound.
		drag(r, first);
		assertEquals("r", StringHelper.findProperty(first.getFlags(), "busy"));
		assertEquals(List.of("snd_win_sound"), Device.soundsSince(mark));
	}

	@Test
	public void onlyLettersOfTwoLetterSoundsAreAvailable() throws Exception {
		open(COMPOSE);
		// The sound items come from the loaded items, not only the shown ones.
		List<UniItem> sounds = select(((UniXMLItemSurfaceActivity) d.top()).getLoadedItems(), null, "sounds", null);
		List<String> available = SlogsFreeGameOperator.getAvailableLettersForSlogs(sounds);
		// Two letters per syllable with duplicates kept gives 2 × 9 = 18 entries; their distinct
		// letters are the six shown.
		assertEquals(2 * SYLLABLES.size(), available.size());
		assertEquals(Set.of("a", "m", "o", "r", "s", "u"), new HashSet<>(available));
		for (UniItem letter : select(d.items(), null, "element", null)) {
			assertTrue(available.contains(letter.getName()));
		}
	}

	/** Drops the card where it sticks to the picture: its stick_shift moved onto the picture's centre. */
	private void dropOn(UniItem card, UniItem pic) throws Exception {
		// stick_shift is "dx:dy". The card's centre is dragged to the picture's centre minus the
		// shift, e.g. shift "0:-40" with the picture centred at (600, 300) gives (600, 340).
		List<String> shift = StringHelper.parseString(StringHelper.findProperty(card.getFlags(), "stick_shift"), ":");
		drag(card, rect(pic).centerX() - Integer.parseInt(shift.get(0)), rect(pic).centerY() - Integer.parseInt(shift.get(1)));
	}

	@Test
	public void syllableToPictureMatchesByGroupAndFinishes() throws Exception {
		List<UniItem> items = open(PICS);
		// Pictures are the items flagged do_not_drop; every other item is a card.
		List<UniItem> pics = select(items, null, null, "do_not_drop");
		List<UniItem> cards = new ArrayList<>(items);
		cards.removeAll(pics);
		assertEquals(3, pics.size());
		assertEquals(3, cards.size());

		UniItem card = cards.get(0);
		// The matching picture is the one in the card's group.
		UniItem right = select(pics, null, card.getGroup(), null).get(0);
		UniItem wrong = pics.get(pics.get(0) == right ? 1 : 0);
		assertNotEquals(card.getGroup(), wrong.getGroup());
		Rect home = rect(card);
		dropOn(card, wrong);
		assertEquals(home, rect(card));
		dropOn(card, right);
		Rect stuck = rect(card);
		assertNotEquals(home, stuck);
		// A matched picture loses its do_not_drop flag.
		assertFalse(UniItemHelper.hasFlag(right, "do_not_drop"));
		drag(card, home.centerX(), home.centerY()); // a matched card stays
		assertEquals(stuck, rect(card));
		// All earlier items are still shown, so the round has not ended.
		assertTrue(d.items().containsAll(items)); // still the same round

		for (UniItem other : cards.subList(1, 3)) {
			dropOn(other, select(pics, null, other.getGroup(), null).get(0));
		}
		// Matching the two remaining cards ends the round, and the next one again has three
		// unmatched pictures.
		List<UniItem> next = d.nextRound(items);
		assertEquals(3, select(next, null, null, "do_not_drop").size());
	}
}
