/*
 * Plays lists of sounds in order on a one-stream SoundPool, each list on its own thread through
 * SynchroPlayThread objects kept in activeThreads. loadSample loads samples one at a time through
 * a single shared load listener, waiting for any pending load to clear first. It caches each
 * sample ID with a duration measured by a MediaPlayer and reports both through OnLoadCallback.
 * setContext must run first because it creates the pool; onDestroy stops threads, clears both
 * caches and releases the pool.
 */
package com.elnonia.common.sounds.soundpoolplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.elnonia.common.sounds.GameSoundPool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SoundPoolPlayer {
  /**
   * Limit for waitUntilListenerCleared, polled every SLEEP_TIME ms, which allows 10000 / 20 = 500
   * polls.
   */
  public static final int MAX_WAITING_TIME = 10 * 1000;
  public static final int SLEEP_TIME = 20; //ms
  private static SoundPool pool = null;
  public static List<SynchroPlayThread> activeThreads = new LinkedList<SynchroPlayThread>();
  /**
   * loadedSounds maps resource ID to sample ID, and soundDuration maps sample ID to duration in
   * milliseconds, with 0 when it could not be measured.
   */
  public static Map<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();
  public static Map<Integer, Integer> soundDuration = new HashMap<Integer, Integer>();

  static Context context = null;
  /**
   * Non-null while a load is pending; loadSample waits on it because the pool holds only one
   * completion listener.
   */
  static SoundPool.OnLoadCompleteListener currentListener = null;

  public interface OnLoadCallback {
    public void onLoaded(int sampleID, int duration);
  }

  /**
   * A cached resource is reported at once with its stored duration. Otherwise the callback runs
   * later from the pool's load-complete event. Without a pool this throws through
   * GameSoundPool.runtimeException.
   */
  synchronized public static void loadSample(final int srcID, final OnLoadCallback callback) {
    if (pool != null) {
      final Integer sampleID = loadedSounds.get(srcID);
      if (sampleID == null) {
        if (currentListener != null) {
          waitUntilListenerCleared("Waiting overtimed for loading " + Integer.toString(srcID, 16));
        }
        currentListener = new SoundPool.OnLoadCompleteListener() {
          public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            loadedSounds.put(srcID, sampleId);

            int duration = 0;
            // Duration comes from a throwaway MediaPlayer; if it cannot be created, 0 is reported
            // and stored.
            MediaPlayer player = MediaPlayer.create(context, srcID);
            if (player != null) {
              duration = player.getDuration();
              player.release();
            }
            soundDuration.put(sampleId, duration);
            // Clearing the listener before calling back lets a waiting loadSample go on.
            currentListener = null;
            callback.onLoaded(sampleId, duration);
          }
        };
        pool.setOnLoadCompleteListener(currentListener);
        pool.load(context, srcID, 0);
      } else {
        onSampleLoaded(sampleID, callback);
      }
    } else {
      GameSoundPool.runtimeException("Unable to load sample because context wasn't inited");
    }
  }

  /**
   * Reports an already loaded sample with the duration stored when it was loaded.
   */
  static void onSampleLoaded(int sampleID, OnLoadCallback callback){
    callback.onLoaded(sampleID, soundDuration.get(sampleID));
  }


  /**
   * Waits until the pending load's listener is cleared. Called from loadSample, whose lock wait()
   * releases, so other calls are not held up meanwhile.
   */
  private static void waitUntilListenerCleared(final String errorMsg) {
    // waited adds up slept milliseconds, not measured clock time.
    int waited = 0;
    while (waited < MAX_WAITING_TIME && currentListener != null) {
      try {
        // wait needs the class monitor, which the synchronized caller holds; each call returns
        // after at most SLEEP_TIME.
        SoundPoolPlayer.class.wait(SLEEP_TIME);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
      waited += SLEEP_TIME;
    }
    if (waited >= MAX_WAITING_TIME) {
      GameSoundPool.runtimeException(errorMsg);
    }
  }

  /**
   * onDestroy first releases any earlier pool and caches. The new pool allows one stream, so only
   * one sample plays at a time.
   */
  public static void setContext(final Context ctx, final int stopSoundResID) {
    onDestroy();
    context = ctx;
    pool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
  }

  /**
   * Works on a copy, stops threads that are no longer running and replaces activeThreads with the
   * still-running ones.
   */
  private static void removeUselessThreads() {
    List<SynchroPlayThread> currentActiveThreads = new LinkedList<SynchroPlayThread>();
    currentActiveThreads.addAll(activeThreads);
    List<SynchroPlayThread> newActiveThreads = new LinkedList<SynchroPlayThread>();
    for (SynchroPlayThread thread : currentActiveThreads) {
      if (thread.isRunning()) {
        newActiveThreads.add(thread);
      } else {
        thread.stop();
      }
    }
    activeThreads = newActiveThreads;
  }

  /**
   * Old entries are pruned, then the new thread is registered before it starts, so isPlaying sees
   * it at once.
   */
  synchronized public static void play(final List<Integer> soundResIDs) {
    removeUselessThreads();
    SynchroPlayThread newThread = new SynchroPlayThread(soundResIDs);
    activeThreads.add(newThread);
    new Thread(newThread).start();
  }

  public static void onDestroy() {
    stop();
    activeThreads.clear();
    loadedSounds.clear();
    soundDuration.clear();
    if (pool != null) {
      pool.release();
      pool = null;
    }
  }

  /**
   * Plays once at full volume with no loop; does nothing before setContext or after onDestroy.
   */
  public static void playPreparedSampleAsync(int sampleID){
    if (pool != null) {
      pool.play(sampleID, 1f, 1f, 1, 0, 1f);
    }
  }

  /**
   * Running threads are stopped but stay in activeThreads until removeUselessThreads prunes them.
   */
  public static void stop() {
    List<SynchroPlayThread> currentActiveThreads = new LinkedList<SynchroPlayThread>();
    currentActiveThreads.addAll(activeThreads);
    for (SynchroPlayThread thread : currentActiveThreads) {
      if (thread.isRunning()) {
        thread.stop();
      }
    }
  }

  /**
   * True while any registered thread still reports running after pruning.
   */
  public static boolean isPlaying() {
    removeUselessThreads();
    return (activeThreads.size() > 0);
  }

  /**
   * Non-positive times skip sleeping, and an interruption is rethrown as RuntimeException.
   */
  public static void sleepSafe(int sleepTime) {
    if (sleepTime > 0) {
      try {
        Thread.sleep(sleepTime);
      } catch (Throwable t) {
        throw new RuntimeException(t);
      }
    }
  }

}
