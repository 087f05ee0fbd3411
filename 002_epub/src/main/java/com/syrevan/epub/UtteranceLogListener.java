/*
 * Logs synthesis events for TtsPlayer and continues the sentence flow when a synthesis finishes.
 */
package com.syrevan.epub;

import android.speech.tts.UtteranceProgressListener;

/** Tracks individual TTS utterance start/stop/error lifecycle events. */
public class UtteranceLogListener extends UtteranceProgressListener {
	final TtsPlayer owner;
	public UtteranceLogListener(TtsPlayer owner){
		this.owner = owner;
	}
	@Override
	public void onDone(String utteranceId) {
		owner.logDebug("utterance End: " + utteranceId);
		// Replays current, which is now played or prepared if its file exists. onError only logs,
		// so after an error nothing continues.
		owner.playParallel(owner.current);
	}

	@Override
	public void onStart(String utteranceId) {
		owner.logDebug("utterance Start: " + utteranceId);
	}

	@Override
	public void onError(String utteranceId) {
		owner.logDebug("utterance Error: " + utteranceId);
	}
}
