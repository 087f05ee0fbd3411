/*
 * Set when AudioPlayer switches to a new URI. It forwards that player's end of file to the
 * listener, which must be set by then.
 */
package com.syrevan.epub;

import android.media.MediaPlayer;

/** Called when audio playback completes. */
class ResumeCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioPlayer player;
	ResumeCompletionListener(AudioPlayer player){
		this.player = player;
	}
	@Override
	public void onCompletion(MediaPlayer track) {
		player.listener.onEnd();
	}
}
