package com.quateren.meiyun;

import android.provider.Settings;

/**
 * Robolectric runs the app through this class (its "Test" name tells it to). A phone has an
 * ANDROID_ID, which the app uses as the guest's id; Robolectric's has none until it is given one.
 */
public class TestMeiyunApplication extends MeiyunApplication {

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d7e84b60");
		super.onCreate();
	}
}
