/*
 * Resets a forgotten password by reusing the registration layout with the invite-code and
 * third-party login parts hidden. The user first requests a verification code for a phone number,
 * which also starts a 60-second countdown that drives the code button through a Handler, then
 * submits the code with a new password. On success the returned user id and token are stored, a
 * background sync of daily records is started, and enterLogic() is called without waiting for that
 * sync.
 */
package com.quateren.meiyun.ui.login;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.CountDownForLimit;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.utils.StringUtil;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.smartmami.R;

import java.util.List;

public class ForgotPwdActivity extends BaseLoginActivity {

    private TextView titleView;
    private EditText userView;
    private EditText verifyCodeView;
    private EditText pwdView;
    private EditText inviteCodeView;
    private TextView showInviteView;
    private TextView getVerifyCodeView;
    private TextView submitView;
    private View closeView;
    private View inviteInputView;
    private View thirdView;
    private ProgressDialog pd;
    /**
     * Assigned in onCreate after super.onCreate returns; it is only read in the reset success
     * callback.
     */
    private SharedPreferencesUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = MeiyunApplication.getSharedPreferencesUtil();
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void initView() {
        titleView = (TextView) findViewById(R.id.tv_login_title);
        userView = (EditText) findViewById(R.id.et_user_name);
        // On this screen the layout's et_password field holds the SMS verification code and et_pwd
        // the new password.
        verifyCodeView = (EditText) findViewById(R.id.et_password);
        pwdView = (EditText) findViewById(R.id.et_pwd);
        inviteCodeView = (EditText) findViewById(R.id.et_invite_code);
        showInviteView = (TextView) findViewById(R.id.tv_show_invite_code_btn);
        getVerifyCodeView = (TextView) findViewById(R.id.iv_get_verify_code);
        submitView = (TextView) findViewById(R.id.tv_login_start_btn);
        closeView = findViewById(R.id.iv_login_close);
        inviteInputView = findViewById(R.id.ll_invite_code_input);
        thirdView = findViewById(R.id.rl_third_party_login);
        pd = new ProgressDialog(this);
        pd.setMessage("loading ...");
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void setListener() {
        // Third-party login is hidden and the remaining views are relabelled for password
        // recovery.
        thirdView.setVisibility(View.GONE);
        // 重置密码时获取验证码不用显示邀请码
        inviteInputView.setVisibility(View.GONE);
        showInviteView.setVisibility(View.GONE);
        pwdView.setHint(R.string.please_enter_pwd);
        titleView.setText(R.string.findback_pwd);
        getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestVerifyCode();
            }
        });
        submitView.setText(R.string.mine_sub_title_submit_btn);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doCheck();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        userView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            // The code button is clickable only while the phone field has text; during a countdown
            // the next tick disables it again.
            @Override
            public void afterTextChanged(Editable arg0) {
                if (TextUtils.isEmpty(arg0)) {
                    getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn);
                    getVerifyCodeView.setClickable(false);
                    getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_text));
                    getVerifyCodeView.setFocusable(false);
                } else {
                    getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn_clickable);
                    getVerifyCodeView.setClickable(true);
                    getVerifyCodeView.setFocusable(true);
                    getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_click_text));
                }
            }
        });
    }

    /**
     * Message codes: one per countdown second, carrying the remaining-time text, and one when the
     * countdown ends.
     */
    private static final int UPDATE_TIME_INTERVAL = 1;
    private static final int UPDATE_TIMER_FINISH = 2;

    /**
     * A Handler built without a Looper binds to the thread that constructs it, here the main
     * thread creating the activity, so countdown callbacks update the button there whatever thread
     * they run on.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick keeps the button disabled and shows the remaining-time string as its
                // label.
                case UPDATE_TIME_INTERVAL:
                    getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn);
                    getVerifyCodeView.setClickable(false);
                    getVerifyCodeView.setFocusable(false);
                    String str = (String) msg.obj;
                    getVerifyCodeView.setText(str);
                    getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_text));
                    break;
                // At the end the button is enabled again with the refresh label.
                case UPDATE_TIMER_FINISH:
                    getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn_clickable);
                    getVerifyCodeView.setClickable(true);
                    getVerifyCodeView.setFocusable(true);
                    getVerifyCodeView.setText(R.string.refresh_verify_code);
                    getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_click_text));
                    break;
            }
        }
    };

    /**
     * Checks the phone format, shows the progress dialog, asks the server for a code and starts
     * the countdown.
     */
    private void requestVerifyCode() {
        final String number = userView.getText().toString();
        // A badly formatted number only shows a toast; no request is sent and no countdown starts.
        if (!StringUtil.isPhoneNumber(number)) {
            Toast.makeText(getApplicationContext(), R.string.warning_for_wrong_format_phone, Toast.LENGTH_LONG)
                    .show();
            return;
        }
        // Focus moves to the code field so the user can type the code next.
        verifyCodeView.requestFocus();
        if (pd != null) {
            pd.show();
        }
        GlobalManager manager = GlobalManager.getManager();
        manager.getRequestClient().fetchVerifyCode(number, null, 1, 0, new IRequestClient.RequestListener() {
            @Override
            public void onRequestSucceed(Object result) {
                // The progress dialog is dismissed in both callbacks; on success the result's text
                // is shown as a toast.
                if (pd != null) {
                    pd.dismiss();
                }
                Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestFailed(int errorCode, String errorMsg) {
                if (pd != null) {
                    pd.dismiss();
                }
                // When MyLog.isDebuging() returns true the dialog shows "code:message" instead of
                // the message alone.
                UIUtils.showCustomDialog(ForgotPwdActivity.this,
                        MyLog.isDebuging() ? errorCode + ":" + errorMsg : errorMsg);
            }
        });
        // The countdown starts as soon as the request is sent, not when it answers, and ends 1 *
        // 60 * 1000 = 60000 ms from now.
        CountDownForLimit.startCountdownTimer(System.currentTimeMillis() + 1 * 60 * 1000, new CountDownForLimit.CountDownListener() {
            @Override
            public void onPerSecondChanged(String timeString) {
                Message msg = handler.obtainMessage();
                msg.what = UPDATE_TIME_INTERVAL;
                msg.obj = timeString;
                handler.sendMessage(msg);
            }

            @Override
            public void onCountDownEnd() {
                handler.sendEmptyMessage(UPDATE_TIMER_FINISH);
            }
        });
    }

    /**
     * Validates in order (password empty, code empty, phone empty, then password format) and stops
     * at the first failure with a dialog; the phone format is checked only in requestVerifyCode.
     */
    private void doCheck() {
        if (TextUtils.isEmpty(pwdView.getText())) {
            UIUtils.showCustomDialog(this, R.string.warning_for_empty_pwd);
            return;
        }
        if (TextUtils.isEmpty(verifyCodeView.getText())) {
            UIUtils.showCustomDialog(this, R.string.warning_for_empty_code);
            return;
        }
        if (TextUtils.isEmpty(userView.getText())) {
            UIUtils.showCustomDialog(this, R.string.warning_for_empty_number);
            return;
        }
        final String pwd = pwdView.getText().toString();
        if (!StringUtil.isPwdValid(pwd)) {
            UIUtils.showCustomDialog(this, R.string.warning_for_wrong_format_pwd);
            return;
        }

        GlobalManager manager = GlobalManager.getManager();
        // Sends the phone number, the code and the new password to findPwd.
        manager.getRequestClient().findPwd(userView.getText().toString(), verifyCodeView.getText().toString(),
                pwd, new IRequestClient.RequestListener() {
                    @Override
                    public void onRequestSucceed(Object result) {
                        Toast.makeText(getApplicationContext(), "密码重置成功", Toast.LENGTH_LONG).show();
                        // A successful reset returns a UserInfoBean whose user id and token are
                        // stored under user_id and user_token.
                        final UserInfoBean userInfoBean = (UserInfoBean) result;
                        MyLog.i("userId =" + userInfoBean.getUserId());
                        sp.setValue("user_id", userInfoBean.getUserId());
                        sp.setValue("user_token", userInfoBean.getToken());
                        // enterLogic() is called right after this sync request is sent, without
                        // waiting for its result.
                        GlobalManager.getManager().getRequestClient()
                                .syncDailyPhysiology(userInfoBean, "0", new IRequestClient.RequestListener() {
                                    @Override
                                    public void onRequestSucceed(final Object result) {
                                        MyLog.i("sync suessfual" + result);
                                        // A null result saves nothing; otherwise the list is cast
                                        // to DataRecord items and each is saved under its own user
                                        // id on a new thread, off the main thread.
                                        if (result != null) {
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List<DataRecord> datas = (List<DataRecord>) result;
                                                    for (DataRecord dataRecord : datas) {
                                                        GlobalManager.getManager().getUserDataMgr()
                                                                .saveDataRecord(dataRecord.getUserid(), dataRecord);
                                                    }
                                                }
                                            }).start();
                                        }
                                    }

                                    @Override
                                    public void onRequestFailed(int errorCode, String errorMsg) {
                                        // A failed sync is only logged; the password reset itself
                                        // has already succeeded.
                                        MyLog.i("sync fail code =" + errorCode + ", error=" + errorMsg);
                                    }
                                });
                        enterLogic();
                    }

                    @Override
                    public void onRequestFailed(int errorCode, String errorMsg) {
                        // Without debug mode the user sees the generic change-failed string
                        // instead of the server message.
                        MyLog.i("sync fail code =" + errorCode + ", error=" + errorMsg);
                        UIUtils.showCustomDialog(ForgotPwdActivity.this,
                                MyLog.isDebuging() ? errorCode + ":" + errorMsg : getString(R.string.warning_for_change_fail));
                    }
                });
    }
}
