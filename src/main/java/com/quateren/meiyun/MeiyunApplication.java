/*
 * Runs once per process start to record the display size into static fields, create the shared
 * preferences helper behind a static getter, and create the sound, Bluetooth LE and global manager
 * singletons with this application as context. It also sets the analytics session length and
 * notifies the analytics agent on terminate.
 */
package com.quateren.meiyun;

import android.app.Application;
import android.util.DisplayMetrics;

import com.quateren.meiyun.chat.BluetoothLeService;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.utils.SoundManager;
import com.umeng.analytics.MobclickAgent;

public class MeiyunApplication extends Application{

	private static SharedPreferencesUtil sharedPreferencesUtil;
	
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static int density = 0;

	/**
	 * Returns null until onCreate has run.
	 */
	public static SharedPreferencesUtil getSharedPreferencesUtil() {
		return sharedPreferencesUtil;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		getScreenInfo();
		sharedPreferencesUtil = new SharedPreferencesUtil(this);
		
		SoundManager.getInstance(this);
		BluetoothLeService.getInstance(this);
		GlobalManager.getManager().init(this);
		// 10 * 1000 ms, so a return to the app within ten seconds counts as the same analytics
		// session.
		MobclickAgent.setSessionContinueMillis(1000 * 10);
	}


	private void getScreenInfo() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.densityDpi;

		MyLog.i("width=" + screenWidth + ",height =" + screenHeight
				+ ",densityDpi=" + density);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		MobclickAgent.onKillProcess(this);
	}
}
