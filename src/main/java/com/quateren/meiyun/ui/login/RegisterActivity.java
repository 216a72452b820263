/*
 * Registration screen: the user registers with a phone number, an SMS verification code and a
 * password, or signs in through QQ, WeChat or Weibo via a ThirdPartyHandler. setListener uses the
 * views that initView looks up, so initView must run first. Asking for a code checks the number,
 * sends the request and starts a 60-second countdown; each tick goes through the handler to
 * relabel the code button. Both registration and third-party login store the returned user id and
 * token in shared preferences under "user_id" and "user_token", then call enterLogic.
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
import android.view.View.OnClickListener;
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
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class RegisterActivity extends BaseLoginActivity implements
        ThirdPartyHandler.OnThirdPartyLoginFinish {
    private EditText userView;
    /**
     * Holds the SMS code. It is bound to the et_password view; the password itself comes from
     * et_pwd (pwdView).
     */
    private EditText verifyCodeView;
    private EditText pwdView;
    private EditText inviteCodeView;

    private TextView getVerifyCodeView;
    private TextView showInviteView;
    private TextView submitView;
    private TextView titleView;
    /**
     * Row holding the invite-code input. It is shown or hidden together with showInviteView, so
     * exactly one of the two is visible.
     */
    private View inviteInputView;

    private View closeView;

    /**
     * Message what-values for the handler: a countdown tick that carries the remaining-time text,
     * and the end of the countdown.
     */
    private final static int UPDATE_TIME_INTERVAL = 1;
    private final static int UPDATE_TIMER_FINISH = 2;
    private View thirdView;

    /**
     * Created in initView and shared by the verification-code request and the third-party login
     * flows; the null checks cover any call made before initView.
     */
    private ProgressDialog pd;
    private SharedPreferencesUtil sp;

    /**
     * Created in setListener and used by the three social-login buttons; this activity is its
     * callback for the results.
     */
    private ThirdPartyHandler umThird;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sp is used only in the success callbacks, to persist the user id and token.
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
        verifyCodeView = (EditText) findViewById(R.id.et_password);
        pwdView = (EditText) findViewById(R.id.et_pwd);
        inviteCodeView = (EditText) findViewById(R.id.et_invite_code);
        showInviteView = (TextView) findViewById(R.id.tv_show_invite_code_btn);

        getVerifyCodeView = (TextView) findViewById(R.id.iv_get_verify_code);
        submitView = (TextView) findViewById(R.id.tv_login_start_btn);
        closeView = findViewById(R.id.iv_login_close);
        inviteInputView = findViewById(R.id.ll_invite_code_input);

        thirdView = findViewById(R.id.rl_third_party_login);

        // Touches outside the dialog do not cancel it, so it stays up until a request callback
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(getString(R.string.loading_ch));
        pd.setCanceledOnTouchOutside(false);

        View hideView = findViewById(R.id.iv_hide);
        // Collapses the invite-code row and brings back the link that reopens it, mirroring the
        // listener on showInviteView.
        hideView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                inviteInputView.setVisibility(View.GONE);
                showInviteView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void setListener() {

        // The screen starts with the invite-code input collapsed and only the link showing.
        inviteInputView.setVisibility(View.GONE);
        showInviteView.setVisibility(View.VISIBLE);

        showInviteView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                inviteInputView.setVisibility(View.VISIBLE);
                showInviteView.setVisibility(View.GONE);

            }
        });
        // Passing this as the callback routes platform results to onLoginSuccessful and
        // onLoginFail below. Each login call also receives pd.
        umThird = new ThirdPartyHandler(this);
        umThird.setCallback(this);

        //qq
        findViewById(R.id.iv_qq_login_btn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        umThird.login(SHARE_MEDIA.QQ, pd);
                    }
                });

        //wechat
        findViewById(R.id.iv_wechat_login_btn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        umThird.login(SHARE_MEDIA.WEIXIN, pd);
                    }
                });

        //weibo
        findViewById(R.id.iv_weibo_login_btn).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        umThird.login(SHARE_MEDIA.SINA, pd);
                    }
                });

        titleView.setText(R.string.register);

        getVerifyCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                requestVerifyCode();
            }
        });

        submitView.setText(R.string.register_submit);
        submitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only afterTextChanged acts. Any non-empty text enables the code button; the number's
        // format is checked later, in requestVerifyCode.
        userView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (TextUtils.isEmpty(editable)) {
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
     * Countdown callbacks post here, so the button changes run on the thread that owns the
     * handler, whatever thread the callbacks arrive on.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each tick disables the button, greys it, and shows the time text carried in
                // msg.obj.
                case UPDATE_TIME_INTERVAL:
                    getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn);
                    getVerifyCodeView.setClickable(false);
                    getVerifyCodeView.setFocusable(false);
                    String rs = (String) msg.obj;
                    getVerifyCodeView.setText(rs);
                    getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_text));
                    break;
                // When the countdown ends, the button is re-enabled with its clickable style and
                // relabelled with the refresh text.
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


    private void requestVerifyCode() {
        String phoneNumber = userView.getText().toString();
        // An invalid number returns before any request or countdown, so the dialog never shows and
        // the button is not locked.
        if (!StringUtil.isPhoneNumber(phoneNumber)) {
            UIUtils.showCustomDialog(this, R.string.warning_for_wrong_format_phone);
            return;
        }
        // Focus moves to the code field so the user can type the SMS code as soon as it arrives.
        verifyCodeView.requestFocus();
        if (pd != null) {
            pd.show();
        }
        // Both callbacks dismiss pd. On success, the text of the result object is shown in a long
        // toast.
        GlobalManager.getManager().getRequestClient().fetchVerifyCode(phoneNumber, null, 0, 0, new IRequestClient.RequestListener() {
            @Override
            public void onRequestSucceed(Object obj) {
                if (pd != null) {
                    pd.dismiss();
                }
                Toast.makeText(getApplicationContext(), obj.toString(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onRequestFailed(int error, String msg) {
                if (pd != null) {
                    pd.dismiss();
                }
                // In debug builds the code is prefixed: error 500 with message "busy" shows
                // "500:busy". Otherwise only the message is shown.
                UIUtils.showCustomDialog(RegisterActivity.this, MyLog.isDebuging() ? error + ":" + msg : msg);

            }
        });
        // A press at 1,000,000 ms gives a deadline of 1,060,000 ms, 60 s later. The countdown
        // starts as soon as the request is sent, whatever its result.
        long deadline = System.currentTimeMillis() + 60 * 1000;
        CountDownForLimit.startCountdownTimer(deadline, new CountDownForLimit.CountDownListener() {
            @Override
            public void onPerSecondChanged(String time) {
                // obtainMessage takes a Message from the handler's pool; its what and obj tell
                // handleMessage which branch to take.
                Message msg = handler.obtainMessage();
                msg.what = UPDATE_TIME_INTERVAL;
                msg.obj = time;
                handler.sendMessage(msg);
            }

            @Override
            public void onCountDownEnd() {
                handler.sendEmptyMessage(UPDATE_TIMER_FINISH);
            }
        });
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported. If every field is
     * empty, only the empty-password warning appears. No progress dialog is shown on this path.
     */
    private void doRegister() {
        if (TextUtils.isEmpty(pwdView.getText())) {
            UIUtils.showCustomDialog(this, R.string.warning_for_empty_pwd);
            return;
        } else if (TextUtils.isEmpty(verifyCodeView.getText())) {
            UIUtils.showCustomDialog(this, R.string.warning_for_empty_code);
            return;
        } else if (TextUtils.isEmpty(userView.getText())) {
            UIUtils.showCustomDialog(this, R.string.warning_for_empty_number);
            return;
        }
        String pwd = pwdView.getText().toString();
        // Format is checked only after all three fields are known to be non-empty.
        if (!StringUtil.isPwdValid(pwd)) {
            UIUtils.showCustomDialog(this, R.string.warning_for_wrong_format_pwd);
            return;
        }
        // The signin call sends the phone number, the verification code and the password, in that
        // order.
        GlobalManager.getManager().getRequestClient().signin(userView.getText().toString(),
                verifyCodeView.getText().toString(), pwd, new IRequestClient.RequestListener() {
                    @Override
                    public void onRequestSucceed(Object obj) {
                        Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
                        // The result is cast to UserInfoBean; its id and token are stored before
                        // enterLogic runs.
                        UserInfoBean userInfoBean = (UserInfoBean) obj;
                        MyLog.i("userId =" + userInfoBean.getUserId());
                        sp.setValue("user_id", userInfoBean.getUserId());
                        sp.setValue("user_token", userInfoBean.getToken());
                        enterLogic();

                    }

                    @Override
                    public void onRequestFailed(int error, String msg) {
                        MyLog.i("error code =" + error + ", msg=" + msg);
                        // Outside debug builds, the server message is replaced by the generic
                        // registration-failed text.
                        UIUtils.showCustomDialog(RegisterActivity.this, MyLog.isDebuging() ? error + ":" + msg : getString(R.string.warning_for_register_fail));
                    }
                });
    }

    /**
     * Called once the platform login succeeds. The platform's sign, name, openid and avatar are
     * then sent to the server to get this app's own user id and token.
     */
    @Override
    public void onLoginSuccessful(String sign, String userName, String platform, String openid, String avatarUrl) {

        if (pd != null) {
            pd.show();
        }
        GlobalManager.getManager().getRequestClient().loginWithThirdParty(sign, userName, platform, openid, avatarUrl, new IRequestClient.RequestListener() {
            @Override
            public void onRequestSucceed(Object obj) {

                if (pd != null) {
                    pd.dismiss();
                }

                final UserInfoBean userInfoBean = (UserInfoBean) obj;
                MyLog.i("userId =" + userInfoBean.getUserId());
                sp.setValue("user_id", userInfoBean.getUserId());
                sp.setValue("user_token", userInfoBean.getToken());

                // The sync is not awaited: enterLogic runs right after it starts, and its result
                // is handled on its own.
                GlobalManager.getManager().getRequestClient().syncDailyPhysiology(userInfoBean, "0", new IRequestClient.RequestListener() {
                    @Override
                    public void onRequestSucceed(Object obj) {
                        MyLog.i("sync suessfual" + obj);
                        if (obj != null) {
                            // Records are saved on a new thread, one saveDataRecord call per
                            // record, each keyed by that record's own user id.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<DataRecord> records = (List<DataRecord>) obj;
                                    for (DataRecord r : records) {
                                        GlobalManager.getManager().getUserDataMgr().saveDataRecord(r.getUserid(), r);
                                    }
                                }
                            }).start();
                        }

                    }

                    @Override
                    public void onRequestFailed(int error, String msg) {
                        MyLog.i("sync fail code =" + error + ", error=" + msg);
                    }
                });

                enterLogic();
            }

            @Override
            public void onRequestFailed(int error, String msg) {
                MyLog.i("errorNo" + error + "strMsg =" + msg);
                if (pd != null) {
                    pd.dismiss();
                }
                // The dialog is shown only while the activity is still alive, because this
                // callback may arrive after the screen has closed.
                if (!isFinishing() && !isDestroyed()) {
                    UIUtils.showCustomDialog(RegisterActivity.this, MyLog.isDebuging() ? error + ":" + msg : getString(R.string.warning_for_login_fail));
                }
            }
        });
    }

    @Override
    public void onLoginFail(String msg) {
        // The platform's message is ignored; the generic login-failed text is always shown.
        UIUtils.showCustomDialog(this, getString(R.string.warning_for_login_fail));
    }
}
