package com.elnonia.alphabet_ru_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.helpers.UniItemHelper;
import com.elnonia.common.activities.uni.special_uni_items.UniCompositeItem;
import com.elnonia.common.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The word games from the menu: find the word's picture (xml_words_find) and write the word
 * (xml_words_write).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class WordGamesTest {

	private Device d;

	@After
	public void close() {
		if (d != null) {
			d.close();
		}
	}

	/** Opens the game from its menu entry (row y=460: words_find x=390, words_write x=640). */
	private List<UniItem> open(int menuX) throws Exception {
		d = new Device();
		d.launch();
		d.waitMs(1500);
		d.tap(menuX, 526);
		d.waitMs(2000);
		return d.items();
	}

	/** Touches the "Ещё" control item (top centre) and waits for the new round's items. */
	private List<UniItem> newRound(List<UniItem> old) throws Exception {
		d.tap(640, 50);
		return d.nextRound(old);
	}

	private static Rect rect(UniItem item) {
		return new Rect(item.getRect());
	}

	private void tap(UniItem item) throws Exception {
		Rect r = rect(item);
		d.tap(r.centerX(), r.centerY());
	}

	private void drag(UniItem item, UniItem to) throws Exception {
		Rect r = rect(item);
		Rect t = rect(to);
		d.drag(r.centerX(), r.centerY(), t.centerX(), t.centerY());
	}
	/** Waits (up to 3 s) until n sounds have been played since the log had the given size. */
	private List<String> soundsSince(int from, int n) throws Exception {
		for (int i = 0; i < 60 && Device.soundsSince(from).size() < n; i++) {
			d.waitMs(50);
		}
		return Device.soundsSince(from);
	}

	private static String word(UniItem item) {
		return StringHelper.findProperty(item.getFlags(), "word");
	}

	private static List<UniItem> withFlag(List<UniItem> items, String flag) {
		List<UniItem> result = new ArrayList<>();
		for (UniItem item : items) {
			if (UniItemHelper.hasFlag(item, flag)) {
				result.add(item);
			}
		}
		return result;
	}

	/** Loose syllables of the write game: not fixed, one syllable each. */
	private static List<UniItem> looseSlogs(List<UniItem> items) {
		List<UniItem> result = new ArrayList<>();
		for (UniItem item : items) {
			if (!UniItemHelper.hasFlag(item, "not_moved")) {
				result.add(item);
			}
		}
		return result;
	}

	private static UniItem slogFor(List<UniItem> slogs, String group, boolean same) {
		for (UniItem slog : slogs) {
			if (group.equals(slog.getGroup()) == same) {
				return slog;
			}
		}
		throw new AssertionError("no syllable " + (same ? "" : "other than ") + group);
	}

	private static void assertCentredOn(UniItem card, UniItem slog) {
		assertEquals(rect(card).centerX(), rect(slog).centerX(), 1);
		assertEquals(rect(card).centerY(), rect(slog).centerY(), 1);
	}

	@Test
	public void findWordGame() throws Exception {
		List<UniItem> items = open(390);
		UniItem correct = withFlag(items, "correct").get(0);
		UniItem wrong = withFlag(items, "wrong").get(0);

		int log = Device.log.size();
		tap(wrong);
		assertEquals(List.of("snd_wrong", "snd_" + wrong.getName()), soundsSince(log, 2));
		assertEquals(items, d.items());

		log = Device.log.size();
		tap(correct);
		assertEquals(List.of("snd_correct", "snd_" + correct.getName()), soundsSince(log, 2));
		List<UniItem> left = d.items();
		assertEquals(2, left.size());
		assertTrue(left.contains(correct));
		assertTrue(left.stream().anyMatch(i -> "word".equals(i.getName())));
	}

	@Test
	public void writeWordGame() throws Exception {
		List<UniItem> items = open(640);
		UniItem answer = UniItemHelper.getUniItemForGroup(items, "answer");
		List<UniItem> cards = ((UniCompositeItem) answer).getSubItems();
		List<UniItem> slogs = looseSlogs(items);

		// a wrong syllable goes back
		UniItem wrongSlog = slogFor(slogs, cards.get(0).getGroup(), false);
		Rect from = rect(wrongSlog);
		drag(wrongSlog, cards.get(0));
		assertEquals(from, rect(wrongSlog));

		// the right ones stick to their cards
		int log = Device.log.size();
		List<UniItem> placed = new ArrayList<>();
		for (UniItem card : cards) {
			UniItem slog = slogFor(slogs, card.getGroup(), true);
			slogs.remove(slog);
			placed.add(slog);
			drag(slog, card);
			assertCentredOn(card, slog);
		}
		assertEquals(List.of("snd_win_sound", "snd_" + answer.getName()), soundsSince(log, 2));
		List<UniItem> shown = d.items();
		assertTrue(looseSlogs(shown).isEmpty());
		assertTrue(placed.stream().allMatch(p -> shown.stream().anyMatch(i -> i == p)));
	}

	/** Each round: one right picture, the others wrong, the word spelled in cards; touching the word is an unknown touch. */
	@Test
	public void findWordRounds() throws Exception {
		List<UniItem> items = open(390);
		for (int round = 0; round < 3; round++) {
			assertEquals(4, items.size());
			List<UniItem> correct = withFlag(items, "correct");
			assertEquals(1, correct.size());
			assertEquals(2, withFlag(items, "wrong").size());

			UniItem wordItem = UniItemHelper.getUniItemForName(items, "word");
			List<String> spelled = new ArrayList<>();
			for (UniItem card : ((UniCompositeItem) wordItem).getSubItems()) {
				spelled.add(word(card));
			}
			assertEquals(StringHelper.parseString(word(correct.get(0))), spelled);

			int log = Device.log.size();
			tap(wordItem);
			assertEquals("snd_unknown", soundsSince(log, 1).get(0));
			assertEquals(items, d.items());

			items = newRound(items);
		}
	}

	/**
	 * Each round: one empty card per syllable of the picture's word, in order; each right syllable is
	 * offered, no other one repeats it. Drops: off any card goes back, a stuck syllable stays fixed,
	 * and the word is not won before the last card is filled.
	 */
	@Test
	public void writeWordRules() throws Exception {
		List<UniItem> items = open(640);
		for (int round = 0; round < 3; round++) {
			UniItem answer = UniItemHelper.getUniItemForGroup(items, "answer");
			List<UniItem> named = UniItemHelper.getUniItemsForName(items, answer.getName());
			named.remove(answer);
			UniItem pic = named.get(0);
			List<String> wordSlogs = StringHelper.parseString(word(pic));
			List<String> cardGroups = new ArrayList<>();
			for (UniItem card : ((UniCompositeItem) answer).getSubItems()) {
				cardGroups.add(card.getGroup());
			}
			assertEquals(wordSlogs, cardGroups);

			List<UniItem> slogs = looseSlogs(items);
			assertTrue(slogs.size() <= 6);
			for (String slog : wordSlogs) {
				int offered = 0;
				for (UniItem item : slogs) {
					assertEquals(item.getGroup(), word(item));
					offered += slog.equals(item.getGroup()) ? 1 : 0;
				}
				assertEquals(slog, wordSlogs.stream().filter(slog::equals).count(), offered);
			}
			if (round < 2) {
				items = newRound(items);
			}
		}

		UniItem answer = UniItemHelper.getUniItemForGroup(items, "answer");
		List<UniItem> cards = ((UniCompositeItem) answer).getSubItems();
		List<UniItem> slogs = looseSlogs(items);
		UniItem first = slogFor(slogs, cards.get(0).getGroup(), true);
		Rect from = rect(first);
		d.drag(from.centerX(), from.centerY(), 640, 360);
		assertEquals(from, rect(first));

		int log = Device.log.size();
		drag(first, cards.get(0));
		assertCentredOn(cards.get(0), first);
		d.drag(rect(first).centerX(), rect(first).centerY(), 640, 360);
		assertCentredOn(cards.get(0), first);
		d.waitMs(500);
		assertFalse(Device.soundsSince(log).contains("snd_win_sound"));
		assertEquals(slogs.size() - 1, looseSlogs(d.items()).size());
	}
}
