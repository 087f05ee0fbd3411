/*
 * Runs on AudioPlayer's timer thread and does nothing while paused or without a player. When not
 * tracking, it pauses and posts to endHandler once the clip plays past its duration; when
 * tracking, it posts the position to progressHandler.
 */
package com.syrevan.epub;

import android.os.Message;

import java.util.TimerTask;

/** Periodic task that polls the {@link android.media.MediaPlayer} for the current play position. */
class PlaybackPositionTask extends TimerTask {
	final AudioPlayer player;
	PlaybackPositionTask(AudioPlayer player){
		this.player = player;
	}
	@Override
	public void run() {
		if(player.paused) {
			return;
		}

		if(player.player == null) {
			return;
		}

		if(!player.isTracking) {
			player.currentPos = player.player.getCurrentPosition();
			// Example: startPos 1000 and duration 2000. At position 3050 the offset 2050 exceeds
			// 2000, so the clip ends.
			if(player.currentPos - player.startPos > player.duration) {
				player.pause();

				if (player.listener != null) {
					Message msg = new Message();
					player.endHandler.sendMessage(msg);
				}
			}

			player.pausedPos = player.currentPos;
		}
		else {
			if (player.listener != null) {
				Message msg = new Message();
				msg.arg1 = player.player.getCurrentPosition();
				player.progressHandler.sendMessage(msg);
			}
		}
	}
}
