/*
 * One shared instance plays a short tone per SoundType through a ToneGenerator that is built on
 * first use, on the system stream at half volume, for 80 ms.
 */
package com.norteren.goddess.manager;

import android.media.AudioManager;
import android.media.ToneGenerator;

import com.norteren.goddess.JKLog;
import com.norteren.mobile.browser.controller.JKControllers;
import com.norteren.mobile.browser.preferences.DefaultPreferences;

/**
 * Plays the browser's short sounds, unless the mute setting is on.
 */
public class SoundManager {
	public static SoundManager instance = new SoundManager();

	private static final int TONE_MS = 80;
	private ToneGenerator mToneGenerator;

	private DefaultPreferences getPreferences() {
		return JKControllers.getSettingController().getDefaultPreference();
	}

	public void play(SoundType type) {
		if (getPreferences().isMute()) {
			return;
		}
		// If creation throws, the field stays null and the next call tries again; errors are
		// logged and no sound plays.
		try {
			if (mToneGenerator == null) {
				mToneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
			}
			mToneGenerator.startTone(type.mTone, TONE_MS);
		} catch (RuntimeException e) {
			JKLog.LOGE(e);
		}
	}

	public void toggleMute() {
		getPreferences().setMute(!getPreferences().isMute());
	}
}
