/*
 * Robolectric tests of the settings screen and the parents screen, both reached from the menu with
 * d.tapItem and driven with d.click by view id name. One test checks that the chosen level radio
 * button is still checked when settings open again. The other checks the link spans on the parents
 * page and the VIEW intent logged by its button.
 */
package com.elnonia.alphabet_ru_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnonia.alphabet_ru_demo.activities.CommonMenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class SettingsAndParentsTest {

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

	// Builds one character per level button, 1 to 4, with "1" for checked; e.g. "0010" means only
	// level 3 is checked.
	private String checkedLevels() {
		String checked = "";
		for (int id : new int[] {R.id.level1Button, R.id.level2Button, R.id.level3Button, R.id.level4Button}) {
			checked += ((RadioButton) d.top().findViewById(id)).isChecked() ? "1" : "0";
		}
		return checked;
	}

	@Test
	public void chosenLevelIsKeptWhenSettingsOpenAnew() throws Exception {
		d.tapItem("settings");
		// Level 1 is checked the first time settings open.
		assertEquals("1000", checkedLevels());
		d.click("level3Button");
		assertEquals("0010", checkedLevels());
		d.click("returnButton");
		assertTrue(d.top() instanceof CommonMenuActivity);
		// Reopening settings builds a new screen, which still shows level 3.
		d.tapItem("settings");
		assertEquals("0010", checkedLevels());
	}

	@Test
	public void parentsPageShowsItsLinksAndOpensTheFullVersion() throws Exception {
		// Two taps pass the child-proof gate.
		d.tapItem("parents");
		d.tapItem("parents");
		for (int id : new int[] {R.id.numbers_ru, R.id.numbers_en, R.id.shapes_ru, R.id.shapes_en, R.id.attent}) {
			// Each text must be a Spanned holding exactly one URLSpan whose URL starts with the
			// given prefix.
			Spanned text = (Spanned) ((TextView) d.top().findViewById(id)).getText();
			URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
			assertEquals(1, links.length);
			assertTrue(links[0].getURL().startsWith("https://example.org/"));
		}
		// The button logs a VIEW intent carrying the app link string resource.
		d.click("Button01");
		assertTrue(Device.log.contains("intent VIEW " + d.top().getString(R.string.for_parents_app_link_letters_demo)));
	}
}
