/*
 * Hosts the app's four-tab main screen and decides at start which setup or lock page to open over
 * it. onCreate builds the tabs from three parallel arrays, runs enterLogic, pulls physiology
 * records from the server and registers a receiver that closes the activity on a finish broadcast.
 * The shared-preference key upload_version links the two network calls: onDestroy uploads pending
 * records and stores the returned version, and the next onCreate sends that version when syncing.
 * The kick-out dialog clears the login state in preferences and re-runs enterLogic.
 */
package com.quateren.meiyun.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.chat.BluetoothLeService;
import com.quateren.meiyun.chat.utils.ByteUtils;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.bluetoothdevice.SearchDeviceActivity;
import com.quateren.meiyun.ui.knowledge.BBSFragment;
import com.quateren.meiyun.ui.login.FirstSetPeriodActivity;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.ui.main.MeiyunFragment;
import com.quateren.meiyun.ui.mine.DrawPwdActivity;
import com.quateren.meiyun.ui.mine.MineFragment;
import com.quateren.meiyun.ui.recorder.NewRecordFragment;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.smartmami.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity {
    private SharedPreferencesUtil sp;

    private FragmentTabHost tabHost;

    private String[] tabStrings;
    private int[] tabIcons;
    private Class[] fragments;

    /**
     * Finishes this activity when the finish-main action arrives; enterLogic sends that same
     * action itself just before opening the period setup page.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.quateren.smartmami.finsh.main.activity")) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = MeiyunApplication.getSharedPreferencesUtil();

        // 初始化view
        tabStrings = new String[]{getString(R.string.tab_meiyun), getString(R.string.tab_record),
                getString(R.string.tab_knowledge), getString(R.string.tab_mine)};
        // tabStrings, tabIcons and fragments are parallel arrays: index i gives the label,
        // indicator icon and fragment class of tab i, so all three must keep the same length and
        // order.
        tabIcons = new int[]{R.drawable.tab_meiyun_bg, R.drawable.tab_record_bg,
                R.drawable.tab_lib_knowleage_bg, R.drawable.tab_mine_bg};
        fragments = new Class[]{MeiyunFragment.class, NewRecordFragment.class, BBSFragment.class,
                MineFragment.class};

        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < tabStrings.length; i++) {
            // Each tab is tagged by its label string and gets a custom indicator view built from
            // the same index.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabStrings[i]);
            tabSpec.setIndicator(getTabItemView(inflater, i));
            tabHost.addTab(tabSpec, fragments[i], null);
        }

        String from = getIntent().getStringExtra("from");
        // A launch whose intent carries from=alarm opens on tab 1, the NewRecordFragment tab; any
        // other or missing value leaves the first tab selected.
        if (from != null && from.equals("alarm")) {
            tabHost.setCurrentTab(1);
        }

        enterLogic();

        // 同步数据记录
        UserInfoBean user = GlobalManager.getManager().getUserInfoBean();

        // Syncing only happens when GlobalManager holds a user; the record fetched for today is
        // only logged.
        if (user != null) {
            DataRecord record = GlobalManager.getManager().getUserDataMgr()
                    .getDataRecordByDate(user.getUserId(), new Date());
            MyLog.i("user record =" + record);

            // This is the version saved by the last successful upload in onDestroy, or "0" when
            // none has been stored yet.
            String version = MeiyunApplication.getSharedPreferencesUtil().getValue(
                    "upload_version", "0");
            GlobalManager.getManager().getRequestClient()
                    .syncDailyPhysiology(user, version, new IRequestClient.RequestListener() {
                        @Override
                        public void onRequestSucceed(final Object obj) {
                            MyLog.i("sync suessfual" + obj);
                            if (obj != null) {
                                // The result is cast to a list of DataRecord and saved on a new
                                // thread, each record under its own userid rather than the current
                                // user's id.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<DataRecord> records = (List<DataRecord>) obj;
                                        for (DataRecord record : records) {
                                            GlobalManager.getManager().getUserDataMgr().saveDataRecord(record.getUserid(), record);
                                        }
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void onRequestFailed(int errorNo, String strMsg) {
                            MyLog.i("sync fail code =" + errorNo + ", error=" + strMsg);
                            // Only error 1100 shows the kick-out dialog; every other failure is
                            // just logged.
                            if (errorNo == 1100) {
                                // 被踢下线
                                showKickoutDialog();
                            }
                        }
                    });
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.quateren.smartmami.finsh.main.activity");
        // This registration is matched by unregisterReceiver in onDestroy.
        registerReceiver(receiver, intentFilter);

        MobclickAgent.updateOnlineConfig(this);
        AnalyticsConfig.enableEncrypt(false);
    }

    /**
     * Confirming and cancelling the dialog run the same reset: drop the in-memory user, clear the
     * stored user_id, require period setup again, turn off the gesture password, then re-run
     * enterLogic. If first_show_login is already false, that re-run takes the period-setup branch
     * because first_set_menstrual has just been set to true.
     */
    private void showKickoutDialog() {
        MyAlertDialog dialog = new MyAlertDialog(this);
        dialog.builder().setTitle("温馨提示").setMsg("您的账号在其他设备上登录，您已被踢出！")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GlobalManager.getManager().setUserInfoBean(null);
                        sp.setValue("user_id", "");
                        MeiyunApplication.getSharedPreferencesUtil()
                                .setValue("first_set_menstrual",
                                        true);
                        MeiyunApplication.getSharedPreferencesUtil().setValue(
                                "open_draw_pwd", false);
                        enterLogic();
                    }
                }).setCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                GlobalManager.getManager().setUserInfoBean(null);
                sp.setValue("user_id", "");
                MeiyunApplication.getSharedPreferencesUtil().setValue(
                        "first_set_menstrual",
                        true);
                MeiyunApplication.getSharedPreferencesUtil().setValue(
                        "open_draw_pwd", false);
                enterLogic();
            }
        });
        dialog.show();
    }

    /**
     * Opens at most one page or prompt, checked in this order: the login page on the very first
     * launch, the period setup page while first_set_menstrual is true, the gesture-password page
     * when it is switched on and a pattern is stored, otherwise a one-time prompt to bind a
     * Bluetooth device.
     */
    private void enterLogic() {
        String uid = sp.getValue("user_id", "");
        boolean isFirstShowLogin = sp.getValue(
                "first_show_login", true);
        if (isFirstShowLogin) {
            // The flag is cleared before the login page starts, so the login page is opened from
            // here only once.
            sp.setValue("first_show_login", false);

            Intent intent = new Intent(this,
                    LoginWithPwdActivity.class);
            intent.putExtra("firstPage", true);
            startActivity(intent);
        } else {
            boolean isFirstSetMenstrual = sp.getValue(
                    "first_set_menstrual",
                    true);
            if (isFirstSetMenstrual) {
                sendBroadcast(new Intent(
                        "com.quateren.smartmami.finsh.main.activity"));
                Intent intent = new Intent(this,
                        FirstSetPeriodActivity.class);
                startActivity(intent);
            } else {
                boolean isLocusPwdAvailable = sp.getValue(
                        "open_draw_pwd",
                        false);
                if (isLocusPwdAvailable) {
                    // The pattern is stored per user: for uid 42 the key is user_draw_pwd42. With
                    // the password switched on but no pattern stored, nothing is opened.
                    String pwd = sp.getValue(
                            "user_draw_pwd" + uid,
                            "");
                    if (!TextUtils.isEmpty(pwd)) {
                        Intent intent = new Intent(this,
                                DrawPwdActivity.class);
                        startActivity(intent);
                    }
                } else {
                    // 如果没开启手势密码
                    boolean isFirstShowAlert = sp.getValue(
                            "first_show_alert", true);
                    // The flag is cleared before the alert is built, so the bind prompt appears
                    // once even if it is dismissed; the right button opens the device search page
                    // and the left button does nothing.
                    if (isFirstShowAlert) {
                        sp.setValue("first_show_alert",
                                false);
                        String title = getString(R.string.bluetooth_alert_title);
                        String content = getString(R.string.bind_alert_content);
                        String leftText = getString(R.string.not_bind);
                        String rightText = getString(R.string.goto_bind);
                        UIUtils.builderAlert(this, title, content, leftText,
                                rightText, new UIUtils.AlertClickListener() {

                                    @Override
                                    public void onRightButtonClick() {
                                        startActivity(new Intent(MainActivity.this,
                                                SearchDeviceActivity.class));
                                    }

                                    @Override
                                    public void onLeftButtonClick() {

                                    }
                                });
                    }
                }
            }
        }
    }

    /**
     * Builds the indicator for a tab from the label and icon at the same index of the parallel
     * arrays.
     */
    private View getTabItemView(LayoutInflater inflater, int index) {
        View view = inflater.inflate(R.layout.main_tab_spec, null);
        ImageView imageView = (ImageView) view
                .findViewById(R.id.iv_tab_icon);
        imageView.setImageResource(tabIcons[index]);
        TextView textView = (TextView) view.findViewById(R.id.tv_tab_text);
        textView.setText(tabStrings[index]);
        return view;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so an alarm intent delivered to the
        // running activity also switches to tab 1.
        setIntent(intent);
        String from = getIntent().getStringExtra("from");
        if (from != null && from.equals("alarm")) {
            tabHost.setCurrentTab(1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 1 each time the activity comes to the foreground.
        nm.cancel(1);

        // Paired with MobclickAgent.onPause in onPause so each visible period is reported as a
        // session.
        MobclickAgent.onResume(this);
        ByteUtils.test();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 上传数据记录
        UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
        if (user != null) {
            // Pending records are uploaded as the activity is destroyed; a null list skips the
            // upload entirely.
            List<DataRecord> recordList = GlobalManager.getManager().getUserDataMgr()
                    .getAllNeedUploadDataRecord(user);
            if (recordList != null) {
                GlobalManager.getManager().getRequestClient()
                        .uploadDailyPhysiology(user, recordList, new IRequestClient.RequestListener() {
                            @Override
                            public void onRequestSucceed(Object obj) {
                                MyLog.i("upload success =" + obj);

                                // The returned value becomes upload_version, which the next
                                // onCreate passes to syncDailyPhysiology.
                                MeiyunApplication.getSharedPreferencesUtil().setValue("upload_version", obj.toString());
                            }

                            @Override
                            public void onRequestFailed(int errorNo, String strMsg) {
                                MyLog.i("upload fail code =" + errorNo + ", error=" + strMsg);
                            }
                        });
            }
        }

        // Matches the registration in onCreate; the shared BluetoothLeService connection is then
        // disconnected before it is closed.
        unregisterReceiver(receiver);
        BluetoothLeService.getInstance().disconnect();
        BluetoothLeService.getInstance().close();
    }
}
