/*
 * Base activity for screens drawn on a CommonSurfaceView by a background loop. onCreate sets up
 * the window, links the surface view and calls onSurfaceCreate. onResume starts a loop that, about
 * every 25 ms, clears the canvas and runs onSurfacePrepare until it returns true, then runs
 * onSurfaceApplyCommands and onSurfaceDraw; onPause and onDestroy stop that loop. The class also
 * caches decoded bitmaps, resolves resource names within getDefPackage(), starts activities or
 * URLs from property strings, and keeps string maps of custom data and context parameters for
 * subclasses.
 */
package com.elnonia.common.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.elnonia.common.Settings;
import com.elnonia.common.activities.uni.canvas.ProxyUniCanvas;
import com.elnonia.common.activities.uni.canvas.UniCanvas;
import com.elnonia.common.cache.WiseSVGCacheLoader;
import com.elnonia.common.helpers.ButtonHelper;
import com.elnonia.common.helpers.StringHelper;
import com.elnonia.common.sounds.GameSoundPool;

import java.util.HashMap;
import java.util.Map;



public abstract class CommonSurfaceActivity extends Activity {


	/**
	 * Kept so subclasses can read the creation bundle after onCreate through
	 * getLastSavedInstanceState.
	 */
	private Bundle savedInstanceState;

	protected final Bundle getLastSavedInstanceState() {
		return savedInstanceState;
	}

	/**
	 * Set on the UI thread, then read and cleared by the redraw thread; true means
	 * onSurfacePrepare runs on the next frame.
	 */
	private boolean needsPrepare = false;

	/**
	 * Starts as the display size from onCreate. It is replaced by the canvas clip bounds whenever
	 * preparation runs.
	 */
	private Rect viewRect = new Rect();

	/**
	 * Returns the live rectangle itself, not a copy, unless Settings.TEST_RECT is set.
	 */
	public final Rect getViewRect() {
		return Settings.TEST_RECT != null ? Settings.TEST_RECT : viewRect;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedInstanceState = savedInstanceState;
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		viewRect.set(0, 0, metrics.widthPixels, metrics.heightPixels);
		WiseSVGCacheLoader.registerCacheUser(this);
		// Window features must be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getSurfaceLayoutID());
		// The subclass hook runs after the layout is inflated, so its views can be found.
		prepareView();
		needsPrepare = true;
		// The view behind getSurfaceViewID() must be a CommonSurfaceView or creation fails here.
		// Linking it routes touch events to onSurfaceTouch.
		surfaceView = findViewById(getSurfaceViewID());
		if ((surfaceView == null)
				|| !(surfaceView instanceof CommonSurfaceView)) {
			throw new RuntimeException(
					"Unable to create Activity "
							+ "because it has to be linked with CommonSurfaceView "
							+ "through getSurfaceViewID()");
		}
		((CommonSurfaceView) surfaceView).setCommonSurfaceActivity(this);
		GameSoundPool.setContext(this);
		// This runs last, once the view link, sound context and cache registration are in place.
		onSurfaceCreate();
	}

	protected void prepareView() {

	}

	protected abstract void onSurfaceDraw(UniCanvas canvas);

	protected abstract boolean onSurfacePrepare(UniCanvas canvas);

	protected abstract void onSurfaceCreate();

	public abstract boolean onSurfaceTouch(MotionEvent event);

	@Override
	protected final void onResume() {
		super.onResume();
		// A null reference means no loop is active, which keeps it to one redraw loop at a time.
		if (currentThread == null) {
			currentThread = new RedrawThread(this);
			new Thread(currentThread).start();
		}
		onSurfaceResume();
	}

	@Override
	protected final void onPause() {
		// stop() only clears a flag, so the loop may still finish its current frame after onPause
		// returns.
		if (currentThread != null) {
			currentThread.stop();
			currentThread = null;
		}
		onSurfacePause();
		super.onPause();
	}

