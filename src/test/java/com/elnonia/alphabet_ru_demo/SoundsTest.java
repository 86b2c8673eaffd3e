/*
 * Robolectric tests of the static GameSoundPool list player: playSync with one or several raw ids,
 * stopAllSounds and isNotPlaying. Sounds are checked through Device.soundsSince(0). @Before clears
 * Device.log after launch, so index 0 is the start of the test's own sounds and the menu's intro
 * sound is not counted.
 */
package com.elnonia.alphabet_ru_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elnonia.common.sounds.GameSoundPool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class SoundsTest {

	private final Device d = new Device();

	@Before
	public void start() throws Exception {
		d.launch();
		d.waitMs(1500);
		// Clearing the log makes soundsSince(0) return only sounds played by the test.
		Device.log.clear();
	}

	@After
	public void close() {
		d.close();
	}

	/** Waits until the first sound has played (the first load of a run can be slow). */
	private void waitForFirstSound() throws Exception {
		// Polls up to 100 times at 20 ms (about 2 s); it does not fail on timeout, and the
		// following assertions catch that.
		for (int i = 0; i < 100 && Device.soundsSince(0).isEmpty(); i++) {
			d.waitMs(20);
		}
	}

	@Test
	public void playSyncPlaysTheListInOrderOneAfterAnother() throws Exception {
		GameSoundPool.playSync(new int[] {R.raw.snd_ma, R.raw.snd_a, R.raw.snd_ma});
		waitForFirstSound();
		// After the first sound, the list is still playing and only its first entry has played, so
		// the entries do not start together.
		assertFalse(GameSoundPool.isNotPlaying());
		assertEquals(List.of("snd_ma"), Device.soundsSince(0));
		d.waitMs(1500);
		// Within 1500 ms all three play in list order, and the repeated id plays twice.
		assertEquals(List.of("snd_ma", "snd_a", "snd_ma"), Device.soundsSince(0));
		assertTrue(GameSoundPool.isNotPlaying());
	}

	@Test
	public void listsStartedTogetherEachPlayTheirOwnSound() throws Exception {
		// the second list's load waits for the first one's instead of taking its listener
		GameSoundPool.playSync(R.raw.snd_ma);
		GameSoundPool.playSync(R.raw.snd_a);
		d.waitMs(1500);
		// Sorted because the order of two lists started together is not fixed; only that each
		// plays its own sound is checked.
		List<String> played = new ArrayList<>(Device.soundsSince(0));
		Collections.sort(played);
		assertEquals(List.of("snd_a", "snd_ma"), played);
	}

	@Test
	public void stoppingEndsTheListEarly() throws Exception {
		GameSoundPool.playSync(new int[] {R.raw.snd_ma, R.raw.snd_a});
		waitForFirstSound();
		// Stopping after the first entry has played means the second never plays, and the pool
		// reports it is not playing.
		GameSoundPool.stopAllSounds();
		d.waitMs(800);
		assertEquals(List.of("snd_ma"), Device.soundsSince(0));
		assertTrue(GameSoundPool.isNotPlaying());
	}
}
