/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves. The project marks no field
 * for view injection (its screens look their views up themselves), so there is nothing to inject.
 */
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

	public static void inject(Activity activity) {
	}
}
