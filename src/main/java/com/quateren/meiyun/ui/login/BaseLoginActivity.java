package com.quateren.meiyun.ui.login;

import android.content.Intent;
import android.os.Bundle;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;

/**
 * 登录类页面的基类: onCreate runs setView, initView and setListener in that order.
 */
public abstract class BaseLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		initView();
		setListener();
	}

	protected abstract void setView();

	protected abstract void initView();

	protected abstract void setListener();

	/**
	 * After a login: the period setup while it has not been done, else the main screen, closing
	 * this one.
	 */
	protected void enterLogic() {
		if (MeiyunApplication.getSharedPreferencesUtil().getValue("first_set_menstrual", true)) {
			startActivity(new Intent(this, FirstSetPeriodActivity.class));
		} else {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
