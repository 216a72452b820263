/*
 * Wraps a SocialService for one activity to handle third-party sign-in and sharing. login shows an
 * optional progress dialog and asks the service to authorize on the chosen platform. On completion
 * it turns the returned map into a success or failure call on the callback given to setCallback.
 * Sharing needs setShareContent first, because performShare sends whatever was stored last and
 * reports the outcome with a toast.
 */
package com.quateren.meiyun.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import com.umeng.socialize.SocialService;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方登录与分享: signs in with QQ, WeChat or Weibo through the social service and hands the
 * identity on in the order loginWithThirdParty takes it; shares the content set beforehand.
 */
public class ThirdPartyHandler {

	public interface OnThirdPartyLoginFinish {
		/**
		 * On success, sign is the access token, userName the screen name, platform the platform's
		 * text form, and openid the platform uid. Any of these but openid can be null when the
		 * service left that key out.
		 */
		void onLoginSuccessful(String sign, String userName, String platform, String openid, String avatarUrl);

		void onLoginFail(String error);
	}

	private final Activity activity;
	private final SocialService service = new SocialService();
	/**
	 * This can be null. Login then still dismisses the dialog, but the result is dropped.
	 */
	private OnThirdPartyLoginFinish callback;
	private String title, text, imageUrl, targetUrl;

	public ThirdPartyHandler(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(OnThirdPartyLoginFinish callback) {
		this.callback = callback;
	}

	public void login(SHARE_MEDIA platform, final ProgressDialog pd) {
		if (pd != null)
			pd.show();
		service.login(activity, platform, new SocialService.AuthListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, Map<String, String> info) {
				if (pd != null)
					pd.dismiss();
				// The dialog is dismissed before this return, so it never stays open when no
				// callback is set.
				if (callback == null)
					return;
				// Only a missing map or a missing uid counts as failure, reported with a fixed
				// message. Other missing keys still give a success with null arguments.
				if (info == null || info.get("uid") == null)
					callback.onLoginFail("授权失败");
				else
					callback.onLoginSuccessful(info.get("access_token"), info.get("screen_name"), platform.toString(),
							info.get("uid"), info.get("profile_image_url"));
			}
		});
	}

	/** The platforms' own sign-in pages answer here; the social service needs nothing from them. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setShareContent(String title, String text, String imageUrl, String targetUrl, String website) {
		this.title = title;
		this.text = text;
		this.imageUrl = imageUrl;
		this.targetUrl = targetUrl;
	}

	public void performShare(SHARE_MEDIA platform) {
		// Sends the fields stored by the last setShareContent call. If it was never called, all
		// four are null.
		service.share(activity, platform, title, text, imageUrl, targetUrl, new SocialService.ShareListener() {
			@Override
			public void onComplete(SHARE_MEDIA platform, boolean success) {
				Toast.makeText(activity, success ? "分享成功" : "分享失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
