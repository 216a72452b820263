/*
 * The common parent of the app's screens. It reports each resume and pause to the Umeng analytics
 * agent and gives subclasses a shortcut to the password login screen.
 */
package com.quateren.meiyun.ui;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 所有页面的基类。
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the call in onResume, so each session the agent opens is also closed.
		MobclickAgent.onPause(this);
	}

	/** Opens the login screen, as the Mine tab does. */
	protected void startLoginPage() {
		startActivity(new Intent(this, LoginWithPwdActivity.class));
	}
}
