/*
 * Plain stand-in for Umeng's analytics service (com.umeng.analytics), an outside service that this
 * project can't have: it records nothing and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void setSessionContinueMillis(long millis) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
