/*
 * Plays the menu's letter games through Device taps and drags on item centres. It checks the
 * items' flags and positions, colours read from the composed screen, and the sounds logged. open
 * launches a fresh Device and enters a game by its menu coordinates; enter reaches a second game
 * after back without a relaunch; close shuts whatever is open after each test. A check on sounds
 * notes Device.log's size before an action and reads soundsSince from it afterwards, and nextRound
 * waits for new item objects before a round is read.
 */
package com.elnonia.alphabet_ru_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.elnonia.alphabet.custom_items.WrongCorrectAnimationProxy;
import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.special_uni_items.MatrixProxyItem;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The letter games from the menu: true letter among turned ones (xml_letters_find_wrong), sort
 * letters by type (xml_letters_find_type) and find the named letter (xml_letters_find_named).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class LetterGamesTest {

	// menu entries in surface pixels
	private static final int[] FIND_WRONG = {890, 206}, FIND_TYPE = {1140, 206}, FIND_NAMED = {140, 366};

	// It is null until a test calls open, and close skips it then, so a test that fails before
	// launching does not add a second error.
	private Device d;

	@After
	public void close() {
		if (d != null) {
			d.close();
		}
	}

	private List<UniItem> open(int[] entry) throws Exception {
		d = new Device();
		d.launch();
		d.waitMs(1500);
		return enter(entry);
	}

	private List<UniItem> enter(int[] entry) throws Exception {
		d.tap(entry[0], entry[1]);
		// Two seconds let the game activity start and lay out its items before they are copied.
		d.waitMs(2000);
		return d.items();
	}


	// Waiting 100 ms after the tap lets the app's reaction reach the log before the caller reads
	// it.
	private void tap(UniItem item) throws Exception {
		Rect r = new Rect(item.getRect());
		d.tap(r.centerX(), r.centerY());
		d.waitMs(100);
	}

	// Device.drag moves in ten steps of 20 ms from one item's centre to the other's and then
	// releases.
	private void drag(UniItem item, UniItem to) throws Exception {
		Rect r = new Rect(item.getRect());
		Rect t = new Rect(to.getRect());
		d.drag(r.centerX(), r.centerY(), t.centerX(), t.centerY());
		d.waitMs(100);
	}

	// With has false it returns the items lacking the flag, which is how the games' wrong answers
	// are found.
	private static List<UniItem> flagged(List<UniItem> items, String flag, boolean has) {
		List<UniItem> result = new ArrayList<>();
		for (UniItem item : items) {
			if (UniItemHelper.hasFlag(item, flag) == has) {
				result.add(item);
			}
		}
		return result;
	}

	/** The letter's own background colour as the user sees it, just under its top edge (not white). */
	private boolean shownGrey(UniItem letter) {
		Rect r = letter.getRect();
		// screen() composes the window and the surface's last frame. A pixel 10 px under the top
		// edge sits on the letter's background, not on its glyph.
		int c = d.screen().getPixel(r.centerX(), r.top + 10);
		// Grey means equal red, green and blue; white is excluded so an empty background does not
		// count as grey.
		return Color.red(c) == Color.green(c) && Color.green(c) == Color.blue(c) && c != Color.WHITE;
	}

	@Test
	public void findWrongGame() throws Exception {
		List<UniItem> items = open(FIND_WRONG);
		assertTrue(items.size() >= 3);
		List<UniItem> correct = flagged(items, "correct", true);
		assertEquals(1, correct.size());
		assertFalse(flagged(items, "wrong", true).isEmpty());
		for (UniItem wrong : flagged(items, "correct", false)) {
			int from = Device.log.size();
			tap(wrong);
			// Each wrong tap must play exactly one sound, snd_wrong for an item flagged wrong and
			// snd_unknown otherwise. The unchanged item list shows the round goes on.
			assertEquals(List.of(UniItemHelper.hasFlag(wrong, "wrong") ? "snd_wrong" : "snd_unknown"), Device.soundsSince(from));
			assertEquals(items, d.items());
		}
		int from = Device.log.size();
		tap(correct.get(0));
		assertEquals("snd_correct", Device.soundsSince(from).get(0));
		List<UniItem> next = d.nextRound(items);
		assertEquals(1, flagged(next, "correct", true).size());
	}

	@Test
	public void findTypeGame() throws Exception {
		List<UniItem> items = open(FIND_TYPE);
		List<UniItem> cards = UniItemHelper.getUniItemsForName(items, "place");
		List<UniItem> letters = new ArrayList<>(items);
		letters.removeAll(cards);
		assertEquals(6, cards.size());
		assertEquals(6, letters.size());
		for (UniItem letter : letters) {
			assertTrue(shownGrey(letter));
		}
		// the layout does not give the answer away: some letter stands above a card of the other kind
		assertTrue(letters.stream().anyMatch(l -> cards.stream().anyMatch(c -> Math.abs(c.getRect().centerX()
				- l.getRect().centerX()) <= 1 && !StringHelper.findProperty(c.getFlags(), "letters").contains(l.getName()))));
		// a wrong card: the letter goes back, still grey
		UniItem first = letters.get(0);
		// The position before the drag is copied, so the later comparison does not depend on what
		// getRect returns.
		Rect home = new Rect(first.getRect());
		for (UniItem card : cards) {
			if (!StringHelper.findProperty(card.getFlags(), "letters").contains(first.getName())) {
				drag(first, card);
				break;
			}
		}
		assertEquals(home, first.getRect());
		assertTrue(shownGrey(first));
		// each letter on a free card of its type: it stays there in colour; the last one wins
		int from = Device.log.size();
		// Cards are taken out of the free list by identity, so no two letters are dropped on one
		// card.
		List<UniItem> free = new ArrayList<>(cards);
		for (UniItem letter : letters) {
			UniItem card = free.stream().filter(c -> StringHelper.findProperty(c.getFlags(), "letters")
					.contains(letter.getName())).findFirst().get();
			free.removeIf(c -> c == card);
			drag(letter, card);
			// The centre is allowed to differ by 1 px after the letter snaps onto its card.
			assertEquals(card.getRect().centerX(), letter.getRect().centerX(), 1);
			assertFalse(shownGrey(letter));
		}
		List<String> sounds = Device.soundsSince(from);
		// Six drops give exactly five snd_correct, and the last sound logged is snd_win_sound.
		assertEquals(5, sounds.stream().filter("snd_correct"::equals).count());
		assertEquals("snd_win_sound", sounds.get(sounds.size() - 1));
	}

	@Test
	public void findNamedGame() throws Exception {
		List<UniItem> items = open(FIND_NAMED);
		assertEquals(4, items.size());
		UniItem correct = flagged(items, "correct", true).get(0);
		UniItem wrong = flagged(items, "correct", false).get(0);
		// Device.launch clears the log, so soundsSince(0) holds every sound since the app started.
		assertQuestionSays(correct.getName(), Device.soundsSince(0));
		int from = Device.log.size();
		tap(wrong);
		d.waitMs(400);
		assertEquals("snd_unknown", Device.soundsSince(from).get(0));
		assertEquals(items, d.items());
		from = Device.log.size();
		tap(correct);
		List<UniItem> next = d.nextRound(items);
		d.waitMs(500);
		// the new round's question says the letter to find
		List<String> sounds = Device.soundsSince(from);
		// snd_correct has to come before the new round's snd_question in the log.
		assertTrue(sounds.toString(), sounds.indexOf("snd_correct") >= 0 && sounds.indexOf("snd_correct") < sounds.indexOf("snd_question"));
		assertQuestionSays(flagged(next, "correct", true).get(0).getName(), sounds);
	}

	private static void assertQuestionSays(String name, List<String> sounds) {
		int question = sounds.indexOf("snd_question");
		// Only the first snd_question counts, and the letter's own sound must come right after it.
		assertTrue(sounds.toString(), question >= 0 && sounds.indexOf("snd_" + name) == question + 1);
	}

	/** r: turned and mirrored; a: turned only; o looks the same both ways, so it gets none. */
	@Test
	public void modificatorsTurnTheTrueLetter() throws Exception {
		open(FIND_WRONG);
		List<UniItem> loaded = ((UniXMLItemSurfaceActivity) d.top()).getLoadedItems();
		List<UniItem> mods = UniItemHelper.getUniItemsForGroup(loaded, "modificator");
		List<UniItem> letters = UniItemHelper.getUniItemsForGroup(loaded, "element");
		List<UniItem> r = UniItemHelper.getModifiedItems(UniItemHelper.getUniItemsForName(letters, "r"), mods);
		assertEquals(2, r.size());
		// Mapping (1, 2) to (-1, -2) is a half turn, and (-1, 2) in the next line is a mirror
		// across the vertical axis.
		assertArrayEquals(new float[]{-1, -2}, map(r.get(0), 1, 2));
		assertArrayEquals(new float[]{-1, 2}, map(r.get(1), 1, 2));
		List<UniItem> a = UniItemHelper.getModifiedItems(UniItemHelper.getUniItemsForName(letters, "a"), mods);
		assertEquals(1, a.size());
		assertArrayEquals(new float[]{-1, -2}, map(a.get(0), 1, 2));
		assertEquals(0, UniItemHelper.getModifiedItems(UniItemHelper.getUniItemsForName(letters, "o"), mods).size());
	}

	private static float[] map(UniItem turned, float x, float y) {
		float[] p = {x, y};
		Matrix m = ((MatrixProxyItem) turned).getMatrix();
		m.mapPoints(p);
		// Rounding to whole numbers keeps matrix float error out of the comparison.
		return new float[]{Math.round(p[0]), Math.round(p[1])};
	}

	private static void assertArrayEquals(float[] expected, float[] actual) {
		// A tolerance of 0.01 is enough because map already rounds.
		org.junit.Assert.assertArrayEquals(expected, actual, 0.01f);
	}

	/** Vowels go only on a vowels card, consonants only on a consonants card, one letter a card. */
	@Test
	public void cardsAcceptOnlyTheirLetters() throws Exception {
		List<UniItem> items = open(FIND_TYPE);
		List<UniItem> cards = UniItemHelper.getUniItemsForName(items, "place");
		for (UniItem card : cards) {
			String accepts = StringHelper.findProperty(card.getFlags(), "letters");
			// Every card accepts either the vowel set or the consonant set, written with ';'
			// between letters.
			assertTrue(accepts, accepts.equals("a;o;u") || accepts.equals("m;r;s"));
		}
		UniItem card = cards.get(0);
		String accepts = StringHelper.findProperty(card.getFlags(), "letters");
		List<UniItem> own = new ArrayList<>();
		for (UniItem item : items) {
			// One-letter names are taken only if they appear in the card's list, so own holds
			// letters the card accepts.
			if (item.getName().length() == 1 && accepts.contains(item.getName())) {
				own.add(item);
			}
		}
		drag(own.get(0), card);
		Rect home = new Rect(own.get(1).getRect());
		drag(own.get(1), card);
		// The second letter of the right kind is refused because the card is taken, and it returns
		// to where it stood.
		assertEquals(home, own.get(1).getRect());
		// The first letter stays on the card, within 1 px vertically.
		assertEquals(card.getRect().centerY(), own.get(0).getRect().centerY(), 1);
	}

	/** Find-wrong: the true letter is the only one not turned or replaced; find-named: one of four. */
	@Test
	public void onlyTheTrueItemIsCorrect() throws Exception {
		List<UniItem> items = open(FIND_WRONG);
		for (int round = 0; round < 3; round++) {
			// A find-wrong round shows a single letter name, as turned and replaced copies or as
			// the true one.
			assertEquals(1, new HashSet<>(names(items)).size());
			for (UniItem item : items) {
				UniItem shown = ((WrongCorrectAnimationProxy) item).getItem();
				// The true letter is the one the animation proxy wraps directly: it is not turned
				// by a matrix, and its group is element.
				boolean trueLetter = !(shown instanceof MatrixProxyItem) && "element".equals(shown.getGroup());
				assertEquals(trueLetter, UniItemHelper.hasFlag(item, "correct"));
			}
			// (640, 50) is the shuffle control, which starts a new round of the same game.
			d.tap(640, 50);
			items = d.nextRound(items);
		}
		d.back();
		items = enter(FIND_NAMED);
		// Find-named shows four different letters, and only one is the answer.
		assertEquals(4, new HashSet<>(names(items)).size());
		assertEquals(1, flagged(items, "correct", true).size());
		assertEquals(3, flagged(items, "correct", false).size());
	}

	private static List<String> names(List<UniItem> items) {
		List<String> names = new ArrayList<>();
		for (UniItem item : items) {
			names.add(item.getName());
		}
		return names;
	}
}
