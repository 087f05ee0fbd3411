package com.syrevan.epub;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Timer;

/**
 * Plays pre-recorded audio files and reports playback progress.
 */
class AudioPlayer    {

  MediaPlayer player;

  private Context context;
  private Uri uri;
  int startPos = 0;
  int endPos = 0;
  int currentPos = 0;
  int duration = 0;
  PlaybackListener listener;
  boolean paused = true;
  Timer  timer;

  boolean isTracking = false;

  private int lastEnd = -1;

  int pausedPos;

  Handler endHandler = new PlaybackEndHandler(this);

  Handler progressHandler = new PlaybackProgressHandler(this);

  private void startTimer() {
	int timerInterval = 100;
	timer    = new Timer();
	PlaybackPositionTask positionTask = new PlaybackPositionTask(this);
	// Polls every 100 ms after a 200 ms delay.
	timer.schedule(positionTask, 200, timerInterval);
  }

  private void stopTimer() {
	if (timer != null) {
	  timer.cancel();
	}

	timer = null;
  }

  public AudioPlayer(Context context) {
	this.context = context;
	startTimer();
  }

  public void setListener(PlaybackListener listener) {
	this.listener = listener;
  }

  /** Start or resume playback of the given URI between startPos and endPos. */
  public void play(Uri uri, int startPos, int endPos) {
	if (player == null) {
	  // The first player is created for the first URI and given the plain completion listener.
	  player = MediaPlayer.create(this.context, uri);
	  // A file that can't be opened gives no player: nothing plays.
	  if (player == null) return;
	  player.setOnCompletionListener(new PlaybackCompletionListener(this));
	  try {
		player.prepare();
	} catch (IllegalStateException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	  this.uri = uri;
	}
	// A different URI replaces the player, and lastEnd is cleared so the next seek always happens.
	if (!this.uri.equals(uri)) {
	  player.release();
	  player = null;
	  player = MediaPlayer.create(this.context, uri);
	  if (player == null) return;
	  lastEnd = -1;
	  player.setOnCompletionListener(new ResumeCompletionListener(this));
	  try {
		player.prepare();
	} catch (IllegalStateException e) {
		e.printStackTrace();
	} catch (IOException e) {
		
	}
	  this.uri = uri;
	}


	paused = false;
	this.startPos = startPos;
	this.endPos = endPos;
	// Length of the clip in ms, for example start 1000 and end 4500 give 3500.
	this.duration = this.endPos - this.startPos;

	if(timer == null) {
	  startTimer();
	}

	// If the clip starts where the previous one ended and that one has played out, playback carries
	// on without seeking, which avoids a gap between clips; a jump (next, previous) always seeks.
	if (lastEnd != this.startPos || player.getCurrentPosition() < lastEnd) {
	  player.seekTo(this.startPos);
	}

	player.start();
	lastEnd = this.endPos;

  }

  public void pause() {
	if (player != null) {
	  player.pause();
	}
	paused = true;
	pausedPos = currentPos;
  }

  /** Stop playback and release the player. */
  public void stop() {
	paused = true;
	// The timer is cancelled here; play() starts it again when timer is null.
	stopTimer();
	if (player != null) {
	  player.stop();
	  player.reset();
	  player.release();
	  player = null;
	}
	// The next player starts fresh, so its first clip always seeks.
	lastEnd = -1;
  }

  public boolean isPaused() {
	return this.paused;
  }

  public void resume() {
	// Without a player (after stop, or a file that couldn't be opened) there is nothing to resume.
	if (player != null) player.start();
	paused = false;
  }
}
