/*
 * Delivers the millisecond position that the timer task put in arg1 to listener.onProgress, on
 * this handler's looper thread.
 */
package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;

/** Reports current audio playback progress/position. */
class PlaybackProgressHandler extends Handler {
	final AudioPlayer player;
	PlaybackProgressHandler(AudioPlayer player){
		this.player = player;
	}
	@Override
	public void handleMessage(Message msg)  {
		player.listener.onProgress(msg.arg1);
	}
}
