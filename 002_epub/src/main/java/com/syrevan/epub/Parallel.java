package com.syrevan.epub;

import android.net.Uri;

/** One SMIL par: a text fragment and the audio clip read with it. */
public class Parallel extends ParallelNode {
	public String id = "";
	public String type = "";
	public Text text = new Text();
	public Audio audio = new Audio();
	public String hash = "";
	public int pageIndex = -1;
	public int parallelIndex;
	public String fileName = "";
	public boolean isStarted = false;
	TextFragment textFragment = new TextFragment();

	@Override
	public boolean isParallel() {
		return false;
	}

	/** The text element of a par. */
	public static class Text {
		public String id = "";
		public String source = "";
	}

	/** The audio element of a par; clip times in seconds once normalized. */
	public static class Audio {
		public String id = "";
		public String source = "";
		public String fullPath = "";
		public String clipBegin = "";
		public String clipEnd = "";

		/** Turns the SMIL clock values of clipBegin and clipEnd into seconds. */
		public void normalize() {
			clipBegin = String.valueOf(toSeconds(clipBegin));
			clipEnd = String.valueOf(toSeconds(clipEnd));
		}

		/** Plays the clip (its times in seconds) on the player; without a clipEnd it runs to the end of the audio. */
		void play(AudioPlayer player) {
			// Needs normalize() first: a raw clock value such as "00:01.5" does not parse as a
			// double.
			int begin = (int) (Double.parseDouble(clipBegin) * 1000);
			int end = (int) (Double.parseDouble(clipEnd) * 1000);
			// A clipEnd of 0, or not after clipBegin, plays to the end of the audio.
			player.play(Uri.parse(fullPath), begin, end > begin ? end : Integer.MAX_VALUE);
		}

		static double toSeconds(String clock) {
			String value = clock.trim();
			if (value.startsWith("npt=")) value = value.substring(4);
			// An empty value counts as 0, so a par without clipEnd plays to the end.
			if (value.isEmpty()) return 0;
			// "ms" is tested before "s" because it also ends in "s"; "npt=1.5min" gives 90.
			if (value.endsWith("ms")) return Double.parseDouble(value.substring(0, value.length() - 2)) / 1000;
			if (value.endsWith("min")) return Double.parseDouble(value.substring(0, value.length() - 3)) * 60;
			if (value.endsWith("h")) return Double.parseDouble(value.substring(0, value.length() - 1)) * 3600;
			if (value.endsWith("s")) return Double.parseDouble(value.substring(0, value.length() - 1));
			double seconds = 0;
			// Clock form: "1:02:03.5" gives 3723.5 seconds; a bare number is taken as seconds.
			for (String part : value.split(":")) seconds = seconds * 60 + Double.parseDouble(part);
			return seconds;
		}
	}
}
