/*
 * Lets the user choose between two modes. Each choice stores its value under "app_state" (1 for
 * contraception, 0 for pregnancy), points PlistLoader.modules at the matching module list, opens
 * FirstSetPeriodActivity, and finishes this screen so it is not left on the back stack.
 */
package com.quateren.meiyun.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.manager.PlistLoader;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.smartmami.R;
import com.lidroid.xutils.ViewUtils;

public class SelectStateActivity extends BaseActivity {
	private View contraceptionBtn;
	private View pregnancyBtn;
	/**
	 * Values stored under the "app_state" preference key.
	 */
	private static int state_pregnancy = 0;
	private static int state_contraception = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_state);
		ViewUtils.inject(this);
		contraceptionBtn = findViewById(R.id.tv_state_for_contraception);
		contraceptionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MeiyunApplication.getSharedPreferencesUtil().setValue(
						"app_state", state_contraception);
				PlistLoader.modules = PlistLoader.biyun_modules;
				Intent intent = new Intent(SelectStateActivity.this,
						FirstSetPeriodActivity.class);
				startActivity(intent);
				finish();
			}
		});
		pregnancyBtn = findViewById(R.id.tv_state_for_pregnancy);
		pregnancyBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				MeiyunApplication.getSharedPreferencesUtil().setValue(
						"app_state", state_pregnancy);
				PlistLoader.modules = PlistLoader.beiyun_modules;
				Intent intent = new Intent(SelectStateActivity.this,
						FirstSetPeriodActivity.class);
				startActivity(intent);
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key sends a broadcast with this action, then passes the event to the
		// base class for its normal handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent broadcast = new Intent(
					"com.quateren.smartmami.finsh.main.activity");
			sendBroadcast(broadcast);
		}
		return super.onKeyUp(keyCode, event);
	}
}
