/*
 * Shows the app's alert dialogs through MyAlertDialog: a one-button notice, and a one- or
 * two-button prompt that routes its button taps to an AlertClickListener. Each call builds and
 * shows a new dialog at once.
 */
package com.quateren.meiyun.utils;

import android.app.Activity;
import android.view.View;

import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.smartmami.R;

public class UIUtils {

	/**
	 * onLeftButtonClick answers the negative button and onRightButtonClick the positive one, which
	 * builderAlert only adds when rightText is non-null.
	 */
	public interface AlertClickListener {
		void onLeftButtonClick();

		void onRightButtonClick();
	}

	public static void showCustomDialog(Activity activity, int resId) {
		// The null check comes first because resolving resId needs the activity; the String
		// overload then also skips a finishing activity.
		if (activity != null)
			showCustomDialog(activity, activity.getString(resId));
	}

	/** A notice with one button; nothing happens when the activity is already gone. */
	public static void showCustomDialog(Activity activity, String msg) {
		if (activity == null || activity.isFinishing())
			return;
		new MyAlertDialog(activity).builder().setMsg(msg)
				.setPositiveButton(activity.getString(R.string.alert_btn_ok), null).show();
	}

	/** Two buttons, or one when rightText is null; the listener may be null. */
	public static void builderAlert(Activity activity, String title, String msg, String leftText, String rightText,
			final AlertClickListener listener) {
		MyAlertDialog dialog = new MyAlertDialog(activity).builder().setTitle(title).setMsg(msg)
				.setNegativeButton(leftText, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onLeftButtonClick();
					}
				});
		if (rightText != null)
			dialog.setPositiveButton(rightText, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onRightButtonClick();
				}
			});
		dialog.show();
	}
}
