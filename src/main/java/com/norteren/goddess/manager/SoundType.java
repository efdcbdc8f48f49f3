/*
 * Each constant stores the ToneGenerator tone id that SoundManager passes to startTone.
 */
package com.norteren.goddess.manager;

import android.media.ToneGenerator;

/**
 * The sounds the browser plays, each with the tone it plays.
 */
public enum SoundType {
	Start(ToneGenerator.TONE_PROP_ACK), Expand(ToneGenerator.TONE_PROP_BEEP), Collapse(ToneGenerator.TONE_PROP_BEEP2);

	final int mTone;

	SoundType(int tone) {
		mTone = tone;
	}
}
