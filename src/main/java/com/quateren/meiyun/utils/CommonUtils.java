/*
 * Helpers for building system notifications and for reporting device identifiers as JSON.
 * createNotification chooses between the legacy Notification fields (API below 11) and
 * Notification.Builder. Both paths add the default sound only when the stored audio index is 0.
 * getDeviceInfo gathers identifiers from the telephony and Wi-Fi services.
 */
package com.quateren.meiyun.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.smartmami.R;

/**
 * 一些常用的方法工具类
 */

public class CommonUtils {
	/**
	 * The broadcast action that PushBroadcastReceiver matches to start the daily alarm screen.
	 */
	public static final String ACTION_FOR_EVERYDAY_PUSH = "com.quateren.smartmami.alarm_everyday";

	/**
	 * 手机通知栏通知封装
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static Notification createNotification(Context context, String title, String content, String ticker, long date,
			PendingIntent pendingIntent) {
		MyLog.i("createNotification(), title = " + title + ", content = " + content + ", ticker = " + ticker + ", date = "
				+ date + ", pending intent = " + pendingIntent);
		Notification notification = null;

		// Defaults to 0 when the key was never stored, so the default sound plays unless another
		// index has been saved.
		final int audioIndex = MeiyunApplication.getSharedPreferencesUtil().getValue(
				MyConstants.SharedConfigKey.CONFIG_AUDIO_INDEX, 0);

		// Pre-API-11 devices have no Notification.Builder, so the fields are set directly. Only
		// this path adds vibration and the lights flag.
		if (Build.VERSION.SDK_INT < 11) {
			notification = new Notification();

			if (!TextUtils.isEmpty(ticker)) {
				notification.tickerText = ticker;
			}

			notification.icon = R.drawable.ic_launcher;

			// 显然了，这里让通知消息可以被清除
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;

			notification.setLatestEventInfo(context, title, content, pendingIntent);
			if (audioIndex == 0) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		} else {
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(R.drawable.ic_launcher);
			if (!TextUtils.isEmpty(ticker)) {
				builder.setTicker(ticker);
			}
			builder.setContentTitle(title);
			builder.setContentText(content);
			builder.setContentIntent(pendingIntent);
			builder.setAutoCancel(true);
			// A date of 0 or less leaves the builder's own timestamp in place.
			if (date > 0) {
				builder.setWhen(date);
			}

			// Sound is added to the built object's defaults after building, because the builder
			// path never sets it.
			notification = builder.getNotification();

			if (audioIndex == 0) {
				notification.defaults |= Notification.DEFAULT_SOUND;
			}
		}

		return notification;
	}
	
	
	
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();

			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);

			// device_id falls back to the Wi-Fi MAC, then to Settings.Secure.ANDROID_ID, when the
			// earlier value is null or empty.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}

			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}

			json.put("device_id", device_id);

			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception, such as a missing permission or a null service, returns this fixed text
		// instead of JSON, so callers cannot rely on parsing the result.
		return "获取失败";
	}
}
