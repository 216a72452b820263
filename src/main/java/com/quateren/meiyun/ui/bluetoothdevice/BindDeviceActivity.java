/*
 * Shows the device-binding screen, whose buttons go back, open ZhongchouActivity or open the
 * device search page, and closes itself when a finish-binddevice broadcast arrives. The base class
 * hooks split the work: setView sets the layout, initView looks up the two buttons, and
 * setListener wires the clicks and registers the receiver that onDestroy unregisters.
 */
package com.quateren.meiyun.ui.bluetoothdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.quateren.smartmami.R;

/**
 * 绑定设备页面
 */
public class BindDeviceActivity extends BaseDeviceActivity {

    private View gotoView;
    private View bindView;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.quateren.smartmami.finsh.binddevice.activity")) {
                finish();
            }
        }
    };

    @Override
    protected void setView() {
        setContentView(R.layout.activity_bind_device);
    }

    @Override
    protected void initView() {
        gotoView = findViewById(R.id.tv_goto_zhongchou);
        bindView = findViewById(R.id.tv_goto_bind_device);
    }

    /**
     * Dereferences gotoView and bindView, so initView must have run before this hook.
     */
    @Override
    protected void setListener() {
        findViewById(R.id.iv_back_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // 点击立即众筹
        gotoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(BindDeviceActivity.this,
                        ZhongchouActivity.class));
            }
        });
        // 添加设备
        bindView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(BindDeviceActivity.this,
                        SearchDeviceActivity.class));
            }
        });

        // The receiver registered here is unregisterd in onDestroy, so setListener has to run
        // before the activity is destroyed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quateren.smartmami.finsh.binddevice.activity");
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }
}
