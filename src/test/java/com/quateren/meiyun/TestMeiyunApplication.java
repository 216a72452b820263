package com.quateren.meiyun;

import android.provider.Settings;

import com.quateren.meiyun.chat.BluetoothLeService;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.SoundManager;

/**
 * Robolectric runs the app through this class (its "Test" name tells it to), once a test. A phone
 * has an ANDROID_ID, which the app uses as the guest's id; Robolectric's has none until it is
 * given one. A phone also starts each run in a new process: the singletons that a test before this
 * one left behind are dropped here.
 */
public class TestMeiyunApplication extends MeiyunApplication {

	@Override
	public void onCreate() {
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c21d7e84b60");
		clear(GlobalManager.class, "manager");
		clear(BluetoothLeService.class, "instance");
		clear(SoundManager.class, "instance");
		super.onCreate();
	}

	private static void clear(Class<?> type, String field) {
		try {
			java.lang.reflect.Field singleton = type.getDeclaredField(field);
			singleton.setAccessible(true);
			singleton.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
