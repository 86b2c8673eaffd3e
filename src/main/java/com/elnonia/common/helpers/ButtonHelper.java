package com.elnonia.common.helpers;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Child-proof gate: an intent behind a token starts only when it is asked for twice within
 * CONFIRM_TIME; the first request shows the token's text.
 */
public abstract class ButtonHelper {

	/**
	 * Milliseconds in which the second request confirms the first.
	 */
	public static final long CONFIRM_TIME = 3000;

	private static Map<String, Integer> tokenTexts = new HashMap<String, Integer>();
	private static String waitingIntent = null;
	private static long waitingSince = 0;

	public static void registerToken(String token, int stringResId) {
		tokenTexts.put(token, stringResId);
	}

	/**
	 * True when the same intent was asked for less than CONFIRM_TIME ago; otherwise it starts
	 * waiting, shows the token's text and returns false.
	 */
	public static synchronized boolean getChildProofWaiting(Intent intent, Activity activity, String token) {
		String key = intent.toUri(0);
		long now = System.currentTimeMillis();
		if (key.equals(waitingIntent) && now - waitingSince < CONFIRM_TIME) {
			waitingIntent = null;
			return true;
		}
		waitingIntent = key;
		waitingSince = now;
		Integer textResId = tokenTexts.get(token);
		if (textResId != null) {
			Toast.makeText(activity, textResId, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}
