package com.quateren.meiyun.ui.bluetoothdevice;

import android.os.Bundle;

import com.quateren.meiyun.ui.BaseActivity;

/**
 * 设备页面的基类: onCreate runs setView, initView and setListener in that order.
 */
public abstract class BaseDeviceActivity extends BaseActivity {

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
}