	@Override
	protected final void onDestroy() {
		if (currentThread != null) {
			currentThread.stop();
			currentThread = null;
		}
		onSurfaceDestroy();
		// Every bitmap cached by getBitmap is recycled and the cache is emptied, so none of them
		// may be drawn after this point.
		for (Bitmap btm : loadedBitmaps.values()) {
			btm.recycle();
		}
		loadedBitmaps.clear();
		surfaceView = null;
		WiseSVGCacheLoader.unRegisterCacheUser(this);
		customData.clear();
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	protected void onSurfaceResume() {
	};

	protected void onSurfacePause() {
	};

	protected abstract void onSurfaceDestroy();

	/**
	 * Pause between frames in milliseconds. Each loop iteration reads this static field, so
	 * changing it affects every running loop.
	 */
	public static int REDRAW_SLEEP_TIME = 25;

	/**
	 * Draw loop. It looks up the surface view once when built and repeats until stop() clears
	 * isRunning.
	 */
	private class RedrawThread implements Runnable {

		private volatile boolean isRunning = true;

		private SurfaceView surfaceView = null;

		public RedrawThread(Activity activity) {
			surfaceView = (SurfaceView) activity
					.findViewById(getSurfaceViewID());
		}

		public void run() {
			while (isRunning) {
				if (surfaceView != null) {
					SurfaceHolder holder = surfaceView.getHolder();
					// lockCanvas returns null while the surface is not ready; that frame is
					// skipped and the loop only sleeps.
					Canvas canvas = holder.lockCanvas();
					if (canvas != null) {
						UniCanvas uniCanvas = new ProxyUniCanvas(canvas);
						// The canvas is cleared to transparent each frame because the view uses a
						// transparent format and sits on top.
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// While preparation is pending, viewRect takes the canvas clip bounds, and
						// onSurfacePrepare repeats each frame until it returns true.
						if (needsPrepare) {
							viewRect.set(canvas.getClipBounds());
							needsPrepare = !onSurfacePrepare(uniCanvas);
						}
						onSurfaceApplyCommands();
						onSurfaceDraw(uniCanvas);
						holder.unlockCanvasAndPost(canvas);
					}
				}
				try {
					Thread.sleep(REDRAW_SLEEP_TIME);
				} catch (Throwable t) {
					// Any throwable from sleep, such as an interrupt, ends the loop by being
					// rethrown unchecked.
					throw new RuntimeException(t);
				}
			}
		}

		public void stop() {
			isRunning = false;
		}
	}

	private RedrawThread currentThread = null;

	private View surfaceView = null;

	private DisplayMetrics metrics = new DisplayMetrics();

	private Map<Integer, Bitmap> loadedBitmaps = new HashMap<Integer, Bitmap>();

	/**
	 * Synchronized so the UI and redraw threads share one cache. Each resource ID is decoded only
	 * once, without density scaling, and a failed decode throws with the ID in hex.
	 */
	public synchronized Bitmap getBitmap(int bitmapDrawableResID) {
		Bitmap btm = loadedBitmaps.get(bitmapDrawableResID);
		if (btm == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inScaled = false;
			btm = BitmapFactory.decodeResource(this.getResources(),
					bitmapDrawableResID, options);
			if (btm == null) {
				throw new RuntimeException("Bitmap 0x"
						+ Integer.toHexString(bitmapDrawableResID)
						+ " can't be decoded. ");
			}
			loadedBitmaps.put(bitmapDrawableResID, btm);
		}
		return btm;
	}

	public Bitmap getBitmap(String drawableName) {
		return this.getBitmap(this.getDrawableIDForName(drawableName));
	}

	public abstract String getDefPackage();

	protected abstract int getSurfaceViewID();

	/**
	 * getIdentifier returns 0 when no drawable of that name exists in getDefPackage(), and that
	 * case is turned into an exception.
	 */
	public int getDrawableIDForName(String drawableName) {
		int resID = this.getResources().getIdentifier(drawableName,
				"drawable", this.getDefPackage());
		if (resID <= 0) {
			throw new RuntimeException("Unable to find drawable '"
					+ drawableName + "'");
		}
		return resID;
	}

	/**
	 * A null name returns -1 without any lookup; a name that matches nothing throws.
	 */
	public int getRawIDForName(String rawName) {
		int resID = -1;
		if (rawName != null) {
			resID = this.getResources().getIdentifier(rawName,
					"raw", this.getDefPackage());
			if (resID <= 0) {
				throw new RuntimeException("Unable to find raw resource '"
						+ rawName + "'");
			}
		}
		return resID;
	}
	
	/**
	 * Follows the same rules as getRawIDForName, but for the string resource type.
	 */
	public int getStringIDForName(String stringName) {
		int resID = -1;
		if (stringName != null) {
			resID = this.getResources().getIdentifier(stringName,
					"string", this.getDefPackage());
			if (resID <= 0) {
				throw new RuntimeException("Unable to find string resource '"
						+ stringName + "'");
			}
		}
		return resID;
	}

	/**
	 * Makes the redraw loop call onSurfacePrepare again and re-read viewRect on its next frame.
	 */
	protected final void setNotPrepared() {
		needsPrepare = true;
	}

	protected abstract int getSurfaceLayoutID();

	public static final String ACTIVITY = "activity";

	public static final String URL = "url";

	public static final String COMMAND = "command";

	public static final String CHILD_PROOF_STRING_TEXT_TOKEN = "child_proof";

	public static final void addIntentExtra(Intent intent, String extraName,
			String extraValue) {
		intent.putExtra(extraName, extraValue);
	}

	public static final String getIntentExtra(Intent intent, String extraName) {
		Bundle b = intent.getExtras();
		return b == null ? null : b.getString(extraName);
	}

	public final void startCustomActivity(String properties) {
		startCustomActivity(properties, false);
	}

	/**
	 * command=back finishes this activity. Otherwise an activity class name, where a leading dot
	 * is prefixed with getDefPackage(), or a url builds the intent; if both are given, the url
	 * wins. Every property is copied as a string extra. With a child_proof property,
	 * ButtonHelper.getChildProofWaiting decides whether to start now. With neither activity nor
	 * url, option calls do nothing, while other calls throw. All failures surface as
	 * RuntimeException.
	 */
	public final void startCustomActivity(String properties, boolean isOption) {
		try {
			Map<String, String> propertyMap = StringHelper.getProperties(properties);
			String command = propertyMap.get(COMMAND);
			if ("back".equalsIgnoreCase(command)) {
				super.finish();
				return;
			}
			String activity = propertyMap.get(ACTIVITY);
			String url = propertyMap.get(URL);
			String child_proof_token = propertyMap.get(CHILD_PROOF_STRING_TEXT_TOKEN);
			Intent intent = null;
			if (activity != null) {
				if (activity.startsWith(".")) {
					activity = this.getDefPackage() + activity;
				}
				Class<?> c = Class.forName(activity);
				intent = new Intent(this, c);
			}
			if (url != null) {
				// Every "--" becomes "=", so "a?b--1" gives "a?b=1".
				url = url.replaceAll("--", "=");
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
			if (intent != null) {
				for (String name : propertyMap.keySet()) {
					addIntentExtra(intent, name, propertyMap.get(name));
				}
				if (child_proof_token != null) {
					if (!ButtonHelper.getChildProofWaiting(intent, this,
							CHILD_PROOF_STRING_TEXT_TOKEN)) {
						return;
					}
				}
				startActivity(intent);
			} else if (!isOption) {
				throw new RuntimeException("url or activity are mandatory"
						+ " for invoking");
			}
		} catch (Throwable e) {
			throw new RuntimeException(e);
		}
	}

	protected void onSurfaceApplyCommands() {

	}

	/**
	 * Token-to-string store for subclasses, emptied in onDestroy.
	 */
	private Map<String, String> customData = new HashMap<String, String>();

	public void addCustomData(String token, String info) {
		customData.put(token, info);
	}

	public String getCustomData(String token) {
		return customData.get(token);
	}

	/**
	 * Let callers pick raw or drawable lookup through one interface; both throw on a name that
	 * matches nothing.
	 */
	public static final ResourceGetter RAW_RESOURCE_GETTER = new ResourceGetter() {

		public int getID(CommonSurfaceActivity activity, String resName) {
			return activity.getRawIDForName(resName);
		}
	};

	public static final ResourceGetter DRAWABLE_RESOURCE_GETTER = new ResourceGetter() {

		public int getID(CommonSurfaceActivity activity, String resName) {
			return activity.getDrawableIDForName(resName);
		}
	};

	public static interface ResourceGetter {
		public int getID(CommonSurfaceActivity activity, String resName);
	}
	
	public void setContextParameter(String par, String value) {
		contextParameters.put(par, value);
	}
	
	public String getContextParameter(String par) {
		return contextParameters.get(par);
	}
	
	/**
	 * Unlike customData, these parameters are not cleared in onDestroy.
	 */
	private Map<String, String> contextParameters = new HashMap<String, String>();
}
