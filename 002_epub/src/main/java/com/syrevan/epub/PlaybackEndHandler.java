/*
 * Runs listener.onEnd on the looper of the thread that built the AudioPlayer, for end messages the
 * timer task posts.
 */
package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

/** Handles playback end event. */
class PlaybackEndHandler extends Handler {
	final AudioPlayer player;
	PlaybackEndHandler(AudioPlayer player){
		this.player = player;
	}
	@Override
	public void handleMessage(Message msg)  {
		player.listener.onEnd();
	}
}
