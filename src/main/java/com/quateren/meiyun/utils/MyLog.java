package com.quateren.meiyun.utils;

import android.util.Log;

/**
 * 日志工具。isDebuging() is false in this build, so the release server address is used and the
 * debug-only entries stay hidden.
 */
public class MyLog {

	private static final String TAG = "smartmami";
	private static final boolean DEBUG = false;
	private static long startTime;

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static boolean isDebuging() {
		return DEBUG;
	}

	public static void startTiming() {
		startTime = System.currentTimeMillis();
	}

	public static void stopTiming() {
		i("耗时 " + (System.currentTimeMillis() - startTime) + "ms");
	}
}
