/* Plain stand-in for Umeng's analytics settings (com.umeng.analytics): nothing is sent. */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}
