package com.elnonia.alphabet_ru_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import com.elnonia.common.activities.uni.UniItem;
import com.elnonia.common.activities.uni.UniXMLItemSurfaceActivity;
import com.elnonia.common.helpers.ButtonHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part that Robolectric lacks: a drawing surface over a Bitmap, sound loads that
 * complete, touches, and launching started activities in turn. Everything it sees (screens, toasts,
 * intents, sounds) goes to the log, and to standard output when printing is on.
 */
public class Device {

	public static final String QUALIFIERS = "w1280dp-h800dp-land-mdpi";

	public static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	public static boolean print = false;

	private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
	private int toastsSeen = 0;

	static void log(String line) {
		log.add(line);
		if (print) {
			System.out.println(line);
		}
	}

	static String rawName(int resId) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(resId);
	}

	/** A surface whose holder hands out a Canvas over a Bitmap the size of the view. */
	@Implements(SurfaceView.class)
	public static class DeviceSurfaceView extends ShadowSurfaceView {
		@RealObject SurfaceView view;
		private final BitmapHolder holder = new BitmapHolder();

		@Implementation
		protected SurfaceHolder getHolder() {
			holder.view = view;
			return holder;
		}

		Bitmap getFrame() {
			synchronized (holder) {
				return holder.front;
			}
		}

		/** The first frame the app posted on this surface. */
		public Bitmap getFirstFrame() {
			return holder.first;
		}
	}

	static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		SurfaceView view;
		/** Frames are drawn into back; unlockCanvasAndPost swaps it with the shown front. */
		Bitmap back, front, first;
		Object lastOperator = this;

		/** As on a device, a locked surface stays locked to other threads until it is posted. */
		private final java.util.concurrent.locks.ReentrantLock surfaceLock = new java.util.concurrent.locks.ReentrantLock();

		@Override
		public Canvas lockCanvas() {
			if (view.getWidth() <= 0 || view.getHeight() <= 0) {
				return null;
			}
			surfaceLock.lock();
			if (back == null) {
				back = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				front = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// A line for each screen the activity builds (a new operator), named by its operator.
			Activity a = (Activity) view.getContext();
			Object operator = operatorOf(a);
			if (operator != lastOperator) {
				lastOperator = operator;
				log("screen " + a.getClass().getSimpleName() + " xml=" + a.getIntent().getStringExtra("xml")
						+ " operator=" + (operator == null ? null : operator.getClass().getSimpleName())
						+ " surface=" + back.getWidth() + "x" + back.getHeight());
			}
			return new Canvas(back);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			post();
			surfaceLock.unlock();
		}

		private synchronized void post() {
			if (first == null) {
				first = back.copy(Bitmap.Config.ARGB_8888, false);
			}
			Bitmap shown = back;
			back = front;
			front = shown;
		}
	}

	static Object operatorOf(Activity a) {
		try {
			java.lang.reflect.Field f = UniXMLItemSurfaceActivity.class.getDeclaredField("operator");
			f.setAccessible(true);
			return f.get(a);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Loads complete on the main looper, as on a device; every play is logged by raw name. */
	@Implements(SoundPool.class)
	public static class DeviceSoundPool extends ShadowSoundPool {
		private final Map<Integer, Integer> sampleToRes = new HashMap<>();

		@Implementation
		protected int load(Context context, final int resId, int priority) {
			int id = super.load(context, resId, priority);
			sampleToRes.put(id, resId);
			new Handler(Looper.getMainLooper()).post(() -> notifyResourceLoaded(resId, true));
			return id;
		}

		@Implementation
		protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop,
				float rate, int playerIId) {
			Integer res = sampleToRes.get(soundID);
			log("sound " + (res == null ? "?" + soundID : rawName(res)));
			return super._play(soundID, leftVolume, rightVolume, priority, loop, rate, playerIId);
		}
	}

	/** Gives every WAV raw resource its real duration, so MediaPlayer.create works for it. */
	static void registerSounds() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		for (java.lang.reflect.Field f : R.raw.class.getFields()) {
			int id = f.getInt(null);
			TypedValue v = new TypedValue();
			c.getResources().getValue(id, v, true);
			if (!v.string.toString().endsWith(".wav")) {
				continue;
			}
			try (InputStream in = c.getResources().openRawResource(id)) {
				byte[] wav = in.readAllBytes();
				int byteRate = (wav[28] & 0xff) | (wav[29] & 0xff) << 8 | (wav[30] & 0xff) << 16;
				int duration = (int) ((wav.length - 44) * 1000L / byteRate);
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + c.getPackageName() + "/" + id),
						new ShadowMediaPlayer.MediaInfo(duration, 0));
			}
		}
	}

	/** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
	public Activity launch() throws Exception {
		log.clear();
		registerSounds();
		// A new process starts with no child-proof confirmation pending from an earlier run.
		java.lang.reflect.Field waiting = ButtonHelper.class.getDeclaredField("waitingIntent");
		waiting.setAccessible(true);
		waiting.set(null, null);
		Context c = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
		List<ResolveInfo> found = c.getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(c, found.get(0).activityInfo.name);
		start(main);
		return top();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) throws Exception {
		log("start " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
		if (!stack.isEmpty()) {
			stack.getLast().pause();
		}
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		stack.add(Robolectric.buildActivity(c, intent).setup());
		if (stack.size() > 1) {
			stack.get(stack.size() - 2).stop();
		}
		Activity a = top();
		if (!(a.findViewById(R.id.surfaceViewID) instanceof SurfaceView)) {
			log("screen " + a.getClass().getSimpleName());
		}
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.getLast().get();
	}

	/** Lets the main looper run for ms milliseconds, handing on what the app asked for. */
	public void waitMs(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			// The main looper's clock moves on with real time, so delayed posts run when due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			handOn();
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end && !stack.isEmpty());
	}

	private void handOn() throws Exception {
		List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		while (toastsSeen < toasts.size()) {
			log("toast " + ShadowToast.getTextOfLatestToast());
			toastsSeen++;
		}
		Activity a = top();
		if (a == null) {
			return;
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next != null) {
			if (Intent.ACTION_VIEW.equals(next.getAction())) {
				log("intent VIEW " + next.getData());
			} else {
				start(next);
			}
		} else if (a.isFinishing()) {
			ActivityController<? extends Activity> done = stack.removeLast();
			done.pause();
			log("finish " + a.getClass().getSimpleName());
			if (!stack.isEmpty()) {
				stack.getLast().restart().start().resume();
			}
			done.stop().destroy();
		}
	}

	public void tap(int x, int y) throws Exception {
		drag(x, y, x, y);
	}

	public void drag(int x1, int y1, int x2, int y2) throws Exception {
		View v = top().findViewById(R.id.surfaceViewID);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10 && (x1 != x2 || y1 != y2); i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
					x1 + (x2 - x1) * i / 10f, y1 + (y2 - y1) * i / 10f, 0));
			waitMs(20);
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x2, y2, 0));
		waitMs(50);
	}

	public void click(String idName) throws Exception {
		int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
		top().findViewById(id).performClick();
		waitMs(50);
	}

	/** Touches the n-th (from 1) button of the letter row. */
	public void option(int n) throws Exception {
		View button = ((ViewGroup) top().findViewById(R.id.topLettersLinearLayoutID)).getChildAt(n - 1);
		// As a finger's touch, it does nothing on a button that is not clickable.
		if (button.isClickable()) {
			button.performClick();
		}
		waitMs(50);
	}

	public void back() throws Exception {
		top().finish();
		waitMs(50);
	}

	/** The screen as shown: the window's views with the surface's last frame on top. */
	public Bitmap screen() {
		View decor = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		decor.draw(canvas);
		View v = top().findViewById(R.id.surfaceViewID);
		if (v != null) {
			Bitmap frame = ((DeviceSurfaceView) shadowOf(v)).getFrame();
			if (frame != null) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				canvas.drawBitmap(frame, at[0], at[1], null);
			}
		}
		return b;
	}

	public void shot(String name) throws Exception {
		File f = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			screen().compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		log("shot " + f.getPath());
	}

	/** Runs steps such as "tap 100 200", "drag 1 2 3 4", "wait 500", "click level2Button". */
	public void run(String steps) throws Exception {
		for (String step : steps.split("[;,\n]")) {
			String[] w = step.trim().split("\\s+");
			if (stack.isEmpty() || w[0].isEmpty()) {
				continue;
			}
			log("> " + step.trim());
			switch (w[0]) {
			case "tap": tap(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
			case "drag": drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4])); break;
			case "wait": waitMs(Long.parseLong(w[1])); break;
			case "click": click(w[1]); break;
			case "option": option(Integer.parseInt(w[1])); break;
			case "back": back(); break;
			case "shot": shot(w[1]); break;
			default: throw new IllegalArgumentException("Unknown step '" + step + "'");
			}
		}
	}

	/** The items the top screen shows now, in drawing order (read from the activity's own list). */
	@SuppressWarnings("unchecked")
	public List<UniItem> items() throws Exception {
		java.lang.reflect.Field f = UniXMLItemSurfaceActivity.class.getDeclaredField("items");
		f.setAccessible(true);
		List<UniItem> items = (List<UniItem>) f.get(top());
		synchronized (items) {
			return new ArrayList<>(items);
		}
	}

	/** Raw names of the sounds played since the log had the given size, in order. */
	public static List<String> soundsSince(int from) {
		List<String> sounds = new ArrayList<>();
		synchronized (log) {
			for (String line : log.subList(from, log.size())) {
				if (line.startsWith("sound ")) {
					sounds.add(line.substring(6));
				}
			}
		}
		return sounds;
	}

	/** Waits until the screen shows other item objects than the old ones (a new round). */
	public List<UniItem> nextRound(List<UniItem> old) throws Exception {
		for (int i = 0; i < 100; i++) {
			waitMs(50);
			List<UniItem> now = items();
			if (!now.isEmpty() && old.stream().noneMatch(o -> o == now.get(0))) {
				waitMs(300);
				return items();
			}
		}
		throw new AssertionError("no new round");
	}

	/** The first item shown under that name. */
	public UniItem item(String name) throws Exception {
		for (UniItem item : items()) {
			if (name.equals(item.getName())) {
				return item;
			}
		}
		throw new AssertionError("No item '" + name + "' on the screen");
	}

	/** Touches the centre of the item shown under that name. */
	public void tapItem(String name) throws Exception {
		android.graphics.Rect r = item(name).getRect();
		tap(r.centerX(), r.centerY());
	}

	/** Closes what is still open, so no redraw thread outlives the run. */
	public void close() {
		while (!stack.isEmpty()) {
			stack.removeLast().pause().stop().destroy();
		}
	}
}
