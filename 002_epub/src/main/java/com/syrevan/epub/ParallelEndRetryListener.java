/*
 * Completion listener that TtsPlayer.playParallel installs for a cached file it plays at once. It
 * reports completion, clears isStarted so playNext won't report the sentence twice, then advances.
 */
package com.syrevan.epub;

import android.media.MediaPlayer;

/** Called when a media overlay parallel finishes. */
class ParallelEndRetryListener implements MediaPlayer.OnCompletionListener{
	final TtsPlayer owner;
	ParallelEndRetryListener(TtsPlayer owner){
		this.owner = owner;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		if(owner.hasCallback()==false){
			return;
		}
		owner.callback.onParallelCompleted(owner.current);
		owner.current.isStarted = false;
		owner.playNext();
	}
}
