package com.syrevan.epub;

/**
 * Interface notified when {@link AudioPlayer} playback reaches the end
 * or when the current playback progress updates.
 */
interface PlaybackListener {

  void onEnd();
  /**
   * positionInMs is the player position in milliseconds.
   */
  void onProgress(int positionInMs);

}
