/*
 * Set on AudioPlayer's first player. It forwards that player's end of file to the listener, which
 * must be set before the file ends.
 */
package com.syrevan.epub;

import android.media.MediaPlayer;

/** Called when audio playback completes. */
class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioPlayer player;
	PlaybackCompletionListener(AudioPlayer player){
		this.player = player;
	}
	@Override
	public void onCompletion(MediaPlayer track) {
		player.listener.onEnd();
	}
}
