/*
 * Plain stand-in for Umeng social's sign-in and share service (com.umeng.socialize), an outside
 * service this project can't have. Sign-in answers at once, on the main thread, with a stable
 * local identity for the platform and this device; nothing goes over the network. Share reports
 * success.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class SocialService {

	public interface AuthListener {
		/** info holds uid, screen_name, profile_image_url and access_token. */
		void onComplete(SHARE_MEDIA platform, Map<String, String> info);
	}

	public interface ShareListener {
		void onComplete(SHARE_MEDIA platform, boolean success);
	}

	private final Handler mainThread = new Handler(Looper.getMainLooper());

	public void login(Activity activity, final SHARE_MEDIA platform, final AuthListener listener) {
		String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String uid = Integer.toHexString((platform + "/" + device).hashCode());
		final Map<String, String> info = new HashMap<String, String>();
		info.put("uid", uid);
		info.put("screen_name", platform.toString().toLowerCase() + "_" + uid);
		info.put("profile_image_url", "");
		info.put("access_token", Integer.toHexString(("token/" + uid).hashCode()));
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, info);
			}
		});
	}

	public void share(Activity activity, final SHARE_MEDIA platform, String title, String text, String imageUrl,
			String targetUrl, final ShareListener listener) {
		mainThread.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, true);
			}
		});
	}
}
