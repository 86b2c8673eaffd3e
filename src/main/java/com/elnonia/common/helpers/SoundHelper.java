package com.elnonia.common.helpers;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.elnonia.common.activities.CommonSurfaceActivity;
import com.elnonia.common.activities.uni.UniItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide sound state shared by all activities. init and onDestroy count users, and the pool
 * is released when the count reaches zero.
 */
public abstract class SoundHelper {
	private static SoundPool soundPool = null;
	private static Map<Integer,Integer> cachedSounds = new HashMap<Integer, Integer>();
	private static CommonSurfaceActivity activity = null;
	private static Object monitor = new Object();
	private static int userCount = 0;
	private static SoundPlayer currentSoundPlayer = null;
	
	/**
	 * Background runnable that plays queued items in order, sleeping "len" milliseconds after each
	 * so sounds do not overlap.
	 */
	private static class SoundPlayer implements Runnable{
		private List<UniItem> currentSounds = new LinkedList<UniItem>();
		
		@Override
		public void run() {
			while(true){
				UniItem currentItem = getItem();
				if(currentItem==null){
					break;
				}
				
				String flags = currentItem.getFlags();
				String resStr = StringHelper.findProperty(flags, "res");
				String lenStr = StringHelper.findProperty(flags, "len");
				
				
				// Without a "res" property the whole flags string is used as the resource name.
				if(resStr == null){
					resStr = flags;
				}
				
				// After onDestroy the activity is null, so queued items are dropped unplayed.
				CommonSurfaceActivity currentActivity = activity;
				if(currentActivity != null){
					SoundHelper.playResource(currentActivity.getRawIDForName(resStr));
					
					if(lenStr!=null){
						try {
							Thread.sleep(Integer.parseInt(lenStr));
						} catch (Throwable t) {
							throw new RuntimeException(t);
						}
					}
				}
			}
		}
		
		private UniItem getItem(){
			synchronized (monitor) {
				if(currentSounds==null || currentSounds.size() == 0){
					// Cleared under the lock that playItems takes, so the next playItems starts a
					// fresh thread rather than queueing on this ending one.
					currentSoundPlayer = null;
					return null;
				}
				return currentSounds.remove(0);
			}
		}

		public void stop() {
			synchronized (monitor) {
				currentSounds.clear();
			}
		}

		public void setItems(UniItem[] items) {
			synchronized (monitor) {
				currentSounds.clear();
				for(UniItem item: items){
					if(item != null){
						currentSounds.add(item);
					}
				}
			}
		}
	}
	
	/**
	 * New items replace whatever is still queued rather than being appended.
	 */
	public static void playItems(UniItem... items){
		synchronized (monitor) {
			if(currentSoundPlayer==null){
				currentSoundPlayer = new SoundPlayer();
				currentSoundPlayer.setItems(items);
				new Thread(currentSoundPlayer).start();
			}else{
				currentSoundPlayer.setItems(items);
			}
		}
	}

	/**
	 * IDs of zero or less are ignored, and so is every request after the last onDestroy (which
	 * takes the same lock, so it never runs in the middle of one). The first request loads the
	 * sound and plays it from the load listener, since the pool cannot play an unloaded sample;
	 * later requests play the cached pool ID.
	 */
	public synchronized static void playResource(int soundResID){
		if (soundResID>0 && activity != null){
			if (soundPool == null){
				// At most 10 simultaneous streams.
				soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
			}
			Integer pooledSoundID = cachedSounds.get(soundResID);
			if(pooledSoundID == null){
				soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sample, int status) {
						if(status==0){
							soundPool.play(sample, 1, 1, 1, 0, 1f);
						}
					}
				});
				pooledSoundID = soundPool.load(activity, soundResID, 0); 
				cachedSounds.put(soundResID, pooledSoundID);
			}else{
				soundPool.play(pooledSoundID, 1, 1, 1, 0, 1f);
			}
		}
	}

	/**
	 * Every init must be matched by one onDestroy, or the pool is never released.
	 */
	public static void init(CommonSurfaceActivity activity) {
		SoundHelper.activity = activity;
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		userCount++;
	}

	public synchronized static void onDestroy() {
		userCount--;
		if(userCount<=0){
			activity = null;
			cachedSounds.clear();
			if(soundPool!=null){
				soundPool.release();
				soundPool = null;
			}
			if(currentSoundPlayer!=null){
				currentSoundPlayer.stop();
				currentSoundPlayer = null;
			}
		}
	}
	
}
