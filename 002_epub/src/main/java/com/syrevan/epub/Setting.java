/*
 * Holds process-wide static settings: a debug switch that gates every logging helper, a log tag, a
 * version number, and three ports drawn at random from the 49152–65531 range. getPort0 and
 * getPort1 assign their port on the first call and keep it until resetPorts, while getPort2 draws
 * a new one on every call. getPort1 and getPort2 avoid only the ports already assigned.
 */
package com.syrevan.epub;

import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.View;

public class Setting {

	/**
	 * As a constant true, the if checks in the dump and debug helpers always pass.
	 */
	static final boolean debug = true;
	static final String TAG = "EPub";
	static final int version = 723;

	/**
	 * -1 marks a port that has not been assigned yet.
	 */
	static int firstPort = -1;
	static int secondPort = -1;
	static int thirdPort = -1;

	public static int getVersion() {
		return version;
	}

	public static boolean isDebug() {
		return debug;
	}

	public static String getTag() {
		return TAG;
	}

	public static int getRandomPort() {
		// Math.random() is below 1, so the offset is 0 to 16379 and the port is 49152 to 65531.
		int randomPort = 49152 + (int) (Math.random() * 16380.0);
		Setting.debug("randomPort " + randomPort);
		return randomPort;
	}

	static public void prepare() {
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one.
		new Handler().post(new PrepareTask());
	}

	public static int getPort0() {
		if (firstPort == -1) {
			firstPort = getRandomPort();
		}
		return firstPort;
	}

	public static int getPort1() {
		if (secondPort == -1) {
			while (true) {
				int randomPort = getRandomPort();
				// If getPort0 has not run yet, firstPort is -1 and the first draw is always kept.
				if (firstPort != randomPort) {
					secondPort = randomPort;
					break;
				}
			}
		}
		return secondPort;
	}

	public static int getPort2() {
		// Redrawn on each call, with no -1 check, unlike the other two ports.
		thirdPort = getRandomPort();
		while (true) {
			if (firstPort != thirdPort && secondPort != thirdPort) {
				break;
			} else {
				thirdPort = getRandomPort();
			}

		}
		return thirdPort;
	}

	public static void resetPorts() {
		firstPort = -1;
		secondPort = -1;
		thirdPort = -1;
	}

	public static void debug(String str) {
		if (Setting.debug) {
			Log.w(TAG, str);
		}
	}

	public static void dump(String str) {
		if (Setting.debug) {
			Log.w(TAG, str);
		}
	}

	public static void dumpRect(Rect r) {
		if (Setting.debug) {
			Log.w(TAG, "Rect left:" + r.left + " top:" + r.top + " right:"
					+ r.right + " bottom:" + r.bottom);
		}
	}

	public static void dumpRect(Rect r, String message) {
		if (Setting.debug) {
			Log.w(TAG, message + " left:" + r.left + " top:" + r.top
					+ " right:" + r.right + " bottom:" + r.bottom);
		}
	}

	public static void dumpView(View v) {
		if (Setting.debug) {
			Log.w(TAG, "View left:" + v.getLeft() + " top:" + v.getTop()
					+ " right:" + v.getRight() + " bottom:" + v.getBottom()
					+ " width:" + v.getWidth() + " height:" + v.getHeight());
		}
	}

	public static void dumpView(View v, String message) {
		if (Setting.debug) {
			Log.w(TAG, message + " left:" + v.getLeft() + " top:" + v.getTop()
					+ " right:" + v.getRight() + " bottom:" + v.getBottom()
					+ " width:" + v.getWidth() + " height:" + v.getHeight());
		}
	}

}
