package com.elnonia.alphabet_ru_demo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as the launcher does and plays the steps given in the system property "steps",
 * e.g. mvn -B test -Dtest=AppStart -Dsteps="wait 2000;shot menu;tap 640 650;wait 500".
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Device.QUALIFIERS, shadows = {Device.DeviceSurfaceView.class, Device.DeviceSoundPool.class})
public class AppStart {

	@Test
	public void start() throws Exception {
		Device.print = true;
		Device device = new Device();
		device.launch();
		device.waitMs(1500);
		device.run(System.getProperty("steps", ""));
		device.waitMs(500);
		device.close();
	}
}
