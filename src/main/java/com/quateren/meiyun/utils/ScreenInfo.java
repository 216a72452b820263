/*
 * Captures the default display's pixel width and height once, when constructed from the given
 * activity. Later rotation is not reflected.
 */
package com.quateren.meiyun.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {

	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
