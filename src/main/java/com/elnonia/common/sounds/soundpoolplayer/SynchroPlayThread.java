package com.elnonia.common.sounds.soundpoolplayer;

import java.util.LinkedList;
import java.util.List;

/**
 * Plays a list of raw sound resources one after another through SoundPoolPlayer's pool, waiting
 * each sound's duration before the next one.
 */
public class SynchroPlayThread implements Runnable {

	private final List<Integer> soundResIDs;
	private volatile boolean isRunning = true;
	private volatile int loadedSample = 0;
	private volatile int loadedDuration = 0;

	public SynchroPlayThread(List<Integer> soundResIDs) {
		this.soundResIDs = new LinkedList<Integer>(soundResIDs);
	}

	public void run() {
		for (int resID : soundResIDs) {
			if (!isRunning) {
				break;
			}
			if (resID <= 0) {
				continue;
			}
			loadedSample = 0;
			SoundPoolPlayer.loadSample(resID, new SoundPoolPlayer.OnLoadCallback() {
				public void onLoaded(int sampleID, int duration) {
					loadedDuration = duration;
					loadedSample = sampleID;
				}
			});
			// Waits for the load at most MAX_WAITING_TIME; a sound that never loads is skipped.
			int waited = 0;
			while (isRunning && loadedSample == 0 && waited < SoundPoolPlayer.MAX_WAITING_TIME) {
				SoundPoolPlayer.sleepSafe(SoundPoolPlayer.SLEEP_TIME);
				waited += SoundPoolPlayer.SLEEP_TIME;
			}
			if (isRunning && loadedSample != 0) {
				SoundPoolPlayer.playPreparedSampleAsync(loadedSample);
				for (int played = 0; isRunning && played < loadedDuration; played += SoundPoolPlayer.SLEEP_TIME) {
					SoundPoolPlayer.sleepSafe(SoundPoolPlayer.SLEEP_TIME);
				}
			}
		}
		isRunning = false;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void stop() {
		isRunning = false;
	}
}
