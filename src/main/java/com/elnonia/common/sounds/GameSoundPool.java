/*
 * Plays game sounds through static methods over shared state. Effects load into one lazily created
 * SoundPool, and their sample IDs are cached by resource ID so repeated load or loadAndPlay calls
 * reuse them. Sequenced playback through playSync goes to SoundPoolPlayer, because
 * useSoundPoolPlayer returns true; the MediaPlayer queue in sounds, advanced by onCompletion,
 * serves the other branch. setContext must be called before playSync, which throws without it.
 * onDestroy stops playback, releases the pool and clears the cache.
 */
package com.elnonia.common.sounds;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import com.elnonia.common.sounds.soundpoolplayer.SoundPoolPlayer;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GameSoundPool implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnVideoSizeChangedListener {
  public static final String USE_NEW_SOUND_KEY = "use_new_sound_player";
  private static MediaPlayer currentMediaPlayer = null;
  private static List<Integer> sounds = new LinkedList<Integer>();
  public static android.os.Build.VERSION buildVersion = new android.os.Build.VERSION();
  private static SoundPool soundPool = null;
  private static Map<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();
  private static Context context = null;
  private static boolean lastResourceLoaded;

  private static boolean useSoundPoolPlayer() {
    return true;
  }

  private GameSoundPool() {
  }

  public static void setContext(Context ctx) {
    context = ctx;
    SoundPoolPlayer.setContext(ctx, 0);
  }

  /**
   * Allows up to 10 simultaneous streams on the music stream. The pool is created on first use and
   * built again after onDestroy nulls it.
   */
  synchronized public static SoundPool getInstance() {
    if (soundPool == null) {
      soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
    }

    return soundPool;
  }

  synchronized public static int load(int resID) {
    return load(resID, context);
  }

  /**
   * A cached resource returns its stored sample ID at once. Otherwise an asynchronous load starts
   * and the ID is cached before loading finishes, so it may not play yet. A non-positive resID
   * loads nothing and gives -1.
   */
  synchronized public static int load(int resID, Context context) {
    Integer cachedSampleID = loadedSounds.get(resID);
    if (cachedSampleID != null) {
      return cachedSampleID;
    }
    SoundPool pool = getInstance();
    int id = -1;
    // Removes any auto-play listener left by loadAndPlay, so this load's completion is not played
    // or cached under that call's resID.
    pool.setOnLoadCompleteListener(null);
    if (resID > 0) {
      id = pool.load(context, resID, 0);
      loadedSounds.put(resID, id);
    }
    return id;
  }

  synchronized public static void loadAndPlay(final int resID) {
    if (resID > 0) {
      final Integer sampleID = loadedSounds.get(resID);
      if (sampleID != null) {
        play(sampleID);
      } else {
        SoundPool pool = getInstance();
        // This listener replaces any earlier one on the shared pool and stays installed until it
        // is replaced or cleared by load.
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
          public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            loadedSounds.put(resID, sampleId);
            play(sampleId);
          }
        });
        pool.load(context, resID, 0);
      }
    }
  }

  synchronized public static void play(int sampleID) {
    final SoundPool pool = getInstance();
    // Only positive IDs play, which ignores the -1 from load. The call uses full volume on both
    // channels, priority 1, no loop and normal rate.
    if (sampleID > 0) {
      pool.play(sampleID, 1, 1, 1, 0, 1f);
    }
  }

  synchronized public static void playSync(int[] soundResIDs) {
    List<Integer> resIDs = new LinkedList<Integer>();
    for (int resID : soundResIDs) {
      resIDs.add(resID);
    }
    playSync(resIDs);
  }

  synchronized public static void playSync(int soundResID) {
    playSync(new int[]{soundResID});
  }

  synchronized public static void playSync(List<Integer> soundResIDs) {
    if (context == null) {
      throw new RuntimeException("Context wasn't inited");
    }

    if (useSoundPoolPlayer()) {
      SoundPoolPlayer.play(soundResIDs);
    } else {
      // Clears the previous queue and player before queuing the new list.
      stopAllSounds();
      sounds.addAll(soundResIDs);
      playSounds();
    }
  }

  /**
   * Releases the current player, then takes the first non-negative resource ID off the queue and
   * plays it with a new MediaPlayer. The completion listener calls this method again, so queued
   * sounds play one after another until the queue is empty.
   */
  synchronized private static void playSounds() {
    if (currentMediaPlayer != null) {
      currentMediaPlayer.stop();
      currentMediaPlayer.reset();
      currentMediaPlayer.release();
    }
    currentMediaPlayer = null;
    int currentResID = -1;
    // Negative IDs are removed and skipped; if only negatives remain, nothing starts.
    while (sounds.size() > 0 && currentResID < 0) {
      currentResID = sounds.get(0);
      sounds.remove(0);
    }
    if (currentResID >= 0) {
      if (context != null) {
        currentMediaPlayer = MediaPlayer.create(context, currentResID);
      } else {
        throw new RuntimeException("Context wasn't initialized please invoke setContext()");
      }
      if (currentMediaPlayer == null) {
        throw new RuntimeException("File " + currentResID + " cant be played");
      }
      // Each player gets a fresh instance that serves only as its listener; instances hold no
      // state.
      GameSoundPool listener = new GameSoundPool();
      currentMediaPlayer.setOnCompletionListener(listener);
      currentMediaPlayer.setOnPreparedListener(listener);
      currentMediaPlayer.setOnVideoSizeChangedListener(listener);
      currentMediaPlayer.start();
    }
  }

  public void onCompletion(MediaPlayer mp) {
    playSounds();
  }

  public void onPrepared(MediaPlayer mp) {
  }

  public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
  }

  /**
   * Emptying the queue after releasing the player means no completion callback can start another
   * queued sound.
   */
  public static void stopAllSounds() {
    if (currentMediaPlayer != null) {
      currentMediaPlayer.stop();
      currentMediaPlayer.release();
    }
    if (useSoundPoolPlayer()) {
      SoundPoolPlayer.stop();
    }
    currentMediaPlayer = null;
    sounds.clear();
  }

  /**
   * getInstance builds a pool if none exists, so release always has an object. The cache is
   * cleared because its sample IDs belonged to the released pool.
   */
  public static void onDestroy() {
    stopAllSounds();
    getInstance().release();
    soundPool = null;
    loadedSounds.clear();
    if (useSoundPoolPlayer()) {
      SoundPoolPlayer.onDestroy();
    }
  }

  public static boolean isNotPlaying() {
    if (useSoundPoolPlayer()) {
      return !SoundPoolPlayer.isPlaying();
    }
    // The MediaPlayer branch counts as idle only with no player and an empty queue.
    return (currentMediaPlayer == null) && sounds.isEmpty();
  }

  public static void runtimeException(final String message) {
    // Prefixes the message with the Android release string.
    throw new RuntimeException(Build.VERSION.RELEASE + ":" + message);
  }
}
