/*
 * Completion listener that TtsPlayer.resumePlayback installs. When a sentence's audio ends it
 * reports the sentence completed, clears isStarted so playNext won't report it again, and
 * advances.
 */
package com.syrevan.epub;

import android.media.MediaPlayer;

/** Called when a media overlay parallel finishes. */
class ParallelEndListener implements MediaPlayer.OnCompletionListener{
	final TtsPlayer owner;
	ParallelEndListener(TtsPlayer owner){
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
